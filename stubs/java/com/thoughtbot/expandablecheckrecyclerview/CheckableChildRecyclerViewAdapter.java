// Stand-in for thoughtbot expandablecheckrecyclerview's CheckableChildRecyclerViewAdapter (not
// served): an expandable list whose item rows check and uncheck the items of their group.
package com.thoughtbot.expandablecheckrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnCheckChildClickListener;
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class CheckableChildRecyclerViewAdapter<GVH extends GroupViewHolder, CCVH extends CheckableChildViewHolder>
        extends ExpandableRecyclerViewAdapter<GVH, CCVH> implements OnChildCheckChangedListener {

    private OnCheckChildClickListener childClickListener;

    public CheckableChildRecyclerViewAdapter(List<? extends CheckedExpandableGroup> groups) {
        super(groups);
    }

    @Override
    public CCVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        CCVH holder = onCreateCheckChildViewHolder(parent, viewType);
        holder.setOnChildCheckChangedListener(this);
        return holder;
    }

    @Override
    public void onBindChildViewHolder(CCVH holder, int flatPosition, ExpandableGroup group, int childIndex) {
        CheckedExpandableGroup checkedGroup = (CheckedExpandableGroup) group;
        holder.getCheckable().setChecked(checkedGroup.isChildChecked(childIndex));
        onBindCheckChildViewHolder(holder, flatPosition, checkedGroup, childIndex);
    }

    @Override
    public void onChildCheckChanged(View view, boolean checked, int flatPosition) {
        int[] groupAndChild = expandableList.unflatten(flatPosition);
        CheckedExpandableGroup group = (CheckedExpandableGroup) expandableList.groups.get(groupAndChild[0]);
        // In the library, the adapter also refreshes the whole item range of the group once the
        // group records the check. This stub notifies no row, so other rows of the group keep
        // showing their old state until they are bound again.
        group.onChildClicked(groupAndChild[1], checked);
        if (childClickListener != null) {
            childClickListener.onCheckChildCLick(view, checked, group, groupAndChild[1]);
        }
    }

    public void setChildClickListener(OnCheckChildClickListener listener) {
        childClickListener = listener;
    }

    /** Unchecks every item of every group. */
    public void clearChoices() {
        for (ExpandableGroup group : expandableList.groups) {
            ((CheckedExpandableGroup) group).clearSelections();
        }
        notifyDataSetChanged();
    }

    public abstract CCVH onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCheckChildViewHolder(CCVH holder, int flatPosition, CheckedExpandableGroup group, int childIndex);
}
