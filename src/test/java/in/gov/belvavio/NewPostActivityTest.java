/*
 * Drives the new-post form end to end under Robolectric. Before each test, a teacher with one
 * course lands on Home and opens the form through the floating action menu item. `fill` then types
 * into the form, and each test checks what the submit wrote to the database and which screen ends
 * up on top. The database paths read back (PostsCount, CoursePosts, LeaderBoard, Topics,
 * notificationRequests) are keyed by the course ID and the teacher's uid. Failure cases either
 * delete a scanned file or deny a path, and they expect the form to stay open with its input.
 */
package in.gov.belvavio;

import static in.gov.belvavio.TestData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewPostActivityTest {

    /**
     * Created anew in setUp before every test, so the assertions that expect a count of 1 see only
     * the post made within that one test.
     */
    private User teacher;
    private CourseDetails course;
    private AppHost host;

    @Before
    public void setUp() {
        teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        course = TestData.course(teacher, "Physics", "10");
        host = new AppHost();
        // The click on the floating menu item starts the form, and `follow` runs afterwards so
        // that the form is on top when `fill` looks it up by class.
        HomeActivityTest.home(host).findViewById(R.id.material_design_floating_action_menu_item_normal).performClick();
        host.follow();
    }

    /**
     * Fills in the title, the description and the source spinner position on the form that is on
     * top, and returns it without submitting. Position 0 is refused as no source in
     * titleAndSourceAreRequired, while position 1 is stored as "Satellite Telecast" in the first
     * test.
     */
    private NewPostActivity fill(String title, String description, int source) {
        NewPostActivity screen = host.top(NewPostActivity.class);
        ((EditText) screen.findViewById(R.id.input_question_title)).setText(title);
        ((EditText) screen.findViewById(R.id.input_question_description)).setText(description);
        ((Spinner) screen.findViewById(R.id.source_spinner)).setSelection(source);
        return screen;
    }

    /**
     * Depth-first search that returns the first MathView found under the given view, or null. The
     * instanceof check in the loop condition lets a leaf view that is not a MathView fall straight
     * through to null.
     */
    private static MathView findMathView(View view) {
        if (view instanceof MathView) {
            return (MathView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MathView found = findMathView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void teacherPostsAQuestionWithAScannedImageAndItShowsInTheFeed() throws Exception {
        NewPostActivity screen = fill("Why is the sky blue?", "Light", 1);
        assertTrue(screen.findViewById(R.id.post_ll_container).isShown());
        // The LaTeX button appends a placeholder to the description, so "Light" becomes "Light $$
        // *insert equation here* $$". The preview dialog shows that text, and the same text is
        // later stored as postDescription.
        screen.findViewById(R.id.latex_dollar_button).performClick();
        screen.findViewById(R.id.preview_button).performClick();
        assertEquals("Light $$ *insert equation here* $$",
                findMathView(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getText());
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.audio_input_button).performClick();
        View recorder = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // Two taps on the record button start and then stop a recording; the toast that begins
        // "Recording Save At " confirms the save.
        recorder.findViewById(R.id.audio_record_button).performClick();
        recorder.findViewById(R.id.audio_record_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording Save At "));
        ShadowDialog.getLatestDialog().dismiss();

        // A single scanned page becomes one cell in the attachment grid, and after the submit it
        // is stored as image0 under a Post_Images storage path.
        PostScreens.scan(host, screen.findViewById(R.id.image_input_button), PostScreens.pageImage("page.jpg"));
        assertEquals(1, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
        screen.findViewById(R.id.submit_post_button).performClick();
        host.follow();

        // One post raises both the course's post count and the teacher's leaderboard countPosts to
        // 1.
        assertEquals(1L, read("PostsCount/" + course.getCourseID()));
        assertEquals(1L, read("LeaderBoard/" + course.getCourseID() + "/" + teacher.getUid() + "/countPosts"));
        Map<String, Map<String, Object>> posts = (Map<String, Map<String, Object>>) read("CoursePosts/" + course.getCourseID());
        // The post's key is not known in advance, so it is taken from the only child under the
        // course's CoursePosts node.
        String postId = posts.keySet().iterator().next();
        Map<String, Object> post = posts.get(postId);
        assertEquals("Why is the sky blue?", post.get("postTitle"));
        assertEquals("Light $$ *insert equation here* $$", post.get("postDescription"));
        assertEquals("QUESTION", post.get("postType"));
        assertEquals("Satellite Telecast", post.get("sourceType"));
        assertEquals(1L, post.get("postCount"));
        assertTrue(((Map<String, String>) post.get("images")).get("image0").contains("/storage/images/Post_Images/"));
        // The author is subscribed to the new post through a Topics entry that names the course.
        assertEquals(course.getCourseID(), read("Topics/" + teacher.getUid() + "/" + postId + "/CourseID"));
        // With the levers as set up, two notification requests are queued;
        // missingPushLeverStillPostsAndNotifiesTheOtherList removes the students' lever and gets
        // only one.
        assertEquals(2, ((Map<?, ?>) read("notificationRequests")).size());
        assertTrue(host.top() instanceof HomeActivity);
        assertNotNull(SignUpActivtyTest.findByText(host.top().getWindow().getDecorView(), "Why is the sky blue?"));
    }

    @Test
    public void titleAndSourceAreRequired() {
        // An empty title, and then source position 0, are each refused in turn. The form stays on
        // top, and neither a count nor a post is written for the course.
        fill("", "Light", 1).findViewById(R.id.submit_post_button).performClick();
        host.follow();
        fill("Why is the sky blue?", "Light", 0).findViewById(R.id.submit_post_button).performClick();
        host.follow();
        assertTrue(host.top() instanceof NewPostActivity);
        assertNull(read("PostsCount/" + course.getCourseID()));
        assertNull(read("CoursePosts/" + course.getCourseID()));
    }

    @Test
    public void missingPushLeverStillPostsAndNotifiesTheOtherList() {
        // With the students' push lever removed the post is still saved, and the single queued
        // request targets the topic "TEACHERS-LIST" followed by the course ID.
        FirebaseDatabase.getInstance().getReference("Levers/sendPushToAllStudents").removeValue();
        fill("Why is the sky blue?", "Light", 1).findViewById(R.id.submit_post_button).performClick();
        host.follow();
        assertTrue(host.top() instanceof HomeActivity);
        assertNotNull(read("CoursePosts/" + course.getCourseID()));
        Map<String, Map<String, Object>> requests = (Map<String, Map<String, Object>>) read("notificationRequests");
        assertEquals(1, requests.size());
        assertEquals("TEACHERS-LIST" + course.getCourseID(), new ArrayList<>(requests.values()).get(0).get("topicName"));
    }

    /**
     * Resets the toast record so the assertion sees only this submit's message. It then expects
     * the error toast, the latest dialog closed, and the form still on top.
     */
    private void submitFails(NewPostActivity screen) {
        ShadowToast.reset();
        screen.findViewById(R.id.submit_post_button).performClick();
        host.follow();
        assertEquals("Error Creating Post. Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.top() instanceof NewPostActivity);
    }

    @Test
    public void aFailedUploadOrWriteKeepsTheFormAndSaysSo() throws Exception {
        NewPostActivity screen = fill("Why is the sky blue?", "Light", 1);
        PostScreens.scan(host, screen.findViewById(R.id.image_input_button), PostScreens.pageImage("page.jpg"));
        // The scan stays listed in the grid but its file is gone, so the upload step fails and no
        // post is written.
        PostScreens.deleteScans();
        submitFails(screen);
        assertNull(read("CoursePosts/" + course.getCourseID()));
        ((GridView) screen.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.remove_attachment).performClick();
        FirebaseDatabase.getInstance().denyAccess("CoursePosts");
        submitFails(screen);
        FirebaseDatabase.getInstance().denyAccess("PostsCount");
        submitFails(screen);
        // After three failed submits the typed title is still in the form.
        assertEquals("Why is the sky blue?", ((EditText) screen.findViewById(R.id.input_question_title)).getText().toString());
    }

    @Test
    public void playAfterANewTakePlaysTheNewTake() throws Exception {
        assertTrue(PostScreens.playsTheSecondTake(host.top(NewPostActivity.class), NewPostActivity.class));
    }
}
