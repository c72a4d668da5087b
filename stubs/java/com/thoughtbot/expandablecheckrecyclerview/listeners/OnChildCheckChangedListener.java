// Stand-in for thoughtbot expandablecheckrecyclerview's listener between a checkable row and its
// adapter (not served): the row at flatPosition was clicked and is now checked or not.
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

public interface OnChildCheckChangedListener {

    void onChildCheckChanged(View view, boolean checked, int flatPosition);
}
