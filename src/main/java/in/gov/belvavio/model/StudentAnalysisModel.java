package in.gov.belvavio.model;

/**
 * When a student joined a course ("yyyy-MM-dd HH:mm:ss", as stored under mapOfJoinCourse).
 */
public class StudentAnalysisModel {

    /**
     * Kept as the stored text; nothing here parses or checks its format.
     */
    private String joiningTime;

    public StudentAnalysisModel(String joiningTime) {
        this.joiningTime = joiningTime;
    }

    public String getJoiningTime() {
        return joiningTime;
    }
}
