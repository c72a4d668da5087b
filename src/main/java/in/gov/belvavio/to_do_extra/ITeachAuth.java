/*
 * Callback that reports an authorization flag together with a CourseDetails list.
 */
package in.gov.belvavio.to_do_extra;

import in.gov.belvavio.model.CourseDetails;

import java.util.ArrayList;

public interface ITeachAuth {
    void isTeacherAuthorized(boolean isAuthorized,ArrayList<CourseDetails> course);
}
