package com.alvizo.imagesdk;

import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to the application instance.
 */
final class ApplicationInstanceSingleton {
    private static ApplicationInstanceSingleton sInstance;
    private WeakReference<Application> mApplicationRef;

    /**
     * The null check outside the lock skips synchronization once the instance exists; getSync
     * checks again under the lock so only one instance is ever created.
     */
    public static ApplicationInstanceSingleton getInstance() {
        // There are no need in sync map because sInstance changed exactly once
        if (sInstance == null) {
            sInstance = getSync();
        }
        return sInstance;
    }

    private synchronized static ApplicationInstanceSingleton getSync() {
        // Run twice to avoid synchronization when sInstance is not null
        if (sInstance == null) {
            sInstance = new ApplicationInstanceSingleton();
        }
        return sInstance;
    }

    public synchronized void initialize(Application application) {
        // Only the first application is kept; later calls are ignored. The weak reference means
        // getApplication can return null once that object is collected.
        if (mApplicationRef == null) {
            mApplicationRef = new WeakReference<Application>(application);
        }
    }

    public Application getApplication() {
        return mApplicationRef != null ? mApplicationRef.get() : null;
    }
}
