/*
 * Robolectric tests of the admin board flow. The first test seeds teachers, courses, a student and
 * posts, then opens the board from Home's drawer. It follows the board through a teacher's courses
 * to one course's statistics, checking counts, mean response times and graph points on each
 * screen. The second test starts the courses screen straight from intent extras, with posts made
 * seconds apart, and checks that both graphs group them but still count them. Two helpers read
 * every point of a graph series and find a list row by its text, scrolling as needed.
 */
package in.gov.belvavio;

import static in.gov.belvavio.AnalysisActivityTest.DAY;
import static in.gov.belvavio.AnalysisActivityTest.T0;
import static in.gov.belvavio.AnalysisActivityTest.answered;
import static in.gov.belvavio.AnalysisActivityTest.post;
import static in.gov.belvavio.AnalysisActivityTest.text;
import static in.gov.belvavio.AnalysisActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.Area;
import in.gov.belvavio.model.CourceDetails;
import in.gov.belvavio.model.CourseAdminBoardInfo;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Gender;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdminBoardActivityTest {

    /** The y values of the graph's series at the index, left to right. */
    private static List<Double> values(GraphView graph, int series) {
        // Infinite bounds, so the visible range leaves no point out.
        List<Double> values = new ArrayList<>();
        Iterator<? extends DataPointInterface> points = graph.getSeries().get(series)
                .getValues(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        while (points.hasNext()) {
            values.add(points.next().getY());
        }
        return values;
    }

    /** The row showing the text, scrolling the list down from its top until it is laid out. */
    private static View row(RecyclerView list, String text) {
        // A huge upward scroll, which the list stops at its top, so the search always starts from
        // the first row.
        list.scrollBy(0, -Integer.MAX_VALUE / 2);
        // One more page than there are items bounds the loop, so a missing row ends in the
        // AssertionError instead of endless scrolling.
        for (int page = 0; page <= list.getAdapter().getItemCount(); page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (SignUpActivtyTest.findByText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
            // Scrolls one screen height so the next rows get laid out as children.
            list.scrollBy(0, list.getHeight());
        }
        throw new AssertionError("No row with " + text);
    }

    @Test
    public void adminBoardShowsTheSchoolsTeachersTheirCoursesAndACoursesStatistics() throws Exception {
        // Tara teaches Science and Maths, Amit Science too; each course's teachers are on the board
        // as the course screens put them there
        User tara = TestData.signedInUser("tara@school.test", "Tara Teacher");
        CourseDetails science = TestData.course(tara, "Science", "8");
        CourseDetails maths = TestData.course(tara, "Maths", "9");
        User amit = TestData.otherUser("amit", "Amit Rao", "amit@school.test", Gender.MALE, Area.URBAN, "40", "Goa");
        TestData.join(amit, science, AccessType.TEACHER);
        User sita = TestData.otherUser("s1", "Sita", "s1@school.test", Gender.FEMALE, Area.RURAL, "12", "Goa");
        TestData.join(sita, science, AccessType.STUDENT);
        CourseDetails history = TestData.course(amit, "History", "10");
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Board entries for both teachers of the shared course and for each teacher's other
        // course; the two-row count below shows they merge into one row per teacher.
        Utils.addCourseAdminBoardInfo(amit, database, history);
        Utils.addCourseAdminBoardInfo(tara, database, science);
        Utils.addCourseAdminBoardInfo(tara, database, maths);
        Utils.addCourseAdminBoardInfo(amit, database, science);
        // A record under a third uid with a different school value; the two-row count below shows
        // it is not listed.
        database.getReference("AdminBoard/olga").setValue(new CourceDetails("Olga", "olga", "other-school", "Other"));
        // Three answered questions, after 50 and 70 minutes by the signed-in teacher and 30 by the
        // other teacher, and one left open; the DAY spacing keeps them in order.
        write(answered(post(science, sita, Post.PostType.QUESTION, "NCERT Textbook", T0), tara, 50));
        write(answered(post(science, sita, Post.PostType.QUESTION, "NCERT Textbook", T0 + DAY), amit, 30));
        write(answered(post(maths, sita, Post.PostType.QUESTION, "NCERT Textbook", T0 + 2 * DAY), tara, 70));
        write(post(science, sita, Post.PostType.QUESTION, "NCERT Textbook", T0 + 3 * DAY));

        AppHost host = new AppHost();
        HomeActivity home = (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        HomeActivityTest.pickInDrawer(home, R.id.nav_admin_board);
        host.follow();
        RecyclerView teachers = (RecyclerView) host.top(AdminBoardActivity.class).findViewById(R.id.admin_board_teachers_rv);
        host.screenshot("admin-board");
        // Two rows despite four board entries and the extra record.
        assertEquals(2, teachers.getAdapter().getItemCount());
        View taraRow = row(teachers, "Tara Teacher");
        // Her only open post is the last science question, because the other three were answered;
        // 2 counts her two answers.
        assertEquals("1", text(taraRow, R.id.admin_board_teacher_total_unresolved_posts));
        assertEquals("2", text(taraRow, R.id.admin_board_teacher_total_self_answered_posts));
        // answers after 50 and 70 minutes
        assertEquals("60", text(taraRow, R.id.admin_board_teacher_mean_response_time));
        // The other teacher's single answer gives a mean of 30.
        assertEquals("30", text(row(teachers, "Amit Rao"), R.id.admin_board_teacher_mean_response_time));

        taraRow.findViewById(R.id.admin_board_teacher_courses).performClick();
        AdminBoardCoursesActivity courses = (AdminBoardCoursesActivity) host.follow();
        host.screenshot("admin-board-courses");
        GraphView graph = (GraphView) courses.findViewById(R.id.admin_board_teacher_graph);
        // the four posts of her courses, and her two answers carried to the last post
        assertEquals(Arrays.asList(0d, 1d, 2d, 3d, 4d), values(graph, 0));
        assertEquals(Arrays.asList(0d, 1d, 2d, 2d), values(graph, 1));
        RecyclerView list = (RecyclerView) courses.findViewById(R.id.admin_board_courses_rv);
        // Her two courses, science and maths.
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, "Science").findViewById(R.id.admin_board_statistics_button).performClick();
        AdminBoardCourseStatsActivity stats = (AdminBoardCourseStatsActivity) host.follow();
        host.screenshot("admin-board-course-stats");
        assertEquals("Science", stats.getSupportActionBar().getTitle());
        // One student, one open question and two answered ones, counted for this course alone and
        // including the other teacher's answer.
        assertEquals("1", text(stats.getWindow().getDecorView(), R.id.course_student_count_string));
        assertEquals("1", text(stats.getWindow().getDecorView(), R.id.string_unresolved_count_string));
        assertEquals("2", text(stats.getWindow().getDecorView(), R.id.string_answered_string));
        // Science's three posts, and the answers of both teachers
        GraphView courseGraph = (GraphView) stats.findViewById(R.id.admin_board_course_stats_teacher_graph);
        assertEquals(Arrays.asList(0d, 1d, 2d, 3d), values(courseGraph, 0));
        assertEquals(Arrays.asList(0d, 1d, 2d, 2d), values(courseGraph, 1));
        TabLayout tabs = (TabLayout) stats.findViewById(R.id.tabs);
        // Two tabs, and the second lists the students.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Students", tabs.getTabAt(1).getText());

        // a course that Tara is not in: its people are listed, with no access screen for her
        host.back();
        host.back();
        // back on the board, a teacher who joins the school later gets one row
        User ravi = TestData.otherUser("ravi", "Ravi Iyer", "ravi@school.test", Gender.MALE, Area.URBAN, "35", "Goa");
        Utils.addCourseAdminBoardInfo(ravi, database, maths);
        TestData.idle();
        // The list object read before the back navigation now counts three, so the board picks up
        // entries written while it is open.
        assertEquals(3, teachers.getAdapter().getItemCount());
        row(teachers, "Amit Rao").findViewById(R.id.admin_board_teacher_courses).performClick();
        list = (RecyclerView) host.follow().findViewById(R.id.admin_board_courses_rv);
        row(list, "History").findViewById(R.id.admin_board_statistics_button).performClick();
        stats = (AdminBoardCourseStatsActivity) host.follow();
        assertFalse(row((RecyclerView) stats.findViewById(R.id.messages_list), "Amit Rao").hasOnClickListeners());
    }

    @Test
    public void postsAndAnswersMadeSecondsApartAreAllCountedOnTheCharts() {
        User tara = TestData.signedInUser("tara@school.test", "Tara Teacher");
        CourseDetails science = TestData.course(tara, "Science", "8");
        // the last two posts 20 seconds apart, answered 20 seconds apart after them
        ArrayList<Post> posts = new ArrayList<>(Arrays.asList(
                answered(post(science, tara, Post.PostType.QUESTION, "NCERT Textbook", T0), tara, 2 * 1440),
                answered(post(science, tara, Post.PostType.QUESTION, "NCERT Textbook", T0 + DAY), tara, 1440),
                post(science, tara, Post.PostType.QUESTION, "NCERT Textbook", T0 + DAY + 20000)));
        // The answered helper put both answers at T0 + 2 days; this moves the second one 20
        // seconds later, so the answers are also only seconds apart.
        posts.get(1).setTimeAnswered(T0 + 2 * DAY + 20000);
        HashMap<String, CourseAdminBoardInfo> courses = new HashMap<>();
        // Keyed by course id, the same layout as the AdminBoard entries.
        courses.put(science.getCourseID(), new CourseAdminBoardInfo(science.getCourseID(), "Science", "8", "A", "2026-2027"));
        // Starts the courses screen straight from extras (course map, teacher name and id, post
        // list), with no board in between.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminBoardCoursesActivity.class)
                .putExtra("CourseAdminBoardInfoMap", courses).putExtra("TeacherName", tara.getName())
                .putExtra("TeacherId", tara.getUid()).putExtra("Posts", posts);
        AppHost host = new AppHost();
        Activity teacher = host.start(intent);
        GraphView graph = (GraphView) teacher.findViewById(R.id.admin_board_teacher_graph);
        // Three posts give 0, 1, 3: the two made 20 seconds apart land on one point, which still
        // adds both.
        assertEquals(Arrays.asList(0d, 1d, 3d), values(graph, 0));
        // Both answers, 20 seconds apart, share one point and raise the count straight to 2.
        assertEquals(Arrays.asList(0d, 2d), values(graph, 1));

        row((RecyclerView) teacher.findViewById(R.id.admin_board_courses_rv), "Science")
                .findViewById(R.id.admin_board_statistics_button).performClick();
        graph = (GraphView) host.follow().findViewById(R.id.admin_board_course_stats_teacher_graph);
        // The course statistics graph groups the posts the same way and ends with one more point
        // carrying the total of 3.
        assertEquals(Arrays.asList(0d, 1d, 3d, 3d), values(graph, 0));
        assertEquals(Arrays.asList(0d, 2d), values(graph, 1));
    }
}
