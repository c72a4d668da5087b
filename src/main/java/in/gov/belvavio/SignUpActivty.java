/*
 * Routes a user at startup: it checks connectivity and any stored sign-in, sends new users to the
 * Firebase sign-in screen, and after sign-in decides between the home screen and profile creation.
 * onCreate and onActivityResult branch on the provider: Facebook sign-ins fetch profile info
 * first, email sign-ins must pass mail verification. Both paths end in setToApplication, which
 * hands the user id to the shared database helper; isUserExists then opens HomeActivity when a
 * stored user record is found, or CreateProfileActivity with infoBundle as extras. The progress
 * dialog is shown on entry and hidden in the failure branches and in the start…Activity methods.
 */
package in.gov.belvavio;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Helpers.SignUpDatabaseHelpers;
import in.gov.belvavio.Helpers.SignUpFirebaseHelpers;
import in.gov.belvavio.model.User;

import java.util.Arrays;

public class SignUpActivty extends BaseActivity implements SignUpDatabaseHelpers.SignUpDatabaseHelpersListener, SignUpDatabaseHelpers.OnUserModifed{

    /**
     * Profile info (email, name) gathered from the provider; passed as extras to
     * CreateProfileActivity.
     */
    private Bundle infoBundle;
    /**
     * Launch extras kept only when they carry both courseID and postID; they are forwarded to
     * HomeActivity.
     */
    private Bundle notificationBundle;

    /**
     * Request code that ties the sign-in screen's result to onActivityResult.
     */
    private static final int RC_SIGN_IN = 123;

    private SignUpFirebaseHelpers signUpFirebaseHelpers;
    private SignUpDatabaseHelpers signUpDatabaseHelpers;

    public void setInfoBundle(Bundle infoBundle) {
        // The previous bundle is emptied before being replaced, so any other holder of that same
        // object sees it cleared.
        if(this.infoBundle != null)
            this.infoBundle.clear();
        this.infoBundle = infoBundle;
    }

