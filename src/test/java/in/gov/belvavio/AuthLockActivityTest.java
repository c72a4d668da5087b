/*
 * Checks where AuthLockActivity sends a user. Without a signed-in user it sends them to sign in,
 * and a first sign-in writes a placeholder profile record and leads to the profile form. It sends
 * them to the profile form again while that record is not initialised, and to Home once it is.
 * When reading the record is refused, the lock screen shows the error as a toast and closes its
 * dialog. Each step starts a new AppHost from the same explicit intent, while the signed-in user
 * and database contents carry over within a test.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.model.Area;
import in.gov.belvavio.model.Gender;
import in.gov.belvavio.model.SchoolType;
import in.gov.belvavio.model.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthLockActivityTest {

    /**
     * An explicit intent, since AppHost loads the activity class from the intent's component name.
     */
    private static Intent authLock() {
        return new Intent(RuntimeEnvironment.getApplication(), AuthLockActivity.class);
    }

    @Test
    public void routesBySignInAndProfileRecord() {
        // nobody signed in: the sign-in screen; a first sign-in writes a placeholder record
        AppHost host = new AppHost();
        host.start(authLock());
        SignUpActivtyTest.signInWithFacebook(host, "ravi@school.test", "Ravi Kumar", 0);
        host.top(CreateProfileActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The placeholder record holds the uid, a phone number and initialized set to false, which
        // keeps later starts on the profile form.
        Map<?, ?> record = (Map<?, ?>) TestData.read("Users/" + uid);
        assertEquals(uid, record.get("uid"));
        assertEquals("9876543210", record.get("phoneNumber"));
        assertEquals(false, record.get("initialized"));
        // The application object, as LocalState, must also cache the signed-in user with the same
        // uid.
        assertEquals(uid, ((LocalState) RuntimeEnvironment.getApplication()).getSignedInUser().getUid());

        // signed in, record not initialised yet: the profile form again
        host = new AppHost();
        host.start(authLock());
        host.top(CreateProfileActivity.class);

        // an initialised record: Home
        User user = new User(uid, "ravi@school.test", "16", "Pune", "Goa", "Ravi Kumar", "9876543210",
                TestData.SCHOOL_NAME, TestData.SCHOOL_ID, SchoolType.HIGHSCHOOL, Gender.MALE, Area.URBAN);
        // A fully filled record for the same uid replaces the placeholder, and a course is added
        // for the user before the third start, which must land on Home.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("Users/" + uid).setValue(user);
        TestData.course(user, "Physics", "Class 9");
        host = new AppHost();
        host.start(authLock());
        assertNotNull(host.top(HomeActivity.class));
    }

    @Test
    public void aRefusedProfileReadHidesTheDialogAndSaysSo() {
        String uid = TestData.signInVerified("ravi@school.test", "Ravi Kumar");
        // Credentials from an identity provider are saved before the start, as a returning user
        // would have them.
        CredentialsManager.saveIdpResponseCredentials(RuntimeEnvironment.getApplication(),
                new IdpResponse.Builder("password", "ravi@school.test").setToken("idp-token").build());
        // Reads of this user's record are refused, so the lock screen gets a permission error,
        // which it must show as the toast text.
        FirebaseDatabase.getInstance().denyAccess("Users/" + uid);
        new AppHost().start(authLock());
        assertEquals("Error: Permission denied", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
