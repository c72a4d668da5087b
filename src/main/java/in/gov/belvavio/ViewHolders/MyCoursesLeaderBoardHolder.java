/*
 * Caches the views of one course row that offers a leaderboard button. An adapter fills in the
 * texts and attaches the button's click handler.
 */
package in.gov.belvavio.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.gov.belvavio.R;

public class MyCoursesLeaderBoardHolder extends RecyclerView.ViewHolder {
    public final TextView courseName;
    public final TextView courseInitials;
    public final TextView schoolName;
    public final TextView courseGrade;
    public final TextView courseSection;
    public final Button leaderBoardButton;

    /**
     * The grade field comes from the class id and the school field from the school id. All the
     * fields are final and are set only here.
     */
    public MyCoursesLeaderBoardHolder(View itemView) {
        super(itemView);
        courseName = itemView.findViewById(R.id.leader_board_course_name);
        courseInitials = itemView.findViewById(R.id.leader_board_course_initial);
        schoolName = itemView.findViewById(R.id.leader_board_school);
        courseGrade = itemView.findViewById(R.id.leader_board_class);
        courseSection = itemView.findViewById(R.id.leader_board_section);
        leaderBoardButton = itemView.findViewById(R.id.leader_board_button);
    }
}
