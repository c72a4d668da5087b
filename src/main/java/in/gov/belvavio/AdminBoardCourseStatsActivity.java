/*
 * Draws a statistics screen for one course from a CourseAdminBoardInfo and a list of posts passed
 * in the intent. Post creation and answer times become two cumulative line series on a date-based
 * graph, with the axis bounds computed while the points are built. Counts of answered and
 * unresolved posts are shown from those counts, and the student count comes from a one-time
 * Firebase read. Below the graph, a ViewPager with tabs shows teacher and student fragments for
 * the course. The created series has to be built before the answered series, because the second
 * one reads and can widen the x-range that the first one sets.
 */
package in.gov.belvavio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import in.gov.belvavio.Fragments.StudentFragment;
import in.gov.belvavio.Fragments.TeacherFragment;
import in.gov.belvavio.model.CourseAdminBoardInfo;
import in.gov.belvavio.model.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdminBoardCourseStatsActivity extends BaseActivity {
    private String TAG = "AdminBoardStatsAct";
    private CourseAdminBoardInfo courseAdminBoardInfo;
    private ArrayList<Post> filteredPosts;
    /**
     * X-axis bounds in epoch milliseconds; set by getCreatedDataPoints and possibly widened by
     * getAnsweredTotalDataPoints.
     */
    private Long minX, maxX;
    /**
     * Totals of posts and of answered posts; both stay 0 when the matching list of times is empty.
     */
    private int numPosts, numAnswered;
    private String studentCountSize;
    private TextView studentCount, unresolvedCount, answeredString;

    private FragmentPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.AdminBoardCourseStatsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_board_course_stats);
        // Both extras must be present, or the layout is shown with no graph, counts or tabs filled
        // in.
        if (getIntent().getParcelableExtra("CourseAdminBoardInfo") != null && getIntent().getParcelableArrayListExtra("FilteredPosts") != null) {
            courseAdminBoardInfo = getIntent().getParcelableExtra("CourseAdminBoardInfo");
            filteredPosts = getIntent().getParcelableArrayListExtra("FilteredPosts");
            Log.v(TAG, filteredPosts.size() + " total number of posts");
            getSupportActionBar().setTitle(courseAdminBoardInfo.getCourseName());
            TextView graphTitleTextView = (TextView) findViewById(R.id.admin_course_graph_name);

            String htmlStringGraphHeader = "<b><u>Course Posts Time Chart</u></b>";
            graphTitleTextView.setText(Html.fromHtml(htmlStringGraphHeader));

            studentCount = (TextView) findViewById(R.id.course_student_count_string);
            unresolvedCount = (TextView) findViewById(R.id.string_unresolved_count_string);
            answeredString = (TextView) findViewById(R.id.string_answered_string);

            // This order matters: getCreatedDataPoints sets minX, maxX and numPosts, which
            // getAnsweredTotalDataPoints then uses and may change.
            List<DataPoint> createdDataPoints = getCreatedDataPoints(filteredPosts);
            List<DataPoint> answeredTotalDataPoints = getAnsweredTotalDataPoints(filteredPosts);

            if (!answeredTotalDataPoints.isEmpty() && !createdDataPoints.isEmpty()) {
                DataPoint answeredTotalDataPointsLastElem = answeredTotalDataPoints.get(answeredTotalDataPoints.size() - 1);
                DataPoint createdDataPointsLastElem = createdDataPoints.get(createdDataPoints.size() - 1);
                Log.v(TAG, "answered last x " + answeredTotalDataPointsLastElem.getX());
                Log.v(TAG, "created last x " + createdDataPointsLastElem.getX());
                // This holds when the last answer came after the last creation, so maxX was moved
                // to that answer. The red series then gets one more point at maxX, at its last
                // count, so both lines reach the right edge.
                if (answeredTotalDataPointsLastElem.getX() > createdDataPointsLastElem.getX()) {
                    Log.v(TAG, "hi");
                    createdDataPoints.add(new DataPoint(new Date(maxX), (int) createdDataPointsLastElem.getY()));
                }

            }

            LineGraphSeries<DataPoint> createdPostsSeries = new LineGraphSeries<>();
            LineGraphSeries<DataPoint> answeredTotalSeries = new LineGraphSeries<>();

            if (!createdDataPoints.isEmpty()) {
                DataPoint[] createdDataPointsArr = new DataPoint[createdDataPoints.size()];
                createdDataPointsArr = createdDataPoints.toArray(createdDataPointsArr);
                createdPostsSeries = new LineGraphSeries<>(createdDataPointsArr);
            }
            if (!answeredTotalDataPoints.isEmpty()) {
                // toArray fills the passed array if it is large enough and otherwise returns a new
                // one of the list's size, so every point still reaches the series.
                DataPoint[] answeredDataPointsArr = new DataPoint[answeredTotalDataPoints.size() - 1];
                answeredDataPointsArr = answeredTotalDataPoints.toArray(answeredDataPointsArr);
                answeredTotalSeries = new LineGraphSeries<>(answeredDataPointsArr);
            }

            GraphView graph = (GraphView) findViewById(R.id.admin_board_course_stats_teacher_graph);
            createdPostsSeries.setTitle("Post Count");
            createdPostsSeries.setColor(Color.RED);
            createdPostsSeries.setThickness(7);

            answeredTotalSeries.setTitle("Total Posts Answered");
            answeredTotalSeries.setColor(Color.parseColor("#008000"));
            answeredTotalSeries.setThickness(7);

            graph.getLegendRenderer().setVisible(true);
            graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
            graph.getLegendRenderer().setBackgroundColor(Color.parseColor("#00FFFFFF"));
            graph.addSeries(createdPostsSeries);
            graph.addSeries(answeredTotalSeries);

            graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(this, new SimpleDateFormat("MMM-dd")));

            //Sets the number of x-axis labels, one per day, capped at 5 labels
            int numLabelsX = Math.min((int) ((maxX - minX) / (24 * 60 * 60 * 1000) + 1), 5);

            int numLabelsY;
            graph.getViewport().setMinY(0);
            //Sets the max Y value.
            if (numPosts < 5) {
                numLabelsY = numPosts;
                graph.getViewport().setMaxY(numPosts);
            } else {
                numLabelsY = 6;
                graph.getViewport().setMaxY(5 * (numPosts / 5 + 1));
            }
            // styling grid/labels
            graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.NONE); // remove the horizontal lines each y axis value

            graph.getViewport().setDrawBorder(true);

            graph.setBackgroundColor(Color.TRANSPARENT);

            graph.getGridLabelRenderer().setHumanRounding(false);
            graph.getGridLabelRenderer().setNumVerticalLabels(numLabelsY);
            graph.getGridLabelRenderer().setNumHorizontalLabels(numLabelsX);
            graph.getViewport().setMinX(minX);
            graph.getViewport().setMaxX(maxX);
            // Manual bounds keep the viewport at the computed minX/maxX and 0..maxY instead of
            // fitting to the data.
            graph.getViewport().setXAxisBoundsManual(true);
            graph.getViewport().setYAxisBoundsManual(true);

            DatabaseReference studentCountRef = mDatabase.getReference("Courses/" + courseAdminBoardInfo.getCourseId() + "/mapOfStudentIDs");
            studentCountRef.keepSynced(true);
            // Unresolved is all posts minus those with an answer time and a teacher ID.
            unresolvedCount.setText(String.valueOf(numPosts - numAnswered));
            answeredString.setText(String.valueOf(numAnswered));
            // Shows 0 until the read finishes; it stays 0 if the course has no mapOfStudentIDs
            // node.
            studentCount.setText(String.valueOf(0));
            studentCountRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    GenericTypeIndicator<Map<String, Boolean>> genericTypeIndicator = new GenericTypeIndicator<Map<String, Boolean>>() {
                    };
                    Map<String, Boolean> mapOfIDs = dataSnapshot.getValue(genericTypeIndicator);
                    if (mapOfIDs != null) {
                        // The number of keys in the ID map is shown as the student count.
                        studentCountSize = "" + mapOfIDs.size();
                        studentCount.setText(studentCountSize);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                // Built when the adapter is constructed, which needs courseAdminBoardInfo to be
                // set already; the tab count follows this array's length.
                private final Fragment[] mFragments = getFragments();
                private final String[] mFragmentNames = new String[]{"Teachers", "Students", "Listener"};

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

    }

    Fragment[] getFragments() {
        Fragment[] fragment = new Fragment[]{
                new TeacherFragment(), new StudentFragment()
        };
        // A single Bundle carrying the course ID is shared by both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("CourseID", courseAdminBoardInfo.getCourseId());
        for (Fragment f : fragment) {
            f.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Builds a cumulative count of created posts over time, starting with a zero point at minX. A
     * post less than 40 seconds after the point that opened its group raises that point's count
     * instead of adding a new point. Example: times 100000, 120000, 200000 ms give minX 90000 and
     * the points (90000,0), (100000,2), (200000,3).
     */
    private List<DataPoint> getCreatedDataPoints(List<Post> posts) {
        Log.v(TAG, posts.size() + " total number of posts");
        List<Long> timeCreated = new ArrayList<>();
        for (Post currPost : posts) {
            long currTime = (long) currPost.getTimeCreated();
            timeCreated.add(currTime);
        }
        List<DataPoint> createdDataPointsArr;
        int numPostsCounter;
        if (timeCreated.isEmpty()) {
            // With no posts both bounds are 0 and numPosts keeps its current value.
            minX = 0L;
            maxX = 0L;
            createdDataPointsArr = new ArrayList<>();
        } else {
            Collections.sort(timeCreated);
            // Starts the axis 10 seconds before the first post so the first rise is not on the
            // left edge.
            minX = timeCreated.get(0) - 10000L;
            maxX = timeCreated.get(timeCreated.size() - 1);
            numPosts = timeCreated.size();
            createdDataPointsArr = new ArrayList<>();
            createdDataPointsArr.add(new DataPoint(new Date(minX), 0));
            numPostsCounter = 1;
            // Epoch zero is the starting comparison point, so the first post always opens a new
            // point.
            Date lastTime = new Date(0);
            for (Long createdPostTime : timeCreated) {
                Date currTime = new Date(createdPostTime);
                if (currTime.getTime() - lastTime.getTime() < 40000L) { // If times are too close combine them onto one point
                    createdDataPointsArr.set(createdDataPointsArr.size() - 1, new DataPoint(lastTime, numPostsCounter));
                    numPostsCounter++;
                } else {
                    Log.v(TAG, (currTime.getTime() - lastTime.getTime()) + " numPosts: " + String.valueOf(numPosts));
                    createdDataPointsArr.add(new DataPoint(currTime, numPostsCounter));
                    numPostsCounter++;
                    // lastTime only moves when a new point is added, so grouping is measured from
                    // the first post of each group, not from the previous post.
                    lastTime = currTime;
                }
            }
        }
        return createdDataPointsArr;
    }

    /**
     * Builds the cumulative count of answered posts in the same way, counting only posts with a
     * non-zero answer time and a teacher ID. It reads minX and maxX from getCreatedDataPoints.
     * Example: answers at 150000 and 160000 ms with minX 90000 and maxX 200000 give (90000,0),
     * (150000,2), and a final (200000,2).
     */
    private List<DataPoint> getAnsweredTotalDataPoints(List<Post> posts) {
        List<Long> timeAnswered = new ArrayList<>();

        List<DataPoint> answeredDataPointsArr;
        int numPostsCounter;

        for (Post currPost : posts) {
            if (currPost.getTimeAnswered() != null && (long) currPost.getTimeAnswered() != 0 && currPost.getTeacherId() != null) {
                long currTime = (long) currPost.getTimeAnswered();
                timeAnswered.add(currTime);

            }
        }

        if (timeAnswered.isEmpty()) {
            answeredDataPointsArr = new ArrayList<>();
        } else {
            Collections.sort(timeAnswered);
            answeredDataPointsArr = new ArrayList<>();
            answeredDataPointsArr.add(new DataPoint(new Date(minX), 0));
            // Unlike the created series, the counter is raised before it is stored, so each point
            // holds the count including that answer.
            numPostsCounter = 0;
            Date lastTime = new Date(0);
            for (Long answeredPostTime : timeAnswered) {
                if (answeredPostTime != 0) {
                    Date currTime = new Date(answeredPostTime);
                    if (currTime.getTime() - lastTime.getTime() < (40 * 1000)) {
                        numPostsCounter++;
                        answeredDataPointsArr.set(answeredDataPointsArr.size() - 1, new DataPoint(lastTime, numPostsCounter));
                    } else {
                        Log.v(TAG, (currTime.getTime() - lastTime.getTime()) + " numPosts: " + String.valueOf(numPostsCounter));
                        numPostsCounter++;
                        answeredDataPointsArr.add(new DataPoint(currTime, numPostsCounter));
                        lastTime = currTime;
                    }
                }
            }
            // Extend the x-axis to the last answer, or carry the total to the end of the axis
            if (lastTime.getTime() > maxX) {
                maxX = lastTime.getTime();
            } else {
                answeredDataPointsArr.add(new DataPoint(new Date(maxX), numPostsCounter));
            }
            // numAnswered counts every answer time kept by the filter, including those merged into
            // one point.
            numAnswered = timeAnswered.size();
            Log.v(TAG, answeredDataPointsArr.size() + " Array size: ");
        }

        return answeredDataPointsArr;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.AdminBoardCourseStatsActivity");
        super.onResume();
    }


    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.AdminBoardCourseStatsActivity");
        super.onStart();
    }


}
