/*
 * Checks that post images survive the whole path: images are uploaded through Firebase Storage,
 * stored under keys image0, image1 and so on in a post, shown in the post's grid and opened one at
 * a time in FullScreenImageActivity. On the new-post form, pages go in through PostScreens.scan,
 * one is removed before submitting, and the posted record is read back from CoursePosts to see
 * which image was kept. A four-page case checks the form, the posted grid and the follow-up grid
 * each show all four. Data is seeded with TestData and screens are driven through AppHost.
 */
package in.gov.belvavio;

import static in.gov.belvavio.TestData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    /** Uploads the image through Storage as the app does; returns its download URL. */
    private static String upload(Uri image) {
        // A one-element array lets the anonymous listener hand back a value; TestData.idle runs
        // before it is read so the success callback has had its chance, and the method returns
        // null if the upload never succeeded.
        final String[] url = new String[1];
        // The child name is the file's last path segment plus "-u1", the same segment-dash-uid
        // form that removedAttachmentIsNotPosted expects the app's own uploads to end with.
        FirebaseStorage.getInstance().getReference("images/Post_Images").child(image.getLastPathSegment() + "-u1")
                .putFile(image).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                        url[0] = snapshot.getDownloadUrl().toString();
                    }
                });
        TestData.idle();
        return url[0];
    }

    @Test
    public void postImagesShowInTheGridAndOpenFullScreen() throws Exception {
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        CourseDetails course = TestData.course(teacher, "Physics", "10");
        Map<String, String> images = new HashMap<>();
        // Only image0 and image2 are given, leaving image1 missing on purpose so the grid has a
        // gap to handle.
        images.put("image0", upload(PostScreens.pageImage("first.jpg")));
        images.put("image2", upload(PostScreens.pageImage("third.jpg")));
        PostScreens.post(teacher, course, "Look at these", images, null);

        AppHost host = new AppHost();
        HomeActivityTest.home(host);
        Activity screen = PostScreens.openFromFeed(host, "Look at these");
        GridView grid = (GridView) screen.findViewById(R.id.post_images_gridview);
        // keys are read as image0, image1: the missing image1 leaves an empty cell
        assertEquals(2, grid.getAdapter().getCount());
        // The second cell's item is null, and performClick returns false when a view has no click
        // listener, so the empty cell opens nothing.
        assertNull(grid.getAdapter().getItem(1));
        assertFalse(grid.getChildAt(1).performClick());
        assertTrue(PostScreens.loaded((ImageView) grid.getChildAt(0)));

        grid.getChildAt(0).performClick();
        Activity fullScreen = host.follow();
        assertTrue(fullScreen instanceof FullScreenImageActivity);
        // The full-screen activity receives as its path extra the same download URL stored under
        // image0.
        assertEquals(images.get("image0"), fullScreen.getIntent().getStringExtra("path"));
        assertTrue(PostScreens.loaded(fullScreenImage(fullScreen)));
    }

    @Test
    public void removedAttachmentIsNotPosted() throws Exception {
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        CourseDetails course = TestData.course(teacher, "Physics", "10");
        AppHost host = new AppHost();
        NewPostActivity screen = newPostForm(host, "Two pages", "Only one stays");
        PostScreens.scan(host, screen.findViewById(R.id.image_input_button), PostScreens.pageImage("one.jpg"));
        PostScreens.scan(host, screen.findViewById(R.id.image_input_button), PostScreens.pageImage("two.jpg"));
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Removes the first of the two scanned pages; follow lets the resulting work settle before
        // the count is read again.
        grid.getChildAt(0).findViewById(R.id.remove_attachment).performClick();
        host.follow();
        assertEquals(1, grid.getAdapter().getCount());

        grid.getChildAt(0).findViewById(R.id.attachment_image).performClick();
        Activity fullScreen = host.follow();
        // The path of the one attachment left on the form, kept to check which image the submitted
        // post carries.
        String kept = fullScreen.getIntent().getStringExtra("path");
        assertTrue(PostScreens.loaded(fullScreenImage(fullScreen)));
        // back returns to the form, whose grid and fields are still in place for submitting.
        host.back();
        screen.findViewById(R.id.submit_post_button).performClick();
        host.follow();

        // The test takes the first post found under the course as the one just submitted.
        Map<String, Map<String, Object>> posts = (Map<String, Map<String, Object>>) read("CoursePosts/" + course.getCourseID());
        Map<String, String> posted = (Map<String, String>) posts.values().iterator().next().get("images");
        assertEquals(1, posted.size());
        // The stored entry must end with the kept file's last path segment, a dash and the
        // teacher's uid; a kept path ending in page.jpg would need an entry ending in
        // page.jpg-<uid>, so the removed page cannot be the one posted.
        assertTrue(posted.get("image0").endsWith(Uri.parse(kept).getLastPathSegment() + "-" + teacher.getUid()));
    }

    @Test
    public void fourPagesAllShowOnTheFormThePostAndAFollowup() throws Exception {
        TestData.course(TestData.signedInUser("teacher@school.test", "Tara Teacher"), "Physics", "10");
        AppHost host = new AppHost();
        NewPostActivity form = newPostForm(host, "Four pages", "Pages 1 to 4");
        scanFour(host, form.findViewById(R.id.image_input_button));
        // getChildCount counts cells laid out on screen, so all four pages must be visible on the
        // form, not only present in the adapter.
        assertEquals(4, ((GridView) form.findViewById(R.id.gridview)).getChildCount());
        form.findViewById(R.id.submit_post_button).performClick();
        host.follow();

        Activity screen = PostScreens.openFromFeed(host, "Four pages");
        assertTrue(PostScreens.loaded((ImageView) ((GridView) screen.findViewById(R.id.post_images_gridview)).getChildAt(3)));
        screen.findViewById(R.id.post_add_followup_button).performClick();
        // The follow-up form has its own scan button and grid, and its four pages are counted the
        // same way.
        scanFour(host, screen.findViewById(R.id.post_followup_image_input_button));
        assertEquals(4, ((GridView) screen.findViewById(R.id.post_followup_answer_gridview)).getChildCount());
    }

    /** Home's FAB -> the new post form, with title, description and the first source. */
    private static NewPostActivity newPostForm(AppHost host, String title, String description) {
        // Home's floating action menu item opens the new post form, which follow returns.
        HomeActivityTest.home(host).findViewById(R.id.material_design_floating_action_menu_item_normal).performClick();
        NewPostActivity form = (NewPostActivity) host.follow();
        ((EditText) form.findViewById(R.id.input_question_title)).setText(title);
        ((EditText) form.findViewById(R.id.input_question_description)).setText(description);
        ((Spinner) form.findViewById(R.id.source_spinner)).setSelection(1);
        return form;
    }

    private static void scanFour(AppHost host, View button) throws Exception {
        for (int i = 0; i < 4; i++) {
            PostScreens.scan(host, button, PostScreens.pageImage("page" + i + ".jpg"));
        }
    }

    private static ImageView fullScreenImage(Activity fullScreen) {
        // The image is expected as the first child of the activity's content frame.
        return (ImageView) ((ViewGroup) fullScreen.findViewById(android.R.id.content)).getChildAt(0);
    }
}
