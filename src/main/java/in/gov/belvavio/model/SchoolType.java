/*
 * Names the four kinds of school a School can be tagged with.
 */
package in.gov.belvavio.model;

public enum SchoolType {
    HIGHSCHOOL, COACHING, UNIVERSITY, SKILLS
}
