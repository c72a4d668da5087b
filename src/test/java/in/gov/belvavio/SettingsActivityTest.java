/*
 * Checks the settings screen in two cases. A teacher who reaches it from Home's drawer sees name,
 * phone and school filled in and disabled, with the apply button invisible. A signed-in user whose
 * User holds only a uid, and whose reads under Schools are refused, sees an empty name field, and
 * the latest dialog is not showing.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsFromTheDrawerShowTheProfileReadOnly() {
        AppHost host = new AppHost();
        // The teacher that teacherAtHome signs in is expected to have the name "Tina Rao" and
        // phone "9876500000".
        HomeActivityTest.pickInDrawer(HomeActivityTest.teacherAtHome(host), R.id.nav_settings);
        SettingsActivity settings = (SettingsActivity) host.follow();

        // The expected texts pair by index with the field ids below, so both arrays must keep the
        // same order.
        String[] shown = {"Tina Rao", "9876500000", TestData.SCHOOL_NAME};
        int[] fields = {R.id.profile_name_editText, R.id.profile_phone_editText, R.id.profile_school_name};
        for (int i = 0; i < fields.length; i++) {
            EditText field = (EditText) settings.findViewById(fields[i]);
            assertEquals(shown[i], field.getText().toString());
            // Each field must be disabled, not only filled in.
            assertFalse(field.isEnabled());
        }
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.profile_apply_button).getVisibility());
    }

    @Test
    public void withoutAProfileOrTheSchoolsSettingsShowEmptyFieldsAndNoSpinner() {
        User user = new User();
        user.setUid(TestData.signInVerified("nia@school.test", "Nia Shah"));
        ((LocalState) RuntimeEnvironment.getApplication()).setUser(user);
        // Reads under "Schools" are refused for the rest of this test.
        FirebaseDatabase.getInstance().denyAccess("Schools");
        AppHost host = new AppHost();
        SettingsActivity settings = (SettingsActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        assertEquals("", ((EditText) settings.findViewById(R.id.profile_name_editText)).getText().toString());
        // getLatestDialog must not be null here, or isShowing would throw. So a dialog was
        // created, and the check is that it is not on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
