// Stands in for the Firebase Realtime Database Query: a path whose children are ordered by key or
// by one child's value, optionally only those whose child equals a value.
package com.google.firebase.database;

public class Query {

    /** "" for the root, otherwise segments joined by '/'. */
    final String path;
    /** The child path the children are ordered by, or null to order them by key. */
    final String orderBy;
    /** The value the orderBy child must have, or null for every child. */
    final String equalTo;

    Query(String path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    /**
     * Here a second orderByChild replaces the first ordering and drops any equalTo; Firebase
     * throws on a second orderBy call.
     */
    public Query orderByChild(String path) {
        return new Query(this.path, path, null);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /** Every value is local here, so there is nothing to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(path, listener);
    }
}
