package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.Mailbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivtyTest {

    static View findByText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            android.widget.TextView textView = (android.widget.TextView) view;
            if (text.contentEquals(textView.getText()) || text.contentEquals(String.valueOf(textView.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs in on the stand-in sign-in screen with e-mail and password. */
    static Activity signIn(AppHost host, String email, String password) {
        View screen = host.top(SignInActivity.class).getWindow().getDecorView();
        ((EditText) findByText(screen, "Email")).setText(email);
        ((EditText) findByText(screen, "Password")).setText(password);
        findByText(screen, "Sign in").performClick();
        return host.follow();
    }

    @Test
    public void newUserSignsInVerifiesMailAndLandsOnCreateProfile() {
        AppHost host = new AppHost();
        host.launch();
        signIn(host, "new.student@school.test", "secret1");

        // an unverified address gets the verification dialog; the mail was sent
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Mailbox.openVerificationLink("new.student@school.test"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        CreateProfileActivity profile = (CreateProfileActivity) host.follow();
        assertEquals("new.student@school.test", profile.getIntent().getStringExtra("email"));
    }
}
