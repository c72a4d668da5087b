/*
 * Hosts a four-tab course analysis screen: student, teacher, demographics and sources. onCreate
 * reads the course from the intent. onResume builds a fresh set of fragments and a new pager
 * adapter on every resume, and each fragment gets the same bundle carrying the course under
 * KEY_ANALYSIS_COURSE. The tab titles are set by position, so they depend on the order in which
 * the fragments are added.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Adapters.ViewPagerAdapter;
import in.gov.belvavio.Fragments.DemographicAnalysisFragment;
import in.gov.belvavio.Fragments.SourceAnalysisFragment;
import in.gov.belvavio.Fragments.StudentAnalysisFragment;
import in.gov.belvavio.Fragments.TeacherAnalysisFragment;
import in.gov.belvavio.model.CourseDetails;

import java.util.ArrayList;
import java.util.List;

public class AnalysisActivity extends BaseActivity {
    Toolbar toolbar_analysis;
    TabLayout tablayout_analysis;
    ViewPager viewpager_analysis;

    /**
     * Argument key under which every analysis fragment receives the course; it differs from the
     * "course_id" intent extra it is copied from.
     */
    public static final String KEY_ANALYSIS_COURSE = "analysis_course";

    CourseDetails courseDetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.AnalysisActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);

        toolbar_analysis = (Toolbar) findViewById(R.id.toolbar_analysis);
        tablayout_analysis = (TabLayout) findViewById(R.id.tablayout_analysis);
        viewpager_analysis = (ViewPager) findViewById(R.id.viewpager_analysis);

        setSupportActionBar(toolbar_analysis);
        getSupportActionBar().setTitle("Analysis");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Comes from the "course_id" extra. If that extra is absent this is null, and the
        // fragments receive a null course.
        courseDetails = getIntent().getParcelableExtra("course_id");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.AnalysisActivity");
        super.onResume();
        List<Fragment> fragmentList = new ArrayList<>();
        Bundle analysisBundle = new Bundle();
        // One bundle instance is handed to all four fragments below.
        analysisBundle.putParcelable(KEY_ANALYSIS_COURSE, courseDetails);

        Fragment studentAnalysisFragment = new StudentAnalysisFragment();
        studentAnalysisFragment.setArguments(analysisBundle);

        Fragment teacherAnalysisFragment = new TeacherAnalysisFragment();
        teacherAnalysisFragment.setArguments(analysisBundle);

        Fragment demographicAnalysisFragment = new DemographicAnalysisFragment();
        demographicAnalysisFragment.setArguments(analysisBundle);

        Fragment sourceAnalysisFragment = new SourceAnalysisFragment();
        sourceAnalysisFragment.setArguments(analysisBundle);

        // The order of this list sets the pager positions, and the titles set below by index 0 to
        // 3 assume exactly this order.
        fragmentList.add(studentAnalysisFragment);
        fragmentList.add(teacherAnalysisFragment);
        fragmentList.add(demographicAnalysisFragment);
        fragmentList.add(sourceAnalysisFragment);

        ViewPagerAdapter mViewpagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);

        viewpager_analysis.setAdapter(mViewpagerAdapter);
        // Linking the tabs to the pager creates one tab per page, so indexes 0 to 3 exist because
        // four fragments were added. The titles are set afterwards so they replace whatever the
        // linking assigned.
        tablayout_analysis.setupWithViewPager(viewpager_analysis);

        tablayout_analysis.getTabAt(0).setText("STUDENT");
        tablayout_analysis.getTabAt(1).setText("TEACHER");
        tablayout_analysis.getTabAt(2).setText("DEMOGRAPHICS");
        tablayout_analysis.getTabAt(3).setText("SOURCES");
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.AnalysisActivity");
        super.onStart();
    }
}
