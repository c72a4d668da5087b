// Stand-in for thoughtbot expandablerecyclerview's ExpandableList: the groups, which of them are
// expanded, and the flat positions of the rows shown (each group, then its items when expanded).
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {

    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        expandedGroupIndexes = new boolean[groups.size()];
    }

    public int getVisibleItemCount() {
        return getFlatGroupPosition(groups.size());
    }

    /** Flat position of the group's own row. */
    public int getFlatGroupPosition(int groupIndex) {
        int position = 0;
        for (int i = 0; i < groupIndex; i++) {
            position += visibleRows(i);
        }
        return position;
    }

    /** {group index, child index} of a flat position; the child index is -1 for the group's row. */
    public int[] unflatten(int flatPosition) {
        int start = 0;
        for (int i = 0; i < groups.size(); i++) {
            int rows = visibleRows(i);
            if (flatPosition < start + rows) {
                return new int[]{i, flatPosition - start - 1};
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("No row at flat position " + flatPosition);
    }

    private int visibleRows(int groupIndex) {
        return expandedGroupIndexes[groupIndex] ? groups.get(groupIndex).getItemCount() + 1 : 1;
    }
}
