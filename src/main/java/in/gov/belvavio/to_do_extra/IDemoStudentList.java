/*
 * Callback that delivers a list of User objects to its implementer.
 */
package in.gov.belvavio.to_do_extra;

import in.gov.belvavio.model.User;

import java.util.List;

public interface IDemoStudentList {
    void getStudentList(List<User> userList);
}
