/*
 * Holds the views of one post row in a RecyclerView list and lets the adapter restyle them. The
 * constructor finds each child view once by id, and the public setters then change text, icon
 * visibility, typeface and colours. A holder is reused for other rows, so a style applied by a
 * setter stays until another setter replaces it. The caller should therefore set both the bold or
 * unbold state and the resolved or unresolved state on every bind.
 */
package in.gov.belvavio.ViewHolders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.gov.belvavio.R;

public class PostViewHolder extends RecyclerView.ViewHolder {

    private TextView postTitle;
    private TextView postDescription;
    private LinearLayout postBackground;
    private ImageView iconTeacherAnswered;
    private ImageView iconFollowup;
    private ImageView iconFollowing;
    private TextView dateTextView;
    private ImageView chevronIcon;
    public TextView unresolvedFollowupCount;

    /**
     * Taken from the item view so that ContextCompat can resolve colour resources in the two state
     * setters.
     */
    private Context context;
    public RelativeLayout post_background_relative_layout;
    public View mView;
    public TextView post_question_type;

    public PostViewHolder(View itemView) {
        super(itemView);
        mView = itemView;
        context = mView.getContext();



        // These lookups run once per holder, so binding a later row needs no further search of the
        // view tree.
        postTitle = (TextView) mView.findViewById(R.id.post_item_title);
        postDescription = (TextView) mView.findViewById(R.id.post_item_description);
        postBackground = (LinearLayout) mView.findViewById(R.id.post_background_layout);
        iconTeacherAnswered = (ImageView) mView.findViewById(R.id.post_icon_teacher_answered);
        iconFollowup = (ImageView) mView.findViewById(R.id.post_icon_followup);
        iconFollowing = (ImageView) mView.findViewById(R.id.post_icon_following);
        dateTextView = (TextView) mView.findViewById(R.id.post_item_date);
        chevronIcon = (ImageView) mView.findViewById(R.id.post_item_chevron_icon);

        unresolvedFollowupCount = (TextView)mView.findViewById(R.id.followup_unresolved_count);
        post_background_relative_layout = (RelativeLayout) mView.findViewById(R.id.post_background_relative_layout);
        post_question_type = (TextView)mView.findViewById(R.id.post_question_type);
    }

    /**
     * Takes one of the View visibility constants VISIBLE, INVISIBLE or GONE. The two methods below
     * work the same way for their icons.
     */
    public void setIconTeacherAnsweredVisibility(int visibility) {
        iconTeacherAnswered.setVisibility(visibility);
    }

    public void setIconFollowupVisibility(int visibility) {
        iconFollowup.setVisibility(visibility);
    }

    public void setIconFollowingVisibility(int visibility) {
        iconFollowing.setVisibility(visibility);
    }

    public void setTitle(String title) {
        postTitle.setText(title);
    }

    public void setDesc(String description) {
        postDescription.setText(description);
    }

    public void setDate(String date) {
        dateTextView.setText(date);
    }

    /**
     * Sets the title, description and date to plain sans-serif. boldTitle leaves the date alone,
     * so the date keeps this plain face after a later bold call.
     */
    public void unboldTitle(){
        Typeface unboldTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        postTitle.setTypeface(unboldTypeface);
        postDescription.setTypeface(unboldTypeface);
        dateTextView.setTypeface(unboldTypeface);

    }

    /**
     * Uses the medium sans-serif weight for emphasis rather than Typeface.BOLD, and does not
     * change the date's typeface.
     */
    public void boldTitle(){
        Typeface boldTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        postTitle.setTypeface(boldTypeface);
        postDescription.setTypeface(boldTypeface);
    }

    /**
     * This method and setResolvedQuestion paint the same white background and differ only in text
     * colours and the chevron image. Switching state on a reused holder therefore overwrites every
     * colour the other state set.
     */
    public void setUnresolvedQuestion(){
        post_background_relative_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        postTitle.setTextColor(ContextCompat.getColor(context,R.color.unresolved_question_text));
        postDescription.setTextColor(ContextCompat.getColor(context,R.color.unresolved_question_text));
        dateTextView.setTextColor(ContextCompat.getColor(context,R.color.unresolved_footer_text));
        chevronIcon.setImageResource(R.drawable.ic_chevron_right_red_24dp);
    }

    public void setResolvedQuestion(){
        post_background_relative_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        postTitle.setTextColor(ContextCompat.getColor(context,R.color.black));
        postDescription.setTextColor(ContextCompat.getColor(context,R.color.black));
        dateTextView.setTextColor(ContextCompat.getColor(context,R.color.resolved_footer_text));
        chevronIcon.setImageResource(R.drawable.ic_chevron_right_black_24dp);
    }


}