    public Bundle getInfoBundle() {
        return infoBundle;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.SignUpActivty");
        super.onCreate(savedInstanceState);

        showProgressDialog("Loading...");

        // Notification data is taken only when both keys are present; otherwise the home screen
        // opens with no extras.
        if(getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("courseID") && getIntent().getExtras().containsKey("postID")) {
            notificationBundle = getIntent().getExtras();
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        // Without a connection the helpers are never created, the dialog is hidden and a toast is
        // shown; the activity stays on screen with nothing else started.
        if (isConnected) {
            signUpFirebaseHelpers = new SignUpFirebaseHelpers(getApplicationContext());
            signUpDatabaseHelpers = SignUpDatabaseHelpers.getInstance();

            final IdpResponse idpResponse = signUpFirebaseHelpers.getIdpResponseIfExists();
            final AccessToken accessToken = signUpFirebaseHelpers.getAccessTokenIfExists();
            // With no existing user and a stored token equal to "0", any saved IdP credentials are
            // deleted and the sign-in screen is opened.
            if (!signUpFirebaseHelpers.isUserExists() && accessToken.getToken().equals("0")) {
                hideProgressDialog();
                CredentialsManager.deleteIdpResponseCredentials(getApplicationContext());
                startLaunchActivity();
            }
            else {
                showProgressDialog("Loading..");
                // A stored token other than "0" takes the Facebook path; the user id is then
                // resolved from idpResponse's token inside setToApplication.
                if(!accessToken.getToken().equals("0")){
                    signUpFirebaseHelpers.getInfoFromFacebook(accessToken, new SignUpFirebaseHelpers.InfoListener() {
                        @Override
                        public void onSuccess(Bundle info) {
                            setInfoBundle(info);
                            setToApplication(getUserModuleFromFirebase(),idpResponse.getIdpToken());
                            hideProgressDialog();
                        }

                        @Override
                        public void onFailure(String reason) {
                            Toast.makeText(SignUpActivty.this,"Failed = " + reason,Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                        }
                    });
                }
                else if(signUpFirebaseHelpers.getCurrentUser()!=null){
                    signUpFirebaseHelpers.isMailVerified(new SignUpFirebaseHelpers.OnMailVerifyLister() {
                        @Override
                        public void onMailVerified(boolean verified) {
                            if(verified) {
                                onMailVerifySuccess();
                                hideProgressDialog();
                            }
                            else {
                                onMailNotVerified();
                                hideProgressDialog();
                            }
                        }
                    });
                }
            }
        } else {
            hideProgressDialog();
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    private void onMailVerifySuccess(){
        setInfoBundle(getBundleInfo(signUpFirebaseHelpers.getCurrentUser()));
        setToApplication(getUserModuleFromFirebase());
    }

    private void onMailNotVerified(){
        // All three buttons get null listeners here and real ones after show(), because getButton
        // only returns buttons once the dialog is shown; listeners set this way also stop a click
        // from closing the dialog on its own.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Email Verification");

        StringBuilder sb = new StringBuilder();
        sb.append("You have not verified your account associated with ").append(signUpFirebaseHelpers.provideUserMail()).append("\n").append("Please check and verify your account");
        alert.setMessage(sb.toString());

        alert.setPositiveButton("Proceed", null);
        alert.setNeutralButton("Resend", null);
        alert.setNegativeButton("Logout", null);

        final AlertDialog alertDialog = alert.create();
        // Touching outside cannot dismiss it, so the user must choose one of the three buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceed re-checks verification; the dialog closes only on success, otherwise a
                // toast is shown and it stays open.
                signUpFirebaseHelpers.isMailVerified(new SignUpFirebaseHelpers.OnMailVerifyLister() {
                    @Override
                    public void onMailVerified(boolean verified) {
                        if(verified){
                            showProgressDialog("Loading.....");
                            onMailVerifySuccess();
                            alertDialog.cancel();
                        }
                        else {
                            Toast.makeText(SignUpActivty.this,"Mail Not Verified",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout signs out through the database helper and reopens the sign-in screen.
                signUpDatabaseHelpers.signOut();
                alertDialog.cancel();
                startLaunchActivity();
            }
        });

        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend asks the helper to send the verification mail again and toasts the
                // outcome; the dialog stays open.
                signUpFirebaseHelpers.registerMail(new SignUpFirebaseHelpers.RegisterMailListener() {
                    @Override
                    public void onRegister(boolean status, Exception e) {
                        if(status){
                            Toast.makeText(SignUpActivty.this,"Mail Sent successfully",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(SignUpActivty.this,"Mail Not Sent: " + e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private User getUserModuleFromFirebase(){
        // Only the uid is filled in; this assumes a signed-in Firebase user, or getCurrentUser
        // would return null and the call would throw.
        User user = new User();
        user.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        return user;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("------------");

        if (requestCode == RC_SIGN_IN) {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            final IdpResponse response = IdpResponse.fromResultIntent(data);
            // A null response (for example when the sign-in screen is left without signing in)
            // takes no action.
            if (response != null && response.getProviderType() != null) {
                if (response.getProviderType().equals("password")) {

                    // Email sign-in: an unverified address gets a verification mail; if that fails
                    // the user is signed out with a toast, otherwise the verification dialog
                    // opens. A verified address goes straight to onMailVerifySuccess.
                    signUpFirebaseHelpers.isMailVerified(new SignUpFirebaseHelpers.OnMailVerifyLister() {
                        @Override
                        public void onMailVerified(boolean verified) {
                            if (!verified) {
                                signUpFirebaseHelpers.registerMail(new SignUpFirebaseHelpers.RegisterMailListener() {
                                    @Override
                                    public void onRegister(boolean status, Exception e) {
                                        hideProgressDialog();

                                        if(e!=null){
                                            signUpDatabaseHelpers.signOut();
                                            Toast.makeText(SignUpActivty.this,"Failed: " + e.getMessage(),Toast.LENGTH_LONG).show();
                                        }
                                        else {
                                            onMailNotVerified();
                                        }
                                    }
                                });
                            } else {
                                onMailVerifySuccess();
                            }

                        }
                    });
                } else if (response.getProviderType().equals("facebook.com")) {
                    // Facebook sign-in: the profile info fetched with the current token becomes
                    // infoBundle before the user id is resolved.
                    signUpFirebaseHelpers.getInfoFromFacebook(AccessToken.getCurrentAccessToken(), new SignUpFirebaseHelpers.InfoListener() {
                        @Override
                        public void onSuccess(Bundle info) {
                            setInfoBundle(info);
                            setToApplication(getUserModuleFromFirebase(),AccessToken.getCurrentAccessToken().getToken());
                        }

                        @Override
                        public void onFailure(String reason) {
                            hideProgressDialog();
                            CredentialsManager.deleteAccessTokenCredentials(getApplicationContext());
                            Toast.makeText(SignUpActivty.this,"Error: " + reason,Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The token is saved as soon as the request starts, whatever its outcome;
                    // onFailure deletes it again.
                    CredentialsManager.saveAccessToekenCredentials(getApplicationContext(),AccessToken.getCurrentAccessToken());

                }
                // Shown after the requests above are started; it is hidden by their failure
                // branches or by startHomeActivity or startCreateProfileActivity.
                showProgressDialog("Loading....");

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the offline case, where onCreate never created the helpers.
        if(signUpDatabaseHelpers!=null)
            signUpDatabaseHelpers.unLinkValueListener();

        if(signUpFirebaseHelpers!=null){
            signUpFirebaseHelpers.unRegister();
        }
    }

    private void registerFirebaseDatabaseListener(String userID){
        // The id is set on the shared helper first, then this activity is registered for user
        // changes (onUserChange) and for the user lookup, whose result isUserExists handles.
        signUpDatabaseHelpers.setUserId(userID);
        signUpDatabaseHelpers.registerUserModifed(this);
        signUpDatabaseHelpers.getUserInfo(this);
    }

    private void startHomeActivity(){
        hideProgressDialog();
        Intent intent = new Intent(this,HomeActivity.class);
        // Forwards the notification's courseID and postID extras so the home screen receives them.
        if(notificationBundle!=null) {
            intent.putExtras(notificationBundle);
        }
        startActivity(intent);
        finish();
    }

    private void startCreateProfileActivity(){
        hideProgressDialog();
        Intent intent = new Intent(this,CreateProfileActivity.class);
        if(getInfoBundle()!=null)
            intent.putExtras(getInfoBundle());
        startActivity(intent);
        finish();
    }

    private void startLaunchActivity() {
        // Opens the Firebase UI sign-in screen offering email/password and Facebook; its result
        // returns to onActivityResult under RC_SIGN_IN.
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setProviders(Arrays.asList(
                                new AuthUI.IdpConfig.Builder("password")
                                        .build(),
                                new AuthUI.IdpConfig.Builder("facebook.com").setPermissions(Arrays.asList("email,user_birthday,user_hometown"))
                                        .build()
                        ))
                        .setLogo(R.mipmap.tv)
                        .setTheme(R.style.signup_style)
                        .build(),
                RC_SIGN_IN);
    }

    @Override
    public void isUserExists(User user) {
        // A found record is stored in the application state before going home; a null one means
        // the profile still has to be created.
        if(user!=null) {
            ((LocalState) getApplication()).setUser(user);
            startHomeActivity();
        }
        else {
            startCreateProfileActivity();
        }
    }

    /**
     * This overload resolves the user ID through the helpers from a provider token, once they hand
     * it on. The other overload uses the Firebase UID.
     */
    private void setToApplication(final User user,String token){
        // The user is stored in the application state only once the id arrives from the helper,
        // after the listeners are registered.
        signUpFirebaseHelpers.getUserId(token, new SignUpFirebaseHelpers.OnUserIdListener() {
            @Override
            public void onUserId(String userId) {
                registerFirebaseDatabaseListener(userId);
                ((LocalState) getApplication()).setUser(user);
            }
        });
    }

    private void setToApplication(User user){
        // Requires a signed-in Firebase user; used by the email path after verification.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        registerFirebaseDatabaseListener(userId);
        ((LocalState) getApplication()).setUser(user);
    }

    private Bundle getBundleInfo(FirebaseUser user){
        // Email and display name are stored under the helper's field keys and become
        // CreateProfileActivity's extras.
        Bundle userInfo = new Bundle();
        userInfo.putString(SignUpFirebaseHelpers.FetchEmailDetails.EMAIL.getFieldInfo(),user.getEmail());
        userInfo.putString(SignUpFirebaseHelpers.FetchEmailDetails.NAME.getFieldInfo(),user.getDisplayName());
        return userInfo;
    }

    @Override
    public void onUserChange(User user, ValueEventListener parentViewListener) {
        // Each later change to the user record refreshes the application state; null updates are
        // ignored.
        if(user!=null) {
            ((LocalState) getApplication()).setUser(user);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.SignUpActivty");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.SignUpActivty");
        super.onStart();
    }
}
