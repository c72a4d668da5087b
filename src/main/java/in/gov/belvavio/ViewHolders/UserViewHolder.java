/*
 * Holds one participant row of a RecyclerView and looks up the name TextView once, when the holder
 * is made, so binding only sets its text.
 */
package in.gov.belvavio.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.gov.belvavio.R;

/**
 * Row for one participant of a course.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {
    public final TextView userName;

    public UserViewHolder(View itemView) {
        super(itemView);
        userName = itemView.findViewById(R.id.participant_name);
    }
}
