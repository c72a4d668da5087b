/*
 * Enumerates three access roles: teacher, student and listener.
 */
package in.gov.belvavio.model;

public enum AccessType {
    TEACHER,
    STUDENT,
    LISTENER
}
