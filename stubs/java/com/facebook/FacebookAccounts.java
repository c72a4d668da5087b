// Stands in for Facebook's accounts (the service): the profiles of the people who log in with
// Facebook and the access tokens given out for them, in memory for the life of the process.
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FacebookAccounts {
    private static Application application;
    private static final List<Map<String, String>> profiles = new ArrayList<>();
    private static final Map<String, Map<String, String>> profilesByToken = new HashMap<>();

    private FacebookAccounts() {
    }

    /**
     * Logs in to the profile of this e-mail address (made from the name and gender when there is
     * none yet) and makes the new access token the current one.
     */
    public static synchronized AccessToken logIn(String applicationId, String email, String name, String gender,
                                                 Collection<String> permissions) {
        Map<String, String> profile = find(email);
        if (profile == null) {
            profile = new LinkedHashMap<>();
            profile.put("id", String.valueOf(100000000000001L + profiles.size()));
            profile.put("email", email);
            profile.put("name", name);
            profile.put("gender", gender);
            profiles.add(profile);
        }
        long now = System.currentTimeMillis();
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), applicationId,
                profile.get("id"), permissions, null, AccessTokenSource.WEB_VIEW,
                new Date(now + 60L * 24 * 60 * 60 * 1000), new Date(now));
        profilesByToken.put(token.getToken(), profile);
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    /** The profile that this access token was given out for, or null. */
    public static synchronized Map<String, String> getProfile(String token) {
        startProcess();
        return profilesByToken.get(token);
    }

    private static Map<String, String> find(String email) {
        startProcess();
        for (Map<String, String> profile : profiles) {
            if (profile.get("email").equalsIgnoreCase(email)) {
                return profile;
            }
        }
        return null;
    }

    private static void startProcess() {
        if (application != ActivityThread.currentApplication()) {
            application = ActivityThread.currentApplication();
            profiles.clear();
            profilesByToken.clear();
        }
    }
}
