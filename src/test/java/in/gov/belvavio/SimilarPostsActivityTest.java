/*
 * One Robolectric test that links a student's question to a teacher's two-choice post as similar
 * posts, then walks from Home to the question, its Similar Posts screen and the choice post.
 * There, the signed-in teacher submits an instructor answer. Data is written with TestData,
 * PostScreens and direct database writes, and the result is read back from the CoursePosts tree.
 */
package in.gov.belvavio;

import static in.gov.belvavio.TestData.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimilarPostsActivityTest {

    @Test
    public void similarChoicePostOpensInPostActivityAndTakesTheTeachersChoice() {
        User student = TestData.signedInUser("student@school.test", "Sam Student");
        // Signed in last, so the teacher is the current user for the whole walk. That is why the
        // instructor-answer button works on the choice post.
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        CourseDetails course = TestData.course(teacher, "Physics", "10");
        TestData.join(student, course, AccessType.STUDENT);
        Post question = PostScreens.post(student, course, "Why is the sky blue?", null, null);
        // A LinkedHashMap keeps choice_0 ahead of choice_1, so the list shows Red, then Blue.
        Map<String, String> choices = new LinkedHashMap<>();
        choices.put("choice_0", "Red");
        choices.put("choice_1", "Blue");
        Post choicePost = PostScreens.post(teacher, course, "Colour of the sky?", null, choices);
        String coursePath = "CoursePosts/" + course.getCourseID() + "/";
        // The link is written in both directions: each post's similarPosts holds the other's id
        // set to true.
        FirebaseDatabase.getInstance().getReference(coursePath + question.getPostId() + "/similarPosts/" + choicePost.getPostId()).setValue(true);
        FirebaseDatabase.getInstance().getReference(coursePath + choicePost.getPostId() + "/similarPosts/" + question.getPostId()).setValue(true);

        AppHost host = new AppHost();
        HomeActivityTest.home(host);
        Activity questionScreen = PostScreens.openFromFeed(host, "Why is the sky blue?");
        questionScreen.onOptionsItemSelected(PostScreens.menu(questionScreen).findItem(R.id.similar_posts));
        SimilarPostsActivity similar = (SimilarPostsActivity) host.follow();
        assertEquals("Similar Posts:  #1", similar.getSupportActionBar().getTitle());
        // The question has exactly one similar post, so its list has one row.
        assertEquals(1, ((RecyclerView) similar.findViewById(R.id.similar_posts_recycler_view)).getAdapter().getItemCount());

        PostActivity choiceScreen = (PostActivity) PostScreens.tapRow(host, R.id.similar_posts_recycler_view, "Colour of the sky?");
        assertFalse(PostScreens.menu(choiceScreen).findItem(R.id.similar_posts).isVisible());
        RecyclerView choiceList = (RecyclerView) choiceScreen.findViewById(R.id.post_choice_recycler_view);
        // One laid-out row per choice, and this post has two choices.
        assertEquals(2, choiceList.getChildCount());
        choiceScreen.findViewById(R.id.post_add_instructor_answer).performClick();
        host.follow();
        RadioButton blue = (RadioButton) SignUpActivtyTest.findByText(choiceList, "Blue");
        blue.performClick();
        choiceScreen.findViewById(R.id.post_instructor_answer_submit_button).performClick();
        host.follow();
        // The stored answer is the choice key, "choice_1", not its text "Blue". Its isResolved
        // flag comes back as the Boolean true.
        assertEquals("choice_1", read(coursePath + choicePost.getPostId() + "/teacherAnswer"));
        assertEquals(true, read(coursePath + choicePost.getPostId() + "/isResolved"));
    }
}
