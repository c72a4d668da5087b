// Stands in for Firebase Authentication: a plain sign-in service whose accounts live in memory for
// the life of the process (a new Application object is a new process, which starts empty).
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.facebook.FacebookAccounts;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    /** An account of the service; providerUid is the e-mail address or the Facebook user id. */
    static class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        String providerId, providerUid, email, password, displayName;
        boolean emailVerified;
    }

    private static FirebaseAuth instance;

    private final Application application = ActivityThread.currentApplication();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    final List<Account> accounts = new ArrayList<>();
    /** The verification mails sent: the account that each address's latest link verifies. */
    final Map<String, Account> verificationLinks = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Custom tokens come from the app's own server; there is none here, so every token is refused. */
    public Task<AuthResult> signInWithCustomToken(final String token) {
        return Tasks.call(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                throw new Exception("The custom token is not valid: " + token);
            }
        });
    }

    public void signOut() {
        currentUser = null;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            notifyLater(listener);
        }
    }

    /**
     * For the sign-in screen: signs in to the e-mail account of this address, or makes one (with
     * this display name, unverified) when there is none. Fails on a wrong password.
     */
    public Task<AuthResult> signInWithEmail(final String email, final String password, final String displayName) {
        // Firebase has no such method, and its signInWithEmailAndPassword fails for an unknown
        // address instead of making an account.
        return Tasks.call(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                Account account = find("password", email);
                if (account == null) {
                    account = add("password", email, email, displayName);
                    account.password = password;
                } else if (!account.password.equals(password)) {
                    throw new Exception("The password is invalid");
                }
                return signIn(account);
            }
        });
    }

    /** For the sign-in screen: signs in with a Facebook access token, to the account of its profile. */
    public Task<AuthResult> signInWithFacebook(final String accessToken) {
        return Tasks.call(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                // Firebase has no such method either; there a Facebook token goes through
                // signInWithCredential.
                Map<String, String> profile = FacebookAccounts.getProfile(accessToken);
                if (profile == null) {
                    throw new Exception("The Facebook access token is not valid");
                }
                Account account = find("facebook.com", profile.get("id"));
                if (account == null) {
                    account = add("facebook.com", profile.get("id"), profile.get("email"), profile.get("name"));
                }
                return signIn(account);
            }
        });
    }

    private Account find(String providerId, String providerUid) {
        for (Account account : accounts) {
            if (account.providerId.equals(providerId) && account.providerUid.equalsIgnoreCase(providerUid)) {
                return account;
            }
        }
        return null;
    }

    private Account add(String providerId, String providerUid, String email, String displayName) {
        Account account = new Account();
        account.providerId = providerId;
        account.providerUid = providerUid;
        account.email = email;
        account.displayName = displayName;
        accounts.add(account);
        return account;
    }

    private AuthResult signIn(Account account) {
        currentUser = new FirebaseUser(this, account);
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            notifyLater(listener);
        }
        return new AuthResult(currentUser);
    }

    private void notifyLater(final AuthStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    static String mailKey(String email) {
        return email.toLowerCase(Locale.ROOT);
    }
}
