// Stands in for Firebase Crash Reporting: its log lines go to the Android log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.d("FirebaseCrash", message);
    }
}
