/*
 * Starts the result screen after MultipleChoicePostTest's newProcess has run, then checks the
 * options it lists and how its radio buttons react to taps.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import in.gov.belvavio.CustomImages.ToolTipRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenActivityTest {

    @Test
    public void showsOptionsABAndCOfWhichOneIsPicked() throws Exception {
        // The screen started below opens on whatever state this call leaves behind.
        new MultipleChoicePostTest().newProcess();
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), ResultScreenActivity.class));
        RecyclerView list = (ToolTipRecyclerView) screen.findViewById(R.id.recyclerview_tooltip);
        StringBuilder shown = new StringBuilder();
        // getChildCount counts only the rows the list has laid out, so all three options must fit
        // on screen for "ABC" to be read.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((RadioButton) list.getChildAt(i).findViewById(R.id.radio_post_option)).getText());
        }
        assertEquals("ABC", shown.toString());

        // Taps row 1, then row 2. The expected "001" means a later pick clears the earlier one:
        // rows 0 and 1 end unchecked and only row 2 stays checked.
        list.getChildAt(1).findViewById(R.id.radio_post_option).performClick();
        list.getChildAt(2).findViewById(R.id.radio_post_option).performClick();
        host.follow();
        StringBuilder checked = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            checked.append(((RadioButton) list.getChildAt(i).findViewById(R.id.radio_post_option)).isChecked() ? 1 : 0);
        }
        assertEquals("001", checked.toString());
    }
}
