// Stand-in for thoughtbot expandablerecyclerview's group click listener: a group row was clicked.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {

    /** Returns true when the group is expanded after the click. */
    boolean onGroupClick(int flatPosition);
}
