/*
 * Describes one course: its school, grade, section, curriculum, creator, academic year,
 * gamification state and two join codes. It also holds four boolean-valued maps keyed by id, for
 * students, teachers, listeners and folders. The full constructor builds a new course with its
 * given teacher as the only teacher entry, empty student and listener maps, gamification off and
 * freshly drawn codes. writeToParcel and the Parcel constructor must handle fields in the same
 * order so the object can pass between Android components. Equality and hashing use only courseID,
 * while sorting uses course name and then section.
 */
package in.gov.belvavio.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.gov.belvavio.Utils;

import java.util.HashMap;
import java.util.Map;

public class CourseDetails implements Parcelable, Comparable {

    /**
     * DISABLED is the default: the full constructor sets it, and writeToParcel writes it in place
     * of a null state.
     */
    public enum GamifyState{DISABLED, ENABLED_WITH_NOTIFICATIONS, ENABLED_WITHOUT_NOTIFICATIONS}

    private String courseName;
    private String schoolName;
    private String schoolID;
    private String curriculum;
    private SchoolType schoolType;
    private String grade;
    private String section;
    private String studentCode;
    private String teacherCode;
    private String courseID;
    private String creatorID;
    private String creatorName;
    private String academicYear;
    private GamifyState gamifyState;

    /**
     * Membership maps keyed by user id, in which the add methods store true. After a parcel round
     * trip each of them is a non-null HashMap, even if it was null before.
     */
    private Map<String, Boolean> mapOfStudentIDs;
    private Map<String, Boolean> mapOfTeacherIDs;
    private Map<String, Boolean> mapOfListenerIDs;

    private Map<String, Boolean> mapOfFolders;

    /**
     * Stays null unless the full constructor or setCreateTime sets it. A null passes through
     * parceling, since Parcel.writeString accepts null and readString returns it.
     */
    private String createTime = null;

    public CourseDetails() {
    }

    public void setStudentCode(String studentCode){
        this.studentCode = studentCode;
    }

    public GamifyState getGamifyState() {
        return gamifyState;
    }

    public void setGamifyState(GamifyState gamifyState) {
        this.gamifyState = gamifyState;
    }

    public void setTeacherCode(String teacherCode){
        this.teacherCode = teacherCode;
    }

    public Map<String, Boolean> getMapOfListenerIDs() {
        return mapOfListenerIDs;
    }

    public void setMapOfListenerIDs(Map<String, Boolean> mapOfListenerIDs) {
        this.mapOfListenerIDs = mapOfListenerIDs;
    }

    public Map<String, Boolean> getMapOfStudentIDs() {
        return mapOfStudentIDs;
    }

    public void setMapOfStudentIDs(Map<String, Boolean> mapOfStudentIDs) {
        this.mapOfStudentIDs = mapOfStudentIDs;
    }

