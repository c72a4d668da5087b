package in.gov.belvavio.to_do_extra;

import in.gov.belvavio.model.User;

import java.util.List;

public interface ITeacherAnalysisFrag {
    /**
     * Callback with a list of users and the courseId they were loaded for.
     */
    void getTeacherList(List<User> list, String courseId);
}
