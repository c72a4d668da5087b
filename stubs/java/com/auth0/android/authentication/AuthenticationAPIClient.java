// Stands in for Auth0.Android 1.x's AuthenticationAPIClient: there is no Auth0 server to reach, so
// a delegation request answers onFailure (on the main looper).
package com.auth0.android.authentication;

import android.os.Handler;
import android.os.Looper;

import com.auth0.android.Auth0;
import com.auth0.android.callback.BaseCallback;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationAPIClient {
    private final Auth0 auth0;

    public AuthenticationAPIClient(Auth0 auth0) {
        this.auth0 = auth0;
    }

    public DelegationRequest delegation() {
        return new DelegationRequest();
    }

    public class DelegationRequest {
        private final Map<String, Object> parameters = new HashMap<>();

        /**
         * The parameters are only stored here and never sent; the real client sends them with the
         * delegation request.
         */
        public DelegationRequest addParameters(Map<String, Object> parameters) {
            this.parameters.putAll(parameters);
            return this;
        }

        public void start(final BaseCallback<Map<String, Object>, AuthenticationException> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new AuthenticationException("Failed to reach " + auth0.getDomainUrl() + "delegation"));
                }
            });
        }
    }
}
