/*
 * Shows a grade group header in an expandable list and turns its arrow half a turn when the group
 * opens or closes. The library calls expand and collapse, and each one sets a 300 ms rotation on
 * the arrow that stays at its end angle.
 */
package in.gov.belvavio.ViewHolders;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import in.gov.belvavio.R;

public class GradeViewHolder extends GroupViewHolder {
    private TextView gradeTitle;
    private ImageView arrow;

    public GradeViewHolder(View itemView) {
        super(itemView);
        gradeTitle = itemView.findViewById(R.id.list_item_grade_name);
        arrow = itemView.findViewById(R.id.list_item_grade_arrow);
    }

    public void setGradeTitle(ExpandableGroup group) {
        gradeTitle.setText(group.getTitle());
    }

    /**
     * Does the same as setGradeTitle, so either one can be used.
     */
    public void setGenreTitle(ExpandableGroup genre) {
        gradeTitle.setText(genre.getTitle());
    }

    @Override
    public void expand() {
        animateExpand();
    }

    @Override
    public void collapse() {
        animateCollapse();
    }

    private void animateExpand() {
        // Turns from 360 to 180 degrees about the arrow's centre, at 0.5 of its width and height.
        // The arrow ends up flipped.
        RotateAnimation rotate =
                new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

    private void animateCollapse() {
        // The reverse of the expand turn: it goes from 180 back to 360 and returns the arrow to
        // its starting angle.
        RotateAnimation rotate =
                new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }
}
