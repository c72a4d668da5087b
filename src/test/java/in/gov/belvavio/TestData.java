/*
 * Sets up the signed-in users, profiles and courses the tests start from by writing them to
 * FirebaseAuth, the Firebase database and the LocalState application. Each writer ends with
 * idle(), which runs the callbacks queued on the main looper, so the data can be read as soon as
 * the method returns. course() depends on join(), and signedInUser() depends on signInVerified().
 * read() registers a single-value listener and idles in the same way to return a value
 * synchronously.
 */
package in.gov.belvavio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.Mailbox;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.Area;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Gender;
import in.gov.belvavio.model.SchoolType;
import in.gov.belvavio.model.User;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests start from, written the way the app writes it: signed-in users with profiles,
 * and courses with their members.
 */
final class TestData {

    /**
     * Uses the app's own school id, so the seeded users and courses belong to the school the app
     * works with.
     */
    static final String SCHOOL_ID = CreateProfileActivity.SCHOOL_ID;
    static final String SCHOOL_NAME = "Belvavio Demo School";

    private TestData() {
    }

    /**
     * Runs everything queued on the main looper. Callers use it to wait for the results of writes
     * and sign-ins before they continue.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value at the path, read once as the app reads it: the tree's value, or as the type. */
    @SuppressWarnings("unchecked")
    static <T> T read(String path, final Class<T> type) {
        // A one-element array lets the anonymous listener hand the value out. It stays null if
        // onCancelled runs or no data event arrives while idling.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // With a null type, the raw tree value is returned, for example the String
                // "choice_1" or the Boolean true. Otherwise the snapshot is mapped to the class.
                value[0] = type == null ? snapshot.getValue() : snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // The cast is unchecked, so a wrong type only fails later, as a ClassCastException at the
        // caller.
        return (T) value[0];
    }

    static Object read(String path) {
        return read(path, null);
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** Signs a user with a verified e-mail in, without a profile. */
    static String signInVerified(String email, String name) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The fixed password "secret1" matches the one the sign-in tests type.
        auth.signInWithEmail(email, "secret1", name);
        idle();
        auth.getCurrentUser().sendEmailVerification();
        idle();
        Mailbox.openVerificationLink(email);
        // The verification mail is sent, then its link is opened, then the user is reloaded.
        // Without the reload, the current user would not yet show the address as verified.
        auth.getCurrentUser().reload();
        idle();
        return auth.getCurrentUser().getUid();
    }

    /** Signs a user in with a profile at the school, as CreateProfileActivity leaves it. */
    static User signedInUser(String email, String name) {
        String uid = signInVerified(email, name);
        // Fixed profile values: age "15", Pune, Maharashtra, female, urban, high school. Tests
        // that need other values use otherUser.
        User user = new User(uid, email, "15", "Pune", "Maharashtra", name, "9876500000", SCHOOL_NAME, SCHOOL_ID,
                SchoolType.HIGHSCHOOL, Gender.FEMALE, Area.URBAN);
        FirebaseDatabase.getInstance().getReference("Users/" + uid).setValue(user);
        ((LocalState) RuntimeEnvironment.getApplication()).setUser(user);
        idle();
        return user;
    }

    /** A profile of another user (not signed in). */
    static User otherUser(String uid, String name, String email, Gender gender, Area area, String age, String state) {
        User user = new User(uid, email, age, "Pune", state, name, "9876500001", SCHOOL_NAME, SCHOOL_ID,
                SchoolType.HIGHSCHOOL, gender, area);
        FirebaseDatabase.getInstance().getReference("Users/" + uid).setValue(user);
        idle();
        return user;
    }

    /** A course of the school taught by the teacher, as CreateCourseDetailsActivity writes it. */
    static CourseDetails course(User teacher, String name, String grade) {
        // push() makes a new unique key, which becomes the course id. Two calls, for example
        // Chemistry and Physics, give two distinct ids.
        DatabaseReference courseRef = FirebaseDatabase.getInstance().getReference("Courses").push();
        CourseDetails course = new CourseDetails(name, SCHOOL_NAME, SCHOOL_ID, teacher.getUid(), "CBSE", grade, "A",
                null, courseRef.getKey(), SchoolType.HIGHSCHOOL, teacher.getUid(), teacher.getName(), "2026-2027",
                "2026-12-01 10:00:00");
        courseRef.setValue(course);
        // Indexes the course under its grade, for example Schools/<SCHOOL_ID>/Courses/Class
        // 9/<courseId> = true.
        FirebaseDatabase.getInstance().getReference("Schools/" + SCHOOL_ID + "/Courses/" + grade + "/" + course.getCourseID())
                .setValue(true);
        // The teacher is joined as TEACHER, so every course starts with its teacher as a member.
        join(teacher, course, AccessType.TEACHER);
        return course;
    }

    /** Joins the user to the course with the role, as ConfirmCoursesRVAdapter does. */
    static void join(User user, CourseDetails course, AccessType accessType) {
        String courseId = course.getCourseID();
        java.util.Map<String, Object> configuration = Utils.createCourseConfiguration(user, accessType, course);
        // The in-memory User and CourseDetails are updated along with the database, so objects the
        // test holds match what was written.
        user.getMapOfCourses().put(courseId, configuration);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("Users/" + user.getUid() + "/mapOfCourses/" + courseId).setValue(configuration);
        // TEACHER maps to mapOfTeacherIDs and STUDENT to mapOfStudentIDs. Any other role falls
        // through to mapOfListenerIDs, and the same choice picks the in-memory map below.
        String map = accessType == AccessType.TEACHER ? "mapOfTeacherIDs"
                : accessType == AccessType.STUDENT ? "mapOfStudentIDs" : "mapOfListenerIDs";
        (accessType == AccessType.TEACHER ? course.getMapOfTeacherIDs()
                : accessType == AccessType.STUDENT ? course.getMapOfStudentIDs() : course.getMapOfListenerIDs())
                .put(user.getUid(), true);
        database.getReference("Courses/" + courseId + "/" + map + "/" + user.getUid()).setValue(true);
        // Every join gets the same fixed join time.
        database.getReference("Courses/" + courseId + "/mapOfJoinCourse/" + user.getUid()).setValue("2026-12-01 10:00:00");
        idle();
    }
}
