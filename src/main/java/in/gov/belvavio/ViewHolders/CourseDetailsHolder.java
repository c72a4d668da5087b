/*
 * Shows one checkable course child row in an expandable check list, with a separate line for who
 * created the course.
 */
package in.gov.belvavio.ViewHolders;

import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;

import in.gov.belvavio.R;

public class CourseDetailsHolder extends CheckableChildViewHolder {

    private CheckedTextView childCheckedTextView;
    private TextView createdByTextView;

    public CourseDetailsHolder(View itemView) {
        super(itemView);
        childCheckedTextView = itemView.findViewById(R.id.list_item_multicheck_artist_name);
        createdByTextView = itemView.findViewById(R.id.created_by_textview);
    }

    /**
     * The library toggles and reads this CheckedTextView as the row's check state, so the course
     * name and the check mark share one view.
     */
    @Override
    public Checkable getCheckable() {
        return childCheckedTextView;
    }

    public void setCourseName(String courseName) {
        childCheckedTextView.setText(courseName);
    }

    public void setCreatedBy(String createdBy) {
        createdByTextView.setText(createdBy);
    }
}
