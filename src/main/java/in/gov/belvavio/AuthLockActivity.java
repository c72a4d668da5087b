/*
 * Signs the user in with FirebaseUI and then sends them to the right screen based on their profile
 * record. onCreate either finishes a duplicate launcher instance or does the setup: it keeps
 * deep-link extras, shows a progress dialog, builds a Firebase auth state listener, and starts the
 * sign-in UI when no IdP token is stored. The listener is registered in onStart and removed in
 * onStop. While a user is signed in, it watches Users/<uid> and stores that reference in
 * LocalState. A one-shot read of the same path chooses HomeActivity or CreateProfileActivity.
 * onActivityResult and delegateAuthentication both save IdP credentials through
 * CredentialsManager, and the onCreate check reads them on the next launch.
 */
package in.gov.belvavio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.authentication.ParameterBuilder;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.lock.PasswordlessLock;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.model.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;


public class AuthLockActivity extends BaseActivity {
    /**
     * Request code that links the startActivityForResult call in onCreate to the matching branch
     * in onActivityResult.
     */
    private static final int RC_SIGN_IN = 123;
    private static int REQUEST_FOR_SIGNUP = 263;
    /**
     * Built from this context in onCreate and used to construct the AuthenticationAPIClient
     * instances below.
     */
    private Auth0 auth0;
    private PasswordlessLock mLock;
    private static String TAG = AuthLockActivity.class.getSimpleName();
    /**
     * Set only when the launching intent carries both courseID and postID. It is forwarded only to
     * HomeActivity, so the deep link survives sign-in.
     */
    private Bundle bundle;
    /**
     * True between onResume and onPause.
     */
    private boolean isActive;

