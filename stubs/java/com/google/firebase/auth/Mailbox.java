// Stands in for the user's e-mail inbox: it holds the verification mails that the Auth stand-in
// sends (FirebaseUser.sendEmailVerification), and opening a mail's link verifies the account.
package com.google.firebase.auth;

public final class Mailbox {
    private Mailbox() {
    }

    /** Opens the latest verification link sent to this address; false when no such mail came. */
    public static boolean openVerificationLink(String email) {
        FirebaseAuth.Account account = FirebaseAuth.getInstance().verificationLinks.get(FirebaseAuth.mailKey(email));
        if (account == null) {
            return false;
        }
        account.emailVerified = true;
        return true;
    }
}
