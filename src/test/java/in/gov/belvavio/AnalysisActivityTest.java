/*
 * Robolectric tests of a course's analysis screen and of the teacher-list helper behind it.
 * openAnalysis seeds a course with two teachers, four students, two late joins and five posts,
 * then reaches the screen through Home's drawer and My courses. The main test walks the four tabs
 * and checks chart values, slice colours and teacher cells against those seeds. The other tests
 * check that teacher cells keep their own counts, that overlapping teacher-list requests stay
 * apart, and that a course with no posts settles. AdminBoardActivityTest reuses the static
 * helpers, which build, answer and write posts and read chart data.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.Helpers.TeacherAnalysisBo;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.Area;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Gender;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.ITeacherAnalysisFrag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

    /**
     * Base creation time for seeded posts, in epoch milliseconds; posts are spaced from it in
     * whole days.
     */
    static final long T0 = 1796000000000L;
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    static final long DAY = 86400000L;

    /** A post by the author, created at the time, as the post screens write it (not yet saved). */
    static Post post(CourseDetails course, User author, Post.PostType type, String sourceType, long timeCreated) {
        // push() only makes a fresh unique key under the course's posts path; nothing is stored
        // until write.
        String key = FirebaseDatabase.getInstance().getReference("CoursePosts/" + course.getCourseID()).push().getKey();
        Post post = new Post(course.getCourseID(), key, author.getUid(), author.getName(), "", "Title", "Text", null,
                Post.PostVisibility.VISIBLE_TO_ALL, Post.PostPrivacy.PUBLIC, type, Post.OptionType.DEFAULT, 1L, null,
                sourceType);
        // A fixed creation time keeps the charts and response times predictable.
        post.setTimeCreated(timeCreated);
        return post;
    }

    /** Adds the teacher's answer, given the minutes after the post was created, as PostActivity does. */
    static Post answered(Post post, User teacher, long minutes) {
        post.setTeacherAnswer("Answer");
        post.setTeacherId(teacher.getUid());
        post.setTeacherName(teacher.getName());
        post.setIsResolved(true);
        // E.g. 10 minutes adds 600000 ms to the creation time; the response times in these tests
        // come from this gap.
        post.setTimeAnswered((Long) post.getTimeCreated() + minutes * 60000L);
        return post;
    }

    static void write(Post post) {
        FirebaseDatabase.getInstance().getReference("CoursePosts/" + post.getCourseId() + "/" + post.getPostId())
                .setValue(post);
        TestData.idle();
    }

    static List<Float> values(View chart) {
        List<Float> values = new ArrayList<>();
        // Only the first data set is read; each chart checked here has a single one.
        for (Entry entry : ((DataSet<?>) ((Chart<?>) chart).getData().getDataSetByIndex(0)).getValues()) {
            values.add(entry.getY());
        }
        return values;
    }

    static List<Integer> colors(View chart) {
        // Colours of the first data set, in entry order.
        return ((DataSet<?>) ((Chart<?>) chart).getData().getDataSetByIndex(0)).getColors();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Course "Science" of the signed-in teacher Tara, with the teacher Amit and four students, then
     * Home's drawer, My courses and the course's "Analytics".
     */
    private AnalysisActivity openAnalysis(AppHost host) {
        User tara = TestData.signedInUser("tara@school.test", "Tara Teacher");
        CourseDetails course = TestData.course(tara, "Science", "8");
        User amit = TestData.otherUser("amit", "Amit Rao", "amit@school.test", Gender.MALE, Area.URBAN, "40", "Goa");
        TestData.join(amit, course, AccessType.TEACHER);
        // born on 1 January sixteen years ago: 16 on any day of this year
        String dob = (Calendar.getInstance().get(Calendar.YEAR) - 16) + "-1-1";
        // Ages 12, 14 and 17, plus the 16 from the date above, spread the students over the age
        // groups.
        User[] students = {
                TestData.otherUser("s1", "Sita", "s1@school.test", Gender.FEMALE, Area.RURAL, "12", "Goa"),
                TestData.otherUser("s2", "Ravi", "s2@school.test", Gender.MALE, Area.URBAN, "14", "Kerala"),
                TestData.otherUser("s3", "Meena", "s3@school.test", Gender.FEMALE, Area.URBAN, "17", "Kerala"),
                TestData.otherUser("s4", "Lata", "s4@school.test", Gender.FEMALE, Area.URBAN, dob, "Kerala")};
        for (User student : students) {
            TestData.join(student, course, AccessType.STUDENT);
        }
        // two students join two days after the course was made
        FirebaseDatabase.getInstance().getReference("Courses/" + course.getCourseID() + "/mapOfJoinCourse/s3")
                .setValue("2026-12-03 09:00:00");
        FirebaseDatabase.getInstance().getReference("Courses/" + course.getCourseID() + "/mapOfJoinCourse/s4")
                .setValue("2026-12-03 11:30:00");
        // the sources as the new-post form offers them: telecast, video, textbook
        String[] sources = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.post_source_types);
        // Two questions answered by the signed-in teacher after 10 and 20 minutes, one open
        // question, then an MCQ and a poll by her, each a day apart.
        write(answered(post(course, students[0], Post.PostType.QUESTION, sources[1], T0), tara, 10));
        write(answered(post(course, students[1], Post.PostType.QUESTION, sources[3], T0 + DAY), tara, 20));
        write(post(course, students[2], Post.PostType.QUESTION, sources[2], T0 + 2 * DAY));
        // No source type: only the questions here carry one.
        write(post(course, tara, Post.PostType.MULTIPLE_CHOICE, null, T0 + 3 * DAY));
        write(post(course, tara, Post.PostType.POLL, null, T0 + 4 * DAY));

        HomeActivity home = (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        HomeActivityTest.pickInDrawer(home, R.id.nav_my_courses);
        host.follow();
        View myCourses = host.top(MyCoursesActivity.class).getWindow().getDecorView();
        // Opens the course's Analytics entry by its text, as a user would.
        SignUpActivtyTest.findByText(myCourses, "Analytics").performClick();
        return (AnalysisActivity) host.follow();
    }

    private static void selectTab(AnalysisActivity analysis, int index) {
        ((TabLayout) analysis.findViewById(R.id.tablayout_analysis)).getTabAt(index).select();
        TestData.idle();
    }

    @Test
    public void analysisOfACourseShowsItsStudentsTeachersDemographicsAndSources() throws Exception {
        AppHost host = new AppHost();
        AnalysisActivity analysis = openAnalysis(host);
        TabLayout tabs = (TabLayout) analysis.findViewById(R.id.tablayout_analysis);
        // Four tabs, selected below by index 0 to 3.
        assertEquals(4, tabs.getTabCount());
        assertEquals("DEMOGRAPHICS", tabs.getTabAt(2).getText());
        host.screenshot("analysis-student");

        // joins per day since the course was made: Tara, Amit, Sita and Ravi, none, Meena and Lata
        assertEquals(Arrays.asList(4f, 0f, 2f), values(analysis.findViewById(R.id.lineChartStudentAnalysis)));
        // unresolved questions (green) and resolved ones (red); the MCQ and the poll do not count
        View posts = analysis.findViewById(R.id.piechart_student_analysis);
        // 1 open question against 2 resolved ones.
        assertEquals(Arrays.asList(1f, 2f), values(posts));
        assertEquals(Arrays.asList(Color.parseColor("#ff99cc00"), Color.parseColor("#ffff4444")), colors(posts));

        selectTab(analysis, 1);
        ListView teachers = (ListView) analysis.findViewById(R.id.mainListView_teacher_analysis);
        // The other teacher comes first, so the signed-in teacher's cell is the second child.
        assertEquals("Amit Rao", ((User) teachers.getItemAtPosition(0)).getName());
        View tara = teachers.getChildAt(1);
        // Clicking the row fills in her numbers: 1 MCQ, 2 answered, and a mean response of (10 +
        // 20) / 2 = 15 minutes.
        teachers.performItemClick(tara, 1, 1);
        TestData.idle();
        host.screenshot("analysis-teacher");
        assertEquals("1", text(tara, R.id.myTeacher_contentMcq_value));
        assertEquals("2", text(tara, R.id.myTeacher_contentPostAnswered_value));
        assertEquals("15 mins", text(tara, R.id.avg_resp_time_value));

        selectTab(analysis, 2);
        host.screenshot("analysis-demographics");
        // male (green) 1, female (red) 3; rural (green) 1, urban (red) 3
        View gender = analysis.findViewById(R.id.piechart_gender_view);
        // Only students count here; including the male teacher would make the male slice 2.
        assertEquals(Arrays.asList(1f, 3f), values(gender));
        assertEquals(Arrays.asList(Color.parseColor("#ff99cc00"), Color.parseColor("#ffff4444")), colors(gender));
        assertEquals(Arrays.asList(1f, 3f), values(analysis.findViewById(R.id.piechart_area_view)));
        RecyclerView states = (RecyclerView) analysis.findViewById(R.id.recycler_statewise_analusys);
        // Two states: Goa with one student, then Kerala with three in the second row.
        assertEquals(2, states.getChildCount());
        assertEquals("Kerala", text(states.getChildAt(1), R.id.textViewName));
        assertEquals("3", text(states.getChildAt(1), R.id.textViewCount));
        // ages 12, 14, 16 and 17 in five-year groups, youngest first
        Chart<?> ages = (Chart<?>) analysis.findViewById(R.id.pie_graph_age_view);
        // 12 and 14 fall in 10-15 and 16 and 17 in 15-20, while the empty 5-10 group still has a
        // bar at index 0.
        assertEquals(Arrays.asList(0f, 2f, 2f), values(ages));
        assertEquals("5-10", ages.getXAxis().getValueFormatter().getFormattedValue(0f, ages.getXAxis()));
        assertEquals("15-20", ages.getXAxis().getValueFormatter().getFormattedValue(2f, ages.getXAxis()));

        selectTab(analysis, 3);
        // one question from each source, each source in its own colour: telecast green, video red, textbook purple
        View sources = analysis.findViewById(R.id.piechart_sources_view);
        // One question per source. The colours are compared as a set, so slice order does not
        // matter.
        assertEquals(Arrays.asList(1f, 1f, 1f), values(sources));
        assertEquals(new HashSet<>(Arrays.asList(Color.parseColor("#ff99cc00"), Color.parseColor("#ffff4444"),
                Color.parseColor("#ffaa66cc"))), new HashSet<>(colors(sources)));
    }

    @Test
    public void teacherCellsShowZeroCountsAndKeepTheirOwnNumbersWhenPostsChange() {
        AppHost host = new AppHost();
        AnalysisActivity analysis = openAnalysis(host);
        selectTab(analysis, 1);
        ListView teachers = (ListView) analysis.findViewById(R.id.mainListView_teacher_analysis);
        View amit = teachers.getChildAt(0);
        View tara = teachers.getChildAt(1);
        // Filling the signed-in teacher's cell first and the other's second checks that the later
        // click does not overwrite the earlier cell.
        teachers.performItemClick(tara, 1, 1);
        TestData.idle();
        teachers.performItemClick(amit, 0, 0);
        TestData.idle();
        // Amit asked and answered nothing
        assertEquals("0", text(amit, R.id.myTeacher_contentMcq_value));
        assertEquals("0", text(amit, R.id.myTeacher_contentPostAnswered_value));
        // With no answers, the mean shows as 0 mins.
        assertEquals("0 mins", text(amit, R.id.avg_resp_time_value));

        // a later post leaves both cells with their own teacher's numbers
        User sita = new User();
        sita.setUid("s1");
        // The course comes from the intent extra the screen was opened with.
        CourseDetails course = analysis.getIntent().getParcelableExtra("course_id");
        write(post(course, sita, Post.PostType.QUESTION, "NCERT Textbook", T0 + 5 * DAY));
        assertEquals("0", text(amit, R.id.myTeacher_contentMcq_value));
        // The new question leaves her MCQ count at 1 and her answered count at 2, and the other
        // cell at 0.
        assertEquals("1", text(tara, R.id.myTeacher_contentMcq_value));
        assertEquals("2", text(tara, R.id.myTeacher_contentPostAnswered_value));
    }

    @Test
    public void twoTeacherListsAskedAtOnceKeepTheirOwnTeachers() {
        User tara = TestData.signedInUser("tara@school.test", "Tara Teacher");
        TestData.otherUser("amit", "Amit Rao", "amit@school.test", Gender.MALE, Area.URBAN, "40", "Goa");
        final List<List<User>> lists = new ArrayList<>();
        // Records a copy of each delivered list, so a list object reused or cleared afterwards
        // cannot change what was recorded.
        ITeacherAnalysisFrag tab = new ITeacherAnalysisFrag() {
            @Override
            public void getTeacherList(List<User> teachers, String courseId) {
                lists.add(new ArrayList<>(teachers));
            }
        };
        // the second course's list is asked before the first one's has come back
        TeacherAnalysisBo.getInstance().getDbReferance_Teachers(Arrays.asList(tara.getUid()), tab, "science");
        TeacherAnalysisBo.getInstance().getDbReferance_Teachers(Arrays.asList("amit"), tab, "maths");
        TestData.idle();
        // The second delivered list must hold only the teacher asked for with it, not one from the
        // first request.
        assertEquals(1, lists.get(1).size());
        assertEquals("Amit Rao", lists.get(1).get(0).getName());
    }

    @Test
    public void aCourseWithoutPostsShowsNoPostPieAndSettles() {
        User tara = TestData.signedInUser("tara@school.test", "Tara Teacher");
        CourseDetails course = TestData.course(tara, "Science", "8");
        // Opened directly with the course extra, skipping Home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnalysisActivity.class).putExtra("course_id", course);
        // setup() runs the main looper until it is idle: without a post node the student tab's
        // listeners used to restart each other forever, and this never returned
        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
        // A single point of 1: the course maker's own join.
        assertEquals(Arrays.asList(1f), values(analysis.findViewById(R.id.lineChartStudentAnalysis)));
        // With no posts, the pie gets no data at all.
        assertNull(((Chart<?>) analysis.findViewById(R.id.piechart_student_analysis)).getData());
    }
}