    // Firebase
    private FirebaseAuth mAuth;
    /**
     * Created in onCreate, added in onStart and removed in onStop, so profile lookup and
     * navigation run only while the activity is started.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    // Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.AuthLockActivity");
        super.onCreate(savedInstanceState);
        auth0 = new Auth0(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A launcher MAIN intent that lands on top of an existing task finishes this copy at once,
        // so the running task is shown and sign-in does not start again.
        if (!this.isTaskRoot()
                && getIntent() != null
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
        } else {
            // Both keys must be present. An intent with only courseID is ignored, and HomeActivity
            // then gets no extras.
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("courseID") && getIntent().getExtras().containsKey("postID")) {
                bundle = getIntent().getExtras();
            }

            // Hidden later by the one-shot profile read, by its cancellation, or at the start of
            // onActivityResult.
            showProgressDialog("Loading..");
            Map<String, Object> extraParams = new HashMap<>();
            extraParams.put("scope", "openid offline_access");

            mAuth = FirebaseAuth.getInstance();
            Log.v(TAG, "Instantiated mAuth");
            // Fires when the listener is registered and on each sign-in or sign-out. The signed-in
            // branch attaches database listeners and may navigate away.
            mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    Log.i("check_info", "2");
                    final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                    if (firebaseUser != null) {
                        // User is signed in

                        //--- code to refresh the authToken
                        firebaseUser.getToken(true)
                                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                    // Only logs the outcome. The profile lookup below starts right
                                    // away and does not wait for the token refresh.
                                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                                        if (task.isSuccessful()) {
                                            Log.i("check_info", "token success");
                                        } else {
                                            Log.i("check_info", "token failed " + task.getException().getMessage());
                                        }
                                    }
                                });
                        Log.d(TAG, "onAuthStateChanged:signed_in:" + firebaseUser.getUid());
                        final String uid = mAuth.getCurrentUser().getUid();
                        // The profile path is keyed by uid, e.g. uid "abc" gives "Users/abc".
                        String url = "Users/" + uid;
                        final LocalState localState = (LocalState) getApplication();

                        //Grab User profile from mDatabase
                        final DatabaseReference userRef = mDatabase.getReference(url);
                        // This listener stays attached and refreshes LocalState's user on every
                        // later change. Its handle and reference are stored in LocalState so they
                        // can be detached from there.
                        final ValueEventListener userValueEventListener = userRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                User user = dataSnapshot.getValue(User.class);
                                if (user != null) {
                                    localState.setUser(user);
                                    Log.v(TAG, "Updated local firebaseUser object" + user.toString());
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                        localState.setUserRef(userRef);
                        localState.setUserValueListener(userValueEventListener);

                        // This single read makes the navigation decision exactly once; the
                        // permanent listener above never navigates.
                        userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                User user = dataSnapshot.getValue(User.class);
                                if (user != null) {
                                    localState.setUser(user);
                                    // The initialized flag picks the destination. Only the
                                    // HomeActivity path carries the deep-link bundle.
                                    if (user.isInitialized()) {
                                        Log.v(TAG, "User is initialized" + user.toString());
                                        Intent i = new Intent(AuthLockActivity.this, HomeActivity.class);
                                        if (bundle != null) {
                                            i.putExtras(bundle);
                                        }
                                        hideProgressDialog();
                                        startActivity(i);
                                        finish();
                                    } else {
                                        Log.v(TAG, "User is not initialized" + user.toString());
                                        hideProgressDialog();
                                        startActivity(new Intent(AuthLockActivity.this, CreateProfileActivity.class));
                                        finish();
                                    }
                                } else {
                                    // No record exists at Users/<uid>, so one is written, built
                                    // from the uid and a fixed number string, and the user goes to
                                    // profile creation.
                                    Log.v(TAG, "First time User Profile");
                                    AuthenticationAPIClient aClient = new AuthenticationAPIClient(auth0);

                                    User newUser = new User(uid, "9876543210");
                                    // The write is not awaited; navigation and finish happen
                                    // immediately after it is issued.
                                    userRef.setValue(newUser);
                                    Log.v(TAG, "First time profile created " + newUser.toString());
                                    hideProgressDialog();
                                    startActivity(new Intent(AuthLockActivity.this, CreateProfileActivity.class));
                                    finish();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // On a failed read the dialog is hidden and a toast shown, but no
                                // navigation happens and the activity stays open.
                                hideProgressDialog();
                                Toast.makeText(AuthLockActivity.this, "Error: " + databaseError.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Keeps this profile path cached and synced locally, so later reads of it
                        // can be served without a fresh fetch.
                        userRef.keepSynced(true);
                    } else {
                        // User is signed out
                        LocalState localState = (LocalState) getApplication();
                        // On sign-out the LocalState held user data is cleared.
                        localState.destroy();
                        Log.d(TAG, "onAuthStateChanged:signed_out");
                    }
                }
            };

            Log.i("check_info", "token present: " + (CredentialsManager.getIdpResponseCredentials(this).getIdpToken() != null));
            // The sign-in UI appears only when no IdP token is stored. Otherwise the auth state
            // listener relies on an existing Firebase session. The providers are email/password
            // and Facebook with the user_friends permission.
            if (CredentialsManager.getIdpResponseCredentials(this).getIdpToken() == null) {
                Log.i("check_info", "called this ");
                startActivityForResult(
                        AuthUI.getInstance()
                                .createSignInIntentBuilder()
                                .setProviders(
                                        Arrays.asList(
                                                new AuthUI.IdpConfig.Builder("password").build(),
                                                new AuthUI.IdpConfig.Builder("facebook.com")
                                                        .setPermissions(Arrays.asList("user_friends"))
                                                        .build()))
                                .build(),
                        RC_SIGN_IN);
            }
        }
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.AuthLockActivity");
        super.onStart();
        // Add Auth State Listener
        Log.v(TAG, "Adding AuthState Listener");
        // Firebase invokes a newly added auth state listener with the current state, so an already
        // signed-in user is routed right after start.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null checks allow for a listener or client that was never assigned.
        if (mAuthListener != null && mAuth != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLock != null) {
            // Releases Lock's resources once; nulling the field stops a second onDestroy from
            // calling it again.
            mLock.onDestroy(this);
            mLock = null;
        }
    }

    /**
     * Sends the IdP token to Auth0 delegation with api_type "firebase", then signs in to Firebase
     * with the id_token from the returned payload. Successful sign-in triggers the auth state
     * listener, which does the profile lookup and navigation.
     */
    private void delegateAuthentication(final IdpResponse credentials) {
        String apiType = "firebase";
        String idToken = credentials.getIdpToken();
        Map<String, Object> parameters = ParameterBuilder.newBuilder().set("id_token", idToken).set("api_type", apiType).asDictionary();
        AuthenticationAPIClient aClient = new AuthenticationAPIClient(auth0);
        aClient.delegation()
                .addParameters(parameters)
                .start(new BaseCallback<Map<String, Object>, AuthenticationException>() {
                    @Override
                    public void onSuccess(Map<String, Object> payload) {
                        Log.v("Firebase Success", "delegation payload received");
                        // The payload's id_token is cast to String and used as the Firebase custom
                        // token.
                        mAuth.signInWithCustomToken((String) payload.get("id_token"))
                                .addOnCompleteListener(AuthLockActivity.this, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        Log.d(TAG, "signInWithCustomToken:onComplete:" + task.isSuccessful());
                                        // If sign in fails, display a message to the user. If sign in succeeds
                                        // the auth state listener will be notified and logic to handle the
                                        // signed in user can be handled in the listener.
                                        if (!task.isSuccessful()) {
                                            Log.w(TAG, "signInWithCustomToken", task.getException());
                                            Toast.makeText(AuthLockActivity.this, "Authentication failed.",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Credentials are saved only after Firebase accepts
                                            // the token, so a failed exchange leaves nothing
                                            // stored and the next launch shows sign-in again.
                                            CredentialsManager.saveIdpResponseCredentials(getApplicationContext(), credentials);

                                        }
                                    }
                                });
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        // A delegation failure is only logged; no toast is shown and the progress
                        // dialog is untouched.
                        Log.v("Firebase Failed", error.toString());
                    }
                });
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.AuthLockActivity");
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is hidden for any returning request, before the request code is checked.
        hideProgressDialog();
        if (requestCode == RC_SIGN_IN) {
            // When no response can be parsed from data, nothing further happens.
            final IdpResponse credentials = IdpResponse.fromResultIntent(data);

            if (credentials != null) {
                System.out.println(" check_info token present " + (credentials.getIdpToken() != null));
                // Only RESULT_OK stores credentials. Any other result is just logged by error
                // code, and the activity stays put with the dialog hidden.
                if (resultCode == RESULT_OK) {
                    Log.i("check_info", "signed in success");
                    // The stored token makes the next onCreate skip the sign-in UI. Navigation for
                    // this session comes from the auth state listener.
                    CredentialsManager.saveIdpResponseCredentials(getApplicationContext(), credentials);
                } else if (credentials == null) {
                    // User pressed back peace-out.
                    Log.e("Login", "Login canceled by User");
                } else if (credentials.getErrorCode() == 10) {
                    Log.e("Login", "No Internet Connection");
                } else if (credentials.getErrorCode() == 20) {
                    Log.e("Login", "Unknown Error");
                } else {
                    Log.e("Login", "Unknown sign in response");
                }
            }
        }
    }

}
