/*
 * Robolectric tests of the profile form that a verified user fills in before their first record
 * exists. Each test signs the user in through TestData, puts a User holding only the uid into the
 * application's LocalState, and starts the form through an AppHost with email and name extras.
 * After each click on continue, host.follow() is called before the test reads the database back
 * with TestData.read. The three tests cover a full write followed by Home, the required fields and
 * age range, and a refused write.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.model.User;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateProfileActivityTest {

    /** Opens the form as SignUpActivty does for a verified user without a record. */
    private static CreateProfileActivity open(AppHost host, String email, String name) {
        String uid = TestData.signInVerified(email, name);
        User user = new User();
        user.setUid(uid);
        ((LocalState) RuntimeEnvironment.getApplication()).setUser(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateProfileActivity.class)
                .putExtra("email", email).putExtra("name", name);
        return (CreateProfileActivity) host.start(intent);
    }

    private static void fill(CreateProfileActivity profile, int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }

    @Test
    public void theProfileIsWrittenWithTheSchoolAndHomeOpens() {
        AppHost host = new AppHost();
        CreateProfileActivity profile = open(host, "nia@school.test", "Nia Shah");
        ShredderBetterSpinner states = (ShredderBetterSpinner) profile.findViewById(R.id.input_state);
        // The state picker's adapter holds 31 entries; entry 6 is "Goa", which is picked by index
        // below.
        assertEquals(31, states.getAdapter().getCount());
        assertEquals("Goa", states.getAdapter().getItem(6));
        assertTrue(((Map<?, ?>) TestData.read("Grades")).containsKey("gradeName"));

        assertEquals("Nia Shah", ((EditText) profile.findViewById(R.id.input_name)).getText().toString());
        // the School field shows the profile's school, and the city field starts with its city
        assertEquals("Belvavio Demo School", ((EditText) profile.findViewById(R.id.input_school)).getText().toString());
        assertEquals("Bengaluru", ((EditText) profile.findViewById(R.id.city_school)).getText().toString());
        fill(profile, R.id.input_age, "14");
        // The city field arrives prefilled with "Bengaluru"; overwriting it shows that the value
        // written is what the field holds at submit, here "Pune".
        fill(profile, R.id.city_school, "Pune");
        states.setText(states.getAdapter().getItem(6).toString());
        ((RadioButton) profile.findViewById(R.id.female_rButton)).setChecked(true);
        ((RadioButton) profile.findViewById(R.id.rural_rButton)).setChecked(true);
        profile.findViewById(R.id.continue_button).performClick();
        host.follow();

        User user = ((LocalState) RuntimeEnvironment.getApplication()).getSignedInUser();
        Map<?, ?> written = (Map<?, ?>) TestData.read("Users/" + user.getUid());
        assertEquals("Nia Shah", written.get("name"));
        assertEquals("nia@school.test", written.get("email"));
        assertEquals("14", written.get("age"));
        assertEquals("Pune", written.get("city"));
        assertEquals("Goa", written.get("state"));
        // The school ID, name and type are never typed into the form, so they come from the school
        // data the form opened with.
        assertEquals("999", written.get("schoolID"));
        assertEquals("Belvavio Demo School", written.get("schoolName"));
        assertEquals("HIGHSCHOOL", written.get("schoolType"));
        // Each radio choice is written as an upper-case name: female gives "FEMALE" and rural
        // gives "RURAL".
        assertEquals("FEMALE", written.get("gender"));
        assertEquals("RURAL", written.get("area"));
        assertEquals(true, written.get("initialized"));
        assertEquals("Nia Shah", user.getName());
        // Home opens; with no course yet it sends the user on to join one
        assertTrue(host.shown().get(1) instanceof HomeActivity);
        host.top(JoinCoursesActivity.class);
    }

    @Test
    public void nameAgeCityAndStateAreRequiredAndTheAgeRunsFrom1To99() {
        AppHost host = new AppHost();
        // A null name extra leaves the name field empty, making it one of the four failing fields.
        CreateProfileActivity profile = open(host, "sam@school.test", null);
        String uid = ((LocalState) RuntimeEnvironment.getApplication()).getSignedInUser().getUid();
        // The city arrives prefilled, so it is cleared to make it fail the required check too.
        fill(profile, R.id.city_school, "");
        profile.findViewById(R.id.continue_button).performClick();
        host.follow();
        // One click marks all four required fields, not only the first empty one.
        for (int id : new int[] {R.id.input_name, R.id.input_age, R.id.city_school, R.id.input_state}) {
            assertNotNull(((EditText) profile.findViewById(id)).getError());
        }

        fill(profile, R.id.input_name, "Sam Das");
        fill(profile, R.id.city_school, "Pune");
        fill(profile, R.id.input_state, "Goa");
        // 0 lies below the range, 100 above it, and 12345678901 is larger than Integer.MAX_VALUE
        // (2147483647); each must give the same toast and leave Users/<uid> absent, so an
        // oversized number is refused like any other.
        for (String age : new String[] {"0", "100", "12345678901"}) {
            fill(profile, R.id.input_age, age);
            profile.findViewById(R.id.continue_button).performClick();
            host.follow();
            assertEquals("Age should be between 0 and 99", ShadowToast.getTextOfLatestToast());
            assertNull(TestData.read("Users/" + uid));
        }
        assertFalse(profile.isFinishing());

        // 99, the top of the range, is accepted and written as the string "99".
        fill(profile, R.id.input_age, "99");
        profile.findViewById(R.id.continue_button).performClick();
        host.follow();
        assertEquals("99", ((Map<?, ?>) TestData.read("Users/" + uid)).get("age"));
    }

    @Test
    public void aRefusedWriteKeepsTheFormOpen() {
        AppHost host = new AppHost();
        CreateProfileActivity profile = open(host, "ria@school.test", "Ria Sen");
        String uid = ((LocalState) RuntimeEnvironment.getApplication()).getSignedInUser().getUid();
        // Writes to this user's node now fail in the test database.
        FirebaseDatabase.getInstance().denyAccess("Users/" + uid);
        fill(profile, R.id.input_age, "14");
        fill(profile, R.id.input_state, "Goa");
        profile.findViewById(R.id.continue_button).performClick();
        host.follow();
        assertEquals("Profile not saved, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() == profile);
        // The name in LocalState is set only after a successful write, so it stays null here.
        assertNull(((LocalState) RuntimeEnvironment.getApplication()).getSignedInUser().getName());
    }
}
