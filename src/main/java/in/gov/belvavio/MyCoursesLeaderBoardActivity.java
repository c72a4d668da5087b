/*
 * Shows the signed-in user's courses as cards in a vertical RecyclerView and keeps them in step
 * with the database. On each resume a child listener on Users/<uid>/mapOfCourses is attached. Each
 * course ID it reports is read once from Courses/<id> and merged into listOfMyCourses by change
 * type. The RecyclerView adapter is created on the first loaded record and only notified after
 * that. Listener maps let retrieveData and onDestroy detach what was attached.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Adapters.MyCoursesLeaderBoardRVAdapter;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.SnapshotChangeType;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike MyCoursesActivity, rows here have no click or analysis handling. The adapter only
 * receives the course list.
 */
public class MyCoursesLeaderBoardActivity extends BaseActivity {


    private RecyclerView mCoursesRV;
    private MyCoursesLeaderBoardRVAdapter mAdapter;

    /**
     * The list given to MyCoursesLeaderBoardRVAdapter. It is mutated in place and never
     * reassigned, so notifyDataSetChanged refreshes what is shown.
     */
    private List<CourseDetails> listOfMyCourses = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Passed to the Utils removal helper in onDestroy along with the child listener map.
     */
    private Map<DatabaseReference, ValueEventListener> mapOfValueEventListeners = new HashMap<>();
    private Map<DatabaseReference, ChildEventListener> refToChildEventListeners = new HashMap<>();
    private final static String TAG = "MyCoursesLBActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.MyCoursesLeaderBoardActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_courses_leader_board);

        mCoursesRV = (RecyclerView) findViewById(R.id.my_courses_leader_board_rv);
        mCoursesRV.setBackgroundResource(R.mipmap.my_courses_background);

        // Tells the RecyclerView that adapter content changes do not alter its own size, which
        // lets it skip re-measuring itself on each notify.
        mCoursesRV.setHasFixedSize(true);
        LinearLayoutManager mPerformanceRVLinearLayoutManager = new LinearLayoutManager(this);
        mCoursesRV.setLayoutManager(mPerformanceRVLinearLayoutManager);

        SpacesItemDecoration dividerItemDecoration = new SpacesItemDecoration(40);

        mCoursesRV.addItemDecoration(dividerItemDecoration);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.MyCoursesLeaderBoardActivity");

        super.onResume();
        // Each resume replaces the child listener of the previous one on the same path.
        retrieveData();


    }

    /**
     * Requires a signed-in user, because getUid is called on the result directly. Attaching the
     * listener makes Firebase replay every existing child through onChildAdded, so all courses are
     * fetched again on each resume.
     */
    private void retrieveData() {
        LocalState localState = (LocalState) getApplication();
        User user = localState.getSignedInUser();
        String userCoursesPath = "Users/" + user.getUid() + "/mapOfCourses";
        DatabaseReference userCoursesRef = mDatabase.getReference(userCoursesPath);

        // The whole listener map is passed to the Utils helper before the new listener is
        // attached, rather than only the entry for this path. The put below then stores the new
        // listener under its reference.
        Utils.removeChildEventListeners(refToChildEventListeners);
        ChildEventListener userCourseChildListener = userCoursesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.v(TAG, "Child Added");

                updateListOfMyCourses(dataSnapshot, SnapshotChangeType.CHILD_ADDED);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Log.v(TAG, "Child Changed");

                updateListOfMyCourses(dataSnapshot,SnapshotChangeType.CHILD_CHANGED);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.v(TAG, "Child Removed");

                Log.v(TAG, SnapshotChangeType.CHILD_REMOVED.toString());
                updateListOfMyCourses(dataSnapshot, SnapshotChangeType.CHILD_REMOVED);

            }

            // Moves and cancellations are ignored. List order is the order in which records
            // arrived, and a read error leaves the list as it is.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The same reference is used as the key; the earlier listener was removed above.
        refToChildEventListeners.put(userCoursesRef, userCourseChildListener);

    }

    /**
     * The snapshot key is the course ID. The matching Courses/<id> record is read once, and the
     * list is changed in the callback. Removal also waits for this read, because the element is
     * found with CourseDetails.equals on the fetched record.
     */
    private void updateListOfMyCourses(DataSnapshot dataSnapshot, final SnapshotChangeType changeType) {
        String courseID = dataSnapshot.getKey();
        String coursePath = "Courses/" + courseID;
        DatabaseReference courseRef = mDatabase.getReference(coursePath);
        courseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CourseDetails courseDetails = dataSnapshot.getValue(CourseDetails.class);
                // A missing course record gives null here and falls through to
                // deleteCourseDetails, which matches by ID.
                if(courseDetails!=null){

                    Log.v(TAG, changeType.toString());
                    if (changeType.equals(SnapshotChangeType.CHILD_ADDED)) {
                        Log.v(TAG, "Child Added " + courseDetails.toString());

                        // When a resume replays a course that is already listed, it is overwritten
                        // in place. Example: three courses listed and one is replayed; the size
                        // stays at three.
                        if (listOfMyCourses.contains(courseDetails)) {
                            //course already exists ?
                            // so it may have gotten updated recently.
                            int oldIndex = listOfMyCourses.indexOf(courseDetails);
                            listOfMyCourses.set(oldIndex, courseDetails);
                        } else {
                            listOfMyCourses.add(courseDetails);
                        }
                    } else if (changeType.equals(SnapshotChangeType.CHILD_CHANGED)) {
                        Log.v(TAG, "Child Changed " + courseDetails.toString());

                        // A change for a course that is not listed yet is appended, so it is not
                        // lost.
                        int oldIndex = listOfMyCourses.indexOf(courseDetails);
                        if (oldIndex >= 0) {
                            listOfMyCourses.set(oldIndex, courseDetails);
                        } else {
                            listOfMyCourses.add(courseDetails);//added for the first time.
                        }
                    } else if (changeType.equals(SnapshotChangeType.CHILD_REMOVED)) {
                        Log.v(TAG, "Child Removed " + courseDetails.toString());
                        int oldIndex = listOfMyCourses.indexOf(courseDetails);
                        if (oldIndex != -1) {
                            listOfMyCourses.remove(oldIndex);
                        }
                    }
                    // Created lazily, so a user whose courses never load leaves the RecyclerView
                    // with no adapter.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new MyCoursesLeaderBoardRVAdapter(listOfMyCourses);
                        mCoursesRV.setAdapter(mAdapter);
                    }
                }
                else{                    deleteCourseDetails(courseID);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Scans for the first element with this course ID. Example: for IDs [X, Y] and courseID "X",
     * index 0 is removed and one item is left. A match means an item was added earlier, and the
     * adapter was created right after that, so mAdapter is not null here.
     */
    private void deleteCourseDetails(String courseID){
        int index = -1;
        for(int i =0;i< listOfMyCourses.size();i++){
            CourseDetails courseDetails = listOfMyCourses.get(i);
            if(courseDetails.getCourseID().equals(courseID)){
                index = i;
                break;
            }
        }
        if(index!=-1){
            listOfMyCourses.remove(index);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Passes both listener maps to Utils for removal when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.removeValueEventListeners(mapOfValueEventListeners);
        Utils.removeChildEventListeners(refToChildEventListeners);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.MyCoursesLeaderBoardActivity");

        super.onStart();
    }
}
