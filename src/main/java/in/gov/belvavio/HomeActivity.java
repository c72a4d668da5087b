/*
 * Shows the posts of the signed-in user's courses, with a drawer of courses, post filters, search
 * and post-creation buttons, all fed by Firebase Realtime Database listeners. onResume rebuilds
 * the drawer by reading each of the user's courses under Courses, and once every read has answered
 * it selects a course through changeSelectedItem. That method attaches one child listener per
 * course to CoursePosts and caches the course's posts in courseIdToPosts. filterPosts then narrows
 * the selected course's list by the search text and the current filter, and installs a fresh
 * adapter. Topic entries under Topics/<uid> drive messaging subscriptions, and long-lived
 * listeners are kept in two maps so onDestroy and logout can remove them.
 */
package in.gov.belvavio;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Adapters.CoursePostsAdapter;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.SnapshotChangeType;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Acts as its own drawer-item and search-text listener. mDatabase and the progress-dialog helpers
 * used throughout are inherited rather than declared here.
 */
public class HomeActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener {
    private static final String TAG = "HomeActivity";

    /**
     * Besides starting a new post, this button is the shared element for the scene transition in
     * onFloatingClicked, whichever button started that call.
     */
    FloatingActionButton newPostFAB;
    FloatingActionButton newMultipleChoiceFAB;
    FloatingActionButton newPoll;
    /**
     * Shown only when the selected course's AccessType is TEACHER; for any other access type
     * test_fab is shown in its place (see enableFabButton_MCQ_POLL).
     */
    FloatingActionMenu material_design_android_floating_action_menu;
    FloatingActionButton test_fab;

    private NavigationView navigationView;
    private RecyclerView mPostsRV;
    private LinearLayoutManager postRecyclerViewLinearLayoutManager;
    private CoursePostsAdapter coursePostsAdapter;
    /**
     * The list the adapter shows for the selected course. changeSelectedItem points it at that
     * course's entry in courseIdToPosts, so it is the same list object the course's child listener
     * adds to.
     */
    private List<Post> coursePosts = new ArrayList<Post>();
    /**
     * Null until a course is first selected; most methods below check it before use.
     */
    public CourseDetails selectedCourseDetails;
    /**
     * Final so that the anonymous listeners in addUserInfoToDrawer and setupRecyclerViewAdapter
     * all share one list. It is cleared and refilled on every drawer rebuild and sorted before
     * drawer items are added.
     */
    private final ArrayList<CourseDetails> listOfCourseDetails = new ArrayList<CourseDetails>();
    /**
     * Keys are courseID.hashCode(), the same ints used as the drawer's menu item ids, so a clicked
     * drawer item maps back to its course.
     */
    private Map<Integer, CourseDetails> itemIdToCourseDetails = new HashMap<Integer, CourseDetails>();
    /**
     * The options menu captured in onCreateOptionsMenu. It stays null until then, and while it is
     * null filterPosts ignores search text.
     */
    private Menu menu;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set through setSelectedPost and consumed once by filterPosts, which scrolls to it if the
     * filtered list contains it.
     */
    private Post selectedPost;
    /**
     * One cached post list per course id. A key being present means a CoursePosts child listener
     * has already been attached for that course, so it is never attached twice.
     */
    private Map<String, List<Post>> courseIdToPosts;


