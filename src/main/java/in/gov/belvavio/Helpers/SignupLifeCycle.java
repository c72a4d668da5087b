/*
 * Declares the contract for a sign-up method: initialize, disconnect, and signUp, which takes its
 * inputs from a Bundle under the BUNDLE_ keys and answers through SignupResponse. The EXCEPTION_
 * texts cover a missing e-mail, password or Facebook token.
 */
package in.gov.belvavio.Helpers;

import android.os.Bundle;

public interface SignupLifeCycle {
    String EXCEPTION_INSUFFICENT_EMAIL_PARAMS = "Email or Password not present";
    String EXCEPTION_INSUFFICENT_FACEBOOK_PARAMS = "Token not present in facebook";
    String BUNDLE_EMAIL = "signup_email";
    String BUNDLE_PASSORD = "signup_password";
    String BUNDLE_FACEBOOK_TOKEN = "facebook_token";
    String BUNDLE_FACEBOOK_USER_ID = "facebook_userid";
    String BUNDLE_FIREBASE_USER_ID = "firebase_userid";

    void initialize();

    void disconnect();

    void signUp(Bundle bundle, SignupResponse signupResponse) throws Exception;

    interface SignupResponse {
        void onSuccess(Bundle bundle);

        void onFailure(String errorMessage);
    }
}
