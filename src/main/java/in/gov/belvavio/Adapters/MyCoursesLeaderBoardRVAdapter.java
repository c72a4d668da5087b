/*
 * Lists the user's courses as leaderboard rows, one row per CourseDetails, in list order. Each row
 * shows the course name, an initial badge, school, grade and section. Its button opens
 * LeaderBoardActivity for that course when the course has a gamify state other than DISABLED, and
 * shows a short toast otherwise.
 */
package in.gov.belvavio.Adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.gov.belvavio.LeaderBoardActivity;
import in.gov.belvavio.R;
import in.gov.belvavio.ViewHolders.MyCoursesLeaderBoardHolder;
import in.gov.belvavio.model.CourseDetails;

import java.util.List;

public class MyCoursesLeaderBoardRVAdapter extends RecyclerView.Adapter<MyCoursesLeaderBoardHolder>{

    private static String TAG = MyCoursesLeaderBoardRVAdapter.class.getSimpleName();
    private List<CourseDetails> courses;

    public MyCoursesLeaderBoardRVAdapter(List<CourseDetails> courses){
        this.courses = courses;

    }

    @Override
    public MyCoursesLeaderBoardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_leaderboard_courses,parent,false);
        return new MyCoursesLeaderBoardHolder(view);
    }

    @Override
    public void onBindViewHolder(MyCoursesLeaderBoardHolder holder, int position) {

        // The course is captured as final so the click listener below can use the item bound at
        // this position.
        final CourseDetails courseDetails = courses.get(position);
        holder.courseName.setText(courseDetails.getCourseName());
        // The badge is the first character of the course name, so the name must be non-empty.
        holder.courseInitials.setText(String.valueOf(courseDetails.getCourseName().charAt(0)));
        holder.schoolName.setText(courseDetails.getSchoolName());
        holder.courseGrade.setText(courseDetails.getGrade());
        holder.courseSection.setText(courseDetails.getSection());
        // set the listener
        holder.leaderBoardButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null gamify state is treated the same as DISABLED: both show the toast instead
                // of opening the leaderboard.
                if( courseDetails.getGamifyState() != null && !courseDetails.getGamifyState().equals(CourseDetails.GamifyState.DISABLED)){
                    Intent intent = new Intent(holder.itemView.getContext(), LeaderBoardActivity.class);
                    intent.putExtra("Source", "MyCoursesLeaderBoardActivity" );
                    // The whole CourseDetails is sent as an extra, so it must be Serializable or
                    // Parcelable for this putExtra overload to apply.
                    intent.putExtra("Course",courseDetails);
                    holder.itemView.getContext().startActivity(intent);
                }else{
                    Toast.makeText(holder.itemView.getContext(), "There is no leaderboard for this course", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        return courses.size();
    }
}
