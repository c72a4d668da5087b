// Stands in for the Firebase Realtime Database GenericTypeIndicator: an anonymous subclass names
// the generic type that DataSnapshot.getValue converts to.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
