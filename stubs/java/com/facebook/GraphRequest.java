// Stands in for the Facebook SDK 4.x GraphRequest: a Graph "me" request, answered on the main
// looper from the profile that the Facebook stand-in (FacebookAccounts) keeps for the token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers with the "id" and the asked "fields" the profile has; null for an unknown token. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> profile = accessToken != null ? FacebookAccounts.getProfile(accessToken.getToken()) : null;
                JSONObject object = null;
                if (profile != null) {
                    Map<String, String> fields = new LinkedHashMap<>();
                    fields.put("id", profile.get("id"));
                    for (String field : parameters.getString("fields", "name").split(",")) {
                        if (profile.get(field) != null) {
                            fields.put(field, profile.get(field));
                        }
                    }
                    object = new JSONObject(fields);
                }
                // An unknown token gives only a null object here, whereas the SDK's GraphResponse
                // would also carry a FacebookRequestError.
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}
