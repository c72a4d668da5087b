/*
 * Handles the Firebase Auth side of sign-up. It reports sign-in changes, signs in with a custom
 * token to learn the user's uid or e-mail and name, reads profile fields from the Facebook Graph
 * API, and checks or sends e-mail verification. Saved IdpResponse and AccessToken credentials come
 * from CredentialsManager, using the context given at construction. Results come back
 * asynchronously through the nested listeners, and isMailVerified, registerMail and
 * provideUserMail need a signed-in user.
 */
package in.gov.belvavio.Helpers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.CredentialsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpFirebaseHelpers {
    Context context;
    FirebaseAuth firebaseAuth;
    FirebaseDatabase firebaseDatabase;
    FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Uid from the last getUserId call; null before that and after a failed sign-in.
     */
    private String userId = null;


    public SignUpFirebaseHelpers(Context context) {
        this.context = context;
        init();
    }

    /**
     * The wrapper is built only on the first call, so a later call with a different listener adds
     * the first wrapper again and the new listener is not called; unRegister removes that one
     * wrapper.
     */
    public void register(final OnSignupChangeListener onSignupChangeListener) {
        if (authStateListener == null) {
            authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    onSignupChangeListener.onChange(firebaseAuth.getCurrentUser());
                }
            };
        }
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    private void init() {
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
    }


    public IdpResponse getIdpResponseIfExists() {
        return CredentialsManager.getIdpResponseCredentials(context);
    }

    public AccessToken getAccessTokenIfExists() {
        return CredentialsManager.getAccessTokenCredentials(context);
    }

    /**
     * When nobody is signed in, the custom-token sign-in completes asynchronously, so the id (null
     * when the sign-in fails) reaches the listener once it is done.
     */
    public void getUserId(String token, final OnUserIdListener onUserIdListener) {
        // Signs in with the token only when nobody is signed in; otherwise the token is ignored
        // and the current uid reaches the listener before this method returns.
        if (firebaseAuth.getCurrentUser() == null) {

            firebaseAuth.signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        userId = task.getResult().getUser().getUid();
                    } else {
                        userId = null;
                    }
                    onUserIdListener.onUserId(userId);
                }
            });

        } else {
            userId = firebaseAuth.getCurrentUser().getUid();
            onUserIdListener.onUserId(userId);
        }
    }

    public boolean isUserExists() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public void unRegister() {
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    public void getInfoFromEmail(String token, final InfoListener infoListener) {

        // Signs in with the token even when a session already exists. On success it sends a Bundle
        // with the user's e-mail and display name.
        firebaseAuth.signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Bundle bundle = new Bundle();
                    // EMAIL gives the key email and NAME gives name, by their position in the
                    // comma list.
                    bundle.putString(FetchEmailDetails.EMAIL.getFieldInfo(), task.getResult().getUser().getEmail());
                    bundle.putString(FetchEmailDetails.NAME.getFieldInfo(), task.getResult().getUser().getDisplayName());
                    infoListener.onSuccess(bundle);
                } else {
                    infoListener.onFailure(task.getException().getMessage());
                }
            }
        });
    }

    public void getInfoFromFacebook(AccessToken facebookToken, final InfoListener facebookInfoListener) {
        final Bundle bundleFacebookInfo = new Bundle();
        GraphRequest graphRequest = GraphRequest.newMeRequest(facebookToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                for (String facebookKey : FetchFacebookDetails.EMAIL.getArrayAll()) {
                    JSONObject responseObject = response.getJSONObject();
                    try {
                        // If the response carries no JSON object, has throws here and the failure
                        // path runs; an error from getString likewise clears what was collected
                        // and stops the loop.
                        if (responseObject.has(facebookKey))
                            bundleFacebookInfo.putString(facebookKey, responseObject.getString(facebookKey));
                    } catch (Exception e) {
                        bundleFacebookInfo.clear();
                        facebookInfoListener.onFailure(e.getMessage());
                        e.printStackTrace();
                        break;
                    }
                }
                // An empty Bundle is not reported, so a response with none of the fields calls
                // neither onSuccess nor onFailure. After a failure, the cleared Bundle keeps
                // onSuccess from following onFailure.
                if (!bundleFacebookInfo.isEmpty()) {
                    facebookInfoListener.onSuccess(bundleFacebookInfo);
                }


            }
        });
        Bundle parameters = new Bundle();
        // Asks for exactly email,name,gender,birthday; every FetchFacebookDetails constant gives
        // the same list.
        parameters.putString("fields", FetchFacebookDetails.EMAIL.getAll());
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();

    }

    public Map<String, SparseBooleanArray> provideEmailInfo(String token) {
        final Map<String, SparseBooleanArray> arrayMap = new HashMap<>();
        getInfoFromEmail(token, new InfoListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                SparseBooleanArray booleanArray = new SparseBooleanArray();

            }

            @Override
            public void onFailure(String message) {
                arrayMap.clear();
            }
        });

        return arrayMap;
    }

    public void isMailVerified(final OnMailVerifyLister onMailVerifyLister) {
        // Reloading fetches the user's current state from the server, so isEmailVerified reflects
        // a link followed since sign-in; if the reload fails the listener is not called.
        firebaseAuth.getCurrentUser().reload().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    onMailVerifyLister.onMailVerified(firebaseAuth.getCurrentUser().isEmailVerified());
                }
            }
        });


    }

    public String provideUserMail() {
        return firebaseAuth.getCurrentUser().getEmail();
    }

    /**
     * getFieldInfo picks the name at the constant's ordinal from the comma list, so constants and
     * list must stay in the same order: EMAIL is 0 and gives email, NAME is 1 and gives name.
     */
    public enum FetchEmailDetails {
        EMAIL, NAME;
        String emailDetails = "email,name";

        public String getFieldInfo() {
            return getArrayAll()[ordinal()];
        }

        public String getAll() {
            return emailDetails;
        }

        public String[] getArrayAll() {
            return emailDetails.split(",");
        }
    }

    /**
     * Same scheme: BIRTHDATE has ordinal 3 and gives birthday; a constant added past the list's
     * end would make getFieldInfo throw ArrayIndexOutOfBoundsException.
     */
    public enum FetchFacebookDetails {
        EMAIL, NAME, GENDER, BIRTHDATE;
        String facebookDetails = "email,name,gender,birthday";

        public String getFieldInfo() {
            return getArrayAll()[ordinal()];
        }

        public String getAll() {
            return facebookDetails;
        }

        public String[] getArrayAll() {
            return facebookDetails.split(",");
        }
    }

    public void registerMail(final RegisterMailListener registerMailListener) {
        // Sends a verification mail for the current user; the listener gets true with a null
        // exception, or false with the task's exception.
        firebaseAuth.getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    registerMailListener.onRegister(task.isSuccessful(), null);
                } else {
                    registerMailListener.onRegister(false, task.getException());
                }
            }
        });
    }

    public interface OnSignupChangeListener {
        void onChange(FirebaseUser user);
    }

    public interface OnUserIdListener {
        void onUserId(String userId);
    }

    public interface InfoListener {
        void onSuccess(Bundle bundle);

        void onFailure(String message);
    }

    public interface RegisterMailListener {
        void onRegister(boolean isRegister, Exception exception);
    }

    public interface OnMailVerifyLister {
        void onMailVerified(boolean isVefirifed);
    }
}