    /**
     * Every child listener registered here is stored with its reference so onDestroy and logout
     * can detach it.
     */
    private Map<DatabaseReference, ChildEventListener> refToChildEventListeners = new HashMap<DatabaseReference, ChildEventListener>();
    /**
     * True from onResume until onPause. It decides whether a course deletion shows a dialog or
     * switches course silently.
     */
    private boolean userOnHomeActivity = false;
    /**
     * Kept across refilters and rewritten by each filterPosts call. changeSelectedItem resets it
     * to ALL only when a different course is chosen.
     */
    private Filters currentFilter = Filters.ALL;
    /**
     * Value listeners that onDestroy detaches; so far only the version-number listener is stored
     * here.
     */
    private Map<DatabaseReference, ValueEventListener> refToValueEventListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the launch-activity create time for Firebase Performance before the superclass
        // runs.
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.HomeActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        Log.i("check_info","Home11 activity started");
        FirebaseCrash.log("onCreate for Home Activity");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        newPostFAB = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item_normal);
        newMultipleChoiceFAB = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item_multiple);
        newPoll = (FloatingActionButton) findViewById(R.id.material_design_floating_action_menu_item_poll);
        material_design_android_floating_action_menu= (FloatingActionMenu) findViewById(R.id.material_design_android_floating_action_menu);
        test_fab= (FloatingActionButton) findViewById(R.id.test_fab);

        material_design_android_floating_action_menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
            }
        });

        newPostFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFABClick();
            }
        });

        newMultipleChoiceFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMultipleChoiceClicked();
            }
        });
        newPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatingClicked(PollActivity.class);
            }
        });
        // test_fab takes the same path as newPostFAB, to NewPostActivity. It is the single button
        // shown to non-teachers.
        test_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFABClick();
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation icon. syncState after setDrawerListener
        // makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Created before any course can be selected, because changeSelectedItem reads it on the
        // first selection.
        courseIdToPosts = new HashMap<String, List<Post>>();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mPostsRV = (RecyclerView) findViewById(R.id.posts_recycler_view);
        // Tells the RecyclerView that content changes never resize it, so item updates do not
        // trigger a full layout pass.
        mPostsRV.setHasFixedSize(true);
        postRecyclerViewLinearLayoutManager = new LinearLayoutManager(this);
        mPostsRV.setLayoutManager(postRecyclerViewLinearLayoutManager);
        DividerItemDecoration verticalDivider = new DividerItemDecoration(mPostsRV.getContext(), DividerItemDecoration.VERTICAL);
        mPostsRV.addItemDecoration(verticalDivider);

        Log.v(TAG, "Adding listeners to topics");
        FirebaseCrash.log("onCreate for Home Activity - Adding listeners to topics");
        // Teachers and students are written to their topics before the topic listener is added
        subscribeTeachersToAllTopics();

        // A child listener gets onChildAdded for every existing child and then for later ones, so
        // the entries just written above are also subscribed here.
        addListenerToSubscribeTopics();

        promptVersionUpdate();
    }

    /**
     * Compares against the literal "TEACHER"; any other value, including STUDENT or LISTENER,
     * hides the menu and shows test_fab. The menu is closed before it is hidden so it is not still
     * open if it is shown again.
     */
    public void enableFabButton_MCQ_POLL(String accessType,FloatingActionMenu floatingActionMenu) {
        if(accessType.equals("TEACHER")){
            test_fab.setVisibility(View.GONE);
            material_design_android_floating_action_menu.setVisibility(View.VISIBLE);
        }else {
            if (material_design_android_floating_action_menu.getVisibility() == View.VISIBLE && material_design_android_floating_action_menu.isOpened()) {
                material_design_android_floating_action_menu.close(true);
            }
            material_design_android_floating_action_menu.setVisibility(View.GONE);
            test_fab.setVisibility(View.VISIBLE);

        }
    }
    /**
     * Collapses the FAB menu only if it is both visible and open; otherwise it does nothing.
     */
    public void closeMenuAfterClick()
    {
        if (material_design_android_floating_action_menu.getVisibility() == View.VISIBLE && material_design_android_floating_action_menu.isOpened()) {
            material_design_android_floating_action_menu.close(true);
        }
    }
    /**
     * Uses a continuous listener on Users/<uid>/mapOfCourses/<courseId>, so the buttons follow
     * later AccessType changes for that course. The method always returns true, before any data
     * has arrived.
     */
    public boolean showFabsForAccessType(String courseId, final  FloatingActionMenu  floatingActionMenu ) {
        final User userInfo = ((LocalState) getApplicationContext()).getSignedInUser();
        DatabaseReference dbRef = mDatabase.getReference("Users/" + userInfo.getUid() + "/mapOfCourses/" + courseId);
        dbRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The value is null when the user has no entry for this course, and then the
                // buttons are left as they are. Otherwise the loop looks for the AccessType key
                // and acts only on the first match.
                if (dataSnapshot.getValue() != null) {
                    Map<String, String> courseMap = (Map<String, String>) dataSnapshot.getValue();
                    for (String key : courseMap.keySet()) {
                        if (key.equals("AccessType")) {
                            String accessType = courseMap.get(key);
                            enableFabButton_MCQ_POLL(accessType,floatingActionMenu);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return true;
    }
    private void setAnalyticsVisibility() {
        Boolean analyticsVisible = false;

        final User userInfo = ((LocalState) getApplicationContext()).getSignedInUser();
        if (userInfo.getMapOfCourses()!=null) {
            for (String courseID : userInfo.getMapOfCourses().keySet()) {
                Map<String, Object> courseMap = userInfo.getMapOfCourses().get(courseID);
                AccessType accessType = AccessType.valueOf(courseMap.get("AccessType").toString());
                String schoolId = courseMap.get("SchoolId") != null ? courseMap.get("SchoolId").toString() : "";
                if (accessType.equals(AccessType.TEACHER) && schoolId.equals(userInfo.getSchoolID())) {
                    analyticsVisible  = true;
                    break;
                }
            }
        }
    }



    /**
     * Uses a continuous listener, so a change to Levers/versionNumber while the app is open can
     * raise the dialog again.
     */
    private void promptVersionUpdate() {
        DatabaseReference versionNumber = mDatabase.getReference("Levers/versionNumber");
        ValueEventListener versionNumberListener = versionNumber.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The dialog appears only when the stored number is greater than 5. For example, 6
                // shows the dialog, while 5 or 3 only logs.
                if (5 < dataSnapshot.getValue(Integer.class)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle("Your app version is outdated.");
                    // This is the dialog's only button. Tapping Yes dismisses the dialog and opens
                    // the store listing for this package.
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On click, take them to the app page in the play store.
                            final String appPackageName = getPackageName();
                            // The market: scheme needs an installed store app. Without one,
                            // startActivity throws ActivityNotFoundException and the web listing
                            // URL is opened instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    // Both flags off means neither the back key nor a tap outside dismisses the
                    // dialog.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    Log.v(TAG, "App version good");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Stored so onDestroy removes this listener.
        refToValueEventListeners.put(versionNumber, versionNumberListener);
    }

    /**
     * Writes one topic entry per course the user teaches or studies. For example, a teacher of
     * course "c1" writes Topics/<uid>/TEACHERS-LISTc1/CourseID = "c1", and a student writes
     * STUDENTS-LISTc1 instead. Courses with any other access type write nothing.
     * AccessType.valueOf throws IllegalArgumentException if the stored string is not an enum
     * constant name.
     */
    private void subscribeTeachersToAllTopics() {
        User user = ((LocalState) getApplication()).getSignedInUser();
        Map<String, Map<String, Object>> mapOfCourses = user.getMapOfCourses();
        if (mapOfCourses == null) {
            return;
        }
        for (String courseID : mapOfCourses.keySet()) {
            Map<String, Object> courseMap = mapOfCourses.get(courseID);
            AccessType accessType = AccessType.valueOf(courseMap.get("AccessType").toString());
            if (accessType.equals(AccessType.TEACHER)) {
                DatabaseReference userTopicsRef = mDatabase.getReference("Topics/" + user.getUid());
                userTopicsRef.child("TEACHERS-LIST"+courseID).child("CourseID").setValue(courseID);
            } else if (accessType.equals(AccessType.STUDENT)) {
                DatabaseReference userTopicsRef = mDatabase.getReference("Topics/" + user.getUid());
                userTopicsRef.child("STUDENTS-LIST"+courseID).child("CourseID").setValue(courseID);
            }
        }
    }

    /**
     * Reads the user's topic entries once and unsubscribes messaging from each entry's key, which
     * is the topic name. keepSynced(true) keeps that location cached locally.
     */
    private void unsubscribeFromAllTopics() {
        final User user = ((LocalState) getApplication()).getSignedInUser();

        DatabaseReference userTopicsRef = mDatabase.getReference("Topics/" + user.getUid());
        userTopicsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                    String topic = childSnapshot.getKey();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        userTopicsRef.keepSynced(true);
    }

    /**
     * The listener stays attached until it is removed through refToChildEventListeners. Each
     * added, changed or removed topic entry is passed to subscribeToTopic, while moves and
     * cancellations are ignored.
     */
    private void addListenerToSubscribeTopics() {
        User user = ((LocalState) getApplication()).getSignedInUser();
        if (user == null) {
            Log.v(TAG, "User object is null");
            FirebaseCrash.log("Home Activity - User object null in addListenerToSubscribeTopics");
        }
        FirebaseCrash.log("User Id is: " + user.getUid());
        FirebaseCrash.log("Username is: " + user.getName());
        // Only whether the registration token exists is logged, not its value.
        String registrationToken = FirebaseInstanceId.getInstance().getToken();
        Log.v(TAG, "Registration token is " + (registrationToken != null ? "available" : "null"));
        DatabaseReference userTopicsRef = mDatabase.getReference("Topics/" + user.getUid());
        // The anonymous listener captures this User object, so subscribeToTopic reads PushEnabled
        // from it rather than from a fresh lookup.
        ChildEventListener childEventListeners = userTopicsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                subscribeToTopic(dataSnapshot, SnapshotChangeType.CHILD_ADDED, user);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                subscribeToTopic(dataSnapshot, SnapshotChangeType.CHILD_CHANGED, user);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                subscribeToTopic(dataSnapshot, SnapshotChangeType.CHILD_REMOVED, user);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        });
        refToChildEventListeners.put(userTopicsRef, childEventListeners);
    }

    /**
     * Turns one topic entry into a subscribe or unsubscribe call. The entry's key is the topic
     * name, and its CourseID child must be present and must match a course in the user's
     * mapOfCourses. With no course map at all, nothing happens.
     */
    private void subscribeToTopic(DataSnapshot dataSnapshot, SnapshotChangeType snapshotChangeType, User user) {
        Map<String, Map<String, Object>> mapOfCourses = user.getMapOfCourses();
        if (mapOfCourses != null) {
            /*
             * Note in the snapshot we are watching,
             * key is the topic name
             * the CourseID child holds the course ID
             */
            String topicName = dataSnapshot.getKey();
            // getValue() on a missing CourseID child yields null, so every entry watched here
            // needs that child.
            String courseID = dataSnapshot.child("CourseID").getValue().toString();
            if (mapOfCourses.containsKey(courseID)) {
                Map<String, Object> courseConfiguration = mapOfCourses.get(courseID);
                // Both added and changed entries subscribe, so turning PushEnabled on and then
                // touching the entry resubscribes. Boolean.valueOf is true only for the text
                // "true", ignoring case; any other value, such as "false" or "yes", leaves the
                // user unsubscribed.
                if (snapshotChangeType.equals(SnapshotChangeType.CHILD_ADDED) || snapshotChangeType.equals(SnapshotChangeType.CHILD_CHANGED)) {
                    Boolean isNotificationEnabled = Boolean.valueOf(courseConfiguration.get("PushEnabled").toString());
                    if (isNotificationEnabled) {
                        Log.v(TAG, "Subscribing user to " + topicName);
                        FirebaseMessaging.getInstance().subscribeToTopic(topicName);
                    } else {
                        Log.v(TAG, "Chose not to subscribe user based on his preferences " + topicName);
                    }
                } else if (snapshotChangeType.equals(SnapshotChangeType.CHILD_REMOVED)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
                    Log.v(TAG, "Unsubscribing user from " + topicName);
                }
            } else {
                Log.v(TAG, "Unexpected. Could not find course of the post user is subscribed to. CourseID is " + courseID);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.v(TAG, "New Intent");
        // Replacing the stored intent lets onResume see the courseID and postID extras of a
        // notification that arrives while this activity already exists.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "On Pause");
        // Closes the window in which a course deletion shows the "class has been deleted" dialog.
        userOnHomeActivity = false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.HomeActivity");
        super.onResume();
        setAnalyticsVisibility();
        userOnHomeActivity = true;
        // The badge reset is skipped only when the manufacturer name, lowercased, equals "xiaomi".
        if (!Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
            Utils.setBadgeCount(0, this);
            ShortcutBadger.applyCount(getApplicationContext(), 0);
        }
        // Lets a tap outside close the FAB menu and collapses it each time the screen returns.
        material_design_android_floating_action_menu.setClosedOnTouchOutside(true);
        material_design_android_floating_action_menu.close(true);


        User user = ((LocalState) getApplication()).getSignedInUser();
        // A user with no courses is sent to JoinCoursesActivity. finish() does not return early,
        // so the rest of onResume still runs.
        if (user.getMapOfCourses() == null || user.getMapOfCourses().isEmpty()) {
            startActivity(new Intent(this, JoinCoursesActivity.class));
            finish();
        }
        // The drawer is rebuilt on every resume, so courses joined or left elsewhere appear here.
        addUserInfoToDrawer();
        // Opening a single post from an intent needs both the courseID and postID extras, as sent
        // by a notification tap.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("courseID") && getIntent().getExtras().containsKey("postID")) {
            showProgressDialog("Loading Updated Post");
            String courseID = getIntent().getExtras().get("courseID").toString();
            String postID = getIntent().getExtras().get("postID").toString();
            // A single read of CoursePosts/<courseID>/<postID>. If the post is gone, the progress
            // dialog is closed and only a crash log is written.
            DatabaseReference databaseReference = mDatabase.getReference("CoursePosts/" + courseID + "/" + postID);
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final Post post = dataSnapshot.getValue(Post.class);
                    if (post != null) {
                        Intent  showClickedPost = new Intent(HomeActivity.this,
                                PostActivity.class);
                        showClickedPost.putExtra("postObject", post);
                        // The course is looked up in listOfCourseDetails, which yields null when
                        // that id is not in the list.
                        showClickedPost.putExtra("courseDetails", courseIdToCourseDetails(courseID));
                        showClickedPost.putExtra("similarActivity", true);
                        hideProgressDialog();
                        startActivity(showClickedPost);

                    } else {
                        hideProgressDialog();
                        FirebaseCrash.log("Retrieved Post From Notif is Null");
                    }
                    // Clearing the intent stops the next onResume from loading and opening the
                    // same post again.
                    setIntent(null);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    hideProgressDialog();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.listener_filter, menu);
        // Kept so that filterPosts and changeSelectedItem can reach the search view.
        this.menu = menu;

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final User user = ((LocalState) getApplication()).getSignedInUser();
        Map<String, Map<String, Object>> mapOfCourses = user.getMapOfCourses();
        if (selectedCourseDetails != null && mapOfCourses != null) {
            // The menu is cleared and refilled in place, so the menu field still refers to the
            // same object. For example, a TEACHER course gets teacher_filter. With no selected
            // course, the listener_filter menu from onCreateOptionsMenu stays.
            menu.clear();// Replace the menu with the one for the user's access type
            Map<String, Object> selectedCourse = user.getMapOfCourses().get(selectedCourseDetails.getCourseID());
            AccessType accessType = AccessType.valueOf(selectedCourse.get("AccessType").toString());
            switch (accessType) {
                case TEACHER:
                    getMenuInflater().inflate(R.menu.teacher_filter, menu);
                    break;
                case STUDENT:
                    getMenuInflater().inflate(R.menu.student_filter, menu);
                    break;
                case LISTENER:
                    getMenuInflater().inflate(R.menu.listener_filter, menu);
                    break;
                default:
                    getMenuInflater().inflate(R.menu.listener_filter, menu);
            }
        }
        // Re-inflating creates a new SearchView, so the query listener must be attached again
        // here. Opening search also logs a search_posts analytics event with user and, if present,
        // course fields.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("school_name", user.getSchoolName());
                bundle.putString("school_id", user.getSchoolID());
                bundle.putString("user_id", user.getUid());
                bundle.putString("user_name", user.getName());
                if (selectedCourseDetails != null) {
                    bundle.putString("course_id", selectedCourseDetails.getCourseID());
                    bundle.putString("course_name", selectedCourseDetails.getCourseName());
                }
                mFirebaseAnalytics.logEvent("search_posts", bundle);

            }
        });

        return super.onPrepareOptionsMenu(menu);
    }



    /**
     * A linear search by course id over listOfCourseDetails; it returns null when no entry
     * matches.
     */
    private CourseDetails courseIdToCourseDetails(String courseID) {
        for (CourseDetails courseDetails : listOfCourseDetails) {
            if (courseDetails.getCourseID().equals(courseID)) {
                return courseDetails;
            }
        }
        return null;
    }

    /**
     * Attaches the listener that keeps courseIdToPosts current for the selected course. It is
     * called only once per course, from changeSelectedItem, when that course has no cached list
     * yet. With no selected course it does nothing.
     */
    private void setupRecyclerViewAdapter() {
        if (selectedCourseDetails != null) {
            ChildEventListener childEventListeners = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    User user = ((LocalState) getApplication()).getSignedInUser();

                    Post post = dataSnapshot.getValue(Post.class);

                    if (post != null && post.getCourseId() != null) {
                        // The cached list already exists, because changeSelectedItem stores it
                        // before calling this method. Only posts under this listener's
                        // CoursePosts/<id> path arrive here.
                        List<Post> coursePosts = courseIdToPosts.get(post.getCourseId());
                        Map<String, Object> selectedCourse = user.getMapOfCourses().get(post.getCourseId());
                        // A post is kept if the user teaches the course, the post is PUBLIC, or
                        // the user wrote it. Other private posts never enter the local list.
                        AccessType accessType = AccessType.valueOf(selectedCourse.get("AccessType").toString());
                        // Only if user is teacher, the post is public or the user wrote it do we add it to local post list
                        if (accessType.equals(AccessType.TEACHER) || post.getPostPrivacy().equals(Post.PostPrivacy.PUBLIC)
                                || post.getAuthorId().equals(user.getUid())) {
                            // Inserting at index 0 puts later children above earlier ones. For
                            // example, children a, b and c arriving in that order give the list c,
                            // b, a.
                            coursePosts.add(0, post);
                        }

                        // Lists of courses not on screen are updated silently. Only the displayed
                        // course is notified and refiltered.
                        if (coursePostsAdapter != null && selectedCourseDetails != null && selectedCourseDetails.getCourseID().equals(post.getCourseId())) {
                            coursePostsAdapter.notifyDataSetChanged();
                            filterPosts(currentFilter);
                        }
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    Post post = dataSnapshot.getValue(Post.class);
                    // The old entry is found by Post equality, and postIndex refers to the full
                    // course list rather than the filtered one. filterPosts then installs a new
                    // adapter anyway.
                    List<Post> coursePosts = courseIdToPosts.get(post.getCourseId());
                    if (coursePosts.contains(post)) {
                        int postIndex = coursePosts.indexOf(post);
                        coursePosts.set(postIndex, post);
                        if (coursePostsAdapter != null && selectedCourseDetails != null && selectedCourseDetails.getCourseID().equals(post.getCourseId())) {
                            coursePostsAdapter.notifyItemChanged(postIndex);
                            filterPosts(currentFilter);
                        }
                    } else {
                        Log.v(TAG, "Post Index is Negative");
                        Log.v(TAG, "Post Course Id: " + post.getCourseId());
                        Log.v(TAG, "Current CourseId: " + selectedCourseDetails.getCourseID());
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    User user = ((LocalState) getApplication()).getSignedInUser();

                    Post post = dataSnapshot.getValue(Post.class);
                    if (post != null) {
                        List<Post> coursePosts = courseIdToPosts.get(post.getCourseId());
                        // The index is taken before removal so notifyItemRemoved gets the post's
                        // old position.
                        int postIndex = coursePosts.indexOf(post);
                        if (postIndex >= 0) {
                            coursePosts.remove(post);
                            if (coursePostsAdapter != null && selectedCourseDetails.getCourseID().equals(post.getCourseId())) {
                                coursePostsAdapter.notifyItemRemoved(postIndex);
                                filterPosts(currentFilter);

                            }
                            // If user deletes last post of the course , course is no longer shown in drawer
                            if (coursePosts.isEmpty()) {
                                // The drawer item's id is the course id's hashCode, the same value
                                // used when addUserInfoToDrawer added it.
                                navigationView.getMenu().removeItem(post.getCourseId().hashCode());
                                for (CourseDetails courseDetails : listOfCourseDetails) {
                                    if (courseDetails.getCourseID().equals(post.getCourseId())) {
                                        listOfCourseDetails.remove(courseDetails);
                                        // Breaking right after the removal stops the for-each loop
                                        // from advancing over a changed list, which would throw
                                        // ConcurrentModificationException.
                                        break;
                                    }
                                }
                                // The dialog is shown only while the screen is resumed and the
                                // emptied course is the one displayed. Otherwise the first
                                // remaining course is selected at once.
                                if (userOnHomeActivity && selectedCourseDetails != null && selectedCourseDetails.getCourseID().equals(post.getCourseId())) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

                                    builder.setTitle("This class has been deleted");

                                    String positiveText = getString(android.R.string.ok);
                                    builder.setPositiveButton(positiveText,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Checks the user captured when the removal arrived.
                                                    // If any courses remain, the first one is shown;
                                                    // otherwise the user is sent to join a course.
                                                    if (user.getMapOfCourses() != null && !user.getMapOfCourses().isEmpty()) {
                                                        selectFirstAvailableCourse();
                                                    } else {
                                                        startActivity(new Intent(HomeActivity.this, JoinCoursesActivity.class));
                                                        finish();
                                                    }
                                                }
                                            });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } else {
                                    selectFirstAvailableCourse();
                                }
                            }
                        }

                    } else {
                        FirebaseCrash.log("On Child Removed, post is null for course " + selectedCourseDetails.getCourseID());
                    }
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            DatabaseReference postsDatabaseReference = mDatabase.getReference("CoursePosts/" + selectedCourseDetails.getCourseID());
            postsDatabaseReference.addChildEventListener(childEventListeners);
            // A single value read on the same reference completes after the initial child events.
            // The adapter is therefore created over a list the child listener has already filled.
            postsDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    coursePostsAdapter = new CoursePostsAdapter(coursePosts);
                    mPostsRV.setAdapter(coursePostsAdapter);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Keeps the course's posts cached and synced locally.
            postsDatabaseReference.keepSynced(true);

            // Stored so that onDestroy and logout detach this listener.
            refToChildEventListeners.put(postsDatabaseReference, childEventListeners);

        }
    }

    /**
     * Index 0 of listOfCourseDetails is the first course in its sorted order once the drawer has
     * been rebuilt. Passing true resets the filter and search. With an empty list, nothing
     * changes.
     */
    private void selectFirstAvailableCourse() {
        // Select first course
        if (listOfCourseDetails != null && !listOfCourseDetails.isEmpty()) {
            CourseDetails firstAvailableCourse = listOfCourseDetails.get(0);
            changeSelectedItem(firstAvailableCourse.getCourseID().hashCode(), firstAvailableCourse.getCourseName(), true);
        }
    }

    /**
     * Fills the drawer header and starts one read per course. The course items themselves are
     * added only after the last read answers.
     */
    private void addUserInfoToDrawer() {
        User user = ((LocalState) getApplication()).getSignedInUser();
        TextView navHeaderTitle = (TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_title);
        TextView navHeaderSchoolName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_header_school_name);
        navHeaderTitle.setText(user.getName());
        navHeaderSchoolName.setText(user.getSchoolName());

        final Menu navMenu = navigationView.getMenu();
        // Clear navigation bar
        for (CourseDetails courseDetails : listOfCourseDetails) {
            navMenu.removeItem(courseDetails.getCourseID().hashCode());
        }
        listOfCourseDetails.clear();

        final Map<String, Map<String, Object>> userCourses = user.getMapOfCourses();
        if (userCourses != null) {
            // If user previously had selected course but no longer has it
            if (selectedCourseDetails != null && !userCourses.containsKey(selectedCourseDetails.getCourseID())) {
                selectedCourseDetails = null;
            }

            final ArrayList<String> courseIDs = new ArrayList<>(userCourses.keySet());
            // Reads answered so far, whether or not the course still exists
            final int[] coursesRead = {0};
            for (int courseNum = 0; courseNum < courseIDs.size(); courseNum++) {

                final String courseID = courseIDs.get(courseNum);
                String path = "Courses/" + courseID;
                DatabaseReference courseDatabaseReference = mDatabase.getReference(path);
                courseDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        CourseDetails courseDetails = dataSnapshot.getValue(CourseDetails.class);
                        coursesRead[0]++;
                        if (courseDetails != null) {
                            if(selectedCourseDetails!=null && selectedCourseDetails.getCourseID().equals(courseDetails.getCourseID())){
                                Log.v(TAG,"Selected Course Name is"+selectedCourseDetails.getCourseName());
                            }
                            // Uses CourseDetails equality to replace an entry already present
                            // instead of adding a duplicate.
                            if (listOfCourseDetails.contains(courseDetails)) {
                                int indexOfCourse = listOfCourseDetails.indexOf(courseDetails);
                                listOfCourseDetails.set(indexOfCourse, courseDetails);
                            } else {
                                listOfCourseDetails.add(courseDetails);
                            }
                        }

                        // The drawer is rebuilt once every course has been read; a course that no
                        // longer exists is left out
                        if (coursesRead[0] == courseIDs.size()) {
                            // Items are added in CourseDetails' natural order.
                            Collections.sort(listOfCourseDetails);
                            for (CourseDetails currentCourseDetails : listOfCourseDetails) {
                                String nextCourseID = currentCourseDetails.getCourseID();
                                String courseName = currentCourseDetails.getCourseName().trim();
                                // Builds the item title. For example, name "Math ", section "A"
                                // and grade "7" give "Math - A (7)". An empty section gives "Math
                                // (7)".
                                String section = (currentCourseDetails.getSection().equals("")) ? currentCourseDetails.getSection() : " - " + currentCourseDetails.getSection();
                                String grade = currentCourseDetails.getGrade().trim();
                                Map<String, Object> courseMap = userCourses.get(nextCourseID);
                                String accessType = courseMap.get("AccessType").toString();
                                accessType = Utils.formatString(accessType);
                                int hashCode = nextCourseID.hashCode();
                                MenuItem addedItem = navMenu.add(R.id.group_courses, hashCode, Menu.NONE, courseName + section + " (" + grade + ")");
                                addedItem.setIcon(R.drawable.ic_school_black_24dp);
                                itemIdToCourseDetails.put(hashCode, currentCourseDetails);
                            }

                            // Makes the course group exclusive-checkable, so only one course item
                            // shows as checked.
                            navMenu.setGroupCheckable(R.id.group_courses, true, true);
                            // Re-selecting the kept course with false preserves the current filter
                            // and search text.
                            if (selectedCourseDetails != null && listOfCourseDetails.contains(selectedCourseDetails)) {
                                Log.v(TAG,"Setting Course Name to"+selectedCourseDetails.getCourseName());
                                changeSelectedItem(selectedCourseDetails.getCourseID().hashCode(), selectedCourseDetails.getCourseName(), false);
                            } else {
                                selectFirstAvailableCourse();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Keeps each course record cached and synced locally.
                courseDatabaseReference.keepSynced(true);
            }
        }
    }

    /**
     * Opens the given creation screen for the selected course, passing its CourseDetails and its
     * access type as text. Without a selected course or course map, it does nothing after closing
     * the FAB menu.
     */
    public void onFloatingClicked(Class activityClass) {
        closeMenuAfterClick();
        User user = ((LocalState) getApplication()).getSignedInUser();
        Map<String, Map<String, Object>> mapOfCourses = user.getMapOfCourses();
        if (selectedCourseDetails != null && mapOfCourses != null) {
            Intent floatingIntent = new Intent(HomeActivity.this, activityClass);

            Map<String, Object> selectedCourse = mapOfCourses.get(selectedCourseDetails.getCourseID());
            AccessType accessType = AccessType.valueOf(selectedCourse.get("AccessType").toString());
            floatingIntent.putExtra("courseDetails", selectedCourseDetails);
            floatingIntent.putExtra("accessType", accessType.toString());

            // LISTENER users get a toast instead of the screen; every other access type proceeds.
            if (!accessType.equals(AccessType.LISTENER)) {
                // The scene transition and getTransitionName need API 21 or later. Older devices
                // start the screen without an animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.v(TAG, "FAB Clicked");
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(HomeActivity.this, newPostFAB,
                                    newPostFAB.getTransitionName());
                    startActivity(floatingIntent, options.toBundle());
                } else {
                    startActivity(floatingIntent);
                }
            } else {
                Toast.makeText(HomeActivity.this, "Sorry, you can't create a post as a Listener",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onMultipleChoiceClicked() {
        onFloatingClicked(MultipleChoicePost.class);
    }

    private void onFABClick() {
        onFloatingClicked(NewPostActivity.class);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Log.v(TAG, "Item Selected: " + item.getTitle());
        String newTitle = item.getTitle().toString();
        int newItemId = item.getItemId();
        if (id == R.id.nav_my_courses) {
            startActivity(new Intent(this, MyCoursesActivity.class));

        } else if (id == R.id.nav_join_course) {
            startActivity(new Intent(this, JoinCoursesActivity.class));
        } else if (id == R.id.nav_logout) {
            logout();
        } else if (id == R.id.nav_archive) {
            startActivity(new Intent(this, ArchieveActivty.class));
        } else if (id == R.id.nav_create_course) {
            startActivity(new Intent(this, CreateCourseDetailsActivity.class));
        } else if (id == R.id.nav_leader_board) {
            startActivity(new Intent(this, MyCoursesLeaderBoardActivity.class));
        } else if (id == R.id.nav_admin_board) {
            startActivity(new Intent(this, AdminBoardActivity.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.feedback) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (id== R.id.schedule){
            startActivity(new Intent(this, PdfActivity.class));
        }else if (itemIdToCourseDetails.containsKey(newItemId)) {
            changeSelectedItem(newItemId, newTitle,true);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Logs a logout event, detaches the post and topic child listeners, and unsubscribes from
     * topics while the signed-in user is still known. It then deletes stored credentials, signs
     * out of FirebaseAuth, destroys the local state and goes to the sign-up screen.
     */
    private void logout() {
        showProgressDialog("Logging out...");

        User user = ((LocalState) getApplication()).getSignedInUser();

        Bundle bundle = new Bundle();
        bundle.putString("school_name", user.getSchoolName());
        bundle.putString("school_ID", user.getSchoolID());
        bundle.putString("user_ID", user.getUid());
        bundle.putString("user_name", user.getName());
        mFirebaseAnalytics.logEvent("logout", bundle);

        Utils.removeChildEventListeners(refToChildEventListeners);
        unsubscribeFromAllTopics();
        CredentialsManager.deleteIdpResponseCredentials(getApplicationContext());
        CredentialsManager.deleteAccessTokenCredentials(getApplicationContext());
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
        }
        ((LocalState) getApplication()).destroy();
        hideProgressDialog();
        startActivity(new Intent(this, SignUpActivty.class));
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView itself.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change refilters with ALL, so typing replaces any chosen filter. filterPosts
        // reads the text from the SearchView, not from newText.
        if (newText.length() == 1) {
            Log.v(TAG, "SEARCHING FOR POST");
        }
        filterPosts(Filters.ALL);
        return true;
    }

    /**
     * Makes the course with this drawer item id the selection and shows its posts. newItemId must
     * be a key of itemIdToCourseDetails and an item of the drawer menu. The title argument is not
     * used; the course name comes from the mapped CourseDetails.
     */
    private void changeSelectedItem(int newItemId, String title,  boolean isNewCourseSelected) {
        navigationView.getMenu().findItem(newItemId).setChecked(true);
        selectedCourseDetails = itemIdToCourseDetails.get(newItemId);
        User user = ((LocalState) getApplication()).getSignedInUser();
        Map<String, Map<String, Object>> mapOfCourses = user.getMapOfCourses();
        // Choosing a different course resets the filter to ALL and collapses the search view,
        // which clears its query.
        if (isNewCourseSelected) {
            currentFilter = Filters.ALL;
            if (menu != null) {
                MenuItem searchItem = menu.findItem(R.id.action_search);
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                searchView.onActionViewCollapsed();
            }
        }

        // A cached list means a listener is already attached, so only the reference changes.
        // Otherwise a new empty list is cached and assigned before setupRecyclerViewAdapter runs,
        // because the adapter built there reads this.coursePosts.
        if (courseIdToPosts.containsKey(selectedCourseDetails.getCourseID())) {
            coursePosts = courseIdToPosts.get(selectedCourseDetails.getCourseID());
        } else {
            List<Post> coursePosts = new ArrayList<Post>();
            courseIdToPosts.put(selectedCourseDetails.getCourseID(), coursePosts);
            this.coursePosts = coursePosts;

            setupRecyclerViewAdapter();
        }

        getSupportActionBar().setTitle(selectedCourseDetails.getCourseName());
        getSupportActionBar().setSubtitle(filterToString(currentFilter));
        filterPosts(currentFilter);
        FirebaseCrash.log("Selected Class: " + selectedCourseDetails.getCourseName());
        // Shows the teacher FAB menu or the single button according to the user's access type for
        // this course.
        showFabsForAccessType(selectedCourseDetails.getCourseID(),material_design_android_floating_action_menu);
    }

    /**
     * Lowercases and trims the query, then keeps a post if its title or description contains the
     * query, or its post count equals the query exactly. For example, "12" keeps post number 12
     * and any post mentioning "12". An empty query keeps every post, since every string contains
     * "".
     */
    private List<Post> getFilteredPosts(String newText) {
        List<Post> filteredPosts = new ArrayList<>();
        String query = newText.toLowerCase().trim();
        for (Post post : coursePosts) {
            if (post.getPostTitle().toLowerCase().contains(query) || post.getPostDescription().toLowerCase().contains(query)
                    || (post.getPostCount() != null && query.equals(post.getPostCount().toString()))) {
                filteredPosts.add(post);
            }
        }
        return filteredPosts;
    }

    /**
     * Orders posts by follower count, ascending, and counts a null followers map as 0. For
     * example, counts 3, null and 5 sort as 0, 3, 5.
     */
    public class PostFollowerComparator implements Comparator<Post> {

        @Override
        public int compare(Post post, Post t1) {
            Integer count1 = post.getFollowers() == null ? 0 : post.getFollowers().size();
            Integer count2 = t1.getFollowers() == null ? 0 : t1.getFollowers().size();
            return count1.compareTo(count2);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super runs first and its result is ignored. Each filter item then refilters the list,
        // keeping the current search text.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.filter_all_posts:
                FirebaseCrash.log("Filtering All");
                filterPosts(Filters.ALL);
                return true;
            case R.id.filter_my_followed_posts:
                FirebaseCrash.log("Filtering My Following Posts");
                filterPosts(Filters.FOLLOWING_POSTS);
                return true;
            case R.id.filter_my_posts:
                FirebaseCrash.log("Filtering My Posts");
                filterPosts(Filters.MY_POSTS);
                return true;
            case R.id.filter_read_posts:
                FirebaseCrash.log("Filtering Read Posts");
                filterPosts(Filters.READ_POSTS);
                return true;
            case R.id.filter_unread_posts:
                FirebaseCrash.log("Filtering Unread Posts");
                filterPosts(Filters.UNREAD_POSTS);
                return true;
            case R.id.filter_resolved_posts:
                FirebaseCrash.log("Filtering Resolved Posts");
                filterPosts(Filters.RESOLVED_POSTS);
                return true;
            case R.id.filter_unresolved_posts:
                FirebaseCrash.log("Filtering Unresolved Posts");
                filterPosts(Filters.UNRESOLVED_POSTS);
                return true;
            case R.id.filter_private_posts:
                FirebaseCrash.log("Filtering Private Posts");
                filterPosts(Filters.PRIVATE_POSTS);
                return true;
            case R.id.most_followed:
                FirebaseCrash.log("Filtering Most Followed");
                filterPosts(Filters.MOST_FOLLOWED);
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the visible list from the selected course's posts: first the search text, then the
     * filter. It also updates the toolbar title and subtitle, and installs a new adapter, which
     * resets the scroll position.
     */
    private void filterPosts(Filters filter) {
        User user = ((LocalState) getApplication()).getSignedInUser();
        List<Post> poolOfPosts = coursePosts;
        // Search text applies only once the options menu exists. Before that, the pool is
        // coursePosts itself rather than a copy.
        if (menu != null) {
            MenuItem searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            String query = "";
            if (searchView.getQuery() != null) {
                query = searchView.getQuery().toString();
            }

            poolOfPosts = getFilteredPosts(query);
        }
        List<Post> filteredPosts = new ArrayList<>();

        // Cache current filter
        currentFilter = filter;

        getSupportActionBar().setTitle((selectedCourseDetails == null) ? "" : selectedCourseDetails.getCourseName());
        getSupportActionBar().setSubtitle(filterToString(filter));
        switch (filter) {
            case ALL:
                // ALL shows the search-narrowed pool unchanged.
                filteredPosts = poolOfPosts;
                break;
            case MY_POSTS:
                for (Post post : poolOfPosts) {
                    if (post.getAuthorId().equals(user.getUid())) {
                        filteredPosts.add(post);
                    }
                }
                break;
            case FOLLOWING_POSTS:
                for (Post post : poolOfPosts) {
                    if (post.getFollowers() != null && post.getFollowers().containsKey(user.getUid())) {
                        filteredPosts.add(post);
                    }
                }
                break;
            case READ_POSTS:
                for (Post post : poolOfPosts) {
                    if (post.getReadByUsers().containsKey(user.getUid())) {
                        filteredPosts.add(post);
                    }
                }
                break;
            case UNREAD_POSTS:
                for (Post post : poolOfPosts) {
                    if (!post.getReadByUsers().containsKey(user.getUid())) {
                        filteredPosts.add(post);
                    }
                }
                break;
            case RESOLVED_POSTS:
                for (Post post : poolOfPosts) {
                    // Whether a post counts as resolved is decided by Utils.checkIfPostResolved.
                    if (Utils.checkIfPostResolved(post)) {
                        filteredPosts.add(post);
                    }

                }
                break;
            case UNRESOLVED_POSTS:
                for (Post post : poolOfPosts) {
                    if (!Utils.checkIfPostResolved(post)) {
                        filteredPosts.add(post);
                    }
                }
                break;
            case PRIVATE_POSTS:
                for (Post post : poolOfPosts) {
                    if (post.getPostPrivacy().equals(Post.PostPrivacy.PRIVATE)) {
                        filteredPosts.add(post);
                    }
                }
                break;
            case MOST_FOLLOWED:
                // Sorting ascending and then reversing gives most followers first, for example 5,
                // 3, 0. The sort is in place, so when the pool is coursePosts itself, the cached
                // course list is reordered too.
                Collections.sort(poolOfPosts, new PostFollowerComparator());
                Collections.reverse(poolOfPosts);
                filteredPosts = poolOfPosts;
            default:
        }
        coursePostsAdapter = new CoursePostsAdapter(filteredPosts);
        mPostsRV.setAdapter(coursePostsAdapter);
        // The selected post is used once: the list scrolls to its position in the filtered list
        // and the field is cleared. If the post is filtered out, it stays set for a later call.
        if (selectedPost != null && filteredPosts.contains(selectedPost)) {
            Log.v(TAG, "The post index is" + filteredPosts.indexOf(selectedPost));
            postRecyclerViewLinearLayoutManager.scrollToPosition(filteredPosts.indexOf(selectedPost));
            selectedPost = null;
        } else {
            Log.v(TAG, "Selected post does not exist in this filter");
        }

        // Each filter other than ALL logs a filter_posts analytics event with the filter name and,
        // if present, the course.
        if (!filter.equals(Filters.ALL)) {
            Bundle bundle = new Bundle();
            bundle.putString("school_name", user.getSchoolName());
            bundle.putString("school_id", user.getSchoolID());
            bundle.putString("user_id", user.getUid());
            bundle.putString("user_name", user.getName());
            bundle.putString("filter_type", filter.toString());
            if (selectedCourseDetails != null) {
                bundle.putString("course_id", selectedCourseDetails.getCourseID());
                bundle.putString("course_name", selectedCourseDetails.getCourseName());
            }

            mFirebaseAnalytics.logEvent("filter_posts", bundle);
        }
    }

    /**
     * Marks a post to scroll to on the next filterPosts call that includes it.
     */
    public void setSelectedPost(Post post) {
        selectedPost = post;
    }

    /**
     * Gives the toolbar subtitle for a filter. ALL shows the selected course's school name, or an
     * empty string when no course is selected.
     */
    private String filterToString(Filters filter) {
        String result = "";
        switch (filter) {
            case ALL:
                result = (selectedCourseDetails == null) ? "" : selectedCourseDetails.getSchoolName();
                break;
            case MY_POSTS:
                result = "My Posts";
                break;
            case FOLLOWING_POSTS:
                result = "Following";
                break;
            case READ_POSTS:
                result = "Read";
                break;
            case UNREAD_POSTS:
                result = "Unread";
                break;
            case RESOLVED_POSTS:
                result = "Resolved";
                break;
            case UNRESOLVED_POSTS:
                result = "Unresolved";
                break;
            case PRIVATE_POSTS:
                result = "Private";
                break;
            case MOST_FOLLOWED:
                result = "Most Followed";
            default:
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the stored value and child listeners so that callbacks stop reaching this
        // activity.
        Utils.removeValueEventListeners(refToValueEventListeners);
        Utils.removeChildEventListeners(refToChildEventListeners);
    }

    private RecyclerView.ItemDecoration provideItemDecoratorForRecyclerView() {
        return new DividerItemDecoration(getBaseContext(), DividerItemDecoration.VERTICAL);
    }

    @Override
    protected void onStart() {
        // Records the launch-activity start time for Firebase Performance before the superclass
        // runs.
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.HomeActivity");
        super.onStart();
    }

    /**
     * The post filters offered in the options menu; currentFilter holds the active one.
     */
    private enum Filters {ALL, MY_POSTS, FOLLOWING_POSTS, READ_POSTS, UNREAD_POSTS, RESOLVED_POSTS, UNRESOLVED_POSTS, PRIVATE_POSTS, MOST_FOLLOWED}
}
