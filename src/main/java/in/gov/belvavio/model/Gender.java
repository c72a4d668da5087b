/*
 * Enumerates three gender values: male, female and other.
 */
package in.gov.belvavio.model;

public enum Gender {
    MALE,
    FEMALE,
    OTHER
}
