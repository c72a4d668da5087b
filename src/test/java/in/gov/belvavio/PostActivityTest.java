/*
 * Covers the post detail screen for a question a student posted in a teacher's course. The tests
 * cover the teacher answering with an image, the student following up and toggling follow,
 * deletion as inappropriate, an empty answer being refused, the answer lock held by another
 * teacher, parcelling a Post, a multiple-choice answer below the fold, and failed image uploads.
 * setUp creates both users, the course, the student's membership and the post. Tests that do not
 * switch users act as the teacher, whose sign-in comes last. The student test sets the app user
 * itself before starting its host, and sets it back to the teacher before the teacher's host.
 */
package in.gov.belvavio;

import static in.gov.belvavio.TestData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    private User student;
    private User teacher;
    private CourseDetails course;
    private Post post;
    /**
     * The post's node under CoursePosts, which most assertions read back.
     */
    private String postPath;

    @Before
    public void setUp() {
        student = TestData.signedInUser("student@school.test", "Sam Student");
        teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        course = TestData.course(teacher, "Physics", "10");
        TestData.join(student, course, AccessType.STUDENT);
        // Posted by the student with no choices (the last argument), so it starts unanswered and
        // is shown as UNRESOLVED.
        post = PostScreens.post(student, course, "Why is the sky blue?", null, null);
        postPath = "CoursePosts/" + course.getCourseID() + "/" + post.getPostId();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherAnswersFromTheFeedWithAnImage() throws Exception {
        AppHost host = new AppHost();
        HomeActivityTest.home(host);
        Activity screen = PostScreens.openFromFeed(host, "Why is the sky blue?");
        assertEquals("UNRESOLVED", text(screen, R.id.resolved_status));
        // Merely opening the post marks it as read by the teacher.
        assertEquals(true, read(postPath + "/readByUsers/" + teacher.getUid()));

        // Opening the editor claims it by writing the teacher's uid into teacherAnswerEditing.
        // Saving the answer clears that field to an empty string.
        screen.findViewById(R.id.post_add_instructor_answer).performClick();
        host.follow();
        assertEquals(teacher.getUid(), read(postPath + "/teacherAnswerEditing"));
        ((EditText) screen.findViewById(R.id.post_instructor_answer)).setText("Rayleigh scattering");
        PostScreens.scan(host, screen.findViewById(R.id.post_teacher_image_input_button), PostScreens.pageImage("answer.jpg"));
        // opening and cancelling a follow-up leaves the answer's attachment in place
        screen.findViewById(R.id.post_add_followup_button).performClick();
        screen.findViewById(R.id.post_followup_cancel_button).performClick();
        screen.findViewById(R.id.post_instructor_answer_submit_button).performClick();
        host.follow();

        Map<String, Object> answered = (Map<String, Object>) read(postPath);
        assertEquals("Rayleigh scattering", answered.get("teacherAnswer"));
        assertEquals("Tara Teacher", answered.get("teacherName"));
        assertEquals(teacher.getUid(), answered.get("teacherId"));
        // Saving the answer sets isResolved, stamps timeAnswered as a Long, and counts 1 in the
        // teacher's leaderboard countTeacherAnswer. It also adds a Long entry keyed by the post ID
        // to the teacher's admin board for the course.
        assertEquals(true, answered.get("isResolved"));
        assertTrue(answered.get("timeAnswered") instanceof Long);
        assertEquals("", answered.get("teacherAnswerEditing"));
        assertEquals(1L, read("LeaderBoard/" + course.getCourseID() + "/" + teacher.getUid() + "/countTeacherAnswer"));
        assertTrue(((Map<String, String>) answered.get("teacherAnswerImages")).get("image0").contains("/storage/images/Answer_Images/"));
        assertTrue(read("AdminBoard/" + teacher.getUid() + "/courseAdminBoardInfo/" + course.getCourseID()
                + "/answeredBySelfPostTimeSeries/" + post.getPostId()) instanceof Long);
        assertEquals("RESOLVED", text(screen, R.id.resolved_status));
        assertEquals("Rayleigh scattering", text(screen, R.id.post_instructor_answer_math_view));
        // The answer's single image shows as one cell in the answer grid, and its URL is stored
        // under an Answer_Images storage path.
        assertEquals(1, ((ExpandableHeightGridView) screen.findViewById(R.id.post_teacher_answer_display_gridview)).getCount());
    }

    @Test
    public void studentFollowsUpWithAnImageAndTheTeacherResolvesIt() throws Exception {
        ((LocalState) RuntimeEnvironment.getApplication()).setUser(student);
        AppHost host = new AppHost();
        HomeActivityTest.home(host);
        Activity screen = PostScreens.openFromFeed(host, "Why is the sky blue?");
        Menu menu = PostScreens.menu(screen);
        // The author sees neither the delete item nor the similar-posts item in the menu.
        assertFalse(menu.findItem(R.id.delete_post).isVisible());
        assertFalse(menu.findItem(R.id.similar_posts).isVisible());

        // the author follows her post; the star unfollows and follows again
        View star = menu.findItem(R.id.follow_star).getActionView();
        // The first tap removes both the followers flag and the Topics entry, which shows the
        // author was already following. The second tap restores both, with Topics naming the
        // course.
        star.performClick();
        host.follow();
        assertNull(read(postPath + "/followers/" + student.getUid()));
        assertNull(read("Topics/" + student.getUid() + "/" + post.getPostId()));
        star.performClick();
        host.follow();
        assertEquals(true, read(postPath + "/followers/" + student.getUid()));
        assertEquals(course.getCourseID(), read("Topics/" + student.getUid() + "/" + post.getPostId() + "/CourseID"));

        screen.findViewById(R.id.post_add_followup_button).performClick();
        ((EditText) screen.findViewById(R.id.post_followup_edit_text)).setText("And at sunset?");
        PostScreens.scan(host, screen.findViewById(R.id.post_followup_image_input_button), PostScreens.pageImage("followup.jpg"));
        screen.findViewById(R.id.post_followup_submit_button).performClick();
        // The follow-up is saved only after the confirmation dialog is accepted. It is stored with
        // isResolved false, VISIBLE_TO_ALL and its image as image0.
        PostScreens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.follow();
        Map<String, Map<String, Object>> followups = (Map<String, Map<String, Object>>) read(postPath + "/followups");
        Map<String, Object> followup = followups.values().iterator().next();
        assertEquals("And at sunset?", followup.get("description"));
        assertEquals(false, followup.get("isResolved"));
        assertEquals("VISIBLE_TO_ALL", followup.get("followupVisibility"));
        assertNotNull(((Map<String, String>) followup.get("followupImages")).get("image0"));
        // the next follow-up starts without the saved one's photo
        screen.findViewById(R.id.post_add_followup_button).performClick();
        assertEquals(0, ((GridView) screen.findViewById(R.id.post_followup_answer_gridview)).getCount());

        // the teacher sees the resolved switch on the student's follow-up
        ((LocalState) RuntimeEnvironment.getApplication()).setUser(teacher);
        AppHost teacherHost = new AppHost();
        HomeActivityTest.home(teacherHost);
        Activity teacherScreen = PostScreens.openFromFeed(teacherHost, "Why is the sky blue?");
        RecyclerView followupList = (RecyclerView) teacherScreen.findViewById(R.id.followup_recycler_view);
        // Only one follow-up exists, so it is child 0. Clicking its switch sets isResolved to true
        // under the follow-up's own ID.
        View resolvedSwitch = followupList.getChildAt(0).findViewById(R.id.followup_switch);
        assertTrue(resolvedSwitch.isShown());
        resolvedSwitch.performClick();
        teacherHost.follow();
        assertEquals(true, read(postPath + "/followups/" + followup.get("followupId") + "/isResolved"));
    }

    @Test
    public void teacherDeletesAnInappropriatePost() {
        AppHost host = new AppHost();
        HomeActivityTest.home(host);
        Activity screen = PostScreens.openFromFeed(host, "Why is the sky blue?");
        // The delete item is handed to onOptionsItemSelected directly, and the confirmation is
        // accepted. The post then moves to InappropriateCoursePosts with its title, the author's
        // Topics entry is removed, and Home no longer lists it.
        screen.onOptionsItemSelected(PostScreens.menu(screen).findItem(R.id.delete_post));
        PostScreens.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        host.follow();

        assertNull(read(postPath));
        assertEquals("Why is the sky blue?", read("InappropriateCoursePosts/" + course.getCourseID() + "/"
                + post.getPostId() + "/postTitle"));
        assertNull(read("Topics/" + student.getUid() + "/" + post.getPostId()));
        assertTrue(host.top() instanceof HomeActivity);
        assertNull(SignUpActivtyTest.findByText(host.top().getWindow().getDecorView(), "Why is the sky blue?"));
    }

    @Test
    public void anEmptyAnswerToAQuestionIsRefused() {
        AppHost host = new AppHost();
        HomeActivityTest.home(host);
        Activity screen = PostScreens.openFromFeed(host, "Why is the sky blue?");
        screen.findViewById(R.id.post_add_instructor_answer).performClick();
        host.follow();
        // Submitting with neither text nor a chosen option gives the toast and leaves the post
        // unanswered and UNRESOLVED.
        screen.findViewById(R.id.post_instructor_answer_submit_button).performClick();
        host.follow();
        assertEquals("No Answered Given", ShadowToast.getTextOfLatestToast());
        assertNull(read(postPath + "/teacherAnswer"));
        assertEquals("UNRESOLVED", text(screen, R.id.resolved_status));
    }

    @Test
    public void answerEditorStaysClosedWhileAnotherTeacherHoldsIt() {
        // Another uid already in teacherAnswerEditing keeps the editor hidden, and the lock is
        // left unchanged.
        FirebaseDatabase.getInstance().getReference(postPath + "/teacherAnswerEditing").setValue("other-teacher");
        AppHost host = new AppHost();
        HomeActivityTest.home(host);
        Activity screen = PostScreens.openFromFeed(host, "Why is the sky blue?");
        screen.findViewById(R.id.post_add_instructor_answer).performClick();
        host.follow();
        assertFalse(screen.findViewById(R.id.post_instructor_answer_inputlayout).isShown());
        assertEquals("other-teacher", read(postPath + "/teacherAnswerEditing"));
    }

    @Test
    public void parcelledPostKeepsNoChoicesAndNoAnswer() {
        // After a parcel round trip, a question has null choices, answer and teacher name and is
        // not resolved. A post given one choice keeps that choice.
        Post question = parcelled(post);
        assertNull(question.getChoice());
        assertNull(question.getTeacherAnswer());
        assertNull(question.getTeacherName());
        assertFalse(Utils.checkIfPostResolved(question));
        Post choicePost = parcelled(PostScreens.post(teacher, course, "Colour?", null,
                Collections.singletonMap("choice_0", "Blue")));
        assertEquals("Blue", choicePost.getChoice().get("choice_0"));
    }

    @Test
    public void aChoiceCheckedBelowTheFoldIsTheTeachersAnswer() {
        Map<String, String> options = new HashMap<>();
        // Eight options, so the last ones start below the visible part of the shortened list.
        for (int i = 0; i < 8; i++) {
            options.put("choice_" + i, "Option " + i);
        }
        Post choicePost = PostScreens.post(student, course, "Pick one", null, options);
        // a notification opens the post through Home
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("courseID", course.getCourseID()).putExtra("postID", choicePost.getPostId()));
        RecyclerView list = MultipleChoicePostTest.shortList(host, R.id.post_choice_recycler_view);
        MultipleChoicePostTest.scroll(host, list, 7);
        TextView last = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.radio_post_option);
        MultipleChoicePostTest.tap(host, list, last.getText().toString());
        // The expected key is rebuilt from the label, so "Option 7" gives choice_7, which is the
        // value the submit must store as teacherAnswer.
        String key = "choice_" + last.getText().toString().substring("Option ".length());
        // Back at the top no ticked row shows, yet the choice tapped further down is still the one
        // saved as the answer.
        MultipleChoicePostTest.scroll(host, list, 0);
        assertEquals("", MultipleChoicePostTest.ticked(list, R.id.radio_post_option));
        screen.findViewById(R.id.post_add_instructor_answer).performClick();
        host.follow();
        screen.findViewById(R.id.post_instructor_answer_submit_button).performClick();
        host.follow();
        assertEquals(key, read("CoursePosts/" + course.getCourseID() + "/" + choicePost.getPostId() + "/teacherAnswer"));
    }

    /** The post as the database gives it, through a Parcel as its Intent extra travels. */
    private static Post parcelled(Post written) {
        Parcel parcel = Parcel.obtain();
        read("CoursePosts/" + written.getCourseId() + "/" + written.getPostId(), Post.class).writeToParcel(parcel, 0);
        // The read position must be rewound to 0 after writing, or createFromParcel would start
        // reading past the written data.
        parcel.setDataPosition(0);
        Post copy = Post.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void failedImageUploadsHideTheProgressAndSaySo() throws Exception {
        AppHost host = new AppHost();
        HomeActivityTest.home(host);
        Activity screen = PostScreens.openFromFeed(host, "Why is the sky blue?");
        // the answer's image is gone before the submit: the editor stays open with the text
        screen.findViewById(R.id.post_add_instructor_answer).performClick();
        host.follow();
        ((EditText) screen.findViewById(R.id.post_instructor_answer)).setText("Rayleigh scattering");
        PostScreens.scan(host, screen.findViewById(R.id.post_teacher_image_input_button), PostScreens.pageImage("answer.jpg"));
        // With the scan's file deleted, the image upload fails. The toast shows, the dialog
        // closes, and the editor keeps the text and its submit button, with no answer stored.
        PostScreens.deleteScans();
        screen.findViewById(R.id.post_instructor_answer_submit_button).performClick();
        host.follow();
        assertEquals("Unable to Add Answer Now. Try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Rayleigh scattering", ((EditText) screen.findViewById(R.id.post_instructor_answer)).getText().toString());
        assertTrue(screen.findViewById(R.id.post_instructor_answer_submit_button).isShown());
        assertNull(read(postPath + "/teacherAnswer"));

        // a follow-up is saved, but its image is gone
        screen.findViewById(R.id.post_add_followup_button).performClick();
        ((EditText) screen.findViewById(R.id.post_followup_edit_text)).setText("And at sunset?");
        PostScreens.scan(host, screen.findViewById(R.id.post_followup_image_input_button), PostScreens.pageImage("followup.jpg"));
        // Here the followups node is written even though the toast reports that the image failed.
        PostScreens.deleteScans();
        screen.findViewById(R.id.post_followup_submit_button).performClick();
        host.follow();
        assertEquals("Unable to Add Followup Image Now. Try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(read(postPath + "/followups"));
    }
}
