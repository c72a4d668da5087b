// Stands in for Firebase Analytics: keeps the logged events in memory for the life of the process
// (a new Application object is a new process, with none).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context application;
    private final List<String> names = new ArrayList<>();
    private final List<Bundle> params = new ArrayList<>();

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Records any name, unlike the library, which drops events with invalid names.
        names.add(name);
        this.params.add(params != null ? new Bundle(params) : new Bundle());
    }

    /** The parameters of each event logged under this name, oldest first. */
    public List<Bundle> getEvents(String name) {
        List<Bundle> events = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                events.add(params.get(i));
            }
        }
        return events;
    }
}
