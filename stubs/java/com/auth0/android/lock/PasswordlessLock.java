// Stands in for Auth0 Lock 2.x's PasswordlessLock: the app never builds one; onDestroy has
// nothing to release.
package com.auth0.android.lock;

import android.content.Context;

public class PasswordlessLock {
    public void onDestroy(Context context) {
    }
}
