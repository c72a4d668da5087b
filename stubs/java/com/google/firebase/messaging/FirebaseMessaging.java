// Stands in for Firebase Cloud Messaging's topic subscriptions: keeps the subscribed topics for
// the life of the process (a new Application object is a new process, with none).
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.app.Application;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Application application = ActivityThread.currentApplication();
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /** The topics subscribed to now. */
    public Set<String> getTopics() {
        // Firebase's own FirebaseMessaging has no way to read back the subscribed topics.
        return Collections.unmodifiableSet(topics);
    }
}
