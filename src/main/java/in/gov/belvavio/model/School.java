/*
 * Holds one school's address, city, name, phone, website, type, an ID and a two-level map of
 * string keys to boolean flags, as a mutable bean. Two schools count as equal when city and name
 * match, so the ID, address, courses and other fields play no part in equality or hashing.
 */
package in.gov.belvavio.model;

import java.util.Map;

public class School {
    private String Address;
    private String City;
    /**
     * Set only through setSchoolID; the full constructor leaves it null.
     */
    private String schoolID;
    private Map<String, Map<String, Boolean>> Courses;
    private String Name;
    private SchoolType Type;
    private String Website;
    private String Phone;

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    /**
     * Leaves every field null, so equals and hashCode throw until city and name are set.
     */
    public School() {

    }

    /**
     * The map passed in is stored as the same reference, and schoolID is not set here.
     */
    public School(String address, String city, Map<String, Map<String, Boolean>> mapOfClasses, String name, String Phone, SchoolType schoolType, String website) {
        this.Address = address;
        this.City = city;
        this.Courses = mapOfClasses;
        this.Name = name;
        this.Phone = Phone;
        this.Type = schoolType;
        this.Website = website;
    }

    public String getAddress() {
        return this.Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public Map<String, Map<String, Boolean>> getCourses() {
        return Courses;
    }

    public void setCourses(Map<String, Map<String, Boolean>> courses) {
        this.Courses = courses;
    }

    public SchoolType getType() {
        return this.Type;
    }

    public void setType(SchoolType type) {
        this.Type = type;
    }

    public String getWebsite() {
        return this.Website;
    }

    public void setWebsite(String website) {
        this.Website = website;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getCity() {
        return this.City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // City is compared before Name; a null City or Name on this object throws
        // NullPointerException, while nulls on the other object just give false.
        return o != null && getClass() == o.getClass() && ((City.equals(((School) o).City)) && Name.equals(((School) o).Name));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so that equal schools hash alike; with City "A" (hash
        // 65) and Name "B" (hash 66) the result is 31 * 65 + 66 = 2081.
        int result = City.hashCode();
        result = 31 * result + Name.hashCode();
        return result;
    }
}
