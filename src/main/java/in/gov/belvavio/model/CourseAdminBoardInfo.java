/*
 * Carries one course's board details (id, name, grade, section, academic year) as five strings and
 * passes them between screens as a Parcelable. writeToParcel and the Parcel constructor handle the
 * fields in one fixed order, and CREATOR rebuilds instances from that stream, so the three must
 * change together.
 */
package in.gov.belvavio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One course on a teacher's admin board, stored under
 * "AdminBoard/<teacherUid>/courseAdminBoardInfo/<courseId>".
 */
public class CourseAdminBoardInfo implements Parcelable {

    private String courseId;
    private String courseName;
    private String grade;
    private String section;
    private String academicYear;

    /**
     * Leaves every field null, for code that fills the object through its setters.
     */
    public CourseAdminBoardInfo() {

    }

    public CourseAdminBoardInfo(String courseId, String courseName, String grade, String section, String academicYear) {
        this.courseId = courseId;
        this.courseName = courseName;
        this.grade = grade;
        this.section = section;
        this.academicYear = academicYear;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; a field added to one but
     * not the other shifts every later value into the wrong field. Null strings come back as null.
     */
    protected CourseAdminBoardInfo(Parcel in) {
        courseId = in.readString();
        courseName = in.readString();
        grade = in.readString();
        section = in.readString();
        academicYear = in.readString();
    }

    /**
     * Android finds this field by its name and its public static final form when it unparcels the
     * type; newArray serves typed arrays of it.
     */
    public static final Creator<CourseAdminBoardInfo> CREATOR = new Creator<CourseAdminBoardInfo>() {
        @Override
        public CourseAdminBoardInfo createFromParcel(Parcel in) {
            return new CourseAdminBoardInfo(in);
        }

        @Override
        public CourseAdminBoardInfo[] newArray(int size) {
            return new CourseAdminBoardInfo[size];
        }
    };

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getAcademicYear() {
        return academicYear;
    }

    public void setAcademicYear(String academicYear) {
        this.academicYear = academicYear;
    }

    /**
     * Zero, because none of the fields is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(courseName);
        dest.writeString(grade);
        dest.writeString(section);
        dest.writeString(academicYear);
    }
}
