/*
 * Lists, grouped by grade, the school's courses that the signed-in user has not joined yet, and
 * lets the user check some of them to join. Child events on the school's course list call
 * retrieveData. For each grade it attaches one value listener per unjoined course, and when the
 * last course reports it rebuilds the grade and a fresh GradeAdapter. listOfGrades holds the
 * unfiltered grades with every check. A search shows filtered clones, and the child-click listener
 * copies each check back to the unfiltered grade. Confirm collects the checks and asks
 * TeacherAnalysisBo about authorization, which answers through isTeacherAuthorized.
 */
package in.gov.belvavio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

import in.gov.belvavio.Adapters.GradeAdapter;
import in.gov.belvavio.Helpers.TeacherAnalysisBo;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Grade;
import in.gov.belvavio.model.SnapshotChangeType;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.ITeachAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Course retrieval from DB is triggered by the child events of the school's Courses ref.
 * List of selected courses is inside the Adapter on this Activity.
 * If CONFIRM courses button pressed, the teacher authorization is checked and then ConfirmCoursesActivity is started with data
 * If CLEAR button pressed, clear the choices of the checkboxes and hide the buttons
 */
public class JoinCoursesActivity extends BaseActivity implements SearchView.OnQueryTextListener, ITeachAuth {

    private RecyclerView recyclerView;
    private static String TAG = "JoinCoursesActivity";
    private Button confirmButton, clear;
    private DatabaseReference schoolsRef, coursesRef;
    private GradeAdapter adapter;
    private TextView noCourses;
    /**
     * Unfiltered grades and the only place where checks survive a search. The list is replaced
     * together with each new adapter rather than added to, so it is non-empty only while adapter
     * is set.
     */
    private List<Grade> listOfGrades = new ArrayList<>();
    private ChildEventListener schoolListener;
    private OnCheckChildClickListener onCheckChildClickListener;
    /**
     * Courses handed back from the confirm screen. Each course that arrives from the database is
     * looked up here by CourseDetails equality to restore its check.
     */
    private Set<CourseDetails> setOfSelectedCoursesFromConfirmActivity = new HashSet<>();
    /**
     * Grades that hold at least one course restored from the confirm screen; these are expanded
     * each time the adapter is rebuilt.
     */
    private Set<Grade> setOfExpandedGradesFromConfirmActivity = new HashSet<>();
    /**
     * One value listener per course reference, so a repeated grade event swaps the old listener
     * instead of stacking another, and onDestroy can detach them all.
     */
    private Map<DatabaseReference, ValueEventListener> mapOfValueListeners = new HashMap<>();
    int count = 0;
    /**
     * Unjoined course IDs over all grades, each once; its size alone decides whether the "no
     * courses" label shows.
     */
    List<String> listOfAllNewCourseIDs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.JoinCoursesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_course);
        FirebaseCrash.log("On Create Join Courses");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Join Courses");

        confirmButton = (Button) findViewById(R.id.confirm_the_course_button);
        clear = (Button) findViewById(R.id.clear_button);
        noCourses = (TextView) findViewById(R.id.no_courses_textview);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        //Get data from the previous activity
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Only a return from the confirm screen carries preselected courses; any other source
            // starts with no checks.
            if (bundle.getString("Source").equals("ConfirmCoursesActivity")) {
                setOfSelectedCoursesFromConfirmActivity = new HashSet<>(bundle.<CourseDetails>getParcelableArrayList("data"));
                if (!setOfSelectedCoursesFromConfirmActivity.isEmpty()) {
                    // The buttons show at once because the restored selection counts before any
                    // grade has loaded.
                    setButtonsVisibility(true);
                }
            }
        }

        Log.v(TAG, "OnCreate");
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        createData();

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapter is null until the first grade is built, and listOfGrades is only filled
                // together with a new adapter, so this check keeps clearChoices off a null
                // adapter.
                if (!listOfGrades.isEmpty()) {
                    adapter.clearChoices();
                }
                // A search shows clones, so the checks it hides are cleared in the grades too
                for (Grade grade : listOfGrades) {
                    grade.clearSelections();
                }
                setButtonsVisibility(false);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<CourseDetails> listOfSelectedCourses = getSelectedCourses();
                // The confirm screen opens only after the authorization answer reaches
                // isTeacherAuthorized.
                moveToConfirmCourseActivity(listOfSelectedCourses);
            }
        });

        onCheckChildClickListener = new OnCheckChildClickListener() {
            @Override
            public void onCheckChildCLick(View v, boolean isChecked, CheckedExpandableGroup group, int childIndex) {

                // The clicked group may be a search clone, so the course is found by value in the
                // unfiltered grade equal to it, where its index can differ. For example, a clone
                // showing only Physics at index 0 maps to index 1 in a grade listing Chemistry,
                // Physics.
                CourseDetails courseDetails = ((Grade) group).getChildCourseDetails(childIndex);
                int groupIndex = listOfGrades.indexOf(group);
                Grade rootGrade = listOfGrades.get(groupIndex);
                int rootChildIndex = rootGrade.getChildCourseDetailsIndex(courseDetails);

                if (isChecked) {
                    rootGrade.checkChild(rootChildIndex);
                } else {
                    rootGrade.unCheckChild(rootChildIndex);
                }

                // Counting over the unfiltered grades keeps the buttons up while a checked course
                // is hidden by the search. For example, with two checked, unchecking one leaves 1
                // and the buttons stay.
                int checkedChildren = getCheckedCount();
                if (checkedChildren > 0) {
                    setButtonsVisibility(true);
                } else {
                    setButtonsVisibility(false);
                }
            }
        };
    }

    /**
     * true shows both buttons. false hides both buttons.
     */
    private void setButtonsVisibility(boolean bool) {
        if (bool) {
            clear.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the unfiltered grades, which hold every check, so a checked course hidden by a search
     * is included.
     */
    private ArrayList<CourseDetails> getSelectedCourses() {

        ArrayList<CourseDetails> listOfSelectedCourses = new ArrayList<>();
        for (Grade grade : listOfGrades) {
            int childCount = grade.getItemCount();
            for (int j = 0; j < childCount; j++) {
                if (grade.isChildChecked(j)) {
                    CourseDetails courseDetails = grade.getChildCourseDetails(j);
                    listOfSelectedCourses.add(courseDetails);
                }
            }
        }
        return listOfSelectedCourses;
    }

    /**
     * Same walk as getSelectedCourses, but only counts the checked courses.
     */
    private int getCheckedCount() {

        int counter = 0;
        for (Grade grade : listOfGrades) {
            int childCount = grade.getItemCount();
            for (int j = 0; j < childCount; j++) {
                if (grade.isChildChecked(j)) {
                    counter++;
                }
            }
        }
        return counter;
    }

    private void createData() {

        Log.v(TAG, "CreateData");

        // The school comes from the signed-in user kept in the application object. Each child
        // under Schools/<schoolID>/Courses is one grade whose value maps course IDs to booleans,
        // as retrieveData reads it.
        LocalState localState = ((LocalState) getApplication());
        User localUser = localState.getSignedInUser();
        String schoolID = localUser.getSchoolID();
        schoolsRef = mDatabase.getReference("Schools/" + schoolID + "/Courses");
        schoolListener = schoolsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                retrieveData(dataSnapshot, SnapshotChangeType.CHILD_ADDED);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                retrieveData(dataSnapshot, SnapshotChangeType.CHILD_CHANGED);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                retrieveData(dataSnapshot, SnapshotChangeType.CHILD_REMOVED);
            }

            // Moved children are not handled; a newly built grade is appended at the end of the
            // list whatever its database position.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Child events come first; a school with nothing to join fires none, so its label is set here.
        schoolsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                displayNoCourses(listOfAllNewCourseIDs.size());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void displayNoCourses(int size) {
        // Zero unjoined courses shows the label; any other count hides it.
        if (size == 0) {
            noCourses.setVisibility(View.VISIBLE);
        } else {
            noCourses.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.JoinCoursesActivity");
        super.onResume();
    }

    /**
     * Updates the grade of the given snapshot: the courses of the grade that the user has not joined yet
     * are loaded from the DB and the list of grades shown by the adapter is rebuilt.
     *
     * @param dataSnapshot the grade with its course IDs
     * @param changeType   the kind of child event that was received
     */

    private void retrieveData(final DataSnapshot dataSnapshot, final SnapshotChangeType changeType) {

        LocalState localState = ((LocalState) getApplication());
        User localUser = localState.getSignedInUser();
        // Courses the user already joined, keyed by course ID; when this is null, every course of
        // the grade counts as new.
        Map<String, Map<String, Object>> localMapOfCourses = localUser.getMapOfCourses();

        final String gradeKey = dataSnapshot.getKey();
        GenericTypeIndicator<Map<String, Boolean>> t = new GenericTypeIndicator<Map<String, Boolean>>() {
        };
        final Map<String, Boolean> mapOfCourseIDs = dataSnapshot.getValue(t);
        final List<CourseDetails> listOfCourseDetails = new ArrayList<>();
        final List<Integer> listOfCheckedIndicesFromConfirmActivity = new ArrayList<>();

        // For example, a grade listing c1, c2, c3 for a user who joined c2 yields
        // listOfNewCourseIDs [c1, c3].
        List<String> listOfAllCourseIDs = new ArrayList<>(mapOfCourseIDs.keySet());
        final List<String> listOfNewCourseIDs = new ArrayList<>();

        for (String courseID:listOfAllCourseIDs){
            if(localMapOfCourses == null || !localMapOfCourses.containsKey(courseID)){
                listOfNewCourseIDs.add(courseID);
                // This list is kept across all grades, each course once, and shrinks in the
                // removal branch below. It is what controls the "no courses" message, not the
                // per-grade list.
                if (!listOfAllNewCourseIDs.contains(courseID)) {
                    listOfAllNewCourseIDs.add(courseID);
                }
            }
        }

        System.out.println("listOfAllNewCourseIDs-->"+ listOfNewCourseIDs.size());
        displayNoCourses(listOfAllNewCourseIDs.size());

        // Only a grade already shown can be dropped or have its IDs taken back out; the first
        // event for a grade goes straight to loading its courses.
        if(adapter!=null && adapter.doesGradeExist(gradeKey)){

            // A grade with nothing left to join, or removed from the school, is dropped. Fresh
            // copies of the grades are made, the grade is removed from them by Grade equality, and
            // a new adapter is built, since the adapter is replaced rather than edited.
            if((listOfNewCourseIDs.isEmpty())  || (changeType.equals(SnapshotChangeType.CHILD_REMOVED))){

                List<Grade> copyOfListOfGrades =  getFilteredGradesList("");
                Grade rootGrade = adapter.getRootGrade(gradeKey);
                copyOfListOfGrades.remove(rootGrade);
                adapter = new GradeAdapter(copyOfListOfGrades);
                adapter.setChildClickListener(onCheckChildClickListener);
                recyclerView.setAdapter(adapter);
                listOfGrades = copyOfListOfGrades;
            }

            // The removed grade's courses that the user has not joined leave the list.
            if(changeType.equals(SnapshotChangeType.CHILD_REMOVED) && !listOfAllNewCourseIDs.isEmpty()){
                // The IDs the loop at the top added for this event are taken out again, so a
                // removed grade adds nothing to the count.
                for(String courseID: listOfAllCourseIDs){
                    if(localMapOfCourses == null || !localMapOfCourses.containsKey(courseID)){
                        listOfAllNewCourseIDs.remove(courseID);
                    }
                }
                displayNoCourses(listOfAllNewCourseIDs.size());

            }
        }

        // With [c1, c3], numberOfCourseIDs is 2 and the listener of c3 at index 1 builds the
        // grade. For a removed grade, listeners are still attached, but the grade is never added
        // back below.
        final int numberOfCourseIDs = listOfNewCourseIDs.size();
        for (int i = 0; i < numberOfCourseIDs; i++) {
            count = count+1;
            final int index = i;
            final String courseID = listOfNewCourseIDs.get(i);
            coursesRef = mDatabase.getReference("Courses/" + courseID);
            // A separate listener is attached per course. It stays attached and fires again on
            // every change to that course until onDestroy, or until the grade's next event
            // replaces it here.
            if (mapOfValueListeners.containsKey(coursesRef)) {
                coursesRef.removeEventListener(mapOfValueListeners.get(coursesRef));
            }
            ValueEventListener coursesListener = coursesRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Every listener of this event fills the same listOfCourseDetails captured
                    // above. The grade is built from whatever courses have arrived when the
                    // last-index course reports, and each later change to a course fires its
                    // listener again.
                    CourseDetails courseDetails = dataSnapshot.getValue(CourseDetails.class);
                    if (courseDetails != null) {
                        Log.v(TAG, "Course retrieved " + courseDetails.toString());

                        // contains and indexOf rely on CourseDetails equality, so an updated
                        // course replaces its old entry instead of appearing twice.
                        if (listOfCourseDetails.contains(courseDetails)) {
                            listOfCourseDetails.set(listOfCourseDetails.indexOf(courseDetails), courseDetails);
                        } else {
                            listOfCourseDetails.add(courseDetails);
                        }

                        //Set selected courses if course in database retrieved is in the set of those selected in confirm activity
                        if (setOfSelectedCoursesFromConfirmActivity.contains(courseDetails)) {
                            // The course's position in the Grade's list; sorting later moves the
                            // check with it.
                            listOfCheckedIndicesFromConfirmActivity.add(listOfCourseDetails.indexOf(courseDetails));
                        }

                        if (index == numberOfCourseIDs - 1) {
                            //The grade is built when the course at the last index of the grade is retrieved

                            Log.v("Grade", gradeKey + " " + listOfCourseDetails.toString());
                            Grade grade = new Grade(gradeKey, listOfCourseDetails);
                            // Restored checks are applied by position in listOfCourseDetails,
                            // which is the order the grade was given.
                            grade.updateSelectedChildrenFromIndices(listOfCheckedIndicesFromConfirmActivity);
                            // A grade with any restored check is remembered so that it opens
                            // expanded.
                            if (!listOfCheckedIndicesFromConfirmActivity.isEmpty()) {
                                setOfExpandedGradesFromConfirmActivity.add(grade);
                            }

                            //Retain Selected Child Courses if a Course has been added removed or changed
                            if (adapter != null && adapter.doesGradeExist(gradeKey)) {

                                // Checks made on the previous grade with this key are copied onto
                                // the rebuilt one, so a course update does not clear the user's
                                // choices.
                                Grade rootGrade = adapter.getRootGrade(gradeKey);
                                grade.updateSelectedChildrenFromRootGrade(rootGrade);
                            }

                            // A fresh copy of the current grades, in which the new grade replaces
                            // its equal or is appended at the end. For CHILD_REMOVED it is not
                            // added, so the grade stays out.
                            List<Grade> copyOfListOfGrades = getFilteredGradesList("");

                            if (changeType.equals(SnapshotChangeType.CHILD_ADDED) || (changeType.equals(SnapshotChangeType.CHILD_CHANGED))) {

                                if (copyOfListOfGrades.contains(grade)) {
                                    int indexOfGrade = copyOfListOfGrades.indexOf(grade);
                                    copyOfListOfGrades.set(indexOfGrade, grade);
                                } else {
                                    copyOfListOfGrades.add(grade);
                                }
                            }

                            adapter = new GradeAdapter(copyOfListOfGrades);

                            // Groups with restored checks are opened on the new adapter. The list
                            // index is converted with getFlattenedGroupPosition before
                            // toggleGroup.
                            if (!setOfExpandedGradesFromConfirmActivity.isEmpty()) {
                                for (Grade copyGrade : copyOfListOfGrades) {
                                    if (setOfExpandedGradesFromConfirmActivity.contains(copyGrade)) {
                                        adapter.toggleGroup(adapter.getFlattenedGroupPosition(copyOfListOfGrades.indexOf(copyGrade)));
                                    }
                                }
                            }

                            adapter.setChildClickListener(onCheckChildClickListener);
                            recyclerView.setAdapter(adapter);
                            // listOfGrades takes the unfiltered copy now on screen, which replaces
                            // the earlier clones as the holder of checks.
                            listOfGrades = copyOfListOfGrades;

                        }
                    } else {
                        Log.v(TAG, "Inconsistent Database. CourseDetails corresponding to ObjectID missing");
                    }
                    System.out.println("listOfGrades inside--> " + String.valueOf(listOfGrades));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Stored so that the next event touching this course, or onDestroy, detaches it.
            mapOfValueListeners.put(coursesRef, coursesListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        LocalState state = ((LocalState) getApplication());
        User userInfo = state.getSignedInUser();
        ActionBar actionBar = getSupportActionBar();

        getMenuInflater().inflate(R.menu.join_course_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        // With no joined course (map null or empty), the up arrow and home icon are hidden, so the
        // screen cannot be left through the action bar.
        if (actionBar != null && (userInfo.getMapOfCourses() == null || userInfo.getMapOfCourses().isEmpty())) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every other item, including the up arrow, goes to the base class.
        if (item.getItemId() == R.id.action_create_course) {
            startActivity(new Intent(this, CreateCourseDetailsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        LocalState state = ((LocalState) getApplication());
        User userInfo = state.getSignedInUser();


        // Only a null course map keeps the user here; an empty map still allows the normal back
        // action.
        if (userInfo.getMapOfCourses() != null) {
            super.onBackPressed();
        } else {
            // This will call activity onPause()
            // Without any joined course, back sends the app to the background instead of leaving this screen
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; filtering
        // already happens on each change of text.
        return false;
    }

    /**
     * @param query : The text entered in the Search View
     *              The adapter is rebuilt with the grades filtered by the query, keeping the expanded groups.
     */
    @Override
    public boolean onQueryTextChange(String query) {

        Log.v("Text change", query);
        List<Grade> copyOfListOfGrades = getFilteredGradesList(query);
        // Expanded groups are read from the adapter still on screen, before it is replaced; the
        // indices point into the filtered list.
        List<Integer> listOfExpandedGradesForFilteredListOfGrades = getFilteredExpandedGradesList(copyOfListOfGrades);

        adapter = new GradeAdapter(copyOfListOfGrades);
        adapter.toggleAllGroups(listOfExpandedGradesForFilteredListOfGrades);
        adapter.setChildClickListener(onCheckChildClickListener);
        // listOfGrades is left unfiltered here; the child-click listener copies checks made on
        // these clones back to it.
        recyclerView.setAdapter(adapter);

        return true;
    }

    private List<Grade> getFilteredGradesList(String query) {

        // The query is lowercased and trimmed before it reaches filteredClone, and grades whose
        // clone is empty are left out.
        query = query.toLowerCase().trim();
        List<Grade> filteredListOfGrades = new ArrayList<>();
        for (Grade grade : listOfGrades) {

            Grade filteredGradeClone = grade.filteredClone(query);
            if (!filteredGradeClone.isEmpty()) {
                filteredListOfGrades.add(filteredGradeClone);
            }
        }
        return filteredListOfGrades;
    }

    private List<Integer> getFilteredExpandedGradesList(List<Grade> listOfGrades) {

        List<Integer> listOfExpandedGradesForFilteredListOfGrades = new ArrayList<>();
        for (Grade grade : listOfGrades) {
            // A grade counts when the current adapter holds an equal grade and that group is
            // expanded; its index in the filtered list is what toggleAllGroups takes.
            if (adapter.getListOfGrades().contains(grade) && (adapter.isGroupExpanded(grade))) {
                listOfExpandedGradesForFilteredListOfGrades.add(listOfGrades.indexOf(grade));
            }
        }
        return listOfExpandedGradesForFilteredListOfGrades;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the school listener stops further grade events; Utils then detaches every
        // course listener kept in the map.
        if (schoolsRef != null && schoolListener != null) {
            schoolsRef.removeEventListener(schoolListener);
        }

        Utils.removeValueEventListeners(mapOfValueListeners);
    }

    public void moveToConfirmCourseActivity(ArrayList<CourseDetails> listOfSelectedCourses) {
        LocalState state = ((LocalState) getApplication());
        User userInfo = state.getSignedInUser();
        // This activity is passed as the ITeachAuth callback, so the answer comes back in
        // isTeacherAuthorized with the same list.
        TeacherAnalysisBo.getInstance().getAuthorizedTeachers_Db(userInfo, this, listOfSelectedCourses);
    }

    @Override
    public void isTeacherAuthorized(boolean isAuth, ArrayList<CourseDetails> listOfSelectedCourses) {
        // The selection, its source and the authorization result travel as extras; onCreate reads
        // the same "Source" and "data" keys when the confirm screen returns.
        Intent intent = new Intent(JoinCoursesActivity.this, ConfirmCoursesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Source", "JoinCoursesActivity");
        bundle.putParcelableArrayList("data", listOfSelectedCourses);
        bundle.putBoolean("AUTH", isAuth);
        intent.putExtras(bundle);
        startActivity(intent);
        // finish takes this screen off the back stack after the confirm screen is started.
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.JoinCoursesActivity");
        super.onStart();
    }
}
