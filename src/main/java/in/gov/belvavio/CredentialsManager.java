/*
 * Saves, reads back and deletes two separate sets of sign-in credentials in one private
 * SharedPreferences file, each set under its own keys, so deleting one set leaves the other
 * intact. Every save and delete ends with apply(), which updates the in-memory values at once and
 * writes the file in the background. Each getter rebuilds its object field by field from the
 * stored values. A default stands in for any key that is missing.
 */
package in.gov.belvavio;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.firebase.ui.auth.IdpResponse;

import java.util.Date;
import java.util.HashSet;

/**
 * Keeps the last sign-in response and the Facebook access token in the preferences file
 * "credentials". The getters never return null: with nothing stored, the IdpResponse has a null
 * token and the AccessToken is the placeholder whose token, application and user ids are "0".
 */
public class CredentialsManager {

    private static final String PREFERENCES = "credentials";
    private static final String IDP_PROVIDER = "idp_provider";
    private static final String IDP_EMAIL = "idp_email";
    private static final String IDP_TOKEN = "idp_token";
    private static final String FB_TOKEN = "fb_token";
    private static final String FB_APPLICATION_ID = "fb_application_id";
    private static final String FB_USER_ID = "fb_user_id";
    private static final String FB_PERMISSIONS = "fb_permissions";
    private static final String FB_DECLINED_PERMISSIONS = "fb_declined_permissions";
    private static final String FB_EXPIRES = "fb_expires";
    private static final String FB_LAST_REFRESH = "fb_last_refresh";
    private static final String NONE = "0";

    /**
     * Every method goes through here, so all keys live in the one file opened with MODE_PRIVATE.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites the three IDP keys. A null value, such as a response without a token, is stored
     * with putString, and SharedPreferences treats that as removing the key.
     */
    public static void saveIdpResponseCredentials(Context context, IdpResponse idpResponse) {
        preferences(context).edit()
                .putString(IDP_PROVIDER, idpResponse.getProviderType())
                .putString(IDP_EMAIL, idpResponse.getEmail())
                .putString(IDP_TOKEN, idpResponse.getIdpToken())
                .apply();
    }

    /**
     * Each missing key reads back as null, so after deleteIdpResponseCredentials the builder gets
     * a null provider and a null email as well as a null token.
     */
    public static IdpResponse getIdpResponseCredentials(Context context) {
        SharedPreferences preferences = preferences(context);
        return new IdpResponse.Builder(preferences.getString(IDP_PROVIDER, null), preferences.getString(IDP_EMAIL, null))
                .setToken(preferences.getString(IDP_TOKEN, null))
                .build();
    }

    public static void deleteIdpResponseCredentials(Context context) {
        preferences(context).edit().remove(IDP_PROVIDER).remove(IDP_EMAIL).remove(IDP_TOKEN).apply();
    }

    /**
     * The two Dates are stored as milliseconds with putLong, and getAccessTokenCredentials turns
     * them back into Dates with new Date(long).
     */
    public static void saveAccessToekenCredentials(Context context, AccessToken accessToken) {
        preferences(context).edit()
                .putString(FB_TOKEN, accessToken.getToken())
                .putString(FB_APPLICATION_ID, accessToken.getApplicationId())
                .putString(FB_USER_ID, accessToken.getUserId())
                .putStringSet(FB_PERMISSIONS, accessToken.getPermissions())
                .putStringSet(FB_DECLINED_PERMISSIONS, accessToken.getDeclinedPermissions())
                .putLong(FB_EXPIRES, accessToken.getExpires().getTime())
                .putLong(FB_LAST_REFRESH, accessToken.getLastRefresh().getTime())
                .apply();
    }

    /**
     * Passes the arguments in the same order they were saved. The sixth argument is not stored and
     * is passed as null. A missing expiry or refresh time reads back as 0 milliseconds.
     */
    public static AccessToken getAccessTokenCredentials(Context context) {
        SharedPreferences preferences = preferences(context);
        return new AccessToken(preferences.getString(FB_TOKEN, NONE),
                preferences.getString(FB_APPLICATION_ID, NONE),
                preferences.getString(FB_USER_ID, NONE),
                preferences.getStringSet(FB_PERMISSIONS, new HashSet<String>()),
                preferences.getStringSet(FB_DECLINED_PERMISSIONS, new HashSet<String>()),
                null,
                new Date(preferences.getLong(FB_EXPIRES, 0)),
                new Date(preferences.getLong(FB_LAST_REFRESH, 0)));
    }

    /**
     * Removes all seven Facebook keys, so the next read falls back to the placeholder.
     */
    public static void deleteAccessTokenCredentials(Context context) {
        preferences(context).edit()
                .remove(FB_TOKEN).remove(FB_APPLICATION_ID).remove(FB_USER_ID).remove(FB_PERMISSIONS)
                .remove(FB_DECLINED_PERMISSIONS).remove(FB_EXPIRES).remove(FB_LAST_REFRESH)
                .apply();
    }
}
