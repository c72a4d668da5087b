/*
 * Lists a course's teachers in folding cells and, when a cell is tapped, fills that cell with the
 * teacher's MCQ count, answered post count and average response time. onViewCreated reads the
 * course's teacher IDs from the arguments and asks the TeacherAnalysisBo singleton for those
 * users. getTeacherList then puts them into the adapter. A tap stores the cell's three value views
 * in fields, and the count callbacks write into whichever cell was tapped last.
 */
package in.gov.belvavio.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ramotion.foldingcell.FoldingCell;

import in.gov.belvavio.Adapters.MyTeachersArrayAdapter;
import in.gov.belvavio.Helpers.TeacherAnalysisBo;
import in.gov.belvavio.R;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.ITeacherAnalysisFrag;
import in.gov.belvavio.to_do_extra.ITeacherMcQAndPostsCount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherAnalysisFragment extends Fragment implements ITeacherAnalysisFrag, ITeacherMcQAndPostsCount {
    private ListView mTeachersLV;
    private MyTeachersArrayAdapter mAdapter;

    /**
     * Teacher ID map taken from the course details; only its keys are used.
     */
    Map<String, Boolean> mapOfTeacherIDs;
    List<String> teacherKeyList = new ArrayList<>();
    String course_ID;

    private TextView myTeacher_contentMcq_value;
    private TextView myTeacher_contentPostAnswered_value;
    private TextView avg_resp_time_value;

    public TeacherAnalysisFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_teacher_statistic, container, false);

        // get our list view
        mTeachersLV = (ListView) rootView.findViewById(R.id.mainListView_teacher_analysis);

        // Starts empty and is filled by getTeacherList. course_ID is assigned in onViewCreated,
        // which runs after this, so on first creation it is null here and the ID arrives later
        // through modifyData.
        mAdapter
                = new MyTeachersArrayAdapter(getActivity(), new ArrayList<User>(),course_ID,0);

        // set elements to adapter
        mTeachersLV.setAdapter(mAdapter);

        // set on click event listener to list view
        mTeachersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                // toggle clicked cell state
                Log.v("Teacher analysis","Clicked cell");
                ((FoldingCell) view).toggle(false);
                // register in adapter that state for selected cell is toggled
                mAdapter.registerToggle(pos);
                // The tapped cell's value views are kept in fields so the count callbacks write
                // into this cell; a later tap points them at the new cell.
                myTeacher_contentMcq_value = (TextView) view.findViewById(R.id.myTeacher_contentMcq_value);
                myTeacher_contentPostAnswered_value = (TextView) view.findViewById(R.id.myTeacher_contentPostAnswered_value);
                avg_resp_time_value = (TextView) view.findViewById(R.id.avg_resp_time_value);

                // The row's User comes from the adapter by position and is sent, with the course
                // ID, to TeacherAnalysisBo.
                User user = (User) mTeachersLV.getAdapter().getItem(pos);
                callTeacherBo(user, course_ID);
            }
        });

        return rootView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CourseDetails courseDetails = getArguments().getParcelable("analysis_course");
        mapOfTeacherIDs = courseDetails.getMapOfTeacherIDs();
        course_ID = courseDetails.getCourseID();


        // A fresh list each time, so a second onViewCreated on the same instance does not add the
        // keys again.
        teacherKeyList = new ArrayList<>(mapOfTeacherIDs.keySet());

        TeacherAnalysisBo teacherAnalysisBo = TeacherAnalysisBo.getInstance();
        // The Bo returns the fetched teachers through getTeacherList, with this fragment as
        // callback.
        teacherAnalysisBo.getDbReferance_Teachers(teacherKeyList, this, course_ID);
    }

    @Override
    public void getTeacherList(List<User> mList, String course_ID) {
        // Replaces the adapter's rows with the fetched teachers and passes it the course ID.
        mAdapter.modifyData(mList, course_ID);
    }

    public void callTeacherBo(User user, String course_ID) {

        TeacherAnalysisBo.getInstance().getMcqCountsFromBd(user, course_ID,this);
    }

    @Override
    public void getTotalMcqCount(int mcqCount) {
        // Writes into the views of the last tapped cell; these callbacks follow a tap, which sets
        // those fields.
        myTeacher_contentMcq_value.setText(String.valueOf(mcqCount));
    }

    @Override
    public void getTotalPostsCount(int postAnswerCount, long timeTaken) {
        myTeacher_contentPostAnswered_value.setText(String.valueOf(postAnswerCount));
        // The time is shown with a minutes suffix; for example, 12 becomes "12 mins".
        avg_resp_time_value.setText(""+timeTaken+" mins");
    }
}
