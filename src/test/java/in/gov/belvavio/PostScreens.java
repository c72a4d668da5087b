package in.gov.belvavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * What the post tests share: posts written the way NewPostActivity writes them, database reads,
 * page images for the scanner, and the steps a user takes on Home's feed and the scanner.
 */
final class PostScreens {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private PostScreens() {
    }

    /** A question (or, with choices, a choice post) by the author, as NewPostActivity writes it. */
    static Post post(User author, CourseDetails course, String title, Map<String, String> images,
                     Map<String, String> choice) {
        // push() makes a fresh key under the course's posts, and that key becomes the post's id,
        // so the id and the stored path always agree.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("CoursePosts/" + course.getCourseID()).push();
        // A null images map is stored as an empty one. A null choice makes a QUESTION, and any
        // choice map makes it MULTIPLE_CHOICE.
        Post post = new Post(course.getCourseID(), ref.getKey(), author.getUid(), author.getName(), "", title,
                "About " + title, images == null ? new HashMap<String, String>() : images, Post.PostVisibility.VISIBLE_TO_ALL,
                Post.PostPrivacy.PUBLIC, choice == null ? Post.PostType.QUESTION : Post.PostType.MULTIPLE_CHOICE,
                Post.OptionType.DEFAULT, 1L, choice, "Textbook");
        ref.setValue(post);
        // Idles after the write, not before it, so work queued by setValue runs before the caller
        // goes on.
        TestData.idle();
        return post;
    }

    /** A photo of a white page on a dark desk, as a file the gallery hands out. */
    static Uri pageImage(String name) throws Exception {
        return Uri.fromFile(ScannerActivityTest.save(ScannerActivityTest.photoOfPage(),
                new File(RuntimeEnvironment.getApplication().getCacheDir(), name), Bitmap.CompressFormat.JPEG));
    }

    /** Taps the button that opens the scanner, picks the gallery and hands it the image. */
    static Activity scan(AppHost host, View scannerButton, Uri image) {
        scannerButton.performClick();
        host.follow();
        // The source dialog is the latest one shown. The tap goes to the parent of the "Gallery"
        // text because that parent row is the clickable view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((View) SignUpActivtyTest.findByText(dialog.getWindow().getDecorView(), "Gallery").getParent()).performClick();
        host.follow();
        // The picker's answer is RESULT_OK with the image as the intent's data.
        return host.answer(Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Taps the feed's row with the title. */
    static Activity openFromFeed(AppHost host, String title) {
        return tapRow(host, R.id.posts_recycler_view, title);
    }

    /** Taps the row with the title in the top screen's list. */
    static Activity tapRow(AppHost host, int listId, String title) {
        RecyclerView list = (RecyclerView) host.top().findViewById(listId);
        // The title may sit in a view nested inside the row, and the click listener is on the row
        // itself.
        View row = SignUpActivtyTest.findByText(list, title);
        // Climbs until the view is a direct child of the list, which means the title must be
        // inside the list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        return host.follow();
    }

    /** The screen's options menu, made as the action bar makes it. */
    static Menu menu(Activity screen) {
        // Built directly so the screen's items can be checked without an action bar.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Taps a button of the dialog on top. */
    static void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        TestData.idle();
    }

    /** Waits for Glide to put a picture into the view. */
    static boolean loaded(ImageView view) throws InterruptedException {
        // Up to 100 tries of 50 ms, about 5 seconds. Each turn idles the main looper so Glide's
        // result posted there can land.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns false on timeout instead of throwing, so callers choose how to assert.
        return view.getDrawable() != null;
    }

    /** Deletes the scanner's saved pages, as when a picked file is gone before its upload. */
    static void deleteScans() {
        for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) {
            // Only files whose names start with "scan_" are removed, and a failed delete is
            // ignored.
            if (file.getName().startsWith("scan_")) {
                file.delete();
            }
        }
    }

    /** In the screen's audio dialog a take is played and paused, then a second take played: whether the player plays it. */
    static boolean playsTheSecondTake(Activity screen, Class<?> form) throws Exception {
        // Every source reports 60000 ms (60 s) and no preparation delay, so a take is still
        // playing when it is paused.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        screen.findViewById(R.id.audio_input_button).performClick();
        View dialog = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        View record = dialog.findViewById(R.id.audio_record_button);
        View play = dialog.findViewById(R.id.audio_playback_button);
        // First tap starts recording and the second stops it. The two play taps below start and
        // then pause that take.
        record.performClick();
        record.performClick();
        play.performClick();
        play.performClick();
        Thread.sleep(1100); // the next take's file is named after the next second
        record.performClick();
        record.performClick();
        // The second take's path is read from the save toast, after its fixed prefix.
        String take = ShadowToast.getTextOfLatestToast().substring("Recording Save At ".length());
        play.performClick();
        // form is the class that declares mMediaPlayer, which may be a superclass of the screen's
        // class.
        Field player = form.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        return DataSource.toDataSource(take).equals(shadowOf((MediaPlayer) player.get(screen)).getDataSource());
    }
}
