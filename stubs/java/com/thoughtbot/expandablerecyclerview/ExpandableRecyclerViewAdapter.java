// Stand-in for thoughtbot expandablerecyclerview's ExpandableRecyclerViewAdapter (the served 1.0
// lacks what the app calls): shows each group's row, followed by its items when it is expanded.
package com.thoughtbot.expandablerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {

    private static final int CHILD = 1;
    private static final int GROUP = 2;

    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.unflatten(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] groupAndChild = expandableList.unflatten(position);
        ExpandableGroup group = expandableList.groups.get(groupAndChild[0]);
        if (groupAndChild[1] < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, position, group);
            if (expandableList.expandedGroupIndexes[groupAndChild[0]]) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, position, group, groupAndChild[1]);
        }
    }

    @Override
    public boolean onGroupClick(int flatPosition) {
        return toggleGroup(flatPosition);
    }

    /**
     * Expands the collapsed group shown at flatPosition, or collapses it when expanded; returns
     * true when it is now expanded.
     */
    public boolean toggleGroup(int flatPosition) {
        int groupIndex = expandableList.unflatten(flatPosition)[0];
        boolean expand = !expandableList.expandedGroupIndexes[groupIndex];
        expandableList.expandedGroupIndexes[groupIndex] = expand;
        // The library also notifies the group's own row as changed. This stub notifies only the
        // item range, so the group row's expand() or collapse() runs only when that row is bound
        // again.
        int firstChild = expandableList.getFlatGroupPosition(groupIndex) + 1;
        int childCount = expandableList.groups.get(groupIndex).getItemCount();
        if (expand) {
            notifyItemRangeInserted(firstChild, childCount);
        } else {
            notifyItemRangeRemoved(firstChild, childCount);
        }
        // Unlike the library, where toggleGroup returns whether the group was expanded before the
        // toggle, this returns the state after it.
        return expand;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expandableList.expandedGroupIndexes[expandableList.groups.indexOf(group)];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);
}
