/*
 * Robolectric test of sending feedback from Home's drawer: an empty text is refused with an error,
 * and a filled one is stored under a pushed key of FeedBack before the screen returns to Home.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackFromTheDrawerIsStoredUnderAPushedKey() {
        AppHost host = new AppHost();
        HomeActivityTest.pickInDrawer(HomeActivityTest.teacherAtHome(host), R.id.feedback);
        FeedBackActivity feedback = (FeedBackActivity) host.follow();

        EditText text = (EditText) feedback.findViewById(R.id.feedback_text);
        feedback.findViewById(R.id.feedback_send_button).performClick();
        host.follow();
        // Nothing at all is written under FeedBack while the text is empty.
        assertNotNull(text.getError());
        assertNull(TestData.read("FeedBack"));

        // Leading and trailing spaces are trimmed before storing.
        text.setText("  Please add a dark theme. ");
        long before = System.currentTimeMillis();
        feedback.findViewById(R.id.feedback_send_button).performClick();
        host.follow();
        host.top(HomeActivity.class);

        Map<?, ?> stored = (Map<?, ?>) TestData.read("FeedBack");
        assertEquals(1, stored.size());
        String key = (String) stored.keySet().iterator().next();
        Map<?, ?> feedBack = (Map<?, ?>) stored.get(key);
        // The record stores its own push key as feedbackId.
        assertEquals(key, feedBack.get("feedbackId"));
        assertEquals(((LocalState) host.top().getApplication()).getSignedInUser().getUid(), feedBack.get("creatorId"));
        assertEquals("Please add a dark theme.", feedBack.get("feedBackText"));
        // creationTime is in milliseconds, taken no earlier than the click.
        assertTrue(((Number) feedBack.get("creationTime")).longValue() >= before);
    }
}
