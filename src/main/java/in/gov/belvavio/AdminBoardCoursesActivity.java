/*
 * Shows a teacher's post activity as a time chart over a list of that teacher's courses, all built
 * from intent extras in onCreate. getCreatedDataPoints turns the creation times of all posts into
 * a cumulative count series. It also sets the shared fields minX, maxX and numPosts.
 * getAnsweredSelfDataPoints then builds a second cumulative series of the posts this teacher
 * answered; it starts at minX and may push maxX further right. The viewport is configured from
 * those fields only after both calls, so the two builders must run in that order, and both must
 * run before the axis setup.
 */
package in.gov.belvavio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import in.gov.belvavio.Adapters.AdminBoardCoursesRVAdapter;
import in.gov.belvavio.model.CourseAdminBoardInfo;
import in.gov.belvavio.model.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdminBoardCoursesActivity extends AppCompatActivity {
    private static String TAG = "AdminBCoursesActivity";
    private List<CourseAdminBoardInfo> courseAdminBoardInfos ;
    private RecyclerView mCoursesRV;
    private AdminBoardCoursesRVAdapter mAdapter;
    /**
     * Epoch-millisecond bounds of the chart's X axis, written by the two series builders and read
     * by the viewport setup; both are 0 when there are no posts.
     */
    private Long maxX;
    private Long minX;
    /**
     * Number of created posts, set only when the post list is non-empty and otherwise left at 0;
     * it drives the Y axis range.
     */
    private int numPosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.AdminBoardCoursesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_board_courses);

        // The whole screen is populated only when the course map extra is present; without it the
        // layout stays unfilled and no chart or list is built.
        if (getIntent().getSerializableExtra("CourseAdminBoardInfoMap") != null) {
            TextView graphHeaderTextView = (TextView) findViewById(R.id.admin_course_teacher_name);
            String htmlStringGraphHeader = "<b><u>Posts Time Chart</u></b>";
            graphHeaderTextView.setText(Html.fromHtml(htmlStringGraphHeader));
            TextView courseHeaderTextVIew = (TextView) findViewById(R.id.admin_course_header_name);
            String htmlStringCourseHeader = "<b><u>Courses</u></b>";
            courseHeaderTextVIew.setText(Html.fromHtml(htmlStringCourseHeader));


            Map<String, CourseAdminBoardInfo> courseAdminBoardInfoMap = (Map<String, CourseAdminBoardInfo>) getIntent().getSerializableExtra("CourseAdminBoardInfoMap");
            // The course rows follow the iteration order of the map's values.
            courseAdminBoardInfos = new ArrayList<>(courseAdminBoardInfoMap.values());
            String teacherName = (String) getIntent().getExtras().get("TeacherName");
            String teacherId = (String) getIntent().getExtras().get("TeacherId");
            getSupportActionBar().setTitle(teacherName);
            ArrayList<Post> posts = getIntent().getExtras().getParcelableArrayList("Posts");
            DataPoint[] createdDataPoints = getCreatedDataPoints(posts);
            // Must follow getCreatedDataPoints, which sets the minX and maxX this call reads.
            DataPoint[] answeredSelfDataPoints = getAnsweredSelfDataPoints(posts,teacherName,teacherId);

            GraphView graph = (GraphView) findViewById(R.id.admin_board_teacher_graph);
            LineGraphSeries<DataPoint> createdPostsSeries = new LineGraphSeries<>(createdDataPoints);
            LineGraphSeries<DataPoint> answeredSelfSeries = new LineGraphSeries<>(answeredSelfDataPoints);


            createdPostsSeries.setTitle("Post Count");
            createdPostsSeries.setColor(Color.RED);
            createdPostsSeries.setThickness(7);

            answeredSelfSeries.setTitle("Posts Answered");
            answeredSelfSeries.setColor(Color.parseColor("#008000"));
            answeredSelfSeries.setThickness(7);

            graph.getLegendRenderer().setVisible(true);
            graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
            graph.getLegendRenderer().setBackgroundColor(Color.parseColor("#00FFFFFF"));
            graph.addSeries(createdPostsSeries);
            graph.addSeries(answeredSelfSeries);
            graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(this, new SimpleDateFormat("MMM-dd")));
            // One X label per calendar-day span, capped at 5. For example, minX and maxX 2.5 days
            // apart give 2 whole days, plus 1, so 3 labels; a same-day range gives 1.
            int numLabelsX = Math.min((int) ((maxX - minX) / (24 * 60 * 60 * 1000) + 1), 5);
            int numLabelsY;
            graph.getViewport().setMinY(0);
            // Under five posts, the Y range is exactly the post count, with one label per unit;
            // with no posts both the maximum and the label count are 0. From five up, the maximum
            // is the next multiple of 5 strictly above the count: 12 gives 15 and 10 also gives
            // 15, drawn with 6 labels (0, 3, 6, 9, 12, 15 for 15).
            if (numPosts < 5) {
                numLabelsY = numPosts;
                graph.getViewport().setMaxY(numPosts);
            } else {
                numLabelsY = 6;
                graph.getViewport().setMaxY((numPosts / 5 + 1) * 5);
            }
            graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.NONE);
            graph.getViewport().setDrawBorder(true);
            graph.setBackgroundColor(Color.TRANSPARENT);
            graph.getGridLabelRenderer().setNumVerticalLabels(numLabelsY);
            graph.getGridLabelRenderer().setNumHorizontalLabels(numLabelsX);
            graph.getViewport().setMinX(minX);
            graph.getViewport().setMaxX(maxX);
            // Manual bounds make the viewport use the computed minX, maxX and Y range instead of
            // fitting itself to the series data.
            graph.getViewport().setXAxisBoundsManual(true);
            graph.getViewport().setYAxisBoundsManual(true);
            // Human rounding is off so label positions follow the exact bounds set above rather
            // than being rounded to round numbers.
            graph.getGridLabelRenderer().setHumanRounding(false);

            mCoursesRV = (RecyclerView) findViewById(R.id.admin_board_courses_rv);
            mCoursesRV.setBackgroundResource(R.mipmap.my_courses_background);
            mCoursesRV.setHasFixedSize(true);
            LinearLayoutManager mPerformanceRVLinearLayoutManager = new LinearLayoutManager(this);
            mCoursesRV.setLayoutManager(mPerformanceRVLinearLayoutManager);
            SpacesItemDecoration dividerItemDecoration = new SpacesItemDecoration(40);
            mCoursesRV.addItemDecoration(dividerItemDecoration);
            // The adapter gets the course list and also the full post list.
            mAdapter = new AdminBoardCoursesRVAdapter(courseAdminBoardInfos, posts);
            mCoursesRV.setAdapter(mAdapter);
        }
    }



    /**
     * Builds a cumulative count of created posts over time, sorted by creation time, starting with
     * a zero point at the earliest time. As side effects it sets minX, maxX and numPosts. An empty
     * list gives an empty array and zero bounds, and leaves numPosts unchanged.
     */
    private DataPoint[] getCreatedDataPoints(List<Post> posts){
        List<Long> times = new ArrayList<>();
        for(Post post : posts) {
            long currTime = (long)post.getTimeCreated();
            times.add(currTime);
        }
        List<DataPoint> createdDataPointsArr ;
        DataPoint[] arr = {};
        DataPoint[] finalDataPointsArr ;
        if(!times.isEmpty()) {
            Collections.sort(times);
            minX = times.get(0);
            maxX = times.get(times.size()-1);
            numPosts = times.size();
            createdDataPointsArr = new ArrayList<>();
            // The leading (minX, 0) point makes the line rise from zero at the first post. Example
            // with times 1000, 100000 and 1000000: after the start point, 1000 adds (1000,1),
            // 100000 replaces it with (1000,2), and 1000000 adds (1000000,3).
            createdDataPointsArr.add(new DataPoint(new Date(minX), 0));
            int numPostsCounter = 1;
            Date newTime;
            Date lastTime = new Date(0);
            // The grouping window is measured from the first post of the current group (lastTime),
            // not from the previous post, so a single group spans less than 320000 ms in total.
            for(Long createdPostTime : times){
                    newTime = new Date(createdPostTime);
                    // Posts within 320000 ms (about 5.3 minutes) of the last plotted point are
                    // added to that point, so a burst shows as one point with its total. Because
                    // lastTime starts at 0, the first post always gets a point.
                    if (newTime.getTime() - lastTime.getTime() < 320000) {
                        createdDataPointsArr.set(createdDataPointsArr.size() - 1, new DataPoint(lastTime, numPostsCounter));
                        numPostsCounter++;
                    } else {
                        createdDataPointsArr.add(new DataPoint(newTime, numPostsCounter));
                        numPostsCounter++;
                        lastTime = newTime;
                    }
            }
            finalDataPointsArr = new DataPoint[createdDataPointsArr.size()];
            arr = createdDataPointsArr.toArray(finalDataPointsArr);
        } else {
            maxX = 0L;
            minX = 0L;
        }
        return arr;
    }

    /**
     * Collects the answer times of posts this teacher answered, matching on teacher id first and
     * on teacher name only when the id differs. Posts with no answer time or no teacher id are
     * skipped. The times are turned into a cumulative series in the same way as the created
     * series, but with a 25000 ms grouping window.
     */
    private DataPoint[] getAnsweredSelfDataPoints(List<Post> posts,String teacherName, String teacherId){
        List<Long> times = new ArrayList<>();
        for(Post post : posts) {
            if(post.getTimeAnswered() == null || post.getTeacherId() == null){
                continue;
            }
            if(post.getTeacherId().equals(teacherId)){
                times.add((long)post.getTimeAnswered());
            } else if (post.getTeacherName().equals(teacherName)){
                times.add((long)post.getTimeAnswered());
            }
        }
        List<DataPoint> listOfAnsweredDataPointsArr ;
        DataPoint[] arr = {};
        if (!times.isEmpty()) {
            Collections.sort(times);
            DataPoint[] finalDataPointsArr ;
            listOfAnsweredDataPointsArr = new ArrayList<>();
            // Starts at the created series' minX so both lines share a left edge. This depends on
            // getCreatedDataPoints having run first.
            listOfAnsweredDataPointsArr.add(new DataPoint(new Date(minX), 0));
            int numPostsCounter = 1;
            Date newTime;
            Date lastTime = new Date(0);
            for(Long answeredPostTime : times){
            Log.v(TAG,"answeredPostTime "+answeredPostTime);
                // Zero answer times are skipped without incrementing the counter, so they are not
                // counted in the series.
                if(answeredPostTime == 0){
                    continue;
                }
                newTime = new Date(answeredPostTime);
                if(newTime.getTime() - lastTime.getTime() < 25000) {
                    listOfAnsweredDataPointsArr.set(listOfAnsweredDataPointsArr.size() - 1, new DataPoint(lastTime, numPostsCounter));
                    numPostsCounter++;
                }else {
                    Log.v(TAG,(newTime.getTime() - lastTime.getTime()+ " numPosts: "+ String.valueOf(numPosts)));
                    listOfAnsweredDataPointsArr.add(new DataPoint(newTime, numPostsCounter));
                    numPostsCounter++;
                    lastTime = newTime;
                }
            }
            // lastTime is the start of the last plotted group. If it lies past the created series'
            // maxX, the X axis is widened to include it. Otherwise a flat final point at maxX
            // carrying the total count (numPostsCounter - 1) stretches the line to the right edge.
            // If every time was zero, that final point is (maxX, 0).
            if(lastTime.getTime() > maxX){
                maxX = lastTime.getTime();
            } else {
                listOfAnsweredDataPointsArr.add(new DataPoint(new Date(maxX), numPostsCounter - 1));
            }
            finalDataPointsArr = new DataPoint[listOfAnsweredDataPointsArr.size()];
            arr = listOfAnsweredDataPointsArr.toArray(finalDataPointsArr);
        }
        return arr;
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.AdminBoardCoursesActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.AdminBoardCoursesActivity");
        super.onStart();

    }
}
