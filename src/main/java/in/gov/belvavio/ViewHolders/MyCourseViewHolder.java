/*
 * Caches the name, access, student count and grade views of one course row, so an adapter can set
 * their text directly on each bind.
 */
package in.gov.belvavio.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.gov.belvavio.R;

public class MyCourseViewHolder extends RecyclerView.ViewHolder {
    public final TextView courseName;
    public final TextView courseAccess;
    public final TextView studentCount;
    public final TextView courseGrade;

    public MyCourseViewHolder(View itemView) {
        super(itemView);
        courseName = itemView.findViewById(R.id.my_course_name);
        courseAccess = itemView.findViewById(R.id.my_course_access);
        studentCount = itemView.findViewById(R.id.my_course_student_count);
        courseGrade = itemView.findViewById(R.id.my_course_grade);
    }
}
