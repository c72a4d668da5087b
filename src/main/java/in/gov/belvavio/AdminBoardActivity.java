/*
 * Shows the signed-in user's school board as a list of CourceDetails entries read from the
 * Firebase "AdminBoard" node. Each resume rebuilds the list, re-attaches a child listener filtered
 * by the user's school ID, and runs a one-time read of the node that installs a fresh adapter over
 * that list. Until that adapter exists, child callbacks only change the list; afterwards they also
 * refresh the adapter. Listeners are tracked by reference so the next resume and onDestroy can
 * detach them, and onDestroy also stops the adapter's multi-queries.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Adapters.AdminBoardRVAdapter;
import in.gov.belvavio.model.CourceDetails;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminBoardActivity extends BaseActivity {
    private static String TAG = "AdminBoardActivity";
    private List<CourceDetails> teacherPerformances;
    private AdminBoardRVAdapter mAdapter;
    /**
     * Keyed by reference so Utils can detach each listener from the reference it was added to.
     */
    private Map<DatabaseReference, ValueEventListener> mapOfValueEventListeners = new HashMap<>();
    /**
     * Holds the child listener of the latest resume so it can be detached before a new one is
     * added, and on destroy.
     */
    private Map<DatabaseReference, ChildEventListener> refToChildEventListeners = new HashMap<>();
    private DatabaseReference teacherPerformanceRef;
    private RecyclerView mTeachersRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.AdminBoardActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_board);

        // The signed-in user is read from the application object, which must be a LocalState; its
        // school name becomes the action bar title.
        User userInfo = ((LocalState) this.getApplication()).getSignedInUser();
        getSupportActionBar().setTitle(userInfo.getSchoolName());

        mTeachersRV = (RecyclerView) findViewById(R.id.admin_board_teachers_rv);
        mTeachersRV.setBackgroundResource(R.mipmap.my_courses_background);

        mTeachersRV.setHasFixedSize(true);
        LinearLayoutManager mPerformanceRVLinearLayoutManager = new LinearLayoutManager(this);
        mTeachersRV.setLayoutManager(mPerformanceRVLinearLayoutManager);
        // Adds fixed spacing of 40 between list items through the project's SpacesItemDecoration.
        SpacesItemDecoration dividerItemDecoration = new SpacesItemDecoration(40);
        mTeachersRV.addItemDecoration(dividerItemDecoration);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.AdminBoardActivity");
        super.onResume();
        retrieveData();
    }

    private void retrieveData() {
        // A new list on every resume, so entries from an earlier resume are not duplicated when
        // the new child listener replays all matching children.
        teacherPerformances = new ArrayList<>();

        User userInfo = ((LocalState) this.getApplication()).getSignedInUser();
        String schoolId = userInfo.getSchoolID();

        teacherPerformanceRef = mDatabase.getReference("AdminBoard");
        // Keeps the node cached locally so the list can be built again from the cache.
        teacherPerformanceRef.keepSynced(true);

        // The listener of an earlier resume is removed before the new one is added
        Utils.removeChildEventListeners(refToChildEventListeners);
        // Only children whose schoolId equals the user's school ID are delivered.
        ChildEventListener childEventListener = teacherPerformanceRef.orderByChild("schoolId").equalTo(schoolId).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Children that do not map to CourceDetails give null and are ignored.
                CourceDetails teacherPerformance = dataSnapshot.getValue(CourceDetails.class);
                if (teacherPerformance != null) {
                    teacherPerformances.add(teacherPerformance);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                CourceDetails teacherPerformance = dataSnapshot.getValue(CourceDetails.class);
                if (teacherPerformance != null) {
                    // The existing entry is found through CourceDetails equality; a change to an
                    // entry the list does not hold is only logged, not added.
                    int index = teacherPerformances.indexOf(teacherPerformance);
                    if (index != -1) {
                        teacherPerformances.set(index, teacherPerformance);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.v(TAG, "Error: Changed Child Does Not Exist");
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                CourceDetails teacherPerformance = dataSnapshot.getValue(CourceDetails.class);
                if (teacherPerformance != null) {
                    // Removal also relies on CourceDetails equality to find the entry.
                    teacherPerformances.remove(teacherPerformance);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        refToChildEventListeners.put(teacherPerformanceRef, childEventListener);
        // This read is not filtered by school; it is used only as the point at which the progress
        // dialog is hidden and the adapter is built over the shared list.
        teacherPerformanceRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgressDialog();
                Log.v(TAG, "Teacher Performances for Adapter" + String.valueOf(teacherPerformances));
                // The adapter wraps the same list object that the child listener keeps changing,
                // so later notifyDataSetChanged calls show those changes.
                mAdapter = new AdminBoardRVAdapter(teacherPerformances);
                mTeachersRV.setAdapter(mAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches every listener this activity registered, so no callback touches the views after
        // destroy.
        Utils.removeValueEventListeners(mapOfValueEventListeners);
        Utils.removeChildEventListeners(refToChildEventListeners);

        //Stop all existing FirebaseMultiQuery's of the adapter.
        if (mAdapter != null) {
            // The adapter's multi-query list is reached directly; each query is stopped so it
            // stops listening after the screen is gone.
            for (FirebaseMultiQuery firebaseMultiQuery : mAdapter.multiQueryList) {
                firebaseMultiQuery.stop();
            }
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.AdminBoardActivity");
        super.onStart();
    }
}
