package in.gov.belvavio.to_do_extra;

import in.gov.belvavio.model.User;

import java.util.List;

public interface ITeacherAnalysisFrag {
    /**
     * Callback with a list of users and a from string naming where the call came from.
     */
    void getTeacherList(List<User> list, String from);
}
