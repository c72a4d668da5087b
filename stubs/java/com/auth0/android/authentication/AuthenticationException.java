// Stands in for Auth0.Android 1.x's AuthenticationException: why an authentication request failed.
package com.auth0.android.authentication;

public class AuthenticationException extends RuntimeException {
    public AuthenticationException(String message) {
        super(message);
    }
}
