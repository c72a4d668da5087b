// Stands in for Auth0.Android 1.x's Auth0 account: the client id and domain read from the app's
// string resources com_auth0_client_id and com_auth0_domain.
package com.auth0.android;

import android.content.Context;

public class Auth0 {
    private final String clientId;
    private final String domain;

    public Auth0(Context context) {
        clientId = getResourceString(context, "com_auth0_client_id");
        domain = getResourceString(context, "com_auth0_domain");
    }

    private static String getResourceString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("The string resource " + name + " is not defined");
        }
        return context.getString(id);
    }

    public String getDomainUrl() {
        return "https://" + domain + "/";
    }
}
