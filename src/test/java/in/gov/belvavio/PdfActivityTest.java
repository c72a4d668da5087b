/*
 * Checks the schedule screen, reached from Home's drawer, against a local server. One test expects
 * the server's PDF to load with a single page. The other points the schedule_pdf_url preference at
 * a file whose download fails and expects a "Network Error" toast with an empty view. The static
 * helpers sign a teacher in, open a drawer item and poll until an asynchronous condition holds.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    /** Signs a teacher with a course in, lands on Home through the launcher and picks the drawer item. */
    static Activity openFromDrawer(AppHost host, int itemId) {
        // The user and course must exist before `launch`, so Home opens signed in with a course.
        TestData.course(TestData.signedInUser("teacher@school.test", "Asha Rao"), "Science", "8");
        host.launch();
        return pickInDrawer(host, itemId);
    }

    /** Picks the item in the drawer of the Home screen on top. */
    static Activity pickInDrawer(AppHost host, int itemId) {
        HomeActivityTest.pickInDrawer(host.top(HomeActivity.class), itemId);
        return host.follow();
    }

    /** Lets the app's threads (downloads, Volley, Glide) and the main looper run until the condition holds. */
    static void waitUntil(AppHost host, Callable<Boolean> condition) throws Exception {
        // Polls at most 500 times with a 20 ms sleep between checks, so about ten seconds of
        // sleeping plus the `follow` calls. It then fails with the host's description. The
        // condition is checked right after each `follow`, before any sleep.
        for (int i = 0; i < 500; i++) {
            host.follow();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Timed out on " + host.describe());
    }

    @Test
    public void scheduleShowsThePdfTheServerGives() throws Exception {
        LocalServerSettings.use();
        AppHost host = new AppHost();
        final PDFView pdfView = (PDFView) openFromDrawer(host, R.id.schedule).findViewById(R.id.pdfView);
        // Waits until at least one page has loaded; the dialog is then expected to be closed.
        waitUntil(host, () -> pdfView.getPageCount() > 0);
        assertEquals(1, pdfView.getPageCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedDownloadSaysNetworkError() throws Exception {
        String server = LocalServerSettings.use();
        // `commit` writes the preference synchronously, so the screen opened next already reads
        // this URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("schedule_pdf_url", server + "/pdf_files/April_trans_schedule_2018.pdf").commit();
        AppHost host = new AppHost();
        PDFView pdfView = (PDFView) openFromDrawer(host, R.id.schedule).findViewById(R.id.pdfView);
        // No page ever loads here, so the wait ends when the dialog closes instead, and the PDF
        // view is left with zero pages.
        waitUntil(host, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pdfView.getPageCount());
    }
}
