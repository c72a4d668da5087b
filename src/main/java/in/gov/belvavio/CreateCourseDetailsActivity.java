/*
 * Builds the course-creation screen for the signed-in teacher and, on a valid submit, writes the
 * new course and its links to the Firebase Realtime Database. onCreate reads the school id, name
 * and type from the user held in LocalState, shows or hides form fields by school type and wires
 * the button. The click handler validates the fields and passes their trimmed text to
 * saveCourseDetailsObject. That method chains its writes through completion callbacks, stops at
 * the first failure through writeFailed, and opens HomeActivity only after the last write. The key
 * from one push() on Courses ties every other path it writes to the course.
 */
package in.gov.belvavio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.SchoolType;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.ShowCaseMiniTuturial;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateCourseDetailsActivity extends BaseActivity {

    private static String TAG = "CreateCourseDetActivity";

    private TextInputEditText schoolNameField;
    private TextInputEditText classNameField;
    private Button createClassButton;

    private TextInputEditText sectionField;

    private TextInputEditText programField;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Dropdown-style fields; their chosen value is read back through getText(), and requiredField
     * is applied to them just as to the text fields.
     */
    private ShredderBetterSpinner curriculumSpinner;
    private ShredderBetterSpinner gradeSpinner;
    private ShredderBetterSpinner academicYearSpinner;

    protected void onCreate(Bundle savedInstanceState) {
        // The start-trace timestamp is recorded before super.onCreate; onStart and onResume record
        // theirs the same way, each before calling super.
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.CreateCourseDetailsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        getSupportActionBar().setTitle("Create Course");
        ShowCaseMiniTuturial.setupUI(findViewById(R.id.activity_create_class),this);

        schoolNameField = (TextInputEditText) findViewById(R.id.create_course_school_name_field);
        classNameField = (TextInputEditText) findViewById(R.id.create_course_class_name_field);
        curriculumSpinner = (ShredderBetterSpinner) findViewById(R.id.create_course_cur_spinner);
        gradeSpinner = (ShredderBetterSpinner) findViewById(R.id.create_course_grade_spinner);
        sectionField = (TextInputEditText) findViewById(R.id.create_course_section_field);
        programField = (TextInputEditText) findViewById(R.id.create_course_program_name_field);
        academicYearSpinner = (ShredderBetterSpinner) findViewById(R.id.create_course_academic_year_spinner);
        createClassButton = (Button) findViewById(R.id.create_course_button);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The signed-in user comes from the application-wide LocalState; its school id, uid and
        // school type are captured as finals so the click handler below can use them.
        User userTeacher = ((LocalState) getApplication()).getSignedInUser();
        final String schoolID = userTeacher.getSchoolID();

        final String creatorTeacherID = userTeacher.getUid();
        String schoolName = userTeacher.getSchoolName();
        final SchoolType schoolType = userTeacher.getSchoolType();


        schoolNameField.setText(schoolName);
        // The school name is shown but cannot be edited, and its text is read back later as the
        // course's school name, so it always matches the teacher's school.
        schoolNameField.setEnabled(false);
        // Non-SKILLS schools pick a curriculum and grade from spinners filled by Utils for that
        // school type, and the program field is hidden; SKILLS schools hide both spinners and type
        // a program name instead.
        if(!schoolType.equals(SchoolType.SKILLS)) {
            programField.setVisibility(View.GONE);
            Utils.addCurriculumToSpinner(this, curriculumSpinner, schoolType, null);
            Utils.addGradesToSpinner(this, gradeSpinner, schoolType, null);
        } else {
            curriculumSpinner.setVisibility(View.GONE);
            gradeSpinner.setVisibility(View.GONE);
        }

        // The academic year choices are fixed in code and shown through a plain one-line dropdown
        // adapter; the picked text is stored as is.
        List<String> academicYear =  new ArrayList<>(Arrays.asList("2016-17", "2017-18"));
        ArrayAdapter<String> academicYearAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line,
                academicYear);

        academicYearSpinner.setAdapter(academicYearAdapter);

        createClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty folder map, so each new course starts with no folders.
                final Map<String, Boolean> mapOfFolders = new HashMap<>();

                // For SKILLS schools curriculum and grade count as complete without a check, and
                // for other types the program field counts as complete, so only the fields shown
                // on screen are validated.
                Boolean isClassFieldCompleted      = Utils.requiredField(classNameField);
                Boolean isAcademicYearCompleted    = Utils.requiredField(academicYearSpinner);
                Boolean isCurriculumCompleted =
                        schoolType.equals(SchoolType.SKILLS)?true: (Utils.requiredField(curriculumSpinner));
                Boolean isGradeCompleted =
                        schoolType.equals(SchoolType.SKILLS)?true : (Utils.requiredField(gradeSpinner));
                // The program name becomes a key of the school's course path, so it must be one key
                Boolean isProgramNameCompleted =
                        schoolType.equals(SchoolType.SKILLS)? (Utils.requiredField(programField) && Utils.databaseKeyField(programField)) : true;

                // Only when all five checks pass is anything written; otherwise the handler
                // returns with no dialog and no write.
                if(isClassFieldCompleted && isGradeCompleted && isCurriculumCompleted
                        & isAcademicYearCompleted & isProgramNameCompleted) {

                    showProgressDialog("Creating course...");

                    final String className = classNameField.getText().toString().trim();
                    final String schoolName = schoolNameField.getText().toString().trim();
                    final String curriculum = curriculumSpinner.getText().toString().trim();
                    // The grade slot carries the program name for SKILLS schools, e.g. a program
                    // typed as "Tailoring" is saved as the grade and later becomes the grade key
                    // in the school's course path.
                    final String grade = schoolType.equals(SchoolType.SKILLS) ?
                            programField.getText().toString().trim() : gradeSpinner.getText().toString().trim();
                    final String section       = sectionField.getText().toString().trim();
                    final String  academicYear = academicYearSpinner.getText().toString().trim();

                    // The school type is not passed along; saveCourseDetailsObject reads it again
                    // from LocalState.
                    saveCourseDetailsObject(className, schoolName, schoolID, creatorTeacherID, curriculum, grade, section, mapOfFolders, academicYear);

                }
            }
        });
    }

    /**
     * Writes the course and then, one after another, its school entry, the creator's course entry,
     * the post counter and a first post; only after the last write does it go to HomeActivity.
     * Each step starts in the previous step's completion callback once that step has succeeded; a
     * failed step ends the chain on this screen with a message.
     */
    private void saveCourseDetailsObject(final String courseName,
                                         final String schoolName,
                                         final String schoolID,
                                         final String creatorTeacherID,
                                         final String curriculum,
                                         final String grade, String section,
                                         Map<String, Boolean> mapOfFolders,
                                         final String academicYear) {

        // Read from the same signed-in user as in onCreate, so it matches the type used for
        // validation above.
        final SchoolType schoolType = ((LocalState) getApplication()).getSignedInUser().getSchoolType();

        // push() creates a new unique child key on the client before anything is sent, so courseId
        // can be used in every path below before the course itself is written.
        final DatabaseReference courseDetailsRef = mDatabase.getReference("Courses").push();
        final String courseId = courseDetailsRef.getKey();

        final User user = ((LocalState) getApplication()).getSignedInUser();
        final String creatorID    = user.getUid();
        final String creatorName  = user.getName();
        // Creation time is stamped as year-month-day followed by 24-hour hours, minutes and
        // seconds, using the device's default time zone.
        SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        final CourseDetails courseDetails = new CourseDetails(courseName, schoolName, schoolID, creatorTeacherID,
                curriculum, grade, section, mapOfFolders, courseId, schoolType, creatorID, creatorName, academicYear,
                simpleDateFormat.format(new Date()) );

        // The creator's entry for this course lives under their own user record, keyed by the same
        // courseId.
        String userPath = "Users/" + creatorID + "/mapOfCourses/" + courseId;
        final DatabaseReference userRef = mDatabase.getReference(userPath);

        // Courses are grouped under the school by grade, e.g. school "S1" and grade "5" give
        // "Schools/S1/Courses/5/<courseId>"; a grade text with a slash would add another level to
        // this path.
        String schoolPath = "Schools/" + schoolID + "/Courses/" + grade + "/" + courseId;
        final DatabaseReference schoolRef = mDatabase.getReference(schoolPath);

        // Per-course counter that numbers the course's posts; it is only changed inside the
        // transaction below.
        String postsCountPath = "PostsCount/" + courseId;
        final DatabaseReference postCountRef = mDatabase.getReference(postsCountPath);

        String databasePath = "CoursePosts/" + courseId;
        final DatabaseReference newPostRef = mDatabase.getReference(databasePath);

        String courseAnalyticsPath = "CourseAnalytics/" + courseId;
        mDatabase.getReference(courseAnalyticsPath);

        final User userInfo = ((LocalState) getApplication()).getSignedInUser();

        Log.v(TAG, "Created course details is " + courseDetails.toString());

        // Create a new class
       courseDetailsRef.setValue(courseDetails).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed step returns here, so none of the later writes in the chain start and
                // the screen stays open.
                if (writeFailed(task)) {
                    return;
                }
                // Register the course under its school
                schoolRef.setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (writeFailed(task)) {
                            return;
                        }

                        // The map from Utils for a TEACHER access type is written as the creator's
                        // course entry, replacing whatever was at that path.
                        Map<String, Object> courseConfiguration = Utils.createCourseConfiguration(userInfo, AccessType.TEACHER, courseDetails);
                        userRef.setValue(courseConfiguration).addOnCompleteListener(new OnCompleteListener<Void>() {

                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (writeFailed(task)) {
                                        return;
                                    }

                                    //After course is created, creating the first post in the course
                                    postCountRef.runTransaction(new Transaction.Handler() {

                                            @Override
                                            public Transaction.Result doTransaction(MutableData currentData) {
                                                // With no counter yet the value becomes 1; otherwise
                                                // it is read as a Long and raised by one, e.g. a
                                                // stored 4 becomes 5; the database may rerun this
                                                // function when the counter changes concurrently.
                                                if (currentData.getValue() == null) {
                                                    currentData.setValue(1);
                                                } else {
                                                    currentData.setValue((Long) currentData.getValue() + 1);
                                                }
                                                return Transaction.success(currentData);
                                            }

                                            @Override
                                            public void onComplete(DatabaseError databaseError, boolean committed,
                                                                   DataSnapshot currentData) {
                                                // Transaction completed
                                                if(databaseError != null) {
                                                    // On a transaction error the dialog is closed and
                                                    // the error printed, no first post is written and
                                                    // the user stays on this screen.
                                                    hideProgressDialog();
                                                    System.out.println("Firebase counter increment failed." +
                                                            databaseError.getMessage());

                                                } else {
                                                    // The committed counter value becomes the first
                                                    // post's number, e.g. 1 for a brand-new course.
                                                    Long postNumber = currentData.getValue(Long.class);
                                                    DatabaseReference newPost = newPostRef.push();

                                                    // The default post is stored under its own push key
                                                    // in the course's post list, and that key is also
                                                    // placed in the post.
                                                    Post post = Utils.createDefaultPost(courseId, newPost.getKey(), creatorID, postNumber);
                                                    newPost.setValue(post).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (writeFailed(task)) {
                                                                return;
                                                            }
                                                            // The analytics event is logged only after the first
                                                            // post write succeeds.
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("school_name", user.getSchoolName());
                                                            bundle.putString("school_id", user.getSchoolID());
                                                            bundle.putString("course_id", courseId);
                                                            bundle.putString("course_name", courseName);
                                                            bundle.putString("creator_id", user.getUid());
                                                            bundle.putString("creator_name", user.getName());
                                                            mFirebaseAnalytics.logEvent("created_new_class", bundle);

                                                            hideProgressDialog();
                                                            // finish() removes this screen, so Back from
                                                            // HomeActivity does not return to the filled form.
                                                            startActivity(new Intent(CreateCourseDetailsActivity.this, HomeActivity.class));
                                                            finish();
                                                        }
                                                    });

                                                }
                                            }
                                        });
                                }
                            });
                    }
                });
            }
        });
       // Runs as soon as the write chain has been started, without waiting for any of its
       // callbacks.
       Utils.addCourseAdminBoardInfo(userInfo, mDatabase, courseDetails);

    }

    /**
     * Reports whether taskFailed considers the task failed, passing it the one message used by
     * every step of the course chain.
     */
    private boolean writeFailed(Task<Void> task) {
        return taskFailed(task, "The course could not be created");
    }

    /**
     * Always returns true, so every touch that reaches the activity is treated as consumed after
     * the keyboard is dismissed.
     */
    public boolean onTouchEvent(MotionEvent ev){
        // Hide the keyboard on touch.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Recorded before super.onResume, like the other start-trace calls.
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.CreateCourseDetailsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.CreateCourseDetailsActivity");
        super.onStart();
    }
}
