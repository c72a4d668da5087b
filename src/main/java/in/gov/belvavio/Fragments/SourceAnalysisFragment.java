/*
 * Draws a pie chart of how a course's posts split by source type. Once the view exists, it asks
 * the SourceAnalysisBo singleton for the course's posts, passing itself as the ISourceDetails
 * callback. getSourceDetails then counts posts per source and turns the counts into strings. It
 * hands them to a PieChart helper that colours each slice by source name. The course comes from
 * the parcelable argument stored under KEY_ANALYSIS_COURSE.
 */
package in.gov.belvavio.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.Helpers.SourceAnalysisBo;
import in.gov.belvavio.R;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.to_do_extra.ISourceDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SourceAnalysisFragment extends Fragment implements ISourceDetails {

    /**
     * Argument key under which callers put the CourseDetails parcelable.
     */
    public static final String KEY_ANALYSIS_COURSE = "analysis_course";
    private View view;
    /**
     * Source names that get their own slice colour; any other name takes the fallback colour in
     * provideColorData.
     */
    private static final String Kishore_Manch_Satellite_Telecast = "Satellite Telecast";
    private static final String NCERT_Textbook = "NCERT Textbook";
    private static final String Kishore_Manch_YouTube_Video = "YouTube Video";
    private static final String OTHER = "OTHER";

    private FirebaseDatabase mDatabase;

    private CourseDetails courseDetails;
    private ListView listView;
    PieChart piechart_sources_view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDatabase = FirebaseDatabase.getInstance();
        courseDetails= getArguments().getParcelable(KEY_ANALYSIS_COURSE);
        view = inflater.inflate(R.layout.source_analysis,container, false);
        piechart_sources_view = (PieChart) view.findViewById(R.id.piechart_sources_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        CourseDetails courseDetails= getArguments().getParcelable(KEY_ANALYSIS_COURSE);
        // The course is read from the arguments again here. Only its ID is sent to
        // SourceAnalysisBo, which answers through getSourceDetails.
        SourceAnalysisBo.getInstance().getDbReferance_getSources(this,courseDetails.getCourseID());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void getSourceDetails(List<Post> postList) {
        // A null list leaves the chart as it was.
        if (postList!=null) {
            Map<String, Integer> sourceCount = getSourceCount(postList);
            Map<Object, Object> sourceValues = convertStringMap(sourceCount);
            putChartValueForSource(sourceValues);
        }
    }

    private Map<String, Integer> getSourceCount(List<Post> posts) {
        // A TreeMap keeps the sources sorted by name; a post with a null source type throws,
        // because natural ordering rejects null keys.
        Map<String, Integer> sourceCount = new TreeMap<>();
        for (Post post : posts) {
            String source = post.getSourceType();
            // Counts each source: with three YouTube posts and one textbook post, the map is
            // {NCERT Textbook=1, YouTube Video=3}.
            int count = sourceCount.containsKey(source) ? sourceCount.get(source) : 0;
            sourceCount.put(source, ++count);
        }
        return sourceCount;
    }

    /**
     * Copies a map with every key and value turned into its toString form, so {YouTube Video=3}
     * becomes the strings "YouTube Video" and "3". Any null key or value throws. The result is a
     * HashMap, so the sorted order of the input is not kept.
     */
    public Map<Object, Object> convertStringMap(Map countMap) {
        Map<Object, Object> mapString = new HashMap();
        for (Object key : countMap.keySet()) {
            mapString.put(key.toString(), countMap.get(key).toString());
        }
        return mapString;
    }
    private void putChartValueForSource(Map objectMap) {

        in.gov.belvavio.Helpers.PieChart pieChart = new in.gov.belvavio.Helpers.PieChart() {
            @Override
            public int provideColorData(int position) {
                int color;
                // Positions count from 1, so position 1 reads the first key of the map's key set;
                // the colour is chosen by matching that key against the known source names.
                if (objectMap.keySet().toArray()[position - 1].equals(Kishore_Manch_Satellite_Telecast)) {
                    color = Color.parseColor("#ff99cc00");
                } else if (objectMap.keySet().toArray()[position - 1].equals(Kishore_Manch_YouTube_Video)) {
                    color = Color.parseColor("#ffff4444");
                } else if (objectMap.keySet().toArray()[position - 1].equals(NCERT_Textbook)) {
                    color = Color.parseColor("#ffaa66cc");
                } else {
                    color = Color.parseColor("#ffff8800");
                }

                return color;
            }
        };
        // Extra offsets are left, top, right and bottom padding around the chart; the default
        // description label is removed.
        piechart_sources_view.setExtraOffsets(8, 16, 16, 8);
        piechart_sources_view.setDescription(null);
        // The chart view and the data are given to the helper before initialize and show are
        // called; invalidate then redraws the view.
        pieChart.provideChart(piechart_sources_view);
        pieChart.provideData(objectMap);
        pieChart.initialize();
        pieChart.show();
        piechart_sources_view.invalidate();

    }
}
