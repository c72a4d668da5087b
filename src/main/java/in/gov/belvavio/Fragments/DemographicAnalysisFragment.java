/*
 * Shows demographic breakdowns for the students of one course: pie charts for gender and area, a
 * list of counts per state and a bar chart of five-year age bands. The course is read from the
 * fragment arguments. Once the view exists, its student-ID keys go to the DemographyBo singleton,
 * which answers through getStudentList. That callback counts students by each attribute, turns the
 * gender and area counts into string maps for the pie helper, fills the state list and buckets the
 * ages for the bar chart.
 */
package in.gov.belvavio.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.Adapters.ChartAdapter;
import in.gov.belvavio.Adapters.DemographicAnalysisAdapter;
import in.gov.belvavio.Helpers.DemographyBo;
import in.gov.belvavio.R;
import in.gov.belvavio.model.Area;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.DataObject;
import in.gov.belvavio.model.Gender;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.AgeCalculator;
import in.gov.belvavio.to_do_extra.AgeGroupValueFormatter;
import in.gov.belvavio.to_do_extra.IDemoStudentList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DemographicAnalysisFragment extends Fragment implements IDemoStudentList {

    /**
     * Argument key under which a parcelable CourseDetails is expected; onCreateView and
     * onViewCreated both read it, so the arguments must contain it.
     */
    public static final String KEY_ANALYSIS_COURSE = "analysis_course";
    PieChart piechart_gender_view;
    PieChart piechart_area_view;
    BarChart bar_graph_age_view;
    RecyclerView recycler_demographic_analusys;
    RecyclerView recycler_statewise_analusys;
    private ListView listView;
    private View view;
    private CourseDetails courseDetails;
    private FirebaseDatabase mDatabase;
    List<String> studentsKeyList = new ArrayList<>();
    int color = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDatabase = FirebaseDatabase.getInstance();
        courseDetails = getArguments().getParcelable(KEY_ANALYSIS_COURSE);
        view = inflater.inflate(R.layout.demographic_analysis, container, false);


        piechart_gender_view = view.findViewById(R.id.piechart_gender_view);
        piechart_area_view = view.findViewById(R.id.piechart_area_view);
        // The age chart is a BarChart even though its layout id says pie.
        bar_graph_age_view = view.findViewById(R.id.pie_graph_age_view);
        recycler_demographic_analusys = view.findViewById(R.id.recycler_demographic_analusys);
        recycler_statewise_analusys = view.findViewById(R.id.recycler_statewise_analusys);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CourseDetails courseDetails = getArguments().getParcelable(KEY_ANALYSIS_COURSE);
        // A fresh list each time, so a view created again does not add the keys a second time.
        studentsKeyList = new ArrayList<>(courseDetails.getMapOfStudentIDs().keySet());
        // The students come back through getStudentList, the IDemoStudentList method this fragment
        // implements; this fragment is the callback target.
        DemographyBo.getInstance().getListOfStudentsForthisCourse(studentsKeyList, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Counts students per state in a TreeMap, so the rows come out in alphabetical order. For
     * example, states [B, A, B] give {A=1, B=2}. Keys use natural ordering, so every student needs
     * a non-null state.
     */
    private Map<String, Integer> getStateCounts(List<User> students) {

        Map<String, Integer> stateCount = new TreeMap<>();
        for (User student : students) {
            String state = student.getState();
            int count = stateCount.containsKey(state) ? stateCount.get(state) : 0;
            stateCount.put(state, ++count);
        }

        return stateCount;

    }

    /**
     * Turns each student's age field into a number and returns the list of ages. As a side effect,
     * it plots the age-band bar chart when at least two different ages are present.
     */
    private ArrayList<?> getAges(List<User> students) {

        int minAge = 0, maxAge = 0, x_min_range = 0, x_max_range = 0;
        List<Integer> list_x_coord = new ArrayList<>();
        List<Integer> list_y_coord = new ArrayList<>();
        Map<String, Integer> mapOfRange = new LinkedHashMap<>();
        ArrayList<Integer> listOfAges = new ArrayList<>();


        for (User student : students) {

            // A value containing "-" is treated as a date of birth and converted by AgeCalculator;
            // anything else is parsed as an age. A null, unparsable or failing value throws inside
            // the try and that student is skipped.
            String dob = student.getAge();
            try {

                if (dob.contains("-")) {
                    int ageValue = AgeCalculator.getAge(dob);
                    listOfAges.add(ageValue);
                } else {
                    int ageValue = Integer.parseInt(dob);
                    listOfAges.add(ageValue);
                }


            } catch (Exception e) {

            }
        }

        if (!listOfAges.isEmpty()) {
            TreeSet<Integer> ageTree = new TreeSet<>(listOfAges);
            // With a single distinct age no bands are built and the bar chart is left unchanged.
            if (ageTree.size() > 1) {

                minAge = ageTree.first();
                maxAge = ageTree.last();

                // Starts one band below the band holding the youngest age. For example, a minimum
                // of 23 gives (4 - 1) * 5 = 15; a minimum of 5 or less leaves the start at 0.
                if (minAge > 5)
                    x_min_range = (minAge / 5 - 1) * 5;

                // Rounds the oldest age up to a multiple of five: 41 becomes 45, while 40 stays
                // 40.
                if (maxAge > 5) {
                    if (maxAge % 5 == 0)
                        x_max_range = maxAge;
                    else
                        x_max_range = (maxAge / 5 + 1) * 5;
                }


                // Each step makes the band "i-(i+5)", and the step equal to x_max_range adds none.
                // With ages 23 and 41 the bands run from 15-20 to 40-45, so 23 falls in 20-25 and
                // 41 in 40-45. When every age is 5 or less, both bounds are 0 and the chart gets
                // no bands.
                for (int i = x_min_range; i <= x_max_range; i = i + 5) {
                    list_x_coord.add(i);
                    int count = 0;
                    // Only the first band includes its lower edge, so an age exactly at
                    // x_min_range, which can happen when that is 0, is still counted. Later bands
                    // start at i+1 so no age is counted twice.
                    if (i == x_min_range && i != x_max_range) {
                        for (int j = 0; j < listOfAges.size(); j++) {
                            if (listOfAges.get(j) >= i && listOfAges.get(j) <= (i + 5))
                                count++;
                        }
                        mapOfRange.put(i + "-" + (i + 5), count);

                    } else if (i != x_max_range) {
                        for (int j = 0; j < listOfAges.size(); j++) {
                            if (listOfAges.get(j) >= i + 1 && listOfAges.get(j) <= (i + 5))
                                count++;
                        }
                        mapOfRange.put(i + "-" + (i + 5), count);
                    }


                }

                // Buckets keep the order they were added in, youngest first; the bars follow
                // that order.
                Set<String> keys = mapOfRange.keySet();

                Iterator<String> iterator = keys.iterator();
                ArrayList barEntriesList = new ArrayList();
                int count = 0;
                ArrayList xx = new ArrayList();
                ArrayList yy = new ArrayList();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A bar's x position is its band index (0, 1, 2 and so on), and xx holds the
                    // label for that same index.
                    barEntriesList.add(new BarEntry(count, mapOfRange.get(key)));
                    xx.add(key);
                    yy.add(mapOfRange.get(key));
                    count++;


                }
                plotBarGraph(xx, yy, barEntriesList);

            }
        }
        return listOfAges;
    }

    /**
     * Builds the bar chart from entries whose x values are indexes into the labels in xx.
     * Granularity 1 keeps axis labels on whole indexes, one per bar. The right axis is turned off
     * so the counts appear only on the left.
     */
    public void plotBarGraph(ArrayList xx, ArrayList yy, ArrayList barEntriesList) {


        TreeSet<Integer> y_coord = new TreeSet<>(yy);
        BarDataSet barDataSet = new BarDataSet(barEntriesList, "Number of Students");


        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.5f);
        XAxis xAxis = bar_graph_age_view.getXAxis();
        xAxis.setValueFormatter(new AgeGroupValueFormatter(xx));
        YAxis rightYAxis = bar_graph_age_view.getAxisRight();
        rightYAxis.setEnabled(false);
        bar_graph_age_view.setData(barData);
        bar_graph_age_view.setExtraOffsets(8, 16, 16, 8);
        bar_graph_age_view.setDescription(null);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        bar_graph_age_view.setDrawGridBackground(false);


    }

    /**
     * Builds the same bar chart from a map of label to count, using the map's own iteration order
     * for the bars. A LinkedHashMap therefore keeps its insertion order.
     */
    public void plotBarGraph(Map<String, Integer> mapOfRange) {

        Iterator<String> iterator = mapOfRange.keySet().iterator();
        ArrayList barEntriesList = new ArrayList();
        int count = 0;
        ArrayList xx = new ArrayList();
        ArrayList yy = new ArrayList();
        while (iterator.hasNext()) {
            String key = iterator.next();
            barEntriesList.add(new BarEntry(count, mapOfRange.get(key)));
            xx.add(key);
            yy.add(mapOfRange.get(key));
            count++;


        }
        TreeSet<Integer> y_coord = new TreeSet<>(yy);
        BarDataSet barDataSet = new BarDataSet(barEntriesList, "Number of Students");


        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.5f);
        XAxis xAxis = bar_graph_age_view.getXAxis();
        xAxis.setValueFormatter(new AgeGroupValueFormatter(xx));
        YAxis rightYAxis = bar_graph_age_view.getAxisRight();
        rightYAxis.setEnabled(false);
        bar_graph_age_view.setData(barData);
        bar_graph_age_view.setExtraOffsets(8, 16, 16, 8);
        bar_graph_age_view.setDescription(null);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        bar_graph_age_view.setDrawGridBackground(false);

    }

    /**
     * Counts students per gender in a TreeMap ordered by the keys' natural order; a null gender
     * cannot be used as a key.
     */
    private Map<Gender, Integer> getGenderCount(List<User> students) {
        Map<Gender, Integer> genderCount = new TreeMap<>();
        for (User student : students) {
            Gender gender = student.getGender();
            int count = genderCount.containsKey(gender) ? genderCount.get(gender) : 0;
            genderCount.put(gender, ++count);

        }

        return genderCount;
    }

    /**
     * Counts students per area in the same way as the gender count.
     */
    private Map<Area, Integer> getAreaCount(List<User> students) {
        Map<Area, Integer> areaCount = new TreeMap<>();
        for (User student : students) {
            Area area = student.getArea();
            int count = areaCount.containsKey(area) ? areaCount.get(area) : 0;
            areaCount.put(area, ++count);
        }

        return areaCount;
    }

    /**
     * A null list changes nothing. Otherwise the order is: gender and area pies, then the state
     * list, then the age bar chart.
     */
    @Override
    public void getStudentList(List<User> students) {


        if (students != null) {
            Map<Gender, Integer> genderCount = getGenderCount(students);
            Map<Area, Integer> areaCount = getAreaCount(students);
            // The converted maps are HashMaps, so the pie helper sees keys in hash order, not the
            // sorted order of the counts.
            Map<Object, Object> genderValues = convertStringMap(genderCount);
            Map<Object, Object> areaValues = convertStringMap(areaCount);
            putChartValueForGender(genderValues);
            putChartValueForArea(areaValues);

            ArrayList<DataObject> stateRows = new ArrayList<>();
            Map<String, Integer> stateCounts = getStateCounts(students);

            Iterator<String> iterator = stateCounts.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                stateRows.add(new DataObject(key, stateCounts.get(key)));
            }


            loadDataToAdapter(stateRows);
            getAges(students);

        }

    }

    private void putChartValueAgeRanges(Map objectMap) {
        color = -1;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_demographic_analusys.setLayoutManager(linearLayoutManager);
        ChartAdapter chartAdapter = new ChartAdapter();
        recycler_demographic_analusys.setAdapter(chartAdapter);
        Random random = new Random();
        in.gov.belvavio.Helpers.PieChart pieChart = new in.gov.belvavio.Helpers.PieChart() {
            @Override
            public int provideColorData(final int which) {
                chartAdapter.setMapList(new ChartAdapter.OnChangeListener() {
                    @Override
                    public String provideColor() {
                        DemographicAnalysisFragment.this.color = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
                        return String.valueOf(DemographicAnalysisFragment.this.color);
                    }

                    @Override
                    public String provideDescription() {
                        return objectMap.keySet().toArray()[which - 1].toString();
                    }
                });
                return DemographicAnalysisFragment.this.color;
            }


        };
        bar_graph_age_view.setExtraOffsets(8, 16, 16, 8);
        bar_graph_age_view.setDescription(null);
        pieChart.provideChart(bar_graph_age_view);
        pieChart.provideData(objectMap);
        pieChart.initialize();
        pieChart.show();
        bar_graph_age_view.invalidate();

    }

    /**
     * The helper's slice number is treated as 1-based: slice n takes its colour from the nth key
     * of objectMap's key set.
     */
    private void putChartValueForGender(Map objectMap) {
        in.gov.belvavio.Helpers.PieChart pieChart = new in.gov.belvavio.Helpers.PieChart() {
            @Override
            public int provideColorData(int number) {
                int color;

                if (objectMap.keySet().toArray()[number - 1] == ("MALE"))
                    color = Color.parseColor("#ff99cc00");
                else if (objectMap.keySet().toArray()[number - 1] == ("FEMALE"))
                    color = Color.parseColor("#ffff4444");
                else
                    color = Color.parseColor("#ffaa66cc");
                return color;
            }
        };
        piechart_gender_view.setExtraOffsets(8, 16, 16, 8);
        piechart_gender_view.setDescription(null);
        // The helper is given the chart, then the data, then initialised and shown; invalidate
        // makes the chart view redraw.
        pieChart.provideChart(piechart_gender_view);
        pieChart.provideData(objectMap);
        pieChart.initialize();
        pieChart.show();
        piechart_gender_view.invalidate();
    }

    /**
     * Works like the gender pie, but for area keys and piechart_area_view.
     */
    private void putChartValueForArea(Map objectMap) {
        in.gov.belvavio.Helpers.PieChart pieChart = new in.gov.belvavio.Helpers.PieChart() {
            @Override
            public int provideColorData(int number) {
                int color;
                if (objectMap.keySet().toArray()[number - 1] == ("RURAL"))
                    color = Color.parseColor("#ff99cc00");
                else if (objectMap.keySet().toArray()[number - 1] == ("URBAN"))
                    color = Color.parseColor("#ffff4444");
                else
                    color = Color.parseColor("#ffaa66cc");
                return color;
            }
        };
        piechart_area_view.setExtraOffsets(8, 16, 16, 8);
        piechart_area_view.setDescription(null);
        pieChart.provideChart(piechart_area_view);
        pieChart.provideData(objectMap);
        pieChart.initialize();
        pieChart.show();
        piechart_area_view.invalidate();
    }

    /**
     * Each call installs a new layout manager and adapter, replacing any rows shown before.
     */
    private void loadDataToAdapter(ArrayList<DataObject> stateCount) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_statewise_analusys.setLayoutManager(linearLayoutManager);
        DemographicAnalysisAdapter demographicAnalysisAdapter =
                new DemographicAnalysisAdapter(getActivity(), stateCount);
        recycler_statewise_analusys.setAdapter(demographicAnalysisAdapter);


    }

    /**
     * Copies every key and value as its toString text, so a count of 3 becomes "3". A null value
     * throws, and the result is a HashMap with no defined order.
     */
    public Map<Object, Object> convertStringMap(Map countMap) {
        Map<Object, Object> mapString = new HashMap<>();
        for (Object key : countMap.keySet()) {
            mapString.put(key.toString(), countMap.get(key).toString());

        }
        return mapString;
    }

}
