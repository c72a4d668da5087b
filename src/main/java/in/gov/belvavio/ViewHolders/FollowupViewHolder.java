/*
 * Holds the views of one follow-up item: author, creation date, a description rendered as math, a
 * resolve switch and a grid of images. The image list starts empty and the image adapter starts
 * null. The binding code must fill the list and attach an adapter to the grid itself.
 */
package in.gov.belvavio.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import in.gov.belvavio.Adapters.PostImagesAdapter;
import in.gov.belvavio.ExpandableHeightGridView;
import in.gov.belvavio.R;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;
import java.util.List;

public class FollowupViewHolder extends RecyclerView.ViewHolder {
    public View mView;
    public TextView resolveTv;
    public SwitchCompat followupResolvedSwitch;
    public List<String> followupImages;
    public PostImagesAdapter followupImagesAdapter;

    private TextView authorName;
    private MathView description;
    private TextView creationDate;
    public ExpandableHeightGridView displayGridView;

    public FollowupViewHolder(View itemView) {
        super(itemView);

        mView = itemView;
        authorName = mView.findViewById(R.id.followup_author_user_name);
        description = mView.findViewById(R.id.followup_description_math_view);
        creationDate = mView.findViewById(R.id.followup_creation_date);
        followupResolvedSwitch = mView.findViewById(R.id.followup_switch);
        resolveTv = mView.findViewById(R.id.resolve_followup_tv);
        displayGridView = mView.findViewById(R.id.followup_display_gridview);
        displayGridView.setExpanded(true);
        // Each holder gets its own list. A reused holder keeps its earlier entries unless
        // something clears them.
        followupImages = new ArrayList<>();
    }

    public void setAuthorName(String author) {
        this.authorName.setText(author);
    }

    /**
     * The text is set before the KaTeX engine is chosen, and the engine is set again on every
     * call.
     */
    public void setDescription(String description) {
        this.description.setText(description);
        this.description.setEngine(MathView.Engine.KATEX);
    }

    public void setCreationDate(String creationDate) {
        this.creationDate.setText(creationDate);
    }

}
