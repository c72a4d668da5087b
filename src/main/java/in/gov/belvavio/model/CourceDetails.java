/*
 * Holds a teacher's name and id, a school's name and id, and a map from string keys to
 * CourseAdminBoardInfo values, with plain getters and setters. Two instances are equal when their
 * teacher id and school id match. Names and the map play no part in equality or hashing.
 */
package in.gov.belvavio.model;

import java.util.HashMap;

public class CourceDetails {
    private static String TAG = CourceDetails.class.getSimpleName();

    private String teacherName;
    private String teacherId;
    private String schoolId;
    private String schoolName;
    private HashMap<String,CourseAdminBoardInfo> courseAdminBoardInfo;


    /**
     * Leaves the board info map null until setCourseAdminBoardInfo is called.
     */
    public CourceDetails(String teacherName, String teacherId, String schoolId, String schoolName) {
        this.teacherName = teacherName;
        this.teacherId = teacherId;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
    }

    public CourceDetails() {
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public HashMap<String, CourseAdminBoardInfo> getCourseAdminBoardInfo() {
        return courseAdminBoardInfo;
    }

    public void setCourseAdminBoardInfo(HashMap<String, CourseAdminBoardInfo> courseAdminBoardInfo) {
        this.courseAdminBoardInfo = courseAdminBoardInfo;
    }

    @Override
    public String toString() {
        return "CourceDetails{" +
                "teacherName='" + teacherName + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", courseAdminBoardInfo=" + courseAdminBoardInfo +
                '}';
    }

    /**
     * Compares teacher id, then school id, and treats two nulls as equal. Because it uses
     * instanceof, a subclass instance can equal a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CourceDetails)) return false;

        CourceDetails that = (CourceDetails) o;

        if (getTeacherId() != null ? !getTeacherId().equals(that.getTeacherId()) : that.getTeacherId() != null)
            return false;
        return getSchoolId() != null ? getSchoolId().equals(that.getSchoolId()) : that.getSchoolId() == null;

    }

    /**
     * Combines the same two ids as equals with the usual 31 multiplier, and a null id adds 0. For
     * example, teacherId "a" (hash 97) with a null schoolId gives 31 * 97 + 0 = 3007.
     */
    @Override
    public int hashCode() {
        int result = getTeacherId() != null ? getTeacherId().hashCode() : 0;
        result = 31 * result + (getSchoolId() != null ? getSchoolId().hashCode() : 0);
        return result;
    }
}