    public void setMapOfFolders(Map<String, Boolean> mapOfFolders) {
        this.mapOfFolders = mapOfFolders;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Map<String, Boolean> getMapOfTeacherIDs() {
        return mapOfTeacherIDs;
    }

    public void setMapOfTeacherIDs(Map<String, Boolean> mapOfTeacherIDs) {
        this.mapOfTeacherIDs = mapOfTeacherIDs;
    }

    public SchoolType getSchoolType() {
        return schoolType;
    }

    public void setSchoolType(SchoolType schoolType) {
        this.schoolType = schoolType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the format the Parcel constructor reads back. It is thirteen strings
     * (schoolType fourth, ahead of curriculum), the gamify state, the student and teacher maps,
     * createTime, then the listener and folder maps. Adding a field means inserting a matching
     * write and read at the same spot in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseName);
        dest.writeString(this.schoolName);
        dest.writeString(this.schoolID);
        // Written with toString and read back with SchoolType.valueOf, so schoolType must be set
        // before parceling.
        dest.writeString(this.schoolType.toString());
        dest.writeString(this.curriculum);
        dest.writeString(this.grade);
        dest.writeString(this.section);
        dest.writeString(this.studentCode);
        dest.writeString(this.teacherCode);
        dest.writeString(this.courseID);
        dest.writeString(this.creatorID);
        dest.writeString(this.creatorName);
        dest.writeString(this.academicYear);
        // A null state is written as DISABLED, so the reader's valueOf always gets a constant name
        // and a null state comes back as DISABLED.
        dest.writeString(this.gamifyState == null?GamifyState.DISABLED.toString():this.gamifyState.toString());
        // Each map is written as a count followed by key and value strings, with the Boolean
        // stored as "true" or "false". A null map is written as a count of 0, so it comes back as
        // an empty map rather than null.
        if(this.mapOfStudentIDs != null){
            dest.writeInt(this.mapOfStudentIDs.size());
            for (Map.Entry<String, Boolean> entry : mapOfStudentIDs.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue().toString());
            }
        }
        else{
            dest.writeInt(0);
        }
        if(this.mapOfTeacherIDs != null){
            dest.writeInt(this.mapOfTeacherIDs.size());
            for (Map.Entry<String, Boolean> entry : mapOfTeacherIDs.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue().toString());
            }
        }
        else{
            dest.writeInt(0);
        }
        // createTime sits between the teacher and listener maps, and the reader takes it at that
        // same point.
        dest.writeString(this.createTime);
        if(this.mapOfListenerIDs != null){
            dest.writeInt(this.mapOfListenerIDs.size());
            for (Map.Entry<String, Boolean> entry : mapOfListenerIDs.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue().toString());
            }
        }
        else{
            dest.writeInt(0);
        }
        if(this.mapOfFolders != null){
            dest.writeInt(this.mapOfFolders.size());
            for (Map.Entry<String, Boolean> entry : mapOfFolders.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue().toString());
            }
        }
        else{
            dest.writeInt(0);
        }
    }

    /**
     * Reads in writeToParcel's order. Boolean.valueOf turns "true" in any letter case into true
     * and any other string into false, so each stored value is restored as written.
     */
    public CourseDetails(Parcel parcel) {
        this.courseName = parcel.readString();
        this.schoolName = parcel.readString();
        this.schoolID = parcel.readString();
        this.schoolType = SchoolType.valueOf(parcel.readString());
        this.curriculum = parcel.readString();
        this.grade = parcel.readString();
        this.section = parcel.readString();
        this.studentCode = parcel.readString();
        this.teacherCode = parcel.readString();
        this.courseID = parcel.readString();
        this.creatorID = parcel.readString();
        this.creatorName = parcel.readString();
        this.academicYear = parcel.readString();
        this.gamifyState = GamifyState.valueOf(parcel.readString());
        // key and value are reused across all four loops. Each loop fills a fresh HashMap, so a
        // count of 0 yields an empty map.
        int size = parcel.readInt();
        String key; String value;
        this.mapOfStudentIDs = new HashMap<>();
        for(int i=0; i<size;i++){
            key = parcel.readString();
            value = parcel.readString();
            this.mapOfStudentIDs.put(key, Boolean.valueOf(value));
        }
        size = parcel.readInt();
        this.mapOfTeacherIDs = new HashMap<>();
        for(int i=0; i<size;i++){
            key = parcel.readString();
            value = parcel.readString();
            this.mapOfTeacherIDs.put(key, Boolean.valueOf(value));
        }
        this.createTime = parcel.readString();
        size = parcel.readInt();
        this.mapOfListenerIDs = new HashMap<>();
        for(int i=0; i<size;i++){
            key = parcel.readString();
            value = parcel.readString();
            this.mapOfListenerIDs.put(key, Boolean.valueOf(value));
        }
        size = parcel.readInt();
        this.mapOfFolders = new HashMap<>();
        for(int i=0; i<size;i++){
            key = parcel.readString();
            value = parcel.readString();
            this.mapOfFolders.put(key, Boolean.valueOf(value));
        }
    }

    /**
     * Lets Android rebuild CourseDetails instances from a parcel by delegating to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CourseDetails> CREATOR = new Parcelable.Creator<CourseDetails>() {
        @Override
        public CourseDetails createFromParcel(Parcel source) {
            return new CourseDetails(source);
        }

        @Override
        public CourseDetails[] newArray(int size) {
            return new CourseDetails[size];
        }
    };


    /**
     * Sets only the course name, and every other field stays null. The maps must be set before
     * addStudent or addTeacher is called.
     */
    public CourseDetails(String name){
        this.courseName = name;
    }

    /**
     * creatorTeacherID becomes the only teacher entry, while creatorID is stored separately as
     * given. The folder map is kept as the reference passed in.
     */
    public CourseDetails(String courseName, String schoolName, String schoolID,
                         String creatorTeacherID, String curriculum, String grade,
                         String section, Map<String, Boolean> mapOfFolders, String courseID,
                         SchoolType schoolType, String creatorID, String creatorName,
                         String academicYear, String createTime) {
        this.courseName = courseName;
        this.schoolName = schoolName;
        this.schoolID = schoolID;
        this.schoolType = schoolType;
        this.mapOfTeacherIDs = new HashMap<>();
        this.mapOfTeacherIDs.put(creatorTeacherID, true);
        this.mapOfStudentIDs = new HashMap<>();
        this.mapOfListenerIDs = new HashMap<>();
        this.curriculum = curriculum;
        this.grade = grade;
        this.section = section;
        this.mapOfFolders = mapOfFolders;
        // The student code is drawn first, then teacher codes are drawn until one differs from it,
        // so a newly built course never has equal codes. For example, if the first teacher draw
        // matches the student code, the loop draws again and keeps the first value that differs.
        this.studentCode = generateRandomCode(false, 6, schoolID);
        String tempTeacherCode = generateRandomCode(true, 6, schoolID);
        while(tempTeacherCode.equals(this.studentCode)){
            tempTeacherCode = generateRandomCode(true, 6, schoolID);
        }
        this.teacherCode = tempTeacherCode;
        this.courseID = courseID;
        this.creatorID = creatorID;
        this.creatorName = creatorName;
        this.academicYear = academicYear;
        this.gamifyState = GamifyState.DISABLED;
        this.createTime = createTime;
    }

    // Student codes are codeLength random digits
    private String generateRandomCode(boolean isTeacher, int codeLength, String schoolID){
        String code = "";
        if(isTeacher){
            code = Utils.generateTeacherCode(schoolID);
        }
        else{
            code = Utils.randomDigits(codeLength);
        }
        return code;
    }

    public String getStudentCode() {
        return studentCode;
    }

    /**
     * Replaces the student code with a new draw of length 6 for the same school id.
     */
    public void resetStudentCode(){
        this.studentCode = generateRandomCode(false, 6, schoolID);
    }

    public String getTeacherCode() {
        return teacherCode;
    }

    public void resetTeacherCode(){
        this.teacherCode = generateRandomCode(true, 6, schoolID);
    }

    public Map<String, Boolean> getMapOfFolders() {
        return mapOfFolders;
    }

    /**
     * Marks the id with true. An id already present is overwritten, and the call always returns
     * true.
     */
    public Boolean addStudent(String studentID){
        this.mapOfStudentIDs.put(studentID, true);
        return true;
    }

    /**
     * Removes the id when it has any non-null value, false included, and reports whether anything
     * was removed.
     */
    public Boolean removeStudent(String studentID){
        if(this.mapOfStudentIDs.get(studentID) != null) {
            this.mapOfStudentIDs.remove(studentID);
            return true;
        }
        else{
            return false;
        }
    }

    public Boolean addTeacher(String teacherID){
        this.mapOfTeacherIDs.put(teacherID, true);
        return true;
    }

    /**
     * Removes the id only when it is mapped to true. An id mapped to false, or absent, stays as it
     * is and the call returns false.
     */
    public Boolean removeTeacher(String teacherID){
        if(Boolean.TRUE.equals(this.mapOfTeacherIDs.get(teacherID))) {
            this.mapOfTeacherIDs.remove(teacherID);
            return true;
        }
        else{
            return false;
        }
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCurriculum() {
        return curriculum;
    }

    public void setCurriculum(String curriculum) {
        this.curriculum = curriculum;
    }

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseID(String courseID){
        return this.courseID;
    }

    public String getCreatorID() {
        return creatorID;
    }

    public void setCreatorID(String creatorID) {
        this.creatorID = creatorID;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getAcademicYear() {
        return academicYear;
    }

    public void setAcademicYear(String academicYear) {
        this.academicYear = academicYear;
    }

    @Override
    public String toString() {
        return "{" +
                "courseName='" + courseName + '}';
    }

    /**
     * Equality rests only on courseID, so two courses with the same id but different names are
     * equal. equals and hashCode both call methods on courseID, so it must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CourseDetails that = (CourseDetails) o;
        return courseID.equals(that.courseID);

    }

    @Override
    public int hashCode() {
        return courseID.hashCode();
    }

    /**
     * Orders by course name, then by section when names tie. For example, "Math" section "B" sorts
     * after "Math" section "A", because the names compare to 0 and "B".compareTo("A") is 1. The
     * argument must be a CourseDetails, and both names and sections must be non-null.
     */
    @Override
    public int compareTo(Object o) {
        CourseDetails that = (CourseDetails) o;

        int comparison = this.getCourseName().compareTo(that.getCourseName());
        if(comparison == 0){
            comparison = this.getSection().compareTo(that.getSection());
        }

        return comparison;
    }
}
