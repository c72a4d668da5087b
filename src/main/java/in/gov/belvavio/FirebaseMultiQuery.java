/*
 * Attaches one value listener per reference and turns the first result of each into its own task.
 * Tasks.whenAll joins those tasks, and a continuation returns a copy of the collected snapshots.
 * The listeners stay attached after the task completes and keep writing into the shared snapshots
 * map until stop() removes them.
 */
package in.gov.belvavio;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads several database locations at once: start() gives a Task that completes with each
 * reference's first snapshot, or fails with the first error. stop() detaches the listeners.
 */
public class FirebaseMultiQuery {

    private final List<DatabaseReference> refs;
    private final Map<DatabaseReference, DataSnapshot> snapshots = new HashMap<>();
    private final Map<DatabaseReference, ValueEventListener> listeners = new HashMap<>();

    public FirebaseMultiQuery(List<DatabaseReference> refs) {
        this.refs = refs;
    }

    public Task<Map<DatabaseReference, DataSnapshot>> start() {
        // With an empty list, whenAll succeeds at once and the result is an empty map.
        List<Task<Void>> loads = new ArrayList<>();
        for (final DatabaseReference ref : refs) {
            // Each reference gets its own completion source. The try-set calls complete it only
            // once, so later events do nothing to it.
            final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Later changes overwrite this reference's snapshot but cannot change the task
                    // that has already completed.
                    snapshots.put(ref, dataSnapshot);
                    source.trySetResult(null);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancellation that arrives after a first result is ignored, because the
                    // source is already complete.
                    source.trySetException(databaseError.toException());
                }
            };
            listeners.put(ref, listener);
            ref.addValueEventListener(listener);
            loads.add(source.getTask());
        }
        // whenAll fails as soon as any load fails. The continuation rethrows that error, so the
        // returned task fails with it and gives no partial map.
        return Tasks.whenAll(loads).continueWith(new Continuation<Void, Map<DatabaseReference, DataSnapshot>>() {
            @Override
            public Map<DatabaseReference, DataSnapshot> then(Task<Void> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                // Returns a copy so that the map handed out does not change when the
                // still-attached listeners fire again.
                return new HashMap<>(snapshots);
            }
        });
    }

    public void stop() {
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : listeners.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        // Once cleared, a second stop() finds nothing to remove.
        listeners.clear();
    }
}
