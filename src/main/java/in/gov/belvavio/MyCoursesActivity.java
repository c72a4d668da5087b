/*
 * Shows the signed-in user's courses as a list of folding cells and opens an analysis screen for
 * the course whose analysis control is tapped. On each resume it attaches a child listener to
 * Users/<uid>/mapOfCourses. Each child event gives a course ID, whose full record is then read
 * once from Courses/<id> and merged into listOfMyCourses. The list adapter is built when the first
 * record loads and is only notified after that. Listeners are kept in maps keyed by reference so
 * that a later resume or onDestroy can detach them.
 */
package in.gov.belvavio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ramotion.foldingcell.FoldingCell;

import in.gov.belvavio.Adapters.MyCoursesArrayAdapter;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.SnapshotChangeType;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's OnAnalysisClicked callback, which is registered on the adapter when it
 * is created in updateListOfMyCourses.
 */
public class MyCoursesActivity extends BaseActivity implements MyCoursesArrayAdapter.OnAnalysisClicked {
    private final static String TAG = "MyCoursesActivity";
    /**
     * Intent extra key for the analysis screen; the value stored under it is the whole
     * CourseDetails object, not just an ID.
     */
    public final static String KEY_ANALYSIS_COURSE_DETAILS = "course_id";
    private ListView myCoursesLV;
    /**
     * The backing list handed to the adapter. It is changed in place and never reassigned, so
     * notifyDataSetChanged is enough to refresh the view.
     */
    private List<CourseDetails> listOfMyCourses = new ArrayList<>();
    private Map<DatabaseReference, ValueEventListener> mapOfValueEventListeners = new HashMap<>();
    /**
     * Holds one child listener per database path, so retrieveData can find and detach the listener
     * from the previous resume.
     */
    private Map<DatabaseReference, ChildEventListener> refToChildEventListeners = new HashMap<>();
    /**
     * Stays null until the first course record loads, so code that touches it must either check
     * for null or run after a course is in the list.
     */
    private MyCoursesArrayAdapter mAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    public MyCoursesActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.MyCoursesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_courses);
        FirebaseCrash.log("On Create MyCoursesActivity");


        getSupportActionBar().setTitle("My Courses");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // set on click event listener to list view
        myCoursesLV = (ListView) findViewById(R.id.mainListView);
        // The cast assumes every row view from MyCoursesArrayAdapter is a FoldingCell; any other
        // view type would throw ClassCastException here.
        myCoursesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // toggle clicked cell state
                Log.v(TAG, "Clicked cell");
                ((FoldingCell) view).toggle(false);
                // register in adapter that state for selected cell is toggled
                mAdapter.registerToggle(pos);
            }
        });



    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.MyCoursesActivity");

        super.onResume();
        // This runs on every resume; the listener of the previous resume is replaced.
        retrieveData();


    }

    /**
     * Needs getSignedInUser to return a user, since getUid is called on it directly. A newly
     * attached child listener reports every existing child through onChildAdded, so each resume
     * replays all of the user's courses.
     */
    private void retrieveData() {
        LocalState localState = (LocalState) getApplication();
        User user = localState.getSignedInUser();
        String userCoursesPath = "Users/" + user.getUid() + "/mapOfCourses";
        DatabaseReference userCoursesRef = mDatabase.getReference(userCoursesPath);
        // Without this removal, each resume would stack another listener on the same path, and
        // every course event would be fetched and applied once per listener. The lookup only
        // succeeds when the new reference equals the stored key.
        if (refToChildEventListeners.containsKey(userCoursesRef)) {
            userCoursesRef.removeEventListener(refToChildEventListeners.get(userCoursesRef));
        }

        ChildEventListener userCourseChildListener = userCoursesRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.v(TAG, "Child Added");
                updateListOfMyCourses(dataSnapshot, SnapshotChangeType.CHILD_ADDED);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Log.v(TAG, "Child Changed");
                updateListOfMyCourses(dataSnapshot, SnapshotChangeType.CHILD_CHANGED);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.v(TAG, "Child Removed");

                Log.v(TAG, SnapshotChangeType.CHILD_REMOVED.toString());
                updateListOfMyCourses(dataSnapshot, SnapshotChangeType.CHILD_REMOVED);

            }

            // Order changes are ignored, so the list keeps the order in which records were first
            // added. Errors are also ignored and leave the list unchanged.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The map is keyed by reference; the earlier listener of this path was removed above.
        refToChildEventListeners.put(userCoursesRef, userCourseChildListener);

    }



    /**
     * Only the key of the user's course entry is used, as the course ID; the entry's value is not
     * read. The list is updated asynchronously, in the single-value callback. Even on removal the
     * course record is fetched, because the list element is found by equality with that record.
     */
    private void updateListOfMyCourses(DataSnapshot dataSnapshot, final SnapshotChangeType changeType) {
        String courseID = dataSnapshot.getKey();
        String coursePath = "Courses/" + courseID;
        DatabaseReference courseRef = mDatabase.getReference(coursePath);
        courseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                CourseDetails courseDetails = dataSnapshot.getValue(CourseDetails.class);
                // The value is null when Courses/<id> does not exist, and then the course is
                // removed by matching its ID instead.
                if(courseDetails!=null){
                    Log.v(TAG, changeType.toString());
                    if (changeType.equals(SnapshotChangeType.CHILD_ADDED)) {
                        Log.v(TAG, "Child Added " + courseDetails.toString());

                        // Matching uses CourseDetails.equals. Example: on a second resume, course
                        // C1 is already at index 0 and arrives again as CHILD_ADDED. contains is
                        // true, so index 0 is overwritten and the list size stays the same, with
                        // no duplicate.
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

                        // A change for a course not yet in the list is added rather than dropped,
                        // so the list still ends up holding it.
                        int oldIndex = listOfMyCourses.indexOf(courseDetails);
                        if (oldIndex >= 0) {
                            listOfMyCourses.set(oldIndex, courseDetails);
                        } else {
                            listOfMyCourses.add(courseDetails);//added for the first time.
                        }
                    } else if (changeType.equals(SnapshotChangeType.CHILD_REMOVED)) {
                        Log.v(TAG, "Child Removed " + courseDetails.toString());
                        // Does nothing when the record does not match any element under
                        // CourseDetails.equals.
                        int oldIndex = listOfMyCourses.indexOf(courseDetails);
                        if (oldIndex != -1) {
                            listOfMyCourses.remove(oldIndex);
                        }
                    }
                    // If the user has no courses that load, this point is never reached and the
                    // ListView never gets an adapter.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The adapter receives the same list instance, the database handle and
                        // analytics. The click callback is wired before the adapter is attached to
                        // the list.
                        mAdapter = new MyCoursesArrayAdapter(MyCoursesActivity.this, listOfMyCourses, mDatabase, mFirebaseAnalytics);
                        mAdapter.setOnAnalysisClicked(MyCoursesActivity.this);
                        myCoursesLV.setAdapter(mAdapter);
                    }
                    }
                else{
                    deleteCourseDetails(courseID);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    /**
     * Searches by course ID from the front and removes the first match. Example: for IDs [A, B, C]
     * and courseID "B", index 1 is removed and two items remain. mAdapter is non-null whenever a
     * match exists, because items are only added right before the adapter is created or notified.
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
     * Hands both listener maps to the Utils removal helpers when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.removeValueEventListeners(mapOfValueEventListeners);
        Utils.removeChildEventListeners(refToChildEventListeners);
    }

    /**
     * Called by the adapter. It opens AnalysisActivity with the chosen course in the extra.
     */
    @Override
    public void onAnalysisClicked(CourseDetails courseDetails) {
        Intent intent = new Intent(MyCoursesActivity.this, AnalysisActivity.class);
        intent.putExtra(KEY_ANALYSIS_COURSE_DETAILS, courseDetails);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.MyCoursesActivity");

        super.onStart();
    }
}
