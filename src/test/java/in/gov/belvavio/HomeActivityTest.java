/*
 * Robolectric tests of Home: the course drawer, the feed of course posts, its filters and search,
 * the buttons that start other screens, the blocking update dialog and logout. The static helpers
 * build state the way the app's own screens would, writing users, courses and posts into the test
 * database through TestData and FirebaseDatabase, then open Home in an AppHost; pickInDrawer and
 * teacherAtHome are reused by FeedBackActivityTest. Tests change the signed-in user by setting it
 * on LocalState and opening a fresh Home, since the feed and buttons depend on that user's role in
 * the course.
 */
package in.gov.belvavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Gender;
import in.gov.belvavio.model.Area;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** A post in the course, written as NewPostActivity writes it. */
    static Post post(User author, CourseDetails course, String title, Post.PostType type, Post.PostPrivacy privacy) {
        // Each call pushes a new key under CoursePosts/<courseId>, so posts made later in a test
        // sort after earlier ones; TestData.idle() lets the write and any listeners run before the
        // post is returned.
        DatabaseReference postRef = FirebaseDatabase.getInstance().getReference("CoursePosts/" + course.getCourseID()).push();
        Post post = new Post(course.getCourseID(), postRef.getKey(), author.getUid(), author.getName(), "", title,
                "About " + title, null, Post.PostVisibility.VISIBLE_TO_ALL, privacy, type, Post.OptionType.DEFAULT, 1L,
                null, "");
        postRef.setValue(post);
        TestData.idle();
        return post;
    }

    /** Opens Home as the launcher does for a signed-in user with a profile. */
    static HomeActivity home(AppHost host) {
        return (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /** Takes the intent the activity just started, before the host follows it. */
    static Intent takeStarted(Activity activity) {
        // The intent is read from the for-result queue, so the screen must have been started for a
        // result, or started is null; the plain queue is read as well so the same intent is not
        // found again by a later check, as the Listener case needs.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        return started.intent;
    }

    /** Signs in Tina, who teaches Physics, and opens Home. */
    static HomeActivity teacherAtHome(AppHost host) {
        // The course exists before Home opens, so Home does not send Tina on to join one.
        TestData.course(TestData.signedInUser("tina@school.test", "Tina Rao"), "Physics", "Class 9");
        return home(host);
    }

    /** A user of the school who joined the course with the role. */
    private static User member(String name, CourseDetails course, AccessType accessType) {
        String uid = name.toLowerCase().replace(' ', '.');
        User user = TestData.otherUser(uid, name, uid + "@school.test", Gender.MALE, Area.URBAN, "14", "Goa");
        TestData.join(user, course, accessType);
        return user;
    }

    static void pickInDrawer(HomeActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
    }

    private static Menu optionsMenu(HomeActivity home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    private static List<String> feed(HomeActivity home) {
        // idle() first lets pending database events reach the adapter; the titles are then read
        // from the RecyclerView's child rows, top to bottom.
        TestData.idle();
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.posts_recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            titles.add(((TextView) feed.getChildAt(i).findViewById(R.id.post_item_title)).getText().toString());
        }
        return titles;
    }

    private static void filter(HomeActivity home, int itemId, String subtitle, String... titles) {
        // Each filter is picked from the toolbar menu and replaces the previous one; the subtitle
        // names it and the feed must match the titles in order.
        optionsMenu(home).performIdentifierAction(itemId, 0);
        assertEquals(subtitle, home.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList(titles), feed(home));
    }

    @Test
    public void homeResetsTheBadgeAndSendsAUserWithoutCoursesToJoinCourses() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the count of 4 is stored before Home reads and resets
        // it.
        context.getSharedPreferences("BADGE_COUNT", Context.MODE_PRIVATE).edit().putInt("COUNT", 4).commit();
        TestData.signedInUser("new.student@school.test", "Nia Shah");
        AppHost host = new AppHost();
        host.start(new Intent(context, HomeActivity.class));
        host.top(JoinCoursesActivity.class);
        // Home finishes itself once it has started the join screen for a user with no courses.
        assertTrue(host.shown().get(0).isFinishing());
        assertEquals(0, context.getSharedPreferences("BADGE_COUNT", Context.MODE_PRIVATE).getInt("COUNT", -1));
    }

    @Test
    public void drawerListsTheCoursesAndTheFeedShowsWhatEachRoleMaySeeNewestFirst() {
        User teacher = TestData.signedInUser("tina@school.test", "Tina Rao");
        CourseDetails physics = TestData.course(teacher, "Physics", "Class 9");
        CourseDetails biology = TestData.course(teacher, "Biology", "Class 10");
        User student = member("Sam Das", physics, AccessType.STUDENT);
        User other = member("Ola Sen", physics, AccessType.STUDENT);
        post(student, physics, "Sam asks", Post.PostType.QUESTION, Post.PostPrivacy.PUBLIC);
        Post secret = post(other, physics, "Ola asks privately", Post.PostType.QUESTION, Post.PostPrivacy.PRIVATE);
        Post quiz = post(teacher, physics, "Quiz", Post.PostType.MULTIPLE_CHOICE, Post.PostPrivacy.PUBLIC);
        Post vote = post(teacher, physics, "Vote", Post.PostType.POLL, Post.PostPrivacy.PUBLIC);
        post(teacher, biology, "Cells", Post.PostType.QUESTION, Post.PostPrivacy.PUBLIC);

        AppHost host = new AppHost();
        HomeActivity home = home(host);
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Each drawer item's id is the hashCode of its course ID, and its title joins course name,
        // "A" and grade as shown.
        assertEquals("Biology - A (Class 10)", drawer.findItem(biology.getCourseID().hashCode()).getTitle());
        assertEquals("Physics - A (Class 9)", drawer.findItem(physics.getCourseID().hashCode()).getTitle());
        // Home opens on Biology, the course made second, and its feed holds only that course's
        // post.
        assertEquals("Biology", home.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Cells"), feed(home));

        pickInDrawer(home, physics.getCourseID().hashCode());
        assertEquals("Physics", home.getSupportActionBar().getTitle());
        // The teacher sees all four Physics posts, including another student's private one, newest
        // first, the reverse of the order they were pushed.
        assertEquals(Arrays.asList("Vote", "Quiz", "Ola asks privately", "Sam asks"), feed(home));

        // each post type opens its own screen with the post and the course
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.posts_recycler_view);
        List<Class<?>> screens = Arrays.<Class<?>>asList(PollPostActivity.class, MultipleChoicePostActivity.class, PostActivity.class);
        List<Post> posts = Arrays.asList(vote, quiz, secret);
        // Rows are clicked in feed order, so Vote opens the poll screen, Quiz the multiple-choice
        // screen and the private question the plain post screen; each gets the Post, the course
        // and similarActivity set to true.
        for (int i = 0; i < screens.size(); i++) {
            feed.getChildAt(i).performClick();
            Intent opened = takeStarted(home);
            assertEquals(screens.get(i).getName(), opened.getComponent().getClassName());
            assertEquals(posts.get(i), opened.getExtras().get("postObject"));
            assertEquals(physics, opened.getExtras().get("courseDetails"));
            assertEquals(true, opened.getExtras().get("similarActivity"));
        }

        // a student sees public posts and their own, not another student's private one
        ((LocalState) RuntimeEnvironment.getApplication()).setUser(student);
        AppHost studentHost = new AppHost();
        assertEquals(Arrays.asList("Vote", "Quiz", "Sam asks"), feed(home(studentHost)));
    }

    @Test
    public void aCourseThatNoLongerExistsIsLeftOutOfTheDrawer() {
        User teacher = TestData.signedInUser("tina@school.test", "Tina Rao");
        CourseDetails physics = TestData.course(teacher, "Physics", "Class 9");
        TestData.course(teacher, "Biology", "Class 10");
        // the course the drawer reads last is gone; the user's map still lists it
        List<String> ids = new ArrayList<>(teacher.getMapOfCourses().keySet());
        String gone = ids.get(ids.size() - 1);
        TestData.write("Courses/" + gone, null);
        // The test cannot know which course the user's map yields last, so it deletes that one and
        // works out which title must remain.
        String left = gone.equals(physics.getCourseID()) ? "Biology" : "Physics";
        HomeActivity home = home(new AppHost());
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // No drawer item exists for the deleted course, and Home opens on the one left.
        assertNull(drawer.findItem(gone.hashCode()));
        assertEquals(left, home.getSupportActionBar().getTitle());
    }

    @Test
    public void aClosedHomeNoLongerFollowsTheFeed() {
        User teacher = TestData.signedInUser("tina@school.test", "Tina Rao");
        CourseDetails physics = TestData.course(teacher, "Physics", "Class 9");
        AppHost host = new AppHost();
        HomeActivity home = home(host);
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.posts_recycler_view);
        home.finish();
        host.follow();
        // The finish is followed through the host before this post is written; with no post
        // existing earlier, an adapter count of 0 shows the closed Home did not receive the new
        // one.
        post(teacher, physics, "After closing", Post.PostType.QUESTION, Post.PostPrivacy.PUBLIC);
        assertEquals(0, feed.getAdapter().getItemCount());
    }

    @Test
    public void filtersAndSearchNarrowTheFeed() {
        User teacher = TestData.signedInUser("tina@school.test", "Tina Rao");
        CourseDetails physics = TestData.course(teacher, "Physics", "Class 9");
        User student = member("Sam Das", physics, AccessType.STUDENT);
        Post answered = post(student, physics, "Sam asks", Post.PostType.QUESTION, Post.PostPrivacy.PUBLIC);
        Post asked = post(student, physics, "Sam asks privately", Post.PostType.QUESTION, Post.PostPrivacy.PRIVATE);
        post(teacher, physics, "Quiz on light", Post.PostType.MULTIPLE_CHOICE, Post.PostPrivacy.PUBLIC);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // The writes below make Sam asks resolved through a teacher answer, mark the private
        // question as followed by the teacher, and mark Sam asks as read by them.
        database.getReference("CoursePosts/" + physics.getCourseID() + "/" + answered.getPostId() + "/teacherAnswer")
                .setValue("Light scatters.");
        database.getReference("CoursePosts/" + physics.getCourseID() + "/" + asked.getPostId() + "/followers/" + teacher.getUid())
                .setValue(true);
        database.getReference("CoursePosts/" + physics.getCourseID() + "/" + answered.getPostId() + "/readByUsers/" + teacher.getUid())
                .setValue(true);

        HomeActivity home = home(new AppHost());
        filter(home, R.id.filter_resolved_posts, "Resolved", "Sam asks");
        filter(home, R.id.filter_unresolved_posts, "Unresolved", "Quiz on light", "Sam asks privately");
        filter(home, R.id.filter_private_posts, "Private", "Sam asks privately");
        filter(home, R.id.filter_my_posts, "My Posts", "Quiz on light");
        // Following and Read also list the teacher's own quiz, though the test writes no follower
        // or read mark for it.
        filter(home, R.id.filter_my_followed_posts, "Following", "Quiz on light", "Sam asks privately");
        filter(home, R.id.filter_read_posts, "Read", "Quiz on light", "Sam asks");
        filter(home, R.id.filter_unread_posts, "Unread", "Sam asks privately");
        filter(home, R.id.most_followed, "Most Followed", "Sam asks privately", "Sam asks", "Quiz on light");
        // The All filter shows the school's name as subtitle and brings back all three posts.
        filter(home, R.id.filter_all_posts, "Belvavio Demo School", "Quiz on light", "Sam asks privately", "Sam asks");

        SearchView search = (SearchView) MenuItemCompat.getActionView(optionsMenu(home).findItem(R.id.action_search));
        // The search matches "light" regardless of case; Sam asks is not listed even though its
        // teacher answer contains "Light".
        search.setQuery("LIGHT", false);
        assertEquals(Arrays.asList("Quiz on light"), feed(home));
    }

    @Test
    public void eachFabOpensItsScreenWithTheCourseAndRole() {
        CourseDetails physics = TestData.course(TestData.signedInUser("tina@school.test", "Tina Rao"), "Physics", "Class 9");
        User student = member("Sam Das", physics, AccessType.STUDENT);
        User listener = member("Lee Roy", physics, AccessType.LISTENER);

        HomeActivity home = home(new AppHost());
        // For a teacher the single test_fab is hidden and the floating menu offers three buttons,
        // each starting its screen with the course and access type "TEACHER".
        assertEquals(View.GONE, home.findViewById(R.id.test_fab).getVisibility());
        int[] fabs = {R.id.material_design_floating_action_menu_item_normal,
                R.id.material_design_floating_action_menu_item_multiple, R.id.material_design_floating_action_menu_item_poll};
        List<Class<?>> screens = Arrays.<Class<?>>asList(NewPostActivity.class, MultipleChoicePost.class, PollActivity.class);
        for (int i = 0; i < fabs.length; i++) {
            home.findViewById(fabs[i]).performClick();
            Intent opened = takeStarted(home);
            assertEquals(screens.get(i).getName(), opened.getComponent().getClassName());
            assertEquals(physics, opened.getExtras().get("courseDetails"));
            assertEquals("TEACHER", opened.getStringExtra("accessType"));
        }

        ((LocalState) RuntimeEnvironment.getApplication()).setUser(student);
        home = home(new AppHost());
        // A student gets the single test_fab instead of the menu, and it opens only the plain post
        // screen.
        assertEquals(View.GONE, home.findViewById(R.id.material_design_android_floating_action_menu).getVisibility());
        home.findViewById(R.id.test_fab).performClick();
        Intent opened = takeStarted(home);
        assertEquals(NewPostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("STUDENT", opened.getStringExtra("accessType"));

        ((LocalState) RuntimeEnvironment.getApplication()).setUser(listener);
        home = home(new AppHost());
        home.findViewById(R.id.test_fab).performClick();
        // A Listener starts no screen and is told by toast that they cannot post.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Sorry, you can't create a post as a Listener", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOutdatedVersionNumberShowsTheBlockingUpdateDialog() {
        HomeActivity home = teacherAtHome(new AppHost());
        assertNull(ShadowDialog.getLatestDialog());

        // Writing 6 to Levers/versionNumber after Home is open brings up the dialog, so Home keeps
        // listening to that value.
        FirebaseDatabase.getInstance().getReference("Levers/versionNumber").setValue(6);
        TestData.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(SignUpActivtyTest.findByText(dialog.getWindow().getDecorView(), "Your app version is outdated.") != null);
        // Back does not dismiss the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        SignUpActivtyTest.findByText(dialog.getWindow().getDecorView(), "Yes").performClick();
        TestData.idle();
        assertEquals("market://details?id=in.gov.belvavio", takeStarted(home).getDataString());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        HomeActivity home = teacherAtHome(new AppHost());
        int[] items = {R.id.nav_my_courses, R.id.nav_join_course, R.id.nav_create_course, R.id.nav_leader_board,
                R.id.nav_admin_board, R.id.nav_archive, R.id.schedule, R.id.feedback, R.id.nav_settings};
        List<Class<?>> screens = Arrays.<Class<?>>asList(MyCoursesActivity.class, JoinCoursesActivity.class,
                CreateCourseDetailsActivity.class, MyCoursesLeaderBoardActivity.class, AdminBoardActivity.class,
                ArchieveActivty.class, PdfActivity.class, FeedBackActivity.class, SettingsActivity.class);
        // Each drawer item starts its screen for a result; the item at index i must match the
        // class at index i.
        for (int i = 0; i < items.length; i++) {
            pickInDrawer(home, items[i]);
            assertEquals(screens.get(i).getName(), takeStarted(home).getComponent().getClassName());
        }
    }

    @Test
    public void logoutForgetsTheUserAndReturnsToSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        // Saved credentials give logout something to clear, and the messaging topics are non-empty
        // once Home is open, so each assertion after logout shows a real change.
        CredentialsManager.saveIdpResponseCredentials(context,
                new IdpResponse.Builder("password", "tina@school.test").setToken("idp-token").build());
        AppHost host = new AppHost();
        HomeActivity home = teacherAtHome(host);
        assertFalse(FirebaseMessaging.getInstance().getTopics().isEmpty());

        pickInDrawer(home, R.id.nav_logout);
        host.follow();
        host.top(SignInActivity.class);
        assertTrue(home.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(((LocalState) context).getSignedInUser());
        assertNull(CredentialsManager.getIdpResponseCredentials(context).getIdpToken());
        // Logout leaves the access token as "0" rather than removing it.
        assertEquals("0", CredentialsManager.getAccessTokenCredentials(context).getToken());
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
    }
}
