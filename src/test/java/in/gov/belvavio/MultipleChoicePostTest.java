/*
 * Robolectric tests that drive the multiple-choice post screens end to end. A teacher composes a
 * question from home's floating-button menu, picks answers and submits. Students then answer the
 * post, and a release exposes verdicts, option bars and pie charts. The helpers chain in a fixed
 * order: home signs a user in and opens the feed, compose and click act on whatever host.top() is,
 * row and tap pick answers, and TestData.read checks what was stored. Between tests, only the
 * self-typed static fields of the two answer adapters are reset.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.Adapters.MultipleChoiceAdapter;
import in.gov.belvavio.Adapters.SingleChoiceAdapter;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The runner supplies the application that home casts to LocalState, so the signed-in user is set
 * on the same object the activities read.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipleChoicePostTest {

    /** Each test starts as a new process would: without the answer lists' shared instances. */
    @Before
    public void newProcess() throws Exception {
        // Both adapters are scanned, and only a field whose declared type is exactly the adapter
        // class itself is cleared. A field of a subclass or interface type would be left alone.
        for (Class<?> type : new Class<?>[] {SingleChoiceAdapter.class, MultipleChoiceAdapter.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    // Needed because such fields need not be public; without it, set would throw
                    // IllegalAccessException.
                    field.setAccessible(true);
                    // A null receiver addresses a static field, so the shared instance is dropped
                    // and the next screen builds a fresh list.
                    field.set(null, null);
                }
            }
        }
    }

    /** Home for the user, as the launcher leaves it after sign-in. */
    static AppHost home(User user) {
        ((LocalState) RuntimeEnvironment.getApplication()).setUser(user);
        // The user is stored before the start, so HomeActivity finds it signed in when it is
        // created; reversing the two steps would open home with no user.
        AppHost host = new AppHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        return host;
    }

    /** A student of the course, signed in. */
    static User student(CourseDetails course, String email, String name) {
        // The account exists and is signed in before it joins the course, and it joins with the
        // STUDENT access type rather than as the teacher.
        User student = TestData.signedInUser(email, name);
        TestData.join(student, course, AccessType.STUDENT);
        return student;
    }

    /** Opens the feed's first post. */
    static Activity openFirstPost(AppHost host) {
        ((RecyclerView) host.top().findViewById(R.id.posts_recycler_view)).getChildAt(0).performClick();
        // The feed must already have laid out a row, or getChildAt(0) is null. The activity that
        // follow() hands back is what the tests treat as the opened post.
        return host.follow();
    }

    /**
     * Text is set directly, with no key events, so any watcher on the field sees a single change.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(AppHost host, int id) {
        // The view is looked up on the current top activity, so after a screen change the id is
        // resolved on the new screen.
        host.top().findViewById(id).performClick();
        // follow() runs after every click, so a started activity or relayout is in place before
        // the next step reads the screen.
        host.follow();
    }

    /** Home's FAB item opens the form (MCQ or poll); title, question and options are typed in. */
    static Activity compose(AppHost host, int fab, String title, String question, String... options) {
        // The FAB item chooses which form opens; the tests pass the multiple-choice item.
        click(host, fab);
        Activity form = host.top();
        // The form must open with its post container shown, or typing into its fields would act on
        // hidden views.
        assertEquals(View.VISIBLE, form.findViewById(R.id.post_ll_container).getVisibility());
        type(form, R.id.input_question_title, title);
        type(form, R.id.input_question_description, question);
        // Options go one at a time through the single input and the add button, so their order
        // sets their keys. For example, "2", "4", "5" become choice_0, choice_1 and choice_2.
        for (String option : options) {
            type(form, R.id.textinputedittext_multiple_options, option);
            click(host, R.id.appcompacttextview_add_options);
        }
        // The form itself is returned, not host.top(), so callers can still reach its views while
        // another screen such as the scanner is on top.
        return form;
    }

    /**
     * The index is a child position on screen, not an adapter position; once the list has
     * scrolled, index 0 may show a different option.
     */
    static CompoundButton row(Activity activity, int list, int index, int button) {
        return (CompoundButton) ((RecyclerView) activity.findViewById(list)).getChildAt(index).findViewById(button);
    }

    static String postId(CourseDetails course) {
        // Takes the first key under the course's posts. Every test that calls this has exactly one
        // post in the course, so that key is its id. If the course has no posts, the cast map is
        // null and this throws.
        return ((Map<?, ?>) TestData.read("CoursePosts/" + course.getCourseID())).keySet().iterator().next().toString();
    }

    /** The chart's values by the labels of its legend list. */
    static Map<String, Float> chart(Activity activity, int chartId, int legendId) {
        // The chart and its legend come from the same activity, so the labels and slices belong to
        // one screen.
        PieChart chart = activity.findViewById(chartId);
        RecyclerView legend = activity.findViewById(legendId);
        Map<String, Float> values = new HashMap<>();
        // Legend row i is paired with data-set entry i, so the result is only right while legend
        // order matches chart order. A label that appears twice keeps the later value.
        for (int i = 0; i < legend.getChildCount(); i++) {
            String label = ((TextView) legend.getChildAt(i).findViewById(R.id.textview_color_options)).getText().toString();
            // A chart with no data gives null for each label instead of throwing, so a test can
            // see that the chart is empty.
            values.put(label, chart.getData() == null ? null : chart.getData().getDataSet().getEntryForIndex(i).getY());
        }
        return values;
    }

    /** The result bars: option text and the count shown beside it. */
    static String bars(Activity activity) {
        // Only rows that are laid out are read, so a long list yields just its visible part.
        RecyclerView list = activity.findViewById(R.id.recycler_view_question);
        StringBuilder bars = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            bars.append(((TextView) list.getChildAt(i).findViewById(R.id.textview_poll_content)).getText()).append('=')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.textview_poll_number)).getText()).append(' ');
        }
        // Each row adds "text=count " and the final space is trimmed. Two rows give, for example,
        // "Neon=1 Iron=0".
        return bars.toString().trim();
    }

    /** The list made about two rows high, as on a small screen, so that scrolling recycles its rows. */
    static RecyclerView shortList(AppHost host, int id) {
        RecyclerView list = host.top().findViewById(id);
        // The height of 100 pixels is set on the existing layout params. requestLayout and follow
        // make it take effect before any scrolling.
        list.getLayoutParams().height = 100;
        list.requestLayout();
        host.follow();
        return list;
    }

    /** Scrolls the list a little at a time, as a finger does, until the position shows. */
    static void scroll(AppHost host, RecyclerView list, int position) {
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The loop stops once the position is fully visible, or after 100 steps (2000 pixels).
        // Reaching the cap is not asserted, so a later check is what fails if the row never shows.
        for (int i = 0; i < 100 && (position < layout.findFirstCompletelyVisibleItemPosition()
                || position > layout.findLastCompletelyVisibleItemPosition()); i++) {
            // The direction is worked out again at each step, so an overshoot is corrected by
            // scrolling back.
            list.scrollBy(0, position < layout.findFirstCompletelyVisibleItemPosition() ? -20 : 20);
        }
        // The final follow lets the recycled rows bind before the caller reads them.
        host.follow();
    }

    /** The texts of the checked rows on screen. */
    static String ticked(RecyclerView list, int button) {
        StringBuilder ticked = new StringBuilder();
        // Only rows on screen are checked, which is what exposes a tick carried onto a recycled
        // row. No ticked rows gives "".
        for (int i = 0; i < list.getChildCount(); i++) {
            CompoundButton box = list.getChildAt(i).findViewById(button);
            ticked.append(box.isChecked() ? box.getText() + " " : "");
        }
        return ticked.toString().trim();
    }

    /** Taps the row showing the text. */
    static void tap(AppHost host, RecyclerView list, String text) {
        // The row is found by its visible text rather than its index, so the tap lands on the
        // right option after scrolling.
        SignUpActivtyTest.findByText(list, text).performClick();
        host.follow();
    }

    /** A page photo picked from the gallery in the scanner. */
    static void attachScannedImage(AppHost host) throws Exception {
        // The image button opens a chooser dialog; its "Gallery" label is found in the latest
        // dialog's window.
        click(host, R.id.image_input_button);
        View gallery = SignUpActivtyTest.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Gallery");
        ((View) gallery.getParent()).performClick();
        host.follow();
        // A 120 by 160 white bitmap is written as a PNG into the cache directory to stand for the
        // picked page.
        Bitmap page = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // The file's Uri comes back as an OK result to the activity that asked for it, so the form
        // receives the picture the way it would from a gallery.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void teacherPostsAnMcqWithTwoAnswersAnExplanationAndAnImage() throws Exception {
        User teacher = TestData.signedInUser("mcq.teacher@school.test", "Tina Teacher");
        CourseDetails course = TestData.course(teacher, "Physics", "10");
        AppHost host = home(teacher);
        Activity form = compose(host, R.id.material_design_floating_action_menu_item_multiple,
                "Primes", "Which are prime?", "2", "4", "5");
        // the scanner stops the form; the options typed before stay
        attachScannedImage(host);
        // After the result arrives, the form is the top screen again.
        assertTrue(host.top() instanceof MultipleChoicePost);
        // The three options typed before the scanner opened are still rows.
        assertEquals(3, ((RecyclerView) form.findViewById(R.id.recycler_view_answer)).getChildCount());
        // Switching to multiple select shows check boxes, so two answers can be ticked.
        click(host, R.id.multiple_select);
        // Rows 0 and 2 are "2" and "5", which are stored as "choice_0,choice_2".
        row(form, R.id.recycler_view_answer, 0, R.id.checkbox_post_option).setChecked(true);
        row(form, R.id.recycler_view_answer, 2, R.id.checkbox_post_option).setChecked(true);
        // The explanation box is ticked before its field is typed into.
        click(host, R.id.explantion_checkbox);
        type(form, R.id.explanation_question_title, "4 = 2 x 2");
        // Ticking this box is what stores VISIBLE_TO_INSTRUCTORS.
        click(host, R.id.checkbox_visiblity);
        click(host, R.id.submit_post_button);

        assertTrue(host.top() instanceof HomeActivity);
        assertTrue(host.describe(), host.describe().contains("Primes"));
        String postId = postId(course);
        Map<?, ?> post = (Map<?, ?>) TestData.read("CoursePosts/" + course.getCourseID() + "/" + postId);
        assertEquals("MULTIPLE_CHOICE", post.get("postType"));
        assertEquals("MULTIPLE_CHOICE", post.get("optionType"));
        // The TreeMap sorts the keys, so the comparison does not depend on the order of the stored
        // map.
        assertEquals("{choice_0=2, choice_1=4, choice_2=5}", new TreeMap<>((Map<?, ?>) post.get("choice")).toString());
        assertEquals("choice_0,choice_2", post.get("teacherAnswer"));
        assertEquals("4 = 2 x 2", post.get("explanation"));
        assertEquals("VISIBLE_TO_INSTRUCTORS", post.get("postVisibility"));
        // A new post starts unreleased; students see verdicts only after a release.
        assertEquals(false, post.get("released"));
        assertNotNull(((Map<?, ?>) post.get("images")).get("image0"));
        // one pass: numbered once, and the answers node is the post's own
        assertEquals(1L, post.get("postCount"));
        // After one post, the course counter and the teacher's leaderboard count both read 1.
        assertEquals(1L, TestData.read("PostsCount/" + course.getCourseID()));
        assertEquals(1L, TestData.read("LeaderBoard/" + course.getCourseID() + "/" + teacher.getUid() + "/countPosts"));
        // The answers node exists but holds an empty string until someone answers.
        assertEquals("", TestData.read("QuestionsPost/" + postId));
        // The flag is stored as the string "false", not as a boolean.
        assertEquals("false", TestData.read("Users/" + teacher.getUid() + "/firstMcq"));
    }

    @Test
    public void aNewMcqFormStartsWithoutTheLastFormsOptions() {
        User teacher = TestData.signedInUser("again.teacher@school.test", "Asha Teacher");
        CourseDetails course = TestData.course(teacher, "Chemistry", "10");
        AppHost host = home(teacher);
        // This draft is left without submitting, after it has been switched to multiple select.
        compose(host, R.id.material_design_floating_action_menu_item_multiple, "Draft", "Left", "1", "2", "3");
        click(host, R.id.multiple_select);
        host.back();
        Activity form = compose(host, R.id.material_design_floating_action_menu_item_multiple,
                "Noble gas", "Which is a noble gas?", "Neon", "Iron");
        // The new form shows radio buttons, so single choice is back as the default.
        row(form, R.id.recycler_view_answer, 0, R.id.radio_post_option).setChecked(true);
        click(host, R.id.submit_post_button);
        // Only the second form's two options are stored, with none of the draft's "1", "2" or "3".
        assertEquals("{choice_0=Neon, choice_1=Iron}", new TreeMap<>((Map<?, ?>) TestData.read("CoursePosts/"
                + course.getCourseID() + "/" + postId(course) + "/choice")).toString());
    }

    @Test
    public void anEmptyTitleNoOptionsOrNoAnswerAreRefused() {
        User teacher = TestData.signedInUser("refusing.teacher@school.test", "Tom Teacher");
        CourseDetails course = TestData.course(teacher, "Maths", "9");
        AppHost host = home(teacher);
        // No options are passed, so the form has a question but an empty title and no options.
        Activity form = compose(host, R.id.material_design_floating_action_menu_item_multiple, "", "Which is even?");
        click(host, R.id.submit_post_button);
        // The empty title is reported on the field itself, before options or answers are checked.
        assertNotNull(((EditText) form.findViewById(R.id.input_question_title)).getError());

        type(form, R.id.input_question_title, "Even");
        click(host, R.id.submit_post_button);
        // With a title but no options, the refusal comes as a toast.
        assertEquals("Options compulsory", ShadowToast.getTextOfLatestToast());

        type(form, R.id.textinputedittext_multiple_options, "3");
        click(host, R.id.appcompacttextview_add_options);
        click(host, R.id.submit_post_button);
        // With an option but none ticked as the answer, the toast asks for an answer.
        assertEquals("Select answer", ShadowToast.getTextOfLatestToast());

        assertTrue(host.top() instanceof MultipleChoicePost);
        // Nothing is stored and no counter is started by any of the refused submissions.
        assertNull(TestData.read("CoursePosts/" + course.getCourseID()));
        assertNull(TestData.read("PostsCount/" + course.getCourseID()));
    }

    @Test
    public void studentAnswersTeacherReleasesAndBothSeeTheResult() {
        User teacher = TestData.signedInUser("release.teacher@school.test", "Rita Teacher");
        CourseDetails course = TestData.course(teacher, "Chemistry", "10");
        AppHost teacherHost = home(teacher);
        Activity form = compose(teacherHost, R.id.material_design_floating_action_menu_item_multiple,
                "Noble gas", "Which is a noble gas?", "Neon", "Iron");
        // Row 0 is Neon, stored as choice_0.
        row(form, R.id.recycler_view_answer, 0, R.id.radio_post_option).setChecked(true);
        click(teacherHost, R.id.submit_post_button);
        String postId = postId(course);
        User student = student(course, "release.student@school.test", "Sam Student");

        // the student picks Neon and submits; until the release the answer is shown, locked
        AppHost studentHost = home(student);
        Activity question = openFirstPost(studentHost);
        assertTrue(question instanceof MultipleChoicePostActivity);
        row(question, R.id.recycler_view_question, 0, R.id.radio_post_option).setChecked(true);
        click(studentHost, R.id.button_question);
        // A student's answer is stored as a list of choice keys under the post id and the
        // student's uid.
        assertEquals(Arrays.asList("choice_0"), TestData.read("QuestionsPost/" + postId + "/" + student.getUid()));
        assertTrue(row(question, R.id.recycler_view_question, 0, R.id.radio_post_option).isChecked());
        // After submitting, the choice stays ticked but is disabled, and the submit button is
        // hidden.
        assertFalse(row(question, R.id.recycler_view_question, 0, R.id.radio_post_option).isEnabled());
        assertFalse(question.findViewById(R.id.button_question).isShown());

        // the teacher sees the stored answer ticked and releases it; meanwhile the post changed
        teacherHost = home(teacher);
        Activity release = openFirstPost(teacherHost);
        // The teacher's screen shows the stored answer ticked.
        assertTrue(row(release, R.id.recycler_view_question, 0, R.id.radio_post_option).isChecked());
        // This write changes the post after the teacher opened it. The release must keep it, as
        // checked a few lines below.
        TestData.write("CoursePosts/" + course.getCourseID() + "/" + postId + "/followers/" + student.getUid(), true);
        click(teacherHost, R.id.button_question);
        Map<?, ?> post = (Map<?, ?>) TestData.read("CoursePosts/" + course.getCourseID() + "/" + postId);
        assertEquals(true, post.get("released"));
        assertEquals("choice_0", post.get("teacherAnswer"));
        // Releasing stores an empty sourceType.
        assertEquals("", post.get("sourceType"));
        assertEquals(true, ((Map<?, ?>) post.get("followers")).get(student.getUid()));
        // then the MCQ analysis: answers per option and per verdict
        assertEquals("{Iron=0.0, Neon=1.0}", new TreeMap<>(chart(release, R.id.piechart_multiple_choice,
                R.id.recyclerview_multiple_creator_bar)).toString());
        // The pie labels this verdict "Partial Answer", while the student's text uses "Partially
        // Answer".
        assertEquals("{Correct Answer=1.0, Partial Answer=0.0, Wrong Answer=0.0}", new TreeMap<>(chart(release,
                R.id.piechart_multiple_create, R.id.recyclerview_multiple_creator_pie)).toString());

        studentHost = home(student);
        question = openFirstPost(studentHost);
        assertEquals("Correct Answer", ((TextView) question.findViewById(R.id.textView_partialCorrect)).getText().toString());
        // After the release, each bar shows how many chose its option.
        assertEquals("Neon=1 Iron=0", bars(question));
    }

    @Test
    public void verdictsAndCountsFollowTheTeachersAnswers() {
        User teacher = TestData.signedInUser("verdict.teacher@school.test", "Vera Teacher");
        CourseDetails course = TestData.course(teacher, "Biology", "10");
        AppHost teacherHost = home(teacher);
        Activity form = compose(teacherHost, R.id.material_design_floating_action_menu_item_multiple,
                "Mammals", "Which are mammals?", "Bat", "Shark", "Whale");
        click(teacherHost, R.id.multiple_select);
        // The teacher's answers are Bat and Whale, stored as choice_0 and choice_2.
        row(form, R.id.recycler_view_answer, 0, R.id.checkbox_post_option).setChecked(true);
        row(form, R.id.recycler_view_answer, 2, R.id.checkbox_post_option).setChecked(true);
        click(teacherHost, R.id.submit_post_button);
        String postId = postId(course);
        // The release is written directly rather than through the screen.
        TestData.write("CoursePosts/" + course.getCourseID() + "/" + postId + "/released", true);
        String[] verdicts = {"Correct Answer", "Partially Answer", "Wrong Answer"};
        // The first student picks both correct answers in reverse order, giving Correct. The
        // second picks only Whale, giving Partially. The third picks Shark, giving Wrong.
        String[][] answers = {{"choice_2", "choice_0"}, {"choice_2"}, {"choice_1"}};
        User[] students = new User[3];
        for (int i = 0; i < 3; i++) {
            students[i] = student(course, "verdict.student" + i + "@school.test", "Student " + i);
            TestData.write("QuestionsPost/" + postId + "/" + students[i].getUid(), Arrays.asList(answers[i]));
        }
        for (int i = 0; i < 3; i++) {
            Activity question = openFirstPost(home(students[i]));
            assertEquals(verdicts[i], ((TextView) question.findViewById(R.id.textView_partialCorrect)).getText().toString());
        }
        Activity analysis = openFirstPost(home(teacher));
        // Whale is counted for students 0 and 1, Bat for student 0 and Shark for student 2, so the
        // counts are 1, 1 and 2.
        assertEquals("{Bat=1.0, Shark=1.0, Whale=2.0}", new TreeMap<>(chart(analysis, R.id.piechart_multiple_choice,
                R.id.recyclerview_multiple_creator_bar)).toString());
        assertEquals("{Correct Answer=1.0, Partial Answer=1.0, Wrong Answer=1.0}", new TreeMap<>(chart(analysis,
                R.id.piechart_multiple_create, R.id.recyclerview_multiple_creator_pie)).toString());
    }

    /** Submits the form and it fails: the toast, no progress left, the form stays. */
    static void submitFails(AppHost host, String toast) {
        // Resetting first means an older toast cannot satisfy the check.
        ShadowToast.reset();
        click(host, R.id.submit_post_button);
        // Only the prefix is compared, because the rest of the message varies.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(toast));
        // Needs a dialog to have been shown, or getLatestDialog is null. It checks that the
        // progress dialog is dismissed on failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.top() instanceof QuestionCreateActivity);
    }

    @Test
    public void failedUploadsAndWritesKeepTheFormAndSaySo() throws Exception {
        User teacher = TestData.signedInUser("failing.teacher@school.test", "Fay Teacher");
        CourseDetails course = TestData.course(teacher, "Physics", "10");
        AppHost host = home(teacher);
        Activity form = compose(host, R.id.material_design_floating_action_menu_item_multiple, "Primes", "Which is prime?", "2", "4");
        attachScannedImage(host);
        row(form, R.id.recycler_view_answer, 0, R.id.radio_post_option).setChecked(true);
        // With the scanned files removed, the image upload fails first and is reported with
        // "Exception: ".
        PostScreens.deleteScans();
        submitFails(host, "Exception: ");
        ((GridView) form.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.remove_attachment).performClick();
        FirebaseDatabase.getInstance().denyAccess("PostsCount");
        // With PostsCount denied, the failure is again reported with "Exception: ".
        submitFails(host, "Exception: ");
        FirebaseDatabase.getInstance().denyAccess("QuestionsPost");
        // Denials of QuestionsPost and then Users are reported with the "Error " prefix instead.
        submitFails(host, "Error ");
        FirebaseDatabase.getInstance().denyAccess("Users");
        submitFails(host, "Error ");
        // None of the four failed submissions left a post behind.
        assertNull(TestData.read("CoursePosts/" + course.getCourseID()));
    }

    @Test
    public void playAfterANewTakePlaysTheNewTake() throws Exception {
        User teacher = TestData.signedInUser("audio.teacher@school.test", "Ada Teacher");
        TestData.course(teacher, "Music", "9");
        // No options are needed, because only the form's audio recorder is exercised.
        Activity form = compose(home(teacher), R.id.material_design_floating_action_menu_item_multiple, "Tune", "Which note?");
        assertTrue(PostScreens.playsTheSecondTake(form, QuestionCreateActivity.class));
    }

    @Test
    public void aLongAnswerListKeepsItsTicksAndOptionsWhenScrolled() {
        User teacher = TestData.signedInUser("long.teacher@school.test", "Lena Teacher");
        CourseDetails course = TestData.course(teacher, "Astronomy", "10");
        AppHost host = home(teacher);
        // Twelve options, long enough to scroll once the list is shortened.
        Activity form = compose(host, R.id.material_design_floating_action_menu_item_multiple, "Planets",
                "Which are planets?", "Mars", "Moon", "Sun", "Venus", "Io", "Titan", "Comet", "Ceres", "Vesta", "Europa", "Pluto", "Eris");
        click(host, R.id.multiple_select);
        // two quick taps on delete: the second comes while the list lays out and is left
        RecyclerView list = form.findViewById(R.id.recycler_view_answer);
        // Only Moon, at child 1, is removed; Sun survives, as the stored options show.
        list.getChildAt(1).findViewById(R.id.image_delete).performClick();
        list.getChildAt(2).findViewById(R.id.image_delete).performClick();
        host.follow();
        list = shortList(host, R.id.recycler_view_answer);
        // Venus is choice_2 after Moon's removal.
        tap(host, list, "Venus");
        // Position 10 is Eris, the last of the 11 options.
        scroll(host, list, 10);
        // No row showing near the end carries Venus's tick.
        assertEquals("", ticked(list, R.id.checkbox_post_option));
        tap(host, list, "Eris");
        click(host, R.id.submit_post_button);
        String path = "CoursePosts/" + course.getCourseID() + "/" + postId(course);
        // Sorting is by string, so choice_10 comes between choice_1 and choice_2.
        assertEquals("{choice_0=Mars, choice_1=Sun, choice_10=Eris, choice_2=Venus, choice_3=Io, choice_4=Titan, "
                + "choice_5=Comet, choice_6=Ceres, choice_7=Vesta, choice_8=Europa, choice_9=Pluto}",
                new TreeMap<>((Map<?, ?>) TestData.read(path + "/choice")).toString());
        // The answers are stored in list order, choice_2 before choice_10, whatever order they
        // were ticked in.
        assertEquals("choice_2,choice_10", TestData.read(path + "/teacherAnswer"));

        // released, the same choices match in any order (the answer list shows choice_10 before choice_2)
        TestData.write(path + "/released", true);
        User student = student(course, "long.student@school.test", "Leo Student");
        User empty = student(course, "empty.student@school.test", "Eve Student");
        TestData.write("QuestionsPost/" + postId(course) + "/" + student.getUid(), Arrays.asList("choice_10", "choice_2"));
        // An empty string is stored instead of a list.
        TestData.write("QuestionsPost/" + postId(course) + "/" + empty.getUid(), "");
        Activity question = openFirstPost(home(student));
        assertEquals("Correct Answer", ((TextView) question.findViewById(R.id.textView_partialCorrect)).getText().toString());
        // an answer saved empty is no choice
        question = openFirstPost(home(empty));
        // The empty answer shows as Wrong to that student.
        assertEquals("Wrong Answer", ((TextView) question.findViewById(R.id.textView_partialCorrect)).getText().toString());
        Activity analysis = openFirstPost(home(teacher));
        // The pie counts only the full answer; the empty one is counted under no verdict.
        assertEquals("{Correct Answer=1.0, Partial Answer=0.0, Wrong Answer=0.0}", new TreeMap<>(chart(analysis,
                R.id.piechart_multiple_create, R.id.recyclerview_multiple_creator_pie)).toString());
    }

    @Test
    public void aScrolledChoiceIsKeptAndTheResultMarksOnlyItsOwnRows() {
        User teacher = TestData.signedInUser("scroll.teacher@school.test", "Sara Teacher");
        CourseDetails course = TestData.course(teacher, "Music", "10");
        AppHost teacherHost = home(teacher);
        compose(teacherHost, R.id.material_design_floating_action_menu_item_multiple, "Strings",
                "Which has strings?", "Harp", "Drum", "Flute", "Horn", "Gong", "Bell", "Lute", "Oboe");
        // Eight options with radio buttons, shortened so that only about two rows fit.
        RecyclerView list = shortList(teacherHost, R.id.recycler_view_answer);
        scroll(teacherHost, list, 7);
        tap(teacherHost, list, "Oboe");
        scroll(teacherHost, list, 0);
        // A radio row tapped later replaces Oboe, so only Harp is stored.
        tap(teacherHost, list, "Harp");
        scroll(teacherHost, list, 7);
        // Below the fold, no recycled row carries Harp's tick.
        assertEquals("", ticked(list, R.id.radio_post_option));
        click(teacherHost, R.id.submit_post_button);
        String path = "CoursePosts/" + course.getCourseID() + "/" + postId(course);
        assertEquals(8, ((Map<?, ?>) TestData.read(path + "/choice")).size());
        // Harp is choice_0.
        assertEquals("choice_0", TestData.read(path + "/teacherAnswer"));

        User student = student(course, "scroll.student@school.test", "Stu Student");
        AppHost studentHost = home(student);
        openFirstPost(studentHost);
        list = shortList(studentHost, R.id.recycler_view_question);
        tap(studentHost, list, "Harp");
        scroll(studentHost, list, 7);
        assertEquals("", ticked(list, R.id.radio_post_option));
        click(studentHost, R.id.button_question);
        // The student's Harp answer survived the scroll before submitting.
        assertEquals(Arrays.asList("choice_0"), TestData.read("QuestionsPost/" + postId(course) + "/" + student.getUid()));

        // released, with a second answer: below the fold no row carries Harp's tick or the
        // student's highlight, and a new row's bar has its width
        TestData.write("QuestionsPost/" + postId(course) + "/other-student", Arrays.asList("choice_7"));
        // Two answers in all, Harp and Oboe, so each bar should be half the row width.
        TestData.write(path + "/released", true);
        studentHost = home(student);
        Activity question = openFirstPost(studentHost);
        list = shortList(studentHost, R.id.recycler_view_question);
        View harp = list.getChildAt(0);
        // Index 2 of the compound drawables is the right-hand one; it marks the student's own
        // choice.
        assertNotNull(((TextView) harp.findViewById(R.id.textview_poll_content)).getCompoundDrawables()[2]);
        // One of two answers gives a bar half as wide as its row.
        assertEquals(harp.findViewById(R.id.liner_lyt).getWidth() / 2, harp.findViewById(R.id.textview_poll_bg).getWidth());
        scroll(studentHost, list, 7);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows near the end have no right-hand mark and a plain color background.
            assertNull(((TextView) list.getChildAt(i).findViewById(R.id.textview_poll_content)).getCompoundDrawables()[2]);
            assertTrue(list.getChildAt(i).findViewById(R.id.textview_poll_bg).getBackground() instanceof ColorDrawable);
        }
        // The text view's grandparent is the row, whose bar is checked for its own width.
        View oboe = (View) SignUpActivtyTest.findByText(list, "Oboe").getParent().getParent();
        assertEquals(oboe.findViewById(R.id.liner_lyt).getWidth() / 2, oboe.findViewById(R.id.textview_poll_bg).getWidth());
        // A single choice_0 matches the teacher's answer exactly.
        assertEquals("Correct Answer", ((TextView) question.findViewById(R.id.textView_partialCorrect)).getText().toString());
    }
}
