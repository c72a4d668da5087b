/*
 * Drives the page scanner from NewPostActivity and from a post's follow-up, using a synthetic
 * photo of a page that the test saves where the camera or gallery would leave it. The camera path
 * works only because MediaScanner is registered under MediaStore.AUTHORITY and a camera app is
 * faked in the package manager. Each path goes button tap, then the source dialog, then an answer
 * to the outside intent, and ends with checks on the files the database records. The failure test
 * flips the image library's static libraryLoaded flag and restores it in a finally block, since
 * that flag is shared by every test in the process.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alvizo.imagesdk.ImageSdkLibrary;

import in.gov.belvavio.Scanner.ScannerActivity;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScannerActivityTest {

    /**
     * The host's media store, as far as the camera intent needs it: Android hands a file:// output
     * of an app targeting API 22 to the media scanner (scan_file); this one leaves the file's Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return result;
        }

        @Override
        public boolean onCreate() {
            // True tells Android the provider started. The other operations below are stubs that
            // return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A white 200 x 200 page with two dark lines, lying at (100, 50) on a grey 400 x 300 desk. */
    static Bitmap photoOfPage() {
        // The white page spans (100, 50) to (300, 250), which is 200 x 200. The two black bars are
        // 160 x 10 and 120 x 10 and lie wholly inside it, so a crop to the page keeps them.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(100, 50, 300, 250, paint);
        paint.setColor(Color.BLACK);
        canvas.drawRect(120, 80, 280, 90, paint);
        canvas.drawRect(120, 110, 240, 120, paint);
        return photo;
    }

    static File save(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Quality 95 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 95, stream);
        }
        // The same file is returned, so callers can pass it straight to Uri.fromFile.
        return file;
    }

    /** Picks "Camera" (0) or "Gallery" (1) in the scanner's image source dialog. */
    static void chooseSource(AppHost host, int which) {
        // The scanner must be the top screen when this runs; the latest dialog is then taken as
        // its source dialog.
        host.top(ScannerActivity.class);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // findViewHolderForAdapterPosition returns a holder only for a row that is bound, so the
        // chosen row must already be laid out or this line throws on null.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(which).itemView.performClick();
        host.follow();
    }

    static NewPostActivity openNewPost(AppHost host) {
        host.launch();
        // The cast below fails if this floating menu item opens anything other than
        // NewPostActivity.
        host.top(HomeActivity.class).findViewById(R.id.material_design_floating_action_menu_item_normal).performClick();
        return (NewPostActivity) host.follow();
    }

    @Test
    public void scannedPagesAreAttachedAndUploadedFromNewPostAndFollowup() throws Exception {
        User teacher = TestData.signedInUser("teacher@school.test", "Asha Rao");
        CourseDetails course = TestData.course(teacher, "Physics", "9");
        // a camera app is installed; the camera takes a photo turned by 90 degrees (EXIF 6)
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report a
        // camera app, so the Camera choice has an activity to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        AppHost host = new AppHost();

        NewPostActivity newPost = openNewPost(host);
        newPost.findViewById(R.id.image_input_button).performClick();
        host.follow();
        chooseSource(host, 0);
        // The capture intent names the file the scanner expects. The test writes the photo there
        // itself, playing the camera app's part.
        Uri output = host.externalIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        save(photoOfPage(), new File(output.getPath()), Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(output.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Answering OK with no data brings NewPostActivity back to the top, and its grid then
        // holds the one scanned page.
        assertEquals(newPost, host.answer(Activity.RESULT_OK, null));
        assertEquals(1, ((GridView) newPost.findViewById(R.id.gridview)).getAdapter().getCount());

        ((EditText) newPost.findViewById(R.id.input_question_title)).setText("Scanned page");
        ((EditText) newPost.findViewById(R.id.input_question_description)).setText("What does it say?");
        ((Spinner) newPost.findViewById(R.id.source_spinner)).setSelection(1);
        newPost.findViewById(R.id.submit_post_button).performClick();
        HomeActivity home = (HomeActivity) host.follow();

        // the post holds the uploaded copy of the page, cropped from the desk, turn kept in EXIF
        Map<?, ?> posts = (Map<?, ?>) TestData.read("CoursePosts/" + course.getCourseID());
        // The course holds only this post, so the first key is its id.
        String postId = (String) posts.keySet().iterator().next();
        Map<?, ?> images = (Map<?, ?>) TestData.read("CoursePosts/" + course.getCourseID() + "/" + postId + "/images");
        Uri uploaded = Uri.parse((String) images.get("image0"));
        // The uploaded name has the form scan_<digits>.jpg followed by a hyphen and the author's
        // uid.
        assertTrue(uploaded.getLastPathSegment().matches("scan_\\d+\\.jpg-" + teacher.getUid()));
        Bitmap page = BitmapFactory.decodeFile(uploaded.getPath());
        // 200 x 200 is the white page from photoOfPage. A 400 x 300 result would mean the grey
        // desk was not cropped away.
        assertEquals(200, page.getWidth());
        assertEquals(200, page.getHeight());
        // The orientation tag written into the camera file is still 6 in the uploaded copy.
        assertEquals("6", new ExifInterface(uploaded.getPath()).getAttribute(ExifInterface.TAG_ORIENTATION));

        // a follow-up to that post from the gallery
        ((RecyclerView) home.findViewById(R.id.posts_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        PostActivity post = (PostActivity) host.follow();
        post.findViewById(R.id.post_add_followup_button).performClick();
        post.findViewById(R.id.post_followup_image_input_button).performClick();
        host.follow();
        // The scanner opened for a follow-up receives "Is Teacher" as the string "false".
        assertEquals("false", host.top().getIntent().getStringExtra("Is Teacher"));
        chooseSource(host, 1);
        // The Gallery choice is sent out as ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, host.externalIntent().getAction());
        // This page is saved as PNG, unlike the camera's JPEG, so the gallery path is checked with
        // a second format.
        File picked = save(photoOfPage(), new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png"),
                Bitmap.CompressFormat.PNG);
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, ((GridView) post.findViewById(R.id.post_followup_answer_gridview)).getAdapter().getCount());
        ((EditText) post.findViewById(R.id.post_followup_edit_text)).setText("Here is my working");
        post.findViewById(R.id.post_followup_submit_button).performClick();
        host.follow();

        Map<?, ?> followups = (Map<?, ?>) TestData.read("CoursePosts/" + course.getCourseID() + "/" + postId + "/followups");
        // Only one follow-up was sent, so the first value is that one.
        Map<?, ?> followup = (Map<?, ?>) followups.values().iterator().next();
        Uri followupImage = Uri.parse((String) ((Map<?, ?>) followup.get("followupImages")).get("image0"));
        assertTrue(followupImage.getPath().contains("/images/Followup_Images/scan_"));
        // A width of 200 shows that the gallery page was cropped from the desk as well.
        assertEquals(200, BitmapFactory.decodeFile(followupImage.getPath()).getWidth());
    }

    @Test
    public void cancelledOrFailedScanAttachesNothing() throws Exception {
        User teacher = TestData.signedInUser("teacher@school.test", "Asha Rao");
        TestData.course(teacher, "Physics", "9");
        AppHost host = new AppHost();
        NewPostActivity newPost = openNewPost(host);
        GridView grid = (GridView) newPost.findViewById(R.id.gridview);

        newPost.findViewById(R.id.image_input_button).performClick();
        host.follow();
        chooseSource(host, 1);
        // A cancelled pick returns to NewPostActivity and leaves the grid empty.
        assertEquals(newPost, host.answer(Activity.RESULT_CANCELED, null));
        assertEquals(0, grid.getAdapter().getCount());

        // the document library's native part did not load
        File picked = save(photoOfPage(), new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png"),
                Bitmap.CompressFormat.PNG);
        // Setting the library's static flag to false through reflection makes the next scan fail
        // as if its native part had not loaded.
        Field loaded = ImageSdkLibrary.class.getDeclaredField("libraryLoaded");
        loaded.setAccessible(true);
        loaded.set(null, false);
        try {
            newPost.findViewById(R.id.image_input_button).performClick();
            host.follow();
            chooseSource(host, 1);
            assertEquals(newPost, host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))));
        } finally {
            // The flag is restored even when an assertion above fails, so later tests in the same
            // process still scan.
            loaded.set(null, true);
        }
        // The failed scan reports itself by toast, and the grid below shows that nothing was
        // attached.
        assertEquals("The image could not be scanned", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid.getAdapter().getCount());
    }
}
