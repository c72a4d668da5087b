// Stands in for Firebase Authentication's GetTokenResult (the code only waits for the refresh to
// complete and never reads the token).
package com.google.firebase.auth;

public class GetTokenResult {
    /**
     * No getToken(), unlike Firebase's class.
     */
    GetTokenResult() {
    }
}
