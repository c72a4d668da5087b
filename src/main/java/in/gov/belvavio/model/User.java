/*
 * Holds a user's profile and per-course settings, and moves between components as a Serializable.
 * The two-argument constructor makes a bare record with only the id and phone and leaves
 * initialized false. The full constructor sets every profile field and marks initialized true, so
 * the flag tells a placeholder from a completed profile. Every field also has a getter and a
 * setter for field-by-field loading, and toString prints a short summary.
 */
package in.gov.belvavio.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A user's profile, stored under "Users/<uid>". mapOfCourses holds, per course id, the course's
 * configuration for this user: AccessType, CourseName, PushEnabled, PushCapabilityEnabled, SchoolId.
 */
public class User implements Serializable {

    private String uid;
    private String email;
    private String age;
    private String city;
    private String state;
    private String name;
    private String phoneNumber;
    private String schoolName;
    private String schoolID;
    private SchoolType schoolType;
    private Gender gender;
    private Area area;
    /**
     * False by default; only the full constructor or setInitialized changes it.
     */
    private boolean initialized;
    private String firstNormal;
    private String firstMcq;
    private String firstPoll;
    /**
     * Starts as an empty map, so a freshly built user returns a usable map rather than null until
     * setMapOfCourses replaces it.
     */
    private Map<String, Map<String, Object>> mapOfCourses = new HashMap<>();

    /**
     * Leaves strings and enums null, initialized false and the course map empty.
     */
    public User() {

    }

    /**
     * A placeholder record made at the first sign-in, before the profile is filled in.
     */
    public User(String uid, String phoneNumber) {
        this.uid = uid;
        // initialized stays false here, which marks the record as not yet filled in.
        this.phoneNumber = phoneNumber;
    }

    public User(String uid, String email, String age, String city, String state, String name, String phoneNumber,
                String schoolName, String schoolID, SchoolType schoolType, Gender gender, Area area) {
        this.uid = uid;
        this.email = email;
        this.age = age;
        this.city = city;
        this.state = state;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.schoolName = schoolName;
        this.schoolID = schoolID;
        this.schoolType = schoolType;
        this.gender = gender;
        this.area = area;
        // The only constructor that sets the flag; the three first-post fields and the course map
        // keep their defaults.
        this.initialized = true;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    public SchoolType getSchoolType() {
        return schoolType;
    }

    public void setSchoolType(SchoolType schoolType) {
        this.schoolType = schoolType;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public String getFirstNormal() {
        return firstNormal;
    }

    public void setFirstNormal(String firstNormal) {
        this.firstNormal = firstNormal;
    }

    public String getFirstMcq() {
        return firstMcq;
    }

    public void setFirstMcq(String firstMcq) {
        this.firstMcq = firstMcq;
    }

    public String getFirstPoll() {
        return firstPoll;
    }

    public void setFirstPoll(String firstPoll) {
        this.firstPoll = firstPoll;
    }

    public Map<String, Map<String, Object>> getMapOfCourses() {
        return mapOfCourses;
    }

    public void setMapOfCourses(Map<String, Map<String, Object>> mapOfCourses) {
        // Keeps the given map itself, so later changes made through the caller's reference show up
        // here. A null argument makes getMapOfCourses return null.
        this.mapOfCourses = mapOfCourses;
    }

    @Override
    public String toString() {
        // Prints only uid, name, email, school id, the flag and the course map; phone, age, place
        // and the other fields are left out.
        return "User{uid='" + uid + "', name='" + name + "', email='" + email + "', schoolID='" + schoolID
                + "', initialized=" + initialized + ", mapOfCourses=" + mapOfCourses + "}";
    }
}
