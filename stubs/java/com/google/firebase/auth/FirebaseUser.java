// Stands in for Firebase Authentication's FirebaseUser: the signed-in account's profile as this
// device last saw it (reload() reads it again from the account).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final FirebaseAuth.Account account;
    private String email;
    private String displayName;
    private boolean emailVerified;

    FirebaseUser(FirebaseAuth auth, FirebaseAuth.Account account) {
        this.auth = auth;
        this.account = account;
        copyAccount();
    }

    private void copyAccount() {
        email = account.email;
        displayName = account.displayName;
        emailVerified = account.emailVerified;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /**
     * The forceRefresh flag is ignored and the result carries no token, unlike Firebase, whose
     * GetTokenResult holds the user's ID token.
     */
    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        return call(new Callable<GetTokenResult>() {
            @Override
            public GetTokenResult call() {
                return new GetTokenResult();
            }
        });
    }

    public Task<Void> reload() {
        return call(new Callable<Void>() {
            @Override
            public Void call() {
                copyAccount();
                return null;
            }
        });
    }

    /** Puts a verification link for the account into the mailbox of its address (see Mailbox). */
    public Task<Void> sendEmailVerification() {
        return call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (account.email == null) {
                    throw new Exception("The user has no e-mail address");
                }
                auth.verificationLinks.put(FirebaseAuth.mailKey(account.email), account);
                return null;
            }
        });
    }

    public Task<Void> delete() {
        return call(new Callable<Void>() {
            @Override
            public Void call() {
                auth.accounts.remove(account);
                if (auth.getCurrentUser() == FirebaseUser.this) {
                    auth.signOut();
                }
                return null;
            }
        });
    }

    /** Runs the work on the main looper, failing when the account no longer exists. */
    private <T> Task<T> call(final Callable<T> work) {
        return Tasks.call(new Callable<T>() {
            @Override
            public T call() throws Exception {
                if (!auth.accounts.contains(account)) {
                    throw new Exception("There is no user record for this user; it may have been deleted");
                }
                return work.call();
            }
        });
    }
}
