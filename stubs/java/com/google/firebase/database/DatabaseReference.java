// Stands in for the Firebase Realtime Database DatabaseReference: a path of the in-memory tree.
// Writes apply at once; their events, completion listeners and tasks follow on the main looper.
// A write that touches a path denied by FirebaseDatabase.denyAccess fails and changes nothing.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {

        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.join(this.path, path));
    }

    /** A child with a new key; keys made later sort after it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.getInstance().pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, value));
    }

    /** Writes each value at its key's path below this one; keys may hold '/'. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Firebase throws when one key's path lies below another's. Here both are written, in the
        // map's order.
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(FirebaseDatabase.join(path, entry.getKey()), entry.getValue());
        }
        return write(values);
    }

    /** Writes all the values, or none of them when the rules refuse one of their paths. */
    private static Task<Void> write(Map<String, Object> values) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        for (String path : values.keySet()) {
            if (database.isDenied(path, true)) {
                return Tasks.forException(DatabaseError.DENIED.toException());
            }
        }
        database.write(values);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        complete(listener, updateChildren(update));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        complete(listener, setValue(null));
    }

    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Firebase may call doTransaction several times, off the main thread. This calls it once,
        // at once, on the caller's thread, under the database lock.
        synchronized (database) {
            boolean committed = false;
            DatabaseError error = null;
            if (database.isDenied(path, true)) {
                error = DatabaseError.DENIED;
            } else {
                try {
                    Transaction.Result result = handler.doTransaction(new MutableData(database.read(this)));
                    if (result.success) {
                        database.write(Collections.singletonMap(path, result.value));
                        committed = true;
                    }
                } catch (RuntimeException e) {
                    error = new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + e);
                }
            }
            final DatabaseError finalError = error;
            final boolean finalCommitted = committed;
            // As in Firebase, there is no snapshot when the transaction failed.
            final DataSnapshot snapshot = error != null ? null : new DataSnapshot(this, database.read(this), null);
            FirebaseDatabase.post(new Runnable() {
                @Override
                public void run() {
                    handler.onComplete(finalError, finalCommitted, snapshot);
                }
            });
        }
    }

    private void complete(final CompletionListener listener, final Task<Void> task) {
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task.isSuccessful() ? null : DatabaseError.DENIED, DatabaseReference.this);
            }
        });
    }

    /** References to the same path are equal (FirebaseUI's index array relies on it). */
    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && path.equals(((DatabaseReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
