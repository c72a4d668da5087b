/*
 * Exercises poll posts from both sides, reusing MultipleChoicePostTest's static helpers to
 * compose, click, open the first feed post and read bars and charts. A composed poll is stored
 * under CoursePosts with postType POLL, its options as choice_0, choice_1 and so on, and no
 * teacherAnswer. A student's vote is stored under QuestionsPost, by post ID and uid, as a list of
 * choice keys; the teacher's analysis screen charts those tallies. Further tests cover a poll with
 * no options, missing push levers, denied writes and reads, and a long option list edited with
 * deletes and scrolling.
 */
package in.gov.belvavio;

import static in.gov.belvavio.MultipleChoicePostTest.bars;
import static in.gov.belvavio.MultipleChoicePostTest.chart;
import static in.gov.belvavio.MultipleChoicePostTest.click;
import static in.gov.belvavio.MultipleChoicePostTest.compose;
import static in.gov.belvavio.MultipleChoicePostTest.home;
import static in.gov.belvavio.MultipleChoicePostTest.openFirstPost;
import static in.gov.belvavio.MultipleChoicePostTest.postId;
import static in.gov.belvavio.TestData.read;
import static in.gov.belvavio.MultipleChoicePostTest.row;
import static in.gov.belvavio.MultipleChoicePostTest.submitFails;
import static in.gov.belvavio.MultipleChoicePostTest.scroll;
import static in.gov.belvavio.MultipleChoicePostTest.shortList;
import static in.gov.belvavio.MultipleChoicePostTest.student;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PollActivityTest {

    @Before
    public void newProcess() throws Exception {
        // Runs MultipleChoicePostTest's per-test setup, so both classes start each test from the
        // same state.
        new MultipleChoicePostTest().newProcess();
    }

    @Test
    public void teacherPostsAPollStudentAnswersAndTheTeacherSeesTheChart() {
        User teacher = TestData.signedInUser("poll.teacher@school.test", "Paula Teacher");
        CourseDetails course = TestData.course(teacher, "Geography", "8");
        AppHost teacherHost = home(teacher);
        Activity form = compose(teacherHost, R.id.material_design_floating_action_menu_item_poll,
                "Trip", "Where shall we go?", "Museum", "Zoo");
        // On a poll form the teacher's answer row is hidden, which matches the stored post having
        // no teacherAnswer.
        assertEquals(View.GONE, form.findViewById(R.id.linear_answer).getVisibility());
        click(teacherHost, R.id.submit_post_button);
        assertTrue(teacherHost.describe().contains("Trip"));
        String postId = postId(course);
        Map<?, ?> post = (Map<?, ?>) read("CoursePosts/" + course.getCourseID() + "/" + postId);
        assertEquals("POLL", post.get("postType"));
        // Copying into a TreeMap fixes the key order so the string can be compared. The options
        // keep their typed order: Museum is choice_0 and Zoo is choice_1.
        assertEquals("{choice_0=Museum, choice_1=Zoo}", new TreeMap<>((Map<?, ?>) post.get("choice")).toString());
        assertNull(post.get("teacherAnswer"));
        assertEquals(1L, read("PostsCount/" + course.getCourseID()));
        // The first poll sets the teacher's firstPoll flag to the string "false", not a boolean.
        assertEquals("false", read("Users/" + teacher.getUid() + "/firstPoll"));

        // before any answer the poll's node holds only its placeholder: an empty chart, no button
        Activity analysis = openFirstPost(teacherHost);
        // A null chart data set means no slices were drawn at all.
        assertNull(((PieChart) analysis.findViewById(R.id.piechart_poll_choice)).getData());
        assertFalse(analysis.findViewById(R.id.button_question).isShown());

        User student = MultipleChoicePostTest.student(course, "poll.student@school.test", "Pia Student");
        AppHost studentHost = home(student);
        Activity poll = openFirstPost(studentHost);
        assertTrue(poll instanceof PollPostActivity);
        // Row 1 is Zoo, so the stored vote is the list [choice_1] and the bars read Museum 0, Zoo
        // 1.
        row(poll, R.id.recycler_view_question, 1, R.id.radio_post_option).setChecked(true);
        click(studentHost, R.id.button_question);
        assertEquals(Arrays.asList("choice_1"), read("QuestionsPost/" + postId + "/" + student.getUid()));
        assertEquals("Museum=0 Zoo=1", bars(poll));

        // A fresh Home for the teacher reopens the analysis after the vote. The chart map gives
        // each option's count as a decimal, with Zoo at 1.0.
        analysis = openFirstPost(home(teacher));
        assertEquals("{Museum=0.0, Zoo=1.0}", new TreeMap<>(chart(analysis, R.id.piechart_poll_choice,
                R.id.recyclerview_poll_creator_bar)).toString());
    }

    @Test
    public void aPollWithoutOptionsIsRefused() {
        User teacher = TestData.signedInUser("empty.poll.teacher@school.test", "Ed Teacher");
        CourseDetails course = TestData.course(teacher, "History", "8");
        AppHost host = home(teacher);
        // Composed with a title and question but no option arguments. The submit is refused with a
        // toast, the form stays open, and nothing is written.
        compose(host, R.id.material_design_floating_action_menu_item_poll, "Trip", "Where shall we go?");
        click(host, R.id.submit_post_button);
        assertEquals("Options compulsory", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof PollActivity);
        assertNull(read("CoursePosts/" + course.getCourseID()));
    }

    @Test
    public void aPollPostsWithoutPushLeversAndARefusedSaveSaysSo() {
        User teacher = TestData.signedInUser("lever.poll.teacher@school.test", "Lee Teacher");
        CourseDetails course = TestData.course(teacher, "Art", "8");
        // With both push levers removed the poll is still saved, and no notification request is
        // queued at all.
        FirebaseDatabase.getInstance().getReference("Levers/sendPushToAllStudents").removeValue();
        FirebaseDatabase.getInstance().getReference("Levers/sendPushToAllTeachers").removeValue();
        AppHost host = home(teacher);
        compose(host, R.id.material_design_floating_action_menu_item_poll, "Trip", "Where shall we go?", "Museum", "Zoo");
        click(host, R.id.submit_post_button);
        assertTrue(host.top() instanceof HomeActivity);
        assertEquals("POLL", read("CoursePosts/" + course.getCourseID() + "/" + postId(course) + "/postType"));
        assertNull(read("notificationRequests"));

        compose(host, R.id.material_design_floating_action_menu_item_poll, "Lunch", "Where shall we eat?", "Park", "Hall");
        // Denying QuestionsPost alone already makes the second poll's save fail. The next attempt
        // runs with Users denied as well.
        FirebaseDatabase.getInstance().denyAccess("QuestionsPost");
        submitFails(host, "Error ");
        FirebaseDatabase.getInstance().denyAccess("Users");
        submitFails(host, "Error ");
    }

    @Test
    public void aLongPollKeepsEveryOptionAndAnAnswerSavedEmptyCountsForNone() {
        User teacher = TestData.signedInUser("long.poll.teacher@school.test", "Lou Teacher");
        CourseDetails course = TestData.course(teacher, "Cooking", "8");
        AppHost host = home(teacher);
        Activity form = compose(host, R.id.material_design_floating_action_menu_item_poll, "Lunch", "What for lunch?",
                "Rice", "Soup", "Salad", "Pasta", "Curry", "Pizza", "Tacos");
        // two quick taps on delete: the second comes while the list lays out and is left
        RecyclerView list = form.findViewById(R.id.recycler_view_add_option);
        // Row 0's delete removes Rice. The tap on row 1 arrives during layout and removes nothing,
        // so six of the seven options remain, Soup to Tacos, stored as choice_0 to choice_5.
        list.getChildAt(0).findViewById(R.id.imageview_multiple_choice).performClick();
        list.getChildAt(1).findViewById(R.id.imageview_multiple_choice).performClick();
        host.follow();
        // Scrolling the list to position 5 before the submit checks that every option is saved,
        // not only the rows on screen.
        scroll(host, shortList(host, R.id.recycler_view_add_option), 5);
        click(host, R.id.submit_post_button);
        String postId = postId(course);
        assertEquals("{choice_0=Soup, choice_1=Salad, choice_2=Pasta, choice_3=Curry, choice_4=Pizza, choice_5=Tacos}",
                new TreeMap<>((Map<?, ?>) read("CoursePosts/" + course.getCourseID() + "/" + postId + "/choice")).toString());

        User voter = student(course, "voter@school.test", "Val Student");
        User blank = student(course, "blank@school.test", "Bo Student");
        // Votes are written directly: one as the list [choice_1] and one as an empty string. The
        // empty answer counts for no option, so only Salad (choice_1) scores 1, both in the
        // student's bars and in the teacher's chart.
        TestData.write("QuestionsPost/" + postId + "/" + voter.getUid(), Arrays.asList("choice_1"));
        TestData.write("QuestionsPost/" + postId + "/" + blank.getUid(), "");
        assertEquals("Soup=0 Salad=1 Pasta=0 Curry=0 Pizza=0 Tacos=0", bars(openFirstPost(home(blank))));
        assertEquals("{Curry=0.0, Pasta=0.0, Pizza=0.0, Salad=1.0, Soup=0.0, Tacos=0.0}", new TreeMap<>(chart(
                openFirstPost(home(teacher)), R.id.piechart_poll_choice, R.id.recyclerview_poll_creator_bar)).toString());
    }

    @Test
    public void aRefusedReadShowsTheChoicesAndARefusedAnswerSaysSo() {
        User teacher = TestData.signedInUser("denied.poll.teacher@school.test", "Dee Teacher");
        CourseDetails course = TestData.course(teacher, "Art", "8");
        AppHost teacherHost = home(teacher);
        compose(teacherHost, R.id.material_design_floating_action_menu_item_poll, "Paint", "Which paint?", "Oil", "Water");
        click(teacherHost, R.id.submit_post_button);
        String postId = postId(course);
        User student = student(course, "denied.student@school.test", "Dan Student");
        // Denying the post's QuestionsPost node refuses both reading the votes and saving the
        // answer. The choices still show, the error toast appears, the answer button stays
        // visible, and no vote is stored.
        FirebaseDatabase.getInstance().denyAccess("QuestionsPost/" + postId);
        AppHost studentHost = home(student);
        Activity poll = openFirstPost(studentHost);
        row(poll, R.id.recycler_view_question, 1, R.id.radio_post_option).setChecked(true);
        click(studentHost, R.id.button_question);
        assertEquals("Failed: Firebase Database error: Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(poll.findViewById(R.id.button_question).isShown());
        assertNull(read("QuestionsPost/" + postId + "/" + student.getUid()));
    }
}
