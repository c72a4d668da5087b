/*
 * Shows two charts for a course: students over time as a line chart, then total posts against
 * unresolved posts as a pie chart. onViewCreated shows a loading dialog and starts a
 * StudentAnalysisBo for the course, with this fragment as listener. Each result arrives in
 * onConverted, tagged with its analysis type. In this fragment, the second analysis is requested
 * only after the first returns data, and the second result closes the dialog. Line data reaches
 * the chart through a Handler created in onCreate.
 */
package in.gov.belvavio.Fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;

import in.gov.belvavio.Helpers.LineCharts;
import in.gov.belvavio.Helpers.StudentAnalysisBo;
import in.gov.belvavio.R;
import in.gov.belvavio.model.CourseDetails;

import java.util.Map;

public class StudentAnalysisFragment extends Fragment implements StudentAnalysisBo.StudentAnalysisBoListener {
    /**
     * Line chart helper shared by onViewCreated, which attaches the chart view and title, and
     * handleTotalStudentVsTime, which feeds it data.
     */
    LineCharts lineCharts = new LineCharts();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, which runs on the main thread, so its messages are handled there
        // and may touch the chart view. Each message's obj must be a LineData.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                LineData lineData = (LineData) msg.obj;
                // Chart styling: no description, no right axis, X labels at the bottom, and a 1000
                // ms vertical entry animation.
                lineChartStudentAnalysis.setDescription(null);
                lineChartStudentAnalysis.getAxisRight().setEnabled(false);
                lineChartStudentAnalysis.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
                lineChartStudentAnalysis.animateY(1000, Easing.EasingOption.EaseInOutCirc);

                lineChartStudentAnalysis.setExtraOffsets(8,16,16,8);
                // Granularity 1 keeps X labels at least one unit apart; the left axis is pinned to
                // start at zero.
                lineChartStudentAnalysis.getXAxis().setGranularity(1f);
                lineChartStudentAnalysis.getXAxis().setDrawGridLines(false);
                lineChartStudentAnalysis.getAxisLeft().setMinWidth(1f);
                lineChartStudentAnalysis.getAxisLeft().setAxisMinimum(0f);
                lineChartStudentAnalysis.setData(lineData);
                lineChartStudentAnalysis.invalidate();
                // Returning true marks the message as handled.
                return true;
            }
        });
    }

    ProgressDialog progressDialog;
    LineChart lineChartStudentAnalysis;
    StudentAnalysisBo studentAnalysisBo;
    Handler handler;
    PieChart piechart_student_analysis;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.student_analysi,container,false);
        lineChartStudentAnalysis= (LineChart) view.findViewById(R.id.lineChartStudentAnalysis);
        piechart_student_analysis = (PieChart) view.findViewById(R.id.piechart_student_analysis);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog stays up until the second analysis arrives, the first comes back empty, or
        // onException runs.
        progressDialog =ProgressDialog.show(getActivity(),"", "Loading...");
        CourseDetails courseDetails=getArguments().getParcelable("analysis_course");
        studentAnalysisBo= new StudentAnalysisBo(courseDetails,this);
        // Starts the first analysis; its result comes back through onConverted as
        // TOTAL_STUDENT_VERSUS_TIME.
        studentAnalysisBo.totalStudentVsTime();
        lineCharts.provideChart(lineChartStudentAnalysis);
        lineCharts.setTitle("Analysis");

    }

    @Override
    public void onConverted(Map<Object, Object> objectMap, StudentAnalysisBo.StudentAnalysisType studentAnalysisType) {

        // Dispatch on the analysis type. An unknown type is passed to onException, which only
        // closes the dialog.
        switch (studentAnalysisType){
            case TOTAL_STUDENT_VERSUS_TIME:
                handleTotalStudentVsTime(objectMap);
                break;

            case TOTAL_POSTS_VERSUS_UNRESOLVED:
                handleTotalPostVsUnresolved(objectMap);
                if (progressDialog.isShowing()){
                    progressDialog.cancel();
                }
                break;
            default:onException(new Exception("Unknown Analysis Type "));
        }
    }

    private void handleTotalStudentVsTime(Map objectMap) {
        // With no data, the dialog is closed, the chart is cleared and the second analysis is
        // never requested.
        if (objectMap==null || objectMap.isEmpty()){
            progressDialog.cancel();

            lineChartStudentAnalysis.clear();
            return;
        }

        lineCharts.provideData(objectMap);
        lineCharts.initialize();
        // The handler is passed so that the built line data is drawn on the main thread; the
        // second analysis is then started.
        lineCharts.showOnDifferentThread(handler);
        studentAnalysisBo.totalpostVsUnResolvedPost();

    }

    private void handleTotalPostVsUnresolved(final Map objectMap) {
        in.gov.belvavio.Helpers.PieChart pieChart = new in.gov.belvavio.Helpers.PieChart() {
            @Override
            public int provideColorData(int position) {
                int color = Color.BLACK;
                // Slices 1 and 2 get fixed colours; any other position stays black.
                switch (position) {
                    case 1:
                        color = Color.parseColor("#ff99cc00");
                        break;
                    case 2:
                        color = Color.parseColor("#ffff4444");
                        break;
                }
                return color;
            }
        };
        piechart_student_analysis.setExtraOffsets(8, 16, 16, 8);
        piechart_student_analysis.setDescription(null);
        pieChart.provideChart(piechart_student_analysis);
        pieChart.provideData(objectMap);
        pieChart.initialize();
        pieChart.show();
        piechart_student_analysis.invalidate();
    }

    @Override
    public void onException(Exception e) {
        // The dialog may not exist yet, or may already be closed.
        if (progressDialog!=null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    public void onRemoved(StudentAnalysisBo.StudentAnalysisType studentAnalysisType) {
        // When the Bo reports removed data, the whole chain restarts from the first analysis,
        // which redraws both charts if data is present.
        if(studentAnalysisBo!=null){
            studentAnalysisBo.totalStudentVsTime();
        }
    }

    @Override
    public void onStop() {
        // Tells the Bo that the screen is being left, before the superclass stop runs;
        // studentAnalysisBo is set in onViewCreated.
        studentAnalysisBo.onBackPressed();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
