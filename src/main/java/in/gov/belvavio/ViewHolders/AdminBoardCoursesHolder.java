/*
 * Caches the views of one course row in an admin board list, so a RecyclerView adapter can set
 * their text and hook up the statistics button without looking the views up again on each bind.
 */
package in.gov.belvavio.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.gov.belvavio.R;

public class AdminBoardCoursesHolder extends RecyclerView.ViewHolder {
    public final TextView courseName;
    public final TextView courseInitials;
    public final TextView academicYear;
    public final TextView courseGrade;
    public final TextView courseSection;
    public final Button statisticsButton;

    /**
     * Each child is looked up once by id, and a missing id leaves that field null. Because the
     * fields are final, they cannot be replaced after construction.
     */
    public AdminBoardCoursesHolder(View itemView) {
        super(itemView);
        courseName = itemView.findViewById(R.id.admin_board_course_name);
        courseInitials = itemView.findViewById(R.id.admin_board_course_initial);
        academicYear = itemView.findViewById(R.id.admin_board_academic_year);
        courseGrade = itemView.findViewById(R.id.admin_board_grade);
        courseSection = itemView.findViewById(R.id.admin_board_section);
        statisticsButton = itemView.findViewById(R.id.admin_board_statistics_button);
    }
}
