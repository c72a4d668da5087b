/*
 * Shows a course's participants in tabs, with one fragment per role, chosen by the signed-in
 * user's access type for that course. onCreate sets the tabs up only when the intent came from
 * MyCourseDetailsActivity with a Course extra and the user's mapOfCourses holds that course.
 * Otherwise the pager stays empty. getFragments reads the accessType and courseDetails fields, so
 * it runs only after onCreate has set them.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Fragments.ListenerFragment;
import in.gov.belvavio.Fragments.StudentFragment;
import in.gov.belvavio.Fragments.TeacherFragment;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;

import java.util.Map;

public class ParticipantsActivity extends BaseActivity {
    private ViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Parsed from the user's course map in onCreate. It stays null when the tabs are not set up.
     */
    private AccessType accessType;
    private CourseDetails courseDetails;

    public ParticipantsActivity() {
    }


    /**
     * Builds the fragments once, when the adapter object is created, and attaches the pager to the
     * TabLayout so the tabs take their labels from getPageTitle.
     */
    private void loadPagerAdapter() {
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Evaluated when the anonymous adapter is constructed, which happens only after
            // onCreate has set accessType and courseDetails.
            private final Fragment[] mFragments = getFragments();
            // Titles are looked up by position. With one or two fragments, only the first one or
            // two names are shown, because getCount uses the fragment array's length.
            private final String[] mFragmentNames = {"Teachers", "Students", "Listener"};

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentNames[position];
            }

        };
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.ParticipantsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participants);
        getSupportActionBar().setTitle("Course Participants");

        Bundle extras = getIntent().getExtras();
        // All three checks must pass. Otherwise no adapter is built and the activity shows empty
        // tabs.
        if ((extras != null) && (extras.get("Source") != null) && (extras.get("Source").equals("MyCourseDetailsActivity"))) {
            courseDetails = (CourseDetails) extras.get("Course");
            if (courseDetails != null) {
                String courseID = courseDetails.getCourseID();
                LocalState localState = (LocalState) getApplication();
                User user = localState.getSignedInUser();
                Map<String, Map<String, Object>> mapOfCourses = user.getMapOfCourses();
                // The user must have this course in their own map. Without it, no participant tabs
                // are loaded.
                if (mapOfCourses.containsKey(courseID)) {
                    // valueOf throws IllegalArgumentException if the stored string is not an
                    // AccessType constant. A missing "AccessType" entry throws
                    // NullPointerException at toString.
                    accessType = AccessType.valueOf(mapOfCourses.get(courseID).get("AccessType").toString());
                    //we have access privilege to the course.
                    loadPagerAdapter();
                }
            }

        }


    }

    /**
     * Example: LISTENER gives one tab (Teachers), STUDENT gives two (Teachers, Students), and any
     * other access type gives all three.
     */
    Fragment[] getFragments() {
        Fragment[] fragmentArray;

        if (accessType.equals(AccessType.LISTENER)) {
            fragmentArray = new Fragment[]{new TeacherFragment()};
        } else if (accessType.equals(AccessType.STUDENT)) {
            fragmentArray = new Fragment[]{new TeacherFragment(), new StudentFragment()};

        } else {
            fragmentArray = new Fragment[]{new TeacherFragment(), new StudentFragment(), new ListenerFragment()};

        }
        // A single Bundle carrying the course ID is shared by every fragment, so each tab loads
        // participants for the same course.
        Bundle courseBundle = new Bundle();
        courseBundle.putString("CourseID", courseDetails.getCourseID());

        for (Fragment fragment : fragmentArray) {
            fragment.setArguments(courseBundle);
        }
        return fragmentArray;

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.ParticipantsActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.ParticipantsActivity");

        super.onStart();
    }
}
