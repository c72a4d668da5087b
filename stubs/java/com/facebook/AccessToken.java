// Stands in for the Facebook SDK 4.x AccessToken: a token the Facebook stand-in gave out, and the
// process's current one (a new Application object is a new process, with none).
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;
    private static Application currentApplication;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, AccessTokenSource accessTokenSource,
                       Date expirationTime, Date lastRefreshTime) {
        this.token = notEmpty(accessToken, "accessToken");
        this.applicationId = notEmpty(applicationId, "applicationId");
        this.userId = notEmpty(userId, "userId");
        this.permissions = Collections.unmodifiableSet(permissions != null ? new HashSet<>(permissions) : new HashSet<String>());
        this.declinedPermissions = Collections.unmodifiableSet(declinedPermissions != null ? new HashSet<>(declinedPermissions) : new HashSet<String>());
        // A null source becomes NONE here, while the real SDK defaults it to
        // FACEBOOK_APPLICATION_WEB.
        this.source = accessTokenSource != null ? accessTokenSource : AccessTokenSource.NONE;
        this.expires = expirationTime != null ? expirationTime : new Date(Long.MAX_VALUE);
        this.lastRefresh = lastRefreshTime != null ? lastRefreshTime : new Date();
    }

    private static String notEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
        return value;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentApplication == ActivityThread.currentApplication() ? currentAccessToken : null;
    }

    /**
     * The token is kept only in static fields for the current Application. The real SDK also
     * caches it in shared preferences and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
        currentApplication = ActivityThread.currentApplication();
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getLastRefresh() {
        return lastRefresh;
    }
}
