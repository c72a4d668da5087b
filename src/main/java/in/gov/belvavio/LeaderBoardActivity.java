/*
 * Shows the leaderboard of one course handed in by the intent. onCreate reads the course only when
 * Source is "MyCoursesLeaderBoardActivity", and loadParticipants then listens to
 * LeaderBoard/<courseID>. On every change it rebuilds the list from entries of current students
 * only, largest first, and sets a new adapter. The info menu item opens a dialog of point values.
 * onDestroy detaches the listeners kept in the maps.
 */
package in.gov.belvavio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Adapters.LeaderBoardRVAdapter;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Performance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderBoardActivity extends BaseActivity {

    private static final String TAG = "LeaderBoardActivity";
    private FirebaseAnalytics mFirebaseAnalytics;
    private RecyclerView mPerformanceRV;
    /**
     * Built from scratch on each database update, never appended to across updates.
     */
    private List<Performance> performanceList;
    private CourseDetails courseDetails;
    /**
     * Listeners are kept by reference so that onDestroy can detach them through Utils.
     */
    private Map<DatabaseReference, ValueEventListener> mapOfValueEventListeners = new HashMap<>();
    private Map<DatabaseReference, ChildEventListener> refToChildEventListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.LeaderBoardActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);

        mPerformanceRV = (RecyclerView) findViewById(R.id.leader_board_recycler_view);
        mPerformanceRV.setHasFixedSize(true);
        LinearLayoutManager mPerformanceRVLinearLayoutManager
                = new LinearLayoutManager(this);
        mPerformanceRV.setLayoutManager(mPerformanceRVLinearLayoutManager);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // Without the expected source or a course, no listener is attached and the list stays
            // empty.
            if (bundle.get("Source") != null) {
                if (bundle.get("Source").equals("MyCoursesLeaderBoardActivity")) {

                    courseDetails = (CourseDetails) bundle.get("Course");
                    if (courseDetails != null) {
                        loadParticipants();
                    }
                }
            }
        }
    }

    private void loadParticipants() {

        // Membership comes from the course object in the intent when loading starts. Entries for
        // anyone not in it are skipped, and a null map skips every entry.
        final Map<String, Boolean> mapOfStudentIDs = courseDetails.getMapOfStudentIDs();
        final String leaderBoardPath = "LeaderBoard" + "/" + courseDetails.getCourseID();
        DatabaseReference leaderBoardRef = mDatabase.getReference(leaderBoardPath);
        ValueEventListener leaderBoardValueListener = leaderBoardRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    performanceList = new ArrayList<>();
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        Performance studentPerformance = childSnapshot.getValue(Performance.class);
                        //Only show the Leader Board entries of students who are still in the list of students of the course
                        if ((studentPerformance != null) && (mapOfStudentIDs != null) && (mapOfStudentIDs.containsKey(studentPerformance.getParticipantId()))) {
                            performanceList.add(studentPerformance);
                        }
                    }
                    // Sorting by Performance's natural order and reversing puts the largest first;
                    // for example, an ascending 5, 12, 30 shows as 30, 12, 5.
                    Collections.sort(performanceList);
                    Collections.reverse(performanceList);
                    // A new adapter is set on each update instead of changing the old one.
                    LeaderBoardRVAdapter leaderBoardRVAdapter = new LeaderBoardRVAdapter(performanceList);
                    mPerformanceRV.setAdapter(leaderBoardRVAdapter);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Kept so that onDestroy can remove it; until then every change under this path rebuilds
        // the list.
        mapOfValueEventListeners.put(leaderBoardRef, leaderBoardValueListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.leader_board_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        super.onOptionsItemSelected(item);

        boolean returnValue;

        // Only the info item is handled here; any other item falls through to the base class.
        switch (item.getItemId()) {

            case R.id.leaderboard_info:
                showLeaderBoardDialog();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    private void showLeaderBoardDialog() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Leaderboard Breakdown");
        String dialogMessage = "If you're looking to channel your competitive spirit, here's how to get started:\n" +
                " \n" +
                "10 points - Create a post\n" +
                "5 Points - Create a followup\n" +
                "3 points - Your post is followed \n" +
                "2 points - Read a post\n" +
                "1 point - Follow a post";

        builder.setMessage(dialogMessage);
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    // The empty handler means the positive button only closes the dialog, which
                    // the AlertDialog does by itself.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching here stops database updates from rebuilding the adapter of a destroyed screen.
        Utils.removeValueEventListeners(mapOfValueEventListeners);
        Utils.removeChildEventListeners(refToChildEventListeners);
    }
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.LeaderBoardActivity");

        super.onResume();
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.LeaderBoardActivity");

        super.onStart();

    }
}
