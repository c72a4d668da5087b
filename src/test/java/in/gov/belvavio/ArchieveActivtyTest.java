/*
 * Drives the archive screen against a local playlist server. It opens the screen from Home's
 * drawer, waits for the first page of videos, and checks that scrolling loads the second and last
 * page. It then checks that a tap starts the full-screen player with that row's video. The failure
 * test points the playlist URL at a closed port, first for the opening page and then only for the
 * next one, and checks the toast each failure leaves. Each test uses a fresh AppHost, and all
 * waiting goes through PdfActivityTest.waitUntil with that host.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.PlainYouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArchieveActivtyTest {

    /**
     * Port 1 on the loopback address; the failure test expects the request to fail there with
     * java.net.ConnectException, which is what the first-page toast must start with.
     */
    private static final String UNREACHABLE = "http://127.0.0.1:1/youtube/v3/playlistItems";

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * only works for rows already bound on screen; the callers scroll or wait before asking.
     */
    private static String title(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.textview_title_youtube)).getText().toString();
    }

    @Test
    public void archiveListsThePlaylistPagesAndPlaysATappedVideo() throws Exception {
        LocalServerSettings.use();
        AppHost host = new AppHost();
        ArchieveActivty archive = (ArchieveActivty) PdfActivityTest.openFromDrawer(host, R.id.nav_archive);
        final RecyclerView list = (RecyclerView) archive.findViewById(R.id.recycler_youtube_list);
        // A null adapter means no page has been bound yet; the failure test shows a failed first
        // page leaves it null for good.
        PdfActivityTest.waitUntil(host, () -> list.getAdapter() != null);

        // the first page (5 of 7), with the server's thumbnail: the first video's blue picture
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Fractions: adding unlike denominators", title(list, 0));
        final ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.image_youtube);
        PdfActivityTest.waitUntil(host, () -> thumbnail.getDrawable() instanceof BitmapDrawable);
        int pixel = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(2, 2);
        // Tolerant colour check: the summed per-channel distance from the expected colour must
        // stay under 24, so a pixel of (0x40, 0x50, 0xB0) passes with 1 + 1 + 5 = 7, while a grey
        // pixel fails by far.
        assertTrue(Math.abs(Color.red(pixel) - 0x3F) + Math.abs(Color.green(pixel) - 0x51) + Math.abs(Color.blue(pixel) - 0xB5) < 24);

        // scrolling to the end loads the last page; scrolling on asks for nothing more
        list.scrollBy(0, 5000);
        PdfActivityTest.waitUntil(host, () -> list.getAdapter().getItemCount() == 7);
        // Ten more scrolls to the end, each with a short sleep and host.follow to let any request
        // and its callbacks run; the count must still be 7 afterwards, so reaching the last page
        // stops further requests.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 5000);
            Thread.sleep(20);
            host.follow();
        }
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(View.GONE, archive.findViewById(R.id.item_progress_bar).getVisibility());
        assertEquals("Revision plan for the March exams", title(list, 6));

        // a tap plays that video full screen
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        // follow returns the activity that the row's click started, now on top.
        PlayYoutube play = (PlayYoutube) host.follow();
        assertEquals("YOUR_YOUTUBE_API_KEY", play.getIntent().getStringExtra("bundle_developer_code"));
        assertEquals("Ke2wS5oDj7r", play.getIntent().getStringExtra("bundle_video_code"));
        // The player is taken as the first child of the YouTubePlayerView; it must hold the row's
        // video id and be in full screen.
        PlainYouTubePlayer player = (PlainYouTubePlayer) ((YouTubePlayerView) play.findViewById(R.id.youtube_play)).getChildAt(0);
        assertEquals("Ke2wS5oDj7r", player.getVideoId());
        assertTrue(player.isFullscreen());
    }

    @Test
    public void failedRequestsShowTheCodesMessages() throws Exception {
        String server = LocalServerSettings.use();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the bad URL is stored before the archive screen starts
        // and reads it.
        settings.edit().putString("playlist_items_url", UNREACHABLE).commit();
        // the first page fails: the loading dialog goes and the toast gives the error
        AppHost host = new AppHost();
        ArchieveActivty archive = (ArchieveActivty) PdfActivityTest.openFromDrawer(host, R.id.nav_archive);
        PdfActivityTest.waitUntil(host, () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error Occured java.net.ConnectException"));
        assertNull(((RecyclerView) archive.findViewById(R.id.recycler_youtube_list)).getAdapter());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the first page loads; the next one fails: its message, and the list keeps the first page
        host.back();
        settings.edit().putString("playlist_items_url", server + "/youtube/v3/playlistItems").commit();
        archive = (ArchieveActivty) PdfActivityTest.pickInDrawer(host, R.id.nav_archive);
        final RecyclerView list = (RecyclerView) archive.findViewById(R.id.recycler_youtube_list);
        PdfActivityTest.waitUntil(host, () -> list.getAdapter() != null);
        // The URL is switched only after the first page is bound, so just the following page
        // request fails.
        settings.edit().putString("playlist_items_url", UNREACHABLE).commit();
        // Clearing the toasts lets the wait below see only the toast from the failed second page.
        ShadowToast.reset();
        list.scrollBy(0, 5000);
        PdfActivityTest.waitUntil(host, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Loaded failure", ShadowToast.getTextOfLatestToast());
        // The list keeps the five rows it had before the failed request.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.GONE, archive.findViewById(R.id.item_progress_bar).getVisibility());
    }
}
