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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
        new MultipleChoicePostTest().newProcess();
    }

    @Test
    public void teacherPostsAPollStudentAnswersAndTheTeacherSeesTheChart() {
        User teacher = TestData.signedInUser("poll.teacher@school.test", "Paula Teacher");
        CourseDetails course = TestData.course(teacher, "Geography", "8");
        AppHost teacherHost = home(teacher);
        Activity form = compose(teacherHost, R.id.material_design_floating_action_menu_item_poll,
                "Trip", "Where shall we go?", "Museum", "Zoo");
        assertEquals(View.GONE, form.findViewById(R.id.linear_answer).getVisibility());
        click(teacherHost, R.id.submit_post_button);
        assertTrue(teacherHost.describe().contains("Trip"));
        String postId = postId(course);
        Map<?, ?> post = (Map<?, ?>) read("CoursePosts/" + course.getCourseID() + "/" + postId);
        assertEquals("POLL", post.get("postType"));
        assertEquals("{choice_0=Museum, choice_1=Zoo}", new TreeMap<>((Map<?, ?>) post.get("choice")).toString());
        assertNull(post.get("teacherAnswer"));
        assertEquals(1L, read("PostsCount/" + course.getCourseID()));
        assertEquals("false", read("Users/" + teacher.getUid() + "/firstPoll"));

        // before any answer the poll's node holds only its placeholder: an empty chart, no button
        Activity analysis = openFirstPost(teacherHost);
        assertNull(((PieChart) analysis.findViewById(R.id.piechart_poll_choice)).getData());
        assertFalse(analysis.findViewById(R.id.button_question).isShown());

        User student = MultipleChoicePostTest.student(course, "poll.student@school.test", "Pia Student");
        AppHost studentHost = home(student);
        Activity poll = openFirstPost(studentHost);
        assertTrue(poll instanceof PollPostActivity);
        row(poll, R.id.recycler_view_question, 1, R.id.radio_post_option).setChecked(true);
        click(studentHost, R.id.button_question);
        assertEquals(Arrays.asList("choice_1"), read("QuestionsPost/" + postId + "/" + student.getUid()));
        assertEquals("Museum=0 Zoo=1", bars(poll));

        analysis = openFirstPost(home(teacher));
        assertEquals("{Museum=0.0, Zoo=1.0}", new TreeMap<>(chart(analysis, R.id.piechart_poll_choice,
                R.id.recyclerview_poll_creator_bar)).toString());
    }

    @Test
    public void aPollWithoutOptionsIsRefused() {
        User teacher = TestData.signedInUser("empty.poll.teacher@school.test", "Ed Teacher");
        CourseDetails course = TestData.course(teacher, "History", "8");
        AppHost host = home(teacher);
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
        FirebaseDatabase.getInstance().getReference("Levers/sendPushToAllStudents").removeValue();
        FirebaseDatabase.getInstance().getReference("Levers/sendPushToAllTeachers").removeValue();
        AppHost host = home(teacher);
        compose(host, R.id.material_design_floating_action_menu_item_poll, "Trip", "Where shall we go?", "Museum", "Zoo");
        click(host, R.id.submit_post_button);
        assertTrue(host.top() instanceof HomeActivity);
        assertEquals("POLL", read("CoursePosts/" + course.getCourseID() + "/" + postId(course) + "/postType"));
        assertNull(read("notificationRequests"));

        compose(host, R.id.material_design_floating_action_menu_item_poll, "Lunch", "Where shall we eat?", "Park", "Hall");
        FirebaseDatabase.getInstance().denyAccess("QuestionsPost");
        submitFails(host, "Error ");
        FirebaseDatabase.getInstance().denyAccess("Users");
        submitFails(host, "Error ");
    }
}
