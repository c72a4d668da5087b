/*
 * Robolectric tests that drive the app from launch through sign-up and sign-in, working on the
 * screens as a user would. The static helpers find views by their text, hint or content
 * description, fill the sign-in form and click, then return the activity that the AppHost follows
 * to; SimilarPostsActivityTest reuses findByText. Each test sets up state through TestData or the
 * sign-in form, then asserts on the next screen, its Intent extras, the latest toast or dialog, or
 * the shared FirebaseAuth and LocalState application. The last test checks the callbacks of
 * SignUpFirebaseHelpers and SignUpDatabaseHelpers in the order they arrive.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.facebook.AccessToken;
import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.Mailbox;

import in.gov.belvavio.Helpers.SignUpDatabaseHelpers;
import in.gov.belvavio.Helpers.SignUpFirebaseHelpers;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivtyTest {

    /**
     * Depth-first search that returns the first TextView (EditText and Button included) whose text
     * or hint equals the given text. Children are visited in index order, and null means no match
     * anywhere in the tree.
     */
    static View findByText(View view, String text) {
        if (view instanceof android.widget.TextView) {
            android.widget.TextView textView = (android.widget.TextView) view;
            // A missing hint becomes the string "null" through String.valueOf, so searching for
            // "null" would match any text view without a hint.
            if (text.contentEquals(textView.getText()) || text.contentEquals(String.valueOf(textView.getHint()))) {
                return view;
            }
        }
        // Only containers are searched further, so a TextView that fails the text check ends its
        // branch.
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
        // The search covers the whole decor view. If no field has that hint, or the match is not
        // an EditText, the cast or the call throws and the test fails at this point.
        View screen = host.top(SignInActivity.class).getWindow().getDecorView();
        ((EditText) findByText(screen, "Email")).setText(email);
        ((EditText) findByText(screen, "Password")).setText(password);
        findByText(screen, "Sign in").performClick();
        // The activity that host.follow() returns after the click; callers cast it to the screen
        // they expect next.
        return host.follow();
    }

    /** Signs in on the stand-in sign-in screen with Facebook, as the person with this e-mail, name and gender. */
    static Activity signInWithFacebook(AppHost host, String email, String name, int gender) {
        View screen = host.top(SignInActivity.class).getWindow().getDecorView();
        ((EditText) findByText(screen, "Email")).setText(email);
        ((EditText) findByText(screen, "Name")).setText(name);
        // The spinner shows no text or hint that findByText could match, so it is found by its
        // content description.
        Spinner genderSpinner = (Spinner) findByContentDescription(screen, "Gender");
        // Position in the gender list. The Facebook test passes 1 and then expects "female", so
        // position 1 is female.
        genderSpinner.setSelection(gender);
        findByText(screen, "Continue with Facebook").performClick();
        return host.follow();
    }

    private static View findByContentDescription(View view, String description) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Android matches content descriptions by case-insensitive containment, so "Gender" also
        // finds a view described as "Select gender". get(0) takes the first match and throws
        // IndexOutOfBoundsException when nothing matches.
        view.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private static AlertDialog verificationDialog() {
        // ShadowDialog keeps the most recently shown dialog. If none was shown, or it is not an
        // AlertDialog, the cast or isShowing fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void newUserSignsInVerifiesMailAndLandsOnCreateProfile() {
        AppHost host = new AppHost();
        host.launch();
        signIn(host, "new.student@school.test", "secret1");

        // an unverified address gets the verification dialog; the mail was sent
        AlertDialog dialog = verificationDialog();
        assertTrue(Mailbox.openVerificationLink("new.student@school.test"));
        // Pressed only after the link was opened, so the positive button moves on to profile
        // creation instead of showing a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        CreateProfileActivity profile = (CreateProfileActivity) host.follow();
        assertEquals("new.student@school.test", profile.getIntent().getStringExtra("email"));
    }

    @Test
    public void verificationDialogProceedsOnlyWhenVerifiedResendsAndLogsOut() {
        AppHost host = new AppHost();
        host.launch();
        signIn(host, "slow.reader@school.test", "secret1");

        AlertDialog dialog = verificationDialog();
        // Pressed before the link is opened, so the app refuses with a toast and leaves the same
        // dialog up. The neutral and negative buttons are then pressed on that same dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.follow();
        assertEquals("Mail Not Verified", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.follow();
        assertEquals("Mail Sent successfully", ShadowToast.getTextOfLatestToast());

        // The negative button signs the user out, which the null current user shows, and sends
        // them back to the sign-in screen that host.top asserts.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.follow();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        host.top(SignInActivity.class);
    }

    @Test
    public void knownUserGoesHome() {
        // The user and course are written before launch, so the launch already finds a signed-in
        // user with a profile and goes to Home.
        User user = TestData.signedInUser("known.teacher@school.test", "Kiran Rao");
        TestData.course(user, "Physics", "Class 9");
        AppHost host = new AppHost();
        host.launch();
        host.top(HomeActivity.class);
        assertEquals(user.getName(), ((LocalState) RuntimeEnvironment.getApplication()).getSignedInUser().getName());
    }

    @Test
    public void notificationExtrasOpenThatPostWithItsCourse() {
        User user = TestData.signedInUser("known.teacher@school.test", "Kiran Rao");
        // Chemistry is created first and Physics second, so the asserted courseDetails shows the
        // course is chosen by the courseID extra, not by taking the user's first course.
        TestData.course(user, "Chemistry", "Class 9");
        CourseDetails physics = TestData.course(user, "Physics", "Class 9");
        Post post = HomeActivityTest.post(user, physics, "Why is the sky blue?", Post.PostType.QUESTION, Post.PostPrivacy.PUBLIC);

        // The same launcher Intent a tap on the app icon sends, here carrying courseID and postID
        // extras as a notification would.
        Intent notification = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        notification.putExtra("courseID", physics.getCourseID()).putExtra("postID", post.getPostId());
        AppHost host = new AppHost();
        host.start(notification);
        Intent opened = host.top(PostActivity.class).getIntent();
        assertEquals(post, opened.getExtras().get("postObject"));
        assertEquals(physics.getCourseID(), ((CourseDetails) opened.getExtras().get("courseDetails")).getCourseID());
    }

    @Test
    public void facebookSignInPrefillsTheNewProfile() {
        AppHost host = new AppHost();
        host.launch();
        // Position 1 in the gender spinner leads to the "female" extra and the checked female
        // radio button asserted below.
        CreateProfileActivity profile = (CreateProfileActivity) signInWithFacebook(host, "farah@school.test", "Farah Khan", 1);

        assertEquals("farah@school.test", profile.getIntent().getStringExtra("email"));
        assertEquals("Farah Khan", ((EditText) profile.findViewById(R.id.input_name)).getText().toString());
        assertEquals("female", profile.getIntent().getStringExtra("gender"));
        assertTrue(((RadioButton) profile.findViewById(R.id.female_rButton)).isChecked());
        // The Facebook token that is current in the process must be the same one the app stored
        // through CredentialsManager.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(),
                CredentialsManager.getAccessTokenCredentials(profile).getToken());

        // once the profile exists, the next start goes through the stored token to Home
        ((EditText) profile.findViewById(R.id.input_age)).setText("15");
        ((EditText) profile.findViewById(R.id.city_school)).setText("Pune");
        ((EditText) profile.findViewById(R.id.input_state)).setText("Goa");
        // With age, city and state filled in, Continue saves the profile. After that, a fresh
        // AppHost launch counts as a new start.
        profile.findViewById(R.id.continue_button).performClick();
        host.follow();
        host = new AppHost();
        host.launch();
        // Only the second entry of shown() is checked, so the first screen at launch can be any
        // activity, but the one after it must be Home.
        assertTrue(host.shown().get(1) instanceof HomeActivity);
    }

    @Test
    public void helpersHandOnTheUserIdAndTheCoursesOnceLoaded() {
        User user = TestData.signedInUser("known.teacher@school.test", "Kiran Rao");
        CourseDetails physics = TestData.course(user, "Physics", "Class 9");
        final List<Object> got = new ArrayList<>();
        SignUpFirebaseHelpers.OnUserIdListener ids = new SignUpFirebaseHelpers.OnUserIdListener() {
            @Override
            public void onUserId(String userId) {
                got.add(userId);
            }
        };
        SignUpFirebaseHelpers auth = new SignUpFirebaseHelpers(RuntimeEnvironment.getApplication());
        // While the user is signed in, the callback gets that user's uid.
        auth.getUserId("token", ids);
        // signed out, the token sign-in is refused: no id, not the previous user's
        FirebaseAuth.getInstance().signOut();
        auth.getUserId("token", ids);
        // Both getUserId calls have run before this idle, so the order [uid, null] shows the
        // second answer arrives after the first.
        TestData.idle();
        assertEquals(Arrays.asList(user.getUid(), null), got);

        // The user id is set on the singleton before asking for courses.
        SignUpDatabaseHelpers.getInstance().setUserId(user.getUid());
        SignUpDatabaseHelpers.getInstance().provideCourseInfoDetails(user, new SignUpDatabaseHelpers.CourseFetchListener() {
            @Override
            public void isCourseExists(Object mapOfCoures) {
                got.add(mapOfCoures);
            }
        });
        TestData.idle();
        // Entries 0 and 1 of got are the two ids, so entry 2 is the course map. Its only key is
        // the Physics id that TestData.course added through join.
        assertEquals(Collections.singleton(physics.getCourseID()), ((Map<?, ?>) got.get(2)).keySet());
    }
}
