/*
 * Hands teacher-analysis requests to the TeacherAnalysisDao singleton and passes each callback
 * interface through, so results go from the DAO straight to the caller. The class is itself a
 * lazily created singleton with a private constructor, reached only through getInstance.
 */
package in.gov.belvavio.Helpers;

import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.ITeachAuth;
import in.gov.belvavio.to_do_extra.ITeacherAnalysisFrag;
import in.gov.belvavio.to_do_extra.ITeacherMcQAndPostsCount;

import java.util.ArrayList;
import java.util.List;

public class TeacherAnalysisBo {

    TeacherAnalysisDao teacherAnalysisDao;

    private static TeacherAnalysisBo single_instance = null;

    private TeacherAnalysisBo() {
    }

    public static TeacherAnalysisBo getInstance() {
        if (single_instance == null) {
            single_instance = new TeacherAnalysisBo();
        }
        return single_instance;
    }


    public void getDbReferance_Teachers(List<String> teacherKeyList, ITeacherAnalysisFrag iTeacherAnalysisFrag, String courseId) {

        TeacherAnalysisDao.getInstance().getTeachersList_for_this_course(teacherKeyList, iTeacherAnalysisFrag, courseId);

    }

    /**
     * Only the user's UID goes to the DAO, not the whole User.
     */
    public void getMcqCountsFromBd(User user, String course_ID, ITeacherMcQAndPostsCount iTeacherMcQCount) {

        TeacherAnalysisDao.getInstance().getMcqPostDetails(user.getUid(), course_ID, iTeacherMcQCount);
    }

    public void getAuthorizedTeachers_Db(User userInfo, ITeachAuth iTeachAuth, ArrayList<CourseDetails> listOfSelectedCourses) {

        TeacherAnalysisDao.getInstance().getAuthorisedTeachers(userInfo, iTeachAuth, listOfSelectedCourses);
    }
}
