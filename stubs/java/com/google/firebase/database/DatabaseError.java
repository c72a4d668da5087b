// Stands in for the Firebase Realtime Database DatabaseError.
package com.google.firebase.database;

public class DatabaseError {

    /** What the server answers where its rules refuse a read or a write. */
    static final DatabaseError DENIED = new DatabaseError("Permission denied");

    /**
     * No getCode() or getDetails(), unlike Firebase.
     */
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, null);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
