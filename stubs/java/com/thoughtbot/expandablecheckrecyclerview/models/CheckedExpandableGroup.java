// Stand-in for thoughtbot expandablecheckrecyclerview's CheckedExpandableGroup (not served): a
// group that remembers which of its items are checked, also through a Parcel.
package com.thoughtbot.expandablecheckrecyclerview.models;

import android.os.Parcel;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.BitSet;
import java.util.List;

public abstract class CheckedExpandableGroup extends ExpandableGroup {

    private BitSet checkedChildren = new BitSet();

    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
    }

    protected CheckedExpandableGroup(Parcel in) {
        super(in);
        checkedChildren = BitSet.valueOf(in.createLongArray());
    }

    public void checkChild(int childIndex) {
        checkedChildren.set(childIndex);
    }

    public void unCheckChild(int childIndex) {
        checkedChildren.clear(childIndex);
    }

    public boolean isChildChecked(int childIndex) {
        return checkedChildren.get(childIndex);
    }

    public void clearSelections() {
        checkedChildren.clear();
    }

    /** The item at childIndex was clicked and its check box now shows checked. */
    public abstract void onChildClicked(int childIndex, boolean checked);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLongArray(checkedChildren.toLongArray());
    }
}
