/*
 * Runs the course features through the whole app, starting from a launcher start with AppHost.
 * Users, courses and memberships are seeded with TestData, then the tests tap views and check both
 * the screens and the paths written under Courses, Schools/999, Users/<uid>/mapOfCourses,
 * AdminBoard, PostsCount and LeaderBoard. Failure cases refuse one path with
 * FirebaseDatabase.denyAccess and expect a toast, a closed progress dialog and the same screen
 * left on top. The helpers idle the main looper before reading rows, and measure and lay out
 * ListViews by hand so that their cells exist.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.Area;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Gender;
import in.gov.belvavio.model.Performance;
import in.gov.belvavio.model.SchoolType;
import in.gov.belvavio.model.User;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-13: create, join, my courses, course details, participants and leaderboards. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    // ---- helpers -------------------------------------------------------------------------

    /** Starts the app from the launcher, as the home screen does. */
    static AppHost launch() {
        // AppHost.launch follows every activity the start causes, so the host's top is where the
        // app settles: Join for a user with no course, Home otherwise.
        AppHost host = new AppHost();
        host.launch();
        return host;
    }

    /** Taps the item of Home's navigation drawer. */
    static Activity drawer(AppHost host, int itemId) {
        // top(HomeActivity.class) throws an AssertionError unless Home is on top, so this helper
        // works only from Home; follow then returns whatever the drawer item opened.
        HomeActivityTest.pickInDrawer(host.top(HomeActivity.class), itemId);
        return host.follow();
    }

    /** Lets a list lay out its rows, then returns the row at the adapter position. */
    static View row(RecyclerView list, int position) {
        // Idling the main looper for 100 ms lets pending layout and binding run; without it the
        // view holder can be null and the itemView read throws a NullPointerException.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View cell(ListView list, int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // ListView cells are created only by measure and layout, so the list is forced to 320 by
        // 2000 pixels; getChildAt takes a child index, which equals the adapter position only
        // while the list sits at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.getChildAt(position);
    }

    /** Picks the entry with this text from the drop-down of a spinner field. */
    static void pick(AutoCompleteTextView spinner, String text) {
        // The text is set only if the drop-down actually offers it, compared with equals against
        // each adapter item, so a value missing from the adapter fails the test instead of being
        // typed in.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i))) {
                spinner.setText(text);
                return;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    static void typeInto(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean shows(Activity activity, String text) {
        // isShown also needs every ancestor to be visible, so a match inside a collapsed or hidden
        // parent does not count.
        View view = SignUpActivtyTest.findByText(activity.getWindow().getDecorView(), text);
        return view != null && view.isShown();
    }

    /**
     * button is a DialogInterface constant such as BUTTON_POSITIVE; TestData.idle afterwards lets
     * the work the answer starts finish before anything is checked.
     */
    static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestData.idle();
    }

    static boolean dialogShows(String text) {
        // Both checks are needed: the latest dialog may have been dismissed while its window still
        // holds the text.
        return ShadowDialog.getLatestDialog().isShowing()
                && SignUpActivtyTest.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    static User otherUser(String uid, String name) {
        return TestData.otherUser(uid, name, uid + "@school.test", Gender.MALE, Area.URBAN, "15", "Karnataka");
    }

    /** Sam Student, signed in, studies Tara Teacher's Algebra. */
    static CourseDetails signedInStudentOfAlgebra() {
        // Tara is not signed in; Sam is signed in and joined as a student, so the launcher lands
        // on Home and Sam sees Algebra as a student.
        CourseDetails algebra = TestData.course(otherUser("t1", "Tara Teacher"), "Algebra", "Class 8");
        TestData.join(TestData.signedInUser("sam@school.test", "Sam Student"), algebra, AccessType.STUDENT);
        return algebra;
    }

    static Map<?, ?> map(String path) {
        // TestData.read returns an Object; this cast is for nodes that have children.
        return (Map<?, ?>) TestData.read(path);
    }

    // ---- job 8: create a course ----------------------------------------------------------

    @Test
    public void schoolsFirstCourseIsCreatedFromTheJoinScreenOnceRequiredFieldsAreFilled() {
        // A signed-in teacher whose school has no course, so the launcher settles on Join.
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        AppHost host = launch();
        // no course at the school: Join says so and offers to create one
        JoinCoursesActivity join = host.top(JoinCoursesActivity.class);
        assertTrue(shows(join, "No courses to join yet"));
        // clickMenuItem runs the activity's options-item handling for the create action, and
        // follow picks up the screen it starts.
        shadowOf(join).clickMenuItem(R.id.action_create_course);
        Activity create = host.follow();
        assertEquals(TestData.SCHOOL_NAME, ((TextView) create.findViewById(R.id.create_course_school_name_field)).getText().toString());

        // an empty form is refused, each required field flagged
        create.findViewById(R.id.create_course_button).performClick();
        host.follow();
        // Identity comparison: the same form must still be on top, meaning the refused click
        // started nothing.
        assertTrue(create == host.top());
        assertNotNull(((TextView) create.findViewById(R.id.create_course_class_name_field)).getError());
        assertNotNull(((TextView) create.findViewById(R.id.create_course_cur_spinner)).getError());
        assertNotNull(((TextView) create.findViewById(R.id.create_course_grade_spinner)).getError());
        assertNotNull(((TextView) create.findViewById(R.id.create_course_academic_year_spinner)).getError());
        // A refused form must write nothing at all under Courses.
        assertNull(TestData.read("Courses"));

        typeInto(create, R.id.create_course_class_name_field, "Physics");
        pick((AutoCompleteTextView) create.findViewById(R.id.create_course_cur_spinner), "ICSE");
        pick((AutoCompleteTextView) create.findViewById(R.id.create_course_grade_spinner), "Class 9");
        typeInto(create, R.id.create_course_section_field, "B");
        pick((AutoCompleteTextView) create.findViewById(R.id.create_course_academic_year_spinner), "2017-18");
        create.findViewById(R.id.create_course_button).performClick();
        HomeActivity home = (HomeActivity) host.follow();

        // The app generates the course id, so it is found by scanning the courses for the one
        // named Physics.
        String courseId = null;
        for (Object id : map("Courses").keySet()) {
            if ("Physics".equals(TestData.read("Courses/" + id + "/courseName"))) {
                courseId = (String) id;
            }
        }
        Map<?, ?> course = map("Courses/" + courseId);
        assertEquals("ICSE", course.get("curriculum"));
        assertEquals("Class 9", course.get("grade"));
        assertEquals("2017-18", course.get("academicYear"));
        assertEquals("DISABLED", course.get("gamifyState"));
        // The new course id is filed under its grade in the school's node.
        assertEquals(true, TestData.read("Schools/999/Courses/Class 9/" + courseId));
        assertEquals("TEACHER", TestData.read("Users/" + teacher.getUid() + "/mapOfCourses/" + courseId + "/AccessType"));
        // Numbers come back from the database as Longs, hence 1L: the course starts with one
        // counted post, the DEFAULT post checked next.
        assertEquals(1L, TestData.read("PostsCount/" + courseId));
        Map<?, ?> post = (Map<?, ?>) map("CoursePosts/" + courseId).values().iterator().next();
        assertEquals(1L, post.get("postCount"));
        assertEquals("DEFAULT", post.get("postType"));
        // The creator gets an admin-board entry for the course plus their own name on the board.
        assertEquals("Physics", TestData.read("AdminBoard/" + teacher.getUid() + "/courseAdminBoardInfo/" + courseId + "/courseName"));
        assertEquals("Tara Teacher", TestData.read("AdminBoard/" + teacher.getUid() + "/teacherName"));
        // Home's drawer lists the new course
        assertNotNull(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(courseId.hashCode()));
    }

    @Test
    public void aRefusedCounterOrSchoolEntryLeavesTheTeacherOnTheForm() {
        TestData.signedInUser("teacher@school.test", "Tara Teacher");
        // Refusing PostsCount makes the counter's transaction fail on the first attempt.
        FirebaseDatabase.getInstance().denyAccess("PostsCount");
        AppHost host = launch();
        shadowOf(host.top(JoinCoursesActivity.class)).clickMenuItem(R.id.action_create_course);
        Activity create = host.follow();
        typeInto(create, R.id.create_course_class_name_field, "Physics");
        pick((AutoCompleteTextView) create.findViewById(R.id.create_course_cur_spinner), "ICSE");
        pick((AutoCompleteTextView) create.findViewById(R.id.create_course_grade_spinner), "Class 9");
        pick((AutoCompleteTextView) create.findViewById(R.id.create_course_academic_year_spinner), "2017-18");
        // the counter's transaction fails: the dialog closes, the form stays
        create.findViewById(R.id.create_course_button).performClick();
        // follow returns the form itself: the failure started and closed no screen.
        assertTrue(create == host.follow());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a refused school entry: nothing after it is written, and the teacher is told
        FirebaseDatabase.getInstance().denyAccess("Schools/999/Courses/Class 10");
        // typeInto skips the drop-down check that pick makes, so Class 10 is set directly and the
        // create goes to the refused Class 10 node.
        typeInto(create, R.id.create_course_grade_spinner, "Class 10");
        create.findViewById(R.id.create_course_button).performClick();
        assertTrue(create == host.follow());
        assertEquals("The course could not be created", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After both attempts the user's course map must exist and hold exactly one course, so the
        // refused school entry added no course to it.
        assertEquals(1, map("Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/mapOfCourses").size());
    }

    @Test
    public void aSkillsProgramNameIsOneKeyOfTheSchoolsCourses() {
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        // The school type is switched to SKILLS, for which the test fills only name, program name
        // and year.
        TestData.write("Users/" + teacher.getUid() + "/schoolType", SchoolType.SKILLS.toString());
        AppHost host = launch();
        shadowOf(host.top(JoinCoursesActivity.class)).clickMenuItem(R.id.action_create_course);
        Activity create = host.follow();
        typeInto(create, R.id.create_course_class_name_field, "Pottery");
        // A slash in a database key would split it into a nested path, so this program name must
        // be refused with an error on its field and nothing written.
        typeInto(create, R.id.create_course_program_name_field, "Arts/Crafts");
        pick((AutoCompleteTextView) create.findViewById(R.id.create_course_academic_year_spinner), "2017-18");
        create.findViewById(R.id.create_course_button).performClick();
        assertTrue(create == host.follow());
        assertNotNull(((TextView) create.findViewById(R.id.create_course_program_name_field)).getError());
        assertNull(TestData.read("Courses"));

        typeInto(create, R.id.create_course_program_name_field, "Arts and Crafts");
        create.findViewById(R.id.create_course_button).performClick();
        assertTrue(host.follow() instanceof HomeActivity);
        // The program name is one child of the school's courses, holding the single new course.
        assertEquals(1, map("Schools/999/Courses/Arts and Crafts").size());
    }

    // ---- job 9: join -> confirm ----------------------------------------------------------

    @Test
    public void studentJoinsACourseOfTheSchoolAndReturnsHome() {
        User teacher = otherUser("t1", "Tara Teacher");
        CourseDetails zoology = TestData.course(teacher, "Zoology", "Class 9");
        CourseDetails algebra = TestData.course(teacher, "Algebra", "Class 9");
        TestData.course(teacher, "Botany", "Class 10");
        // Sam has no course yet, so the launcher lands on Join; three courses in two grades give
        // two collapsed grade rows.
        User student = TestData.signedInUser("sam@school.test", "Sam Student");
        AppHost host = launch();

        // no course yet: Home sends the student to Join, grades collapsed, no Up
        JoinCoursesActivity join = host.top(JoinCoursesActivity.class);
        RecyclerView grades = join.findViewById(R.id.recycler_view);
        assertEquals(2, grades.getAdapter().getItemCount());
        // Positions count grade rows and course rows together: opening the grade at position 1
        // puts its two courses at 2 and 3, both then checked.
        row(grades, 1).performClick();
        assertEquals("Algebra - A", ((TextView) row(grades, 2).findViewById(R.id.list_item_multicheck_artist_name)).getText().toString());
        assertEquals("Tara Teacher", ((TextView) row(grades, 2).findViewById(R.id.created_by_textview)).getText().toString());
        row(grades, 2).performClick();
        row(grades, 3).performClick();
        join.findViewById(R.id.confirm_the_course_button).performClick();

        ConfirmCoursesActivity confirm = (ConfirmCoursesActivity) host.follow();
        assertTrue(shows(confirm, "Zoology"));
        assertTrue(shows(confirm, "Class 9 - A"));
        // The cached user is taken before confirming and checked afterwards, so the app must
        // update that same object as courses are joined.
        User cached = ((LocalState) confirm.getApplication()).getSignedInUser();
        // Algebra as a listener, then Zoology as a student
        for (String roleName : new String[] {"Listener", "Student"}) {
            View item = row((RecyclerView) confirm.findViewById(R.id.confirm_courses_rv), 0);
            Spinner role = item.findViewById(R.id.spinner_user_type);
            // not in AuthorizedTeachers: no teacher role
            assertEquals(2, role.getAdapter().getCount());
            assertEquals("Student", role.getSelectedItem());
            role.setSelection(roleName.equals("Student") ? 0 : 1);
            item.findViewById(R.id.confirm_courses_check_button).performClick();
            // Idling after each check lets the confirmed course leave the list, so the next course
            // moves up to row 0.
            TestData.idle();
        }
        // the cached user keeps the course under its id
        assertTrue(cached.getMapOfCourses().containsKey(zoology.getCourseID()));
        // Once the last course is confirmed, the chain of started activities must end on Home.
        HomeActivity home = (HomeActivity) host.follow();

        // The activity shown just before Home was SignUpActivty, so the way to Home passed through
        // it.
        assertTrue(host.shown().get(host.shown().size() - 2) instanceof SignUpActivty);
        assertEquals("STUDENT", TestData.read("Users/" + student.getUid() + "/mapOfCourses/" + zoology.getCourseID() + "/AccessType"));
        assertEquals(true, TestData.read("Courses/" + zoology.getCourseID() + "/mapOfStudentIDs/" + student.getUid()));
        assertNotNull(TestData.read("Courses/" + zoology.getCourseID() + "/mapOfJoinCourse/" + student.getUid()));
        assertEquals("LISTENER", TestData.read("Users/" + student.getUid() + "/mapOfCourses/" + algebra.getCourseID() + "/AccessType"));
        // A listener is recorded under mapOfListenerIDs, separate from the course's students.
        assertEquals(true, TestData.read("Courses/" + algebra.getCourseID() + "/mapOfListenerIDs/" + student.getUid()));
        // Home's drawer lists both courses
        for (CourseDetails course : new CourseDetails[] {zoology, algebra}) {
            // Drawer items use the course id's hashCode as their menu id.
            assertNotNull(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(course.getCourseID().hashCode()));
        }
    }

    @Test
    public void aRefusedJoinIsToldAndTheCourseStaysToConfirm() {
        CourseDetails botany = TestData.course(otherUser("t1", "Tara Teacher"), "Botany", "Class 10");
        User student = TestData.signedInUser("sam@school.test", "Sam Student");
        // Refusing the course's student map makes the course side of the join fail.
        FirebaseDatabase.getInstance().denyAccess("Courses/" + botany.getCourseID() + "/mapOfStudentIDs");
        AppHost host = launch();
        JoinCoursesActivity join = host.top(JoinCoursesActivity.class);
        RecyclerView grades = join.findViewById(R.id.recycler_view);
        // Row 0 is the only grade; opening it puts its single course at row 1, which is then
        // checked.
        row(grades, 0).performClick();
        row(grades, 1).performClick();
        join.findViewById(R.id.confirm_the_course_button).performClick();
        ConfirmCoursesActivity confirm = (ConfirmCoursesActivity) host.follow();
        RecyclerView list = confirm.findViewById(R.id.confirm_courses_rv);
        // The role spinner's default, Student, is kept.
        row(list, 0).findViewById(R.id.confirm_courses_check_button).performClick();
        assertTrue(confirm == host.follow());
        assertEquals("Could not join the course", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The refused course is still listed on Confirm, so it can be confirmed again.
        assertEquals(1, list.getAdapter().getItemCount());
        // the user's half of the join is taken back
        assertNull(TestData.read("Users/" + student.getUid() + "/mapOfCourses"));
    }

    @Test
    public void aRecycledCourseRowDoesNotShowTheEarlierCoursesTeacher() {
        User tara = otherUser("t1", "Tara Teacher");
        CourseDetails botany = TestData.course(tara, "Botany", "Class 10");
        TestData.course(tara, "Algebra", "Class 9");
        // Botany's only teacher has left it
        TestData.write("Courses/" + botany.getCourseID() + "/mapOfTeacherIDs", null);
        TestData.signedInUser("sam@school.test", "Sam Student");
        AppHost host = launch();
        RecyclerView grades = host.top(JoinCoursesActivity.class).findViewById(R.id.recycler_view);
        // Opening the Class 9 grade at row 1 shows Algebra at row 2 with Tara as teacher.
        row(grades, 1).performClick();
        assertEquals("Tara Teacher", ((TextView) row(grades, 2).findViewById(R.id.created_by_textview)).getText().toString());
        // Algebra's row goes back to the pool and comes back for Botany
        row(grades, 1).performClick();
        row(grades, 0).performClick();
        assertEquals("", ((TextView) row(grades, 1).findViewById(R.id.created_by_textview)).getText().toString());
    }

    @Test
    public void authorisedTeacherJoinsTwoCoursesAsTeacherOnce() {
        User creator = otherUser("t1", "Tara Teacher");
        CourseDetails botany = TestData.course(creator, "Botany", "Class 10");
        CourseDetails chemistry = TestData.course(creator, "Chemistry", "Class 10");
        // Theo is signed in as a teacher allowed the teacher role, which the spinner's third entry
        // checks below.
        User teacher = TestData.signedInUser("teacher2@school.test", "Theo Teacher");
        AppHost host = launch();
        JoinCoursesActivity join = host.top(JoinCoursesActivity.class);
        RecyclerView grades = join.findViewById(R.id.recycler_view);
        // Row 0 opens Class 10, and rows 1 and 2 check both of its courses.
        row(grades, 0).performClick();
        row(grades, 1).performClick();
        row(grades, 2).performClick();
        join.findViewById(R.id.confirm_the_course_button).performClick();
        ConfirmCoursesActivity confirm = (ConfirmCoursesActivity) host.follow();

        // a later change to AuthorizedTeachers starts no second confirm screen
        TestData.write("AuthorizedTeachers/teacher3/email", "teacher3@school.test");
        host.follow();
        assertTrue(confirm == host.top());
        assertEquals(1, host.shown().stream().filter(a -> a instanceof ConfirmCoursesActivity).count());

        // each course of the school has teacher and student codes of its own
        assertNotEquals(botany.getTeacherCode(), chemistry.getTeacherCode());
        // The pattern matches six digits made of two repeated triples, such as 111222; the
        // assertion holds unless both student codes have that form.
        assertFalse(botany.getStudentCode().matches("(\\d)\\1\\1(\\d)\\2\\2")
                && chemistry.getStudentCode().matches("(\\d)\\1\\1(\\d)\\2\\2"));
        for (CourseDetails course : new CourseDetails[] {botany, chemistry}) {
            // Each pass reads row 0 again, since a confirmed course leaves the list and the next
            // one moves up; the names show Botany comes first.
            View item = row((RecyclerView) confirm.findViewById(R.id.confirm_courses_rv), 0);
            assertEquals(course.getCourseName(), ((TextView) item.findViewById(R.id.confirm_courses_course_name)).getText().toString());
            Spinner role = item.findViewById(R.id.spinner_user_type);
            EditText code = item.findViewById(R.id.confirm_courses_input_code);
            assertFalse(code.isShown());
            assertEquals("Teacher", role.getAdapter().getItem(2));
            role.setSelection(2);
            // Reading the row again idles the looper, so the spinner's selection handling has run
            // and the code field appears.
            row((RecyclerView) confirm.findViewById(R.id.confirm_courses_rv), 0);
            assertTrue(code.isShown());
            if (course == botany) {
                // another course's code is refused
                code.setText(chemistry.getTeacherCode());
                item.findViewById(R.id.confirm_courses_check_button).performClick();
                TestData.idle();
                assertEquals("Wrong teacher code", code.getError().toString());
                assertNull(TestData.read("Courses/" + botany.getCourseID() + "/mapOfTeacherIDs/" + teacher.getUid()));
            }
            code.setText(course.getTeacherCode());
            item.findViewById(R.id.confirm_courses_check_button).performClick();
            TestData.idle();
        }
        host.follow();

        // Once both courses are confirmed, Home is on top.
        assertTrue(host.top() instanceof HomeActivity);
        // each course joined as teacher is a teacher's course with its admin-board entry
        for (CourseDetails course : new CourseDetails[] {botany, chemistry}) {
            String courseId = course.getCourseID();
            assertEquals("TEACHER", TestData.read("Users/" + teacher.getUid() + "/mapOfCourses/" + courseId + "/AccessType"));
            assertEquals(true, TestData.read("Courses/" + courseId + "/mapOfTeacherIDs/" + teacher.getUid()));
            assertEquals(course.getCourseName(), TestData.read("AdminBoard/" + teacher.getUid() + "/courseAdminBoardInfo/" + courseId + "/courseName"));
        }
    }

    @Test
    public void checksSurviveSearchAndTheWayBackFromConfirm() {
        User teacher = otherUser("t1", "Tara Teacher");
        TestData.course(teacher, "Course", "Class 9");
        TestData.course(teacher, "Course", "Class 9");
        // the course the app loads first is named to sort last
        Iterator<?> loadOrder = map("Schools/999/Courses/Class 9").keySet().iterator();
        // The first loaded course becomes Zoology and the second Algebra, so the order by name is
        // the reverse of the load order.
        TestData.write("Courses/" + loadOrder.next() + "/courseName", "Zoology");
        TestData.write("Courses/" + loadOrder.next() + "/courseName", "Algebra");
        User student = TestData.signedInUser("sam@school.test", "Sam Student");
        // Sam already studies History in Class 8, so the launcher opens Home and the drawer
        // reaches Join, where History must not be offered.
        TestData.join(student, TestData.course(teacher, "History", "Class 8"), AccessType.STUDENT);
        AppHost host = launch();
        drawer(host, R.id.nav_join_course);
        JoinCoursesActivity join = host.top(JoinCoursesActivity.class);
        RecyclerView grades = join.findViewById(R.id.recycler_view);
        // the joined course is not offered
        assertEquals(1, grades.getAdapter().getItemCount());
        // Row 0 opens Class 9; by name Algebra is row 1 and Zoology row 2, and only Zoology is
        // checked.
        row(grades, 0).performClick();
        row(grades, 2).performClick();
        assertTrue(((CheckedTextView) row(grades, 2).findViewById(R.id.list_item_multicheck_artist_name)).isChecked());
        assertTrue(join.findViewById(R.id.clear_button).isShown());

        // search filters by name and keeps the check
        SearchView search = join.getWindow().getDecorView().findViewById(R.id.action_search);
        search.setIconified(false);
        search.setQuery("zoo", false);
        // With "zoo" the list holds the grade row and Zoology only, and Zoology keeps its check.
        assertEquals(2, grades.getAdapter().getItemCount());
        assertTrue(((CheckedTextView) row(grades, 1).findViewById(R.id.list_item_multicheck_artist_name)).isChecked());
        // a checked course that the search hides is confirmed too
        search.setQuery("alg", false);

        join.findViewById(R.id.confirm_the_course_button).performClick();
        ConfirmCoursesActivity confirm = (ConfirmCoursesActivity) host.follow();
        assertTrue(shows(confirm, "Zoology"));
        // Confirm shows Up; clicking android.R.id.home leads back to Join, whose list is read
        // again from the activity on top.
        assertTrue((confirm.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(confirm).clickMenuItem(android.R.id.home);
        join = (JoinCoursesActivity) host.follow();
        grades = join.findViewById(R.id.recycler_view);

        // back on Join: the grade is open, Zoology (second by name) checked, Algebra not
        assertEquals(3, grades.getAdapter().getItemCount());
        assertFalse(((CheckedTextView) row(grades, 1).findViewById(R.id.list_item_multicheck_artist_name)).isChecked());
        assertTrue(((CheckedTextView) row(grades, 2).findViewById(R.id.list_item_multicheck_artist_name)).isChecked());

        // Clear under a search clears the check that the search hides too
        search = join.getWindow().getDecorView().findViewById(R.id.action_search);
        search.setIconified(false);
        search.setQuery("alg", false);
        // Clear runs while "alg" hides Zoology; clearing the query afterwards shows that Zoology's
        // hidden check went too.
        join.findViewById(R.id.clear_button).performClick();
        search.setQuery("", false);
        assertFalse(((CheckedTextView) row(grades, 2).findViewById(R.id.list_item_multicheck_artist_name)).isChecked());
        // With nothing checked the confirm button is hidden.
        assertFalse(join.findViewById(R.id.confirm_the_course_button).isShown());
    }

    @Test
    public void noCoursesLabelReturnsWhenTheLastJoinableGradeGoes() {
        User teacher = otherUser("t1", "Tara Teacher");
        CourseDetails botany = TestData.course(teacher, "Botany", "Class 10");
        TestData.signedInUser("sam@school.test", "Sam Student");
        AppHost host = launch();
        JoinCoursesActivity join = host.top(JoinCoursesActivity.class);
        // The label is hidden while Botany's grade is offered.
        assertFalse(join.findViewById(R.id.no_courses_textview).isShown());

        TestData.write("Schools/999/Courses/Class 10/" + botany.getCourseID(), null);
        TestData.write("Courses/" + botany.getCourseID(), null);
        // The label is checked straight after the two deletes, with no follow in between, and the
        // list is empty.
        assertTrue(join.findViewById(R.id.no_courses_textview).isShown());
        assertEquals(0, ((RecyclerView) join.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    // ---- job 10: my courses ------------------------------------------------------------

    @Test
    public void teacherTogglesPushOpensScreensAndDeletesACourse() {
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        CourseDetails algebra = TestData.course(teacher, "Algebra", "Class 8");
        User student = otherUser("s1", "Sam Student");
        TestData.join(student, algebra, AccessType.STUDENT);
        // Sam creates Biology and the teacher joins it as a student, so My courses holds one
        // teacher's and one student's course.
        TestData.join(teacher, TestData.course(student, "Biology", "Class 9"), AccessType.STUDENT);
        String courseId = algebra.getCourseID();
        // A topic named post1 tied to Algebra; the push switch below must unsubscribe and
        // resubscribe it while PushEnabled is stored as the strings "false" and "true".
        TestData.write("Topics/" + teacher.getUid() + "/post1/CourseID", courseId);
        AppHost host = launch();
        MyCoursesActivity myCourses = (MyCoursesActivity) drawer(host, R.id.nav_my_courses);
        ListView list = myCourses.findViewById(R.id.mainListView);
        View cell = cell(list, 0);
        // the first cell opens unfolded
        assertTrue(cell.findViewById(R.id.my_courses_content_edit).isShown());
        // The initial comes from the course name Algebra.
        assertEquals("A", ((TextView) cell.findViewById(R.id.my_course_title_course_initial)).getText().toString());
        assertEquals("Class 8 - A", ((TextView) cell.findViewById(R.id.myCourse_contentGradeSection_value)).getText().toString());
        assertEquals("Teacher", ((TextView) cell.findViewById(R.id.my_courses_content_access)).getText().toString());

        String pushPath = "Users/" + teacher.getUid() + "/mapOfCourses/" + courseId + "/PushEnabled";
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        assertTrue(messaging.getTopics().contains("post1"));
        CompoundButton push = cell.findViewById(R.id.my_courses_content_notifications_switch);
        push.performClick();
        TestData.idle();
        assertEquals("false", TestData.read(pushPath));
        assertFalse(messaging.getTopics().contains("post1"));
        push.performClick();
        TestData.idle();
        assertEquals("true", TestData.read(pushPath));
        assertTrue(messaging.getTopics().contains("post1"));

        // analytics opens AnalysisActivity with the course
        cell.findViewById(R.id.my_courses_content_new_analytics).performClick();
        // The analytics intent is taken straight from the shadow, and getNextStartedActivity
        // removes it from the second list too, so host.follow does not start AnalysisActivity.
        Intent analysis = shadowOf(myCourses).getNextStartedActivityForResult().intent;
        shadowOf(myCourses).getNextStartedActivity();
        assertEquals(AnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        // The course is passed as a parcelable extra that must equal the seeded Algebra.
        assertEquals(algebra, analysis.getParcelableExtra(MyCoursesActivity.KEY_ANALYSIS_COURSE_DETAILS));
        cell.findViewById(R.id.my_courses_content_edit).performClick();
        assertEquals(algebra, host.follow().getIntent().getParcelableExtra("Course"));
        host.back();
        // The cell is fetched again after back, since the list may have laid out anew.
        cell(list, 0).findViewById(R.id.my_courses_content_participants).performClick();
        assertEquals("MyCourseDetailsActivity", host.follow().getIntent().getStringExtra("Source"));
        host.back();

        cell(list, 0).findViewById(R.id.my_courses_content_delete_course).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting a course removes it from every index: its record, the emptied grade node, its
        // counter, the teacher's admin board and both members' course maps.
        assertNull(TestData.read("Courses/" + courseId));
        assertNull(TestData.read("Schools/999/Courses/Class 8"));
        assertNull(TestData.read("PostsCount/" + courseId));
        assertNull(TestData.read("AdminBoard/" + teacher.getUid() + "/courseAdminBoardInfo"));
        assertNull(TestData.read("Users/" + teacher.getUid() + "/mapOfCourses/" + courseId));
        assertNull(TestData.read("Users/s1/mapOfCourses/" + courseId));
        // Only Biology remains.
        assertEquals(1, list.getAdapter().getCount());
        // Biology, a student's course, in the cell that showed Algebra: no teacher's analytics
        assertEquals("Student", ((TextView) cell(list, 0).findViewById(R.id.my_courses_content_access)).getText().toString());
        assertFalse(cell(list, 0).findViewById(R.id.my_courses_content_new_analytics).isShown());
    }

    @Test
    public void studentLeavesOneCourseAndCannotDelete() {
        User teacher = otherUser("t1", "Tara Teacher");
        CourseDetails algebra = TestData.course(teacher, "Algebra", "Class 8");
        CourseDetails biology = TestData.course(teacher, "Biology", "Class 8");
        User student = TestData.signedInUser("sam@school.test", "Sam Student");
        TestData.join(student, algebra, AccessType.STUDENT);
        TestData.join(student, biology, AccessType.STUDENT);
        // Algebra has push turned off for Sam, so its cell shows the disabled-notifications view
        // instead of the switch.
        TestData.write("Users/" + student.getUid() + "/mapOfCourses/" + algebra.getCourseID() + "/PushCapabilityEnabled", "false");
        AppHost host = launch();
        MyCoursesActivity myCourses = (MyCoursesActivity) drawer(host, R.id.nav_my_courses);
        ListView list = myCourses.findViewById(R.id.mainListView);
        View cell = cell(list, 0);
        assertEquals("Student", ((TextView) cell.findViewById(R.id.my_courses_content_access)).getText().toString());
        assertFalse(cell.findViewById(R.id.my_courses_content_new_analytics).isShown());
        // the second cell is folded until tapped
        assertFalse(cell(list, 1).findViewById(R.id.my_courses_content_edit).isShown());
        // performItemClick on position 1 unfolds the second cell.
        list.performItemClick(cell(list, 1), 1, 1);
        assertTrue(cell(list, 1).findViewById(R.id.my_courses_content_edit).isShown());

        // A student's delete changes nothing: Algebra is still there with its name.
        cell.findViewById(R.id.my_courses_content_delete_course).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Algebra", TestData.read("Courses/" + algebra.getCourseID() + "/courseName"));

        // Leaving removes only Sam's membership of Algebra; Sam was its only student, so its
        // student map goes entirely.
        cell.findViewById(R.id.my_courses_content_leave_course).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        String uid = student.getUid();
        assertNull(TestData.read("Users/" + uid + "/mapOfCourses/" + algebra.getCourseID()));
        assertNull(TestData.read("Courses/" + algebra.getCourseID() + "/mapOfStudentIDs"));
        assertNull(TestData.read("Courses/" + algebra.getCourseID() + "/mapOfJoinCourse/" + uid));
        assertNotNull(TestData.read("Users/" + uid + "/mapOfCourses/" + biology.getCourseID()));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Biology", ((TextView) cell(list, 0).findViewById(R.id.my_course_title_course_name)).getText().toString());
        // Biology has push notifications, unlike Algebra, whose cell it now uses
        assertTrue(cell(list, 0).findViewById(R.id.my_courses_content_notifications_switch).isShown());
        assertFalse(cell(list, 0).findViewById(R.id.my_courses_content_disabled_notifications).isShown());
    }

    // ---- job 11: course details -----------------------------------------------------------

    static Activity openDetails(AppHost host) {
        // Opens the details of the first course in My courses, through its edit button.
        MyCoursesActivity myCourses = (MyCoursesActivity) drawer(host, R.id.nav_my_courses);
        cell((ListView) myCourses.findViewById(R.id.mainListView), 0).findViewById(R.id.my_courses_content_edit).performClick();
        return host.follow();
    }

    @Test
    public void teacherEditsCourseAndTheGradeNodeMoves() {
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        CourseDetails algebra = TestData.course(teacher, "Algebra", "Class 8");
        String courseId = algebra.getCourseID();
        AppHost host = launch();
        Activity details = openDetails(host);
        // Apply appears only once a field differs from the stored course.
        View apply = details.findViewById(R.id.my_course_apply_button);
        assertTrue(details.findViewById(R.id.teacher_code_field).isShown());
        assertTrue(details.findViewById(R.id.my_course_class_name_field).isEnabled());
        assertFalse(apply.isShown());

        typeInto(details, R.id.my_course_class_name_field, "Algebra II");
        assertTrue(apply.isShown());
        // Undo puts the stored name back and hides Apply again.
        details.findViewById(R.id.my_course_undo_button).performClick();
        assertEquals("Algebra", ((TextView) details.findViewById(R.id.my_course_class_name_field)).getText().toString());
        assertFalse(apply.isShown());

        // a name left empty is refused, and the screen is not left behind "Updating.."
        typeInto(details, R.id.my_course_class_name_field, "");
        // An empty name is refused on the field, and no progress dialog stays open.
        apply.performClick();
        assertNotNull(((TextView) details.findViewById(R.id.my_course_class_name_field)).getError());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        typeInto(details, R.id.my_course_class_name_field, "Algebra II");
        typeInto(details, R.id.my_course_section_field, "C");
        pick((AutoCompleteTextView) details.findViewById(R.id.my_course_cur_spinner), "IB");
        pick((AutoCompleteTextView) details.findViewById(R.id.my_course_grade_spinner), "Class 9");
        ((CompoundButton) details.findViewById(R.id.push_notifications_switch)).setChecked(false);
        // Name, section, curriculum, grade and push are applied together in one update.
        apply.performClick();
        host.follow();

        Map<?, ?> course = map("Courses/" + courseId);
        assertEquals("Algebra II", course.get("courseName"));
        assertEquals("C", course.get("section"));
        assertEquals("IB", course.get("curriculum"));
        assertEquals("Class 9", course.get("grade"));
        // The course moves from the Class 8 node, now gone, to the Class 9 node.
        assertNull(TestData.read("Schools/999/Courses/Class 8"));
        assertEquals(true, TestData.read("Schools/999/Courses/Class 9/" + courseId));
        // The switch turned off is stored as the string "false".
        assertEquals("false", TestData.read("Users/" + teacher.getUid() + "/mapOfCourses/" + courseId + "/PushEnabled"));
        assertFalse(apply.isShown());

        // a refused write stops the update and says so
        FirebaseDatabase.getInstance().denyAccess("Courses/" + courseId + "/section");
        typeInto(details, R.id.my_course_section_field, "D");
        apply.performClick();
        host.follow();
        assertEquals("The course could not be updated", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("C", map("Courses/" + courseId).get("section"));
    }

    @Test
    public void studentSeesDetailsReadOnlyUntilTheCourseIsDeleted() {
        CourseDetails algebra = signedInStudentOfAlgebra();
        AppHost host = launch();
        Activity details = openDetails(host);
        // A student's fields are disabled, the teacher code is hidden, the access shows Student,
        // and the push switch stays available.
        assertFalse(details.findViewById(R.id.my_course_class_name_field).isEnabled());
        assertFalse(details.findViewById(R.id.my_course_grade_spinner).isEnabled());
        assertFalse(details.findViewById(R.id.teacher_code_field).isShown());
        assertEquals("Student", ((TextView) details.findViewById(R.id.my_course_access_field)).getText().toString());
        assertTrue(details.findViewById(R.id.push_notifications_switch).isShown());

        // Deleting the course while its details are open brings up a dialog; answering it returns
        // to My courses.
        TestData.write("Courses/" + algebra.getCourseID(), null);
        assertTrue(dialogShows("This class has been deleted"));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.follow() instanceof MyCoursesActivity);
    }

    // ---- job 12: participants -> user access ----------------------------------------------

    static Activity openParticipants(AppHost host) {
        MyCoursesActivity myCourses = (MyCoursesActivity) drawer(host, R.id.nav_my_courses);
        cell((ListView) myCourses.findViewById(R.id.mainListView), 0).findViewById(R.id.my_courses_content_participants).performClick();
        // Idling 100 ms after follow lets the tabs and pager lay out.
        Activity participants = host.follow();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return participants;
    }

    /** Selects the tab with this title and returns the list of its page. */
    static RecyclerView tab(Activity participants, String title) {
        TabLayout tabs = participants.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(tabs.getTabAt(i).getText().toString())) {
                // After selecting, a second of idling lets the pager settle on the page before its
                // list is looked up in the page fragment's view.
                tabs.getTabAt(i).select();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                ViewPager pager = participants.findViewById(R.id.container);
                return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.messages_list);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.participant_name)).getText().toString();
    }

    @Test
    public void teacherMovesAStudentToTeacherAfterAnUndo() {
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        CourseDetails algebra = TestData.course(teacher, "Algebra", "Class 8");
        TestData.join(otherUser("s1", "Sam Student"), algebra, AccessType.STUDENT);
        TestData.join(otherUser("l1", "Lee Listener"), algebra, AccessType.LISTENER);
        String courseId = algebra.getCourseID();
        AppHost host = launch();
        Activity participants = openParticipants(host);
        // A teacher sees three tabs: Listener, Teachers and Students.
        assertEquals(3, ((TabLayout) participants.findViewById(R.id.tabs)).getTabCount());
        assertEquals("Lee Listener", name(tab(participants, "Listener"), 0));
        RecyclerView teachers = tab(participants, "Teachers");
        assertEquals("Tara Teacher", name(teachers, 0));
        // Tapping one's own row only gives a toast and opens no screen.
        row(teachers, 0).performClick();
        assertEquals("Cannot change your own setting", ShadowToast.getTextOfLatestToast());

        RecyclerView students = tab(participants, "Students");
        assertEquals("Sam Student", name(students, 0));
        row(students, 0).performClick();
        UserAccessActivity access = (UserAccessActivity) host.follow();
        AutoCompleteTextView spinner = access.findViewById(R.id.useraccess_access_spinner);
        View apply = access.findViewById(R.id.useraccess_apply_button);
        // The access spinner shows the stored AccessType name, so STUDENT in capitals.
        assertEquals("STUDENT", spinner.getText().toString());
        assertFalse(apply.isShown());
        pick(spinner, "TEACHER");
        assertTrue(apply.isShown());
        access.findViewById(R.id.useraccess_undo_button).performClick();
        assertEquals("STUDENT", spinner.getText().toString());
        assertFalse(apply.isShown());

        pick(spinner, "TEACHER");
        apply.performClick();
        host.follow();
        // Sam was the only student, so moving him removes the student map entirely and adds him as
        // a teacher on both sides.
        assertNull(TestData.read("Courses/" + courseId + "/mapOfStudentIDs"));
        assertEquals(true, TestData.read("Courses/" + courseId + "/mapOfTeacherIDs/s1"));
        assertEquals("TEACHER", TestData.read("Users/s1/mapOfCourses/" + courseId + "/AccessType"));
        // Back on participants, the Teachers tab now lists two people.
        host.back();
        assertEquals(2, tab(participants, "Teachers").getAdapter().getItemCount());
    }

    @Test
    public void aRefusedAccessChangeKeepsTheStudentAStudent() {
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        CourseDetails algebra = TestData.course(teacher, "Algebra", "Class 8");
        TestData.join(otherUser("s1", "Sam Student"), algebra, AccessType.STUDENT);
        String courseId = algebra.getCourseID();
        // Refusing the write of s1's access type makes the change fail.
        FirebaseDatabase.getInstance().denyAccess("Users/s1/mapOfCourses/" + courseId + "/AccessType");
        AppHost host = launch();
        row(tab(openParticipants(host), "Students"), 0).performClick();
        UserAccessActivity access = (UserAccessActivity) host.follow();
        pick((AutoCompleteTextView) access.findViewById(R.id.useraccess_access_spinner), "TEACHER");
        access.findViewById(R.id.useraccess_apply_button).performClick();
        host.follow();
        assertEquals("The access could not be changed", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Undo is still shown, so the unapplied change stays on the form, and the course keeps s1
        // as a student only.
        assertTrue(access.findViewById(R.id.useraccess_undo_button).isShown());
        assertEquals(true, TestData.read("Courses/" + courseId + "/mapOfStudentIDs/s1"));
        assertNull(TestData.read("Courses/" + courseId + "/mapOfTeacherIDs/s1"));
    }

    @Test
    public void studentsAndListenersSeeFewerTabsAndCannotChangeAccess() {
        CourseDetails algebra = signedInStudentOfAlgebra();
        AppHost host = launch();
        Activity participants = openParticipants(host);
        // A student sees two tabs, and tapping a teacher opens nothing.
        assertEquals(2, ((TabLayout) participants.findViewById(R.id.tabs)).getTabCount());
        row(tab(participants, "Teachers"), 0).performClick();
        host.follow();
        assertTrue(participants == host.top());
        // Two backs close participants and My courses, leaving Home on top for the drawer.
        host.back();
        host.back();

        // With Sam now a listener, only one tab is offered.
        TestData.write("Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/mapOfCourses/" + algebra.getCourseID() + "/AccessType", "LISTENER");
        participants = openParticipants(host);
        assertEquals(1, ((TabLayout) participants.findViewById(R.id.tabs)).getTabCount());
    }

    // ---- job 13: leaderboards ---------------------------------------------------------------

    static void score(CourseDetails course, String uid, String name, int posts, int reads) {
        // A Performance for the course and user, bumped posts times and reads times, then written
        // under the course's leaderboard at the user's uid.
        Performance performance = new Performance(course.getCourseID(), uid, name, true);
        for (int i = 0; i < posts; i++) {
            performance.incrementCountPosts();
        }
        for (int i = 0; i < reads; i++) {
            performance.incrementCountReadPosts();
        }
        TestData.write("LeaderBoard/" + course.getCourseID() + "/" + uid, performance);
    }

    @Test
    public void studentScoresOnTheLeaderboardByReadingFollowingAndFollowingUp() {
        CourseDetails algebra = signedInStudentOfAlgebra();
        // Gamified with notifications, so the follow-up's points are announced in a toast.
        TestData.write("Courses/" + algebra.getCourseID() + "/gamifyState", "ENABLED_WITH_NOTIFICATIONS");
        // Tara only authors the post, so a User with just uid and name is enough.
        User tara = new User();
        tara.setUid("t1");
        tara.setName("Tara Teacher");
        PostScreens.post(tara, algebra, "Why is x zero?", null, null);
        AppHost host = launch();

        // read (2 points), followed (1), a follow-up (5)
        Activity screen = PostScreens.openFromFeed(host, "Why is x zero?");
        // The follow star is an action view, so its view is clicked rather than the menu item.
        PostScreens.menu(screen).findItem(R.id.follow_star).getActionView().performClick();
        host.follow();
        screen.findViewById(R.id.post_add_followup_button).performClick();
        typeInto(screen, R.id.post_followup_edit_text, "And when y is one?");
        screen.findViewById(R.id.post_followup_submit_button).performClick();
        // The follow-up is sent only once the dialog is answered with the positive button.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        host.follow();
        assertEquals("You earned 5 points", ShadowToast.getTextOfLatestToast());
        // Tara's post was followed
        assertEquals(1L, TestData.read("LeaderBoard/" + algebra.getCourseID() + "/t1/countFollowedPosts"));

        host.back();
        Activity courses = drawer(host, R.id.nav_leader_board);
        // Sam studies only Algebra, so its row is the list's first; its leaderboard button opens
        // the board, which follow returns.
        row((RecyclerView) courses.findViewById(R.id.my_courses_leader_board_rv), 0).findViewById(R.id.leader_board_button).performClick();
        RecyclerView ranks = host.follow().findViewById(R.id.leader_board_recycler_view);
        assertEquals(1, ranks.getAdapter().getItemCount());
        assertEquals("Sam Student", ((TextView) row(ranks, 0).findViewById(R.id.leader_board_participant_name)).getText().toString());
        // Sam's score is the sum of the three actions: 2 + 1 + 5 = 8.
        assertEquals("8", ((TextView) row(ranks, 0).findViewById(R.id.leader_board_performance_score)).getText().toString());
    }

    @Test
    public void leaderboardRanksTheCourseStudentsWhenGamified() {
        User teacher = TestData.signedInUser("teacher@school.test", "Tara Teacher");
        CourseDetails algebra = TestData.course(teacher, "Algebra", "Class 8");
        // Biology has no gamify state set here, so it gets no leaderboard.
        TestData.course(teacher, "Biology", "Class 8");
        TestData.join(otherUser("s1", "Sam Student"), algebra, AccessType.STUDENT);
        TestData.join(otherUser("s2", "Sia Student"), algebra, AccessType.STUDENT);
        TestData.write("Courses/" + algebra.getCourseID() + "/gamifyState", "ENABLED_WITHOUT_NOTIFICATIONS");
        // Two members with scores, plus "gone", who has a score but is not in the course.
        score(algebra, "s1", "Sam Student", 1, 0);
        score(algebra, "s2", "Sia Student", 1, 3);
        score(algebra, "gone", "Former Student", 5, 0);
        AppHost host = launch();
        Activity courses = drawer(host, R.id.nav_leader_board);
        RecyclerView list = courses.findViewById(R.id.my_courses_leader_board_rv);
        // The teacher's two courses, Algebra and Biology, both listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // not gamified: a toast, no screen
        View biology = "Biology".contentEquals(((TextView) row(list, 0).findViewById(R.id.leader_board_course_name)).getText())
                ? row(list, 0) : row(list, 1);
        // The rows' order is not relied on: Biology is found by name and Algebra is the other row.
        View algebraRow = biology == row(list, 0) ? row(list, 1) : row(list, 0);
        biology.findViewById(R.id.leader_board_button).performClick();
        assertEquals("There is no leaderboard for this course", ShadowToast.getTextOfLatestToast());
        // The toast opens no screen; the course list stays on top.
        assertTrue(courses == host.follow());

        algebraRow.findViewById(R.id.leader_board_button).performClick();
        Activity board = host.follow();
        RecyclerView ranks = board.findViewById(R.id.leader_board_recycler_view);
        // Only course members are ranked, so "gone" is left out despite the highest post count.
        assertEquals(2, ranks.getAdapter().getItemCount());
        assertEquals("Sia Student", ((TextView) row(ranks, 0).findViewById(R.id.leader_board_participant_name)).getText().toString());
        // Sia, with one post and three reads, ranks first with 16.
        assertEquals("16", ((TextView) row(ranks, 0).findViewById(R.id.leader_board_performance_score)).getText().toString());
        assertEquals("2", ((TextView) row(ranks, 1).findViewById(R.id.leader_board_rank)).getText().toString());

        // Rescoring Sam with two posts while the board is open must move him to the top without
        // reopening it.
        score(algebra, "s1", "Sam Student", 2, 0);
        assertEquals("Sam Student", ((TextView) row(ranks, 0).findViewById(R.id.leader_board_participant_name)).getText().toString());
        shadowOf(board).clickMenuItem(R.id.leaderboard_info);
        // The info menu item opens the breakdown dialog.
        assertTrue(dialogShows("Leaderboard Breakdown"));

        // shown again and then closed, the course list no longer follows the user's courses
        host.back();
        host.back();
        // A course created after the board and list are closed does not reach the closed list,
        // which still counts two.
        TestData.course(teacher, "Chemistry", "Class 8");
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
