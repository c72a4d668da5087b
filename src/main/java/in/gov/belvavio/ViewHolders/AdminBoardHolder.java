/*
 * Caches the views of one teacher row in an admin board list, so an adapter can bind the teacher's
 * post figures and the courses button without repeated lookups.
 */
package in.gov.belvavio.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.gov.belvavio.R;

public class AdminBoardHolder extends RecyclerView.ViewHolder {
    /**
     * These fields are public and not final, so the adapter reads them directly and could also
     * reassign them after the constructor has run.
     */
    public TextView teacherInitials;
    public TextView teacherName;
    public TextView totalUnresolvedPosts;
    public TextView totalSelfAnsweredPosts;
    public TextView meanResponseTime;
    public Button courses;

    /**
     * The lookups run once per holder, and RecyclerView reuses the holder for later rows.
     */
    public AdminBoardHolder(View itemView) {
        super(itemView);
        teacherInitials = itemView.findViewById(R.id.admin_board_teacher_initial);
        teacherName = itemView.findViewById(R.id.admin_board_teacher_name);
        totalUnresolvedPosts = itemView.findViewById(R.id.admin_board_teacher_total_unresolved_posts);
        totalSelfAnsweredPosts = itemView.findViewById(R.id.admin_board_teacher_total_self_answered_posts);
        meanResponseTime = itemView.findViewById(R.id.admin_board_teacher_mean_response_time);
        courses = itemView.findViewById(R.id.admin_board_teacher_courses);
    }
}
