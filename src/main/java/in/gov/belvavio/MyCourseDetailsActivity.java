/*
 * Shows one course's details and lets a teacher edit its name, section, grade or program, and
 * curriculum, and lets the user switch push notifications where the course allows it. onCreate
 * reads the CourseDetails passed by MyCoursesActivity and looks up the user's access type and
 * notification flags in the signed-in user's map of courses. It fills the form through
 * defaultDisplays and watches the course's courseID node, so that a deleted course brings up a
 * dialog that closes the screen. Every edit runs handleDisplayButtonLogic, which compares the form
 * with courseDetails and the saved switch state to show or hide Apply and Undo. Apply runs
 * updateFields, which saves the changes in chained writes and updates courseDetails.
 */
package in.gov.belvavio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.SchoolType;
import in.gov.belvavio.model.User;

import java.util.HashMap;
import java.util.Map;

public class MyCourseDetailsActivity extends BaseActivity {
    private static String TAG = "MyCourseDetailsActivity";

    private TextInputEditText schoolNameField;
    private TextInputEditText courseNameField;
    private ShredderBetterSpinner curriculumSpinner;
    private ShredderBetterSpinner gradeSpinner;
    private TextInputEditText programField;
    private TextInputEditText sectionField;
    private TextInputEditText accessField;
    private TextInputEditText teacherCodeField;
    private TextInputEditText studentCodeField;
    /**
     * Copy of the course received in the intent and the baseline the form is compared with.
     * updateFields overwrites it with the values it saves.
     */
    private CourseDetails courseDetails;
    /**
     * Parsed from the user's course map and left null when the course is not in that map. Only
     * TEACHER unlocks the editable fields.
     */
    private AccessType accessType;
    private Button undoButton;
    private Button applyButton;
    private LinearLayout notificationsLayout;
    private SwitchCompat notificationsSwitch;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * The saved notification state. It is read from the user's course map, stays false when the
     * course is not in that map, and is taken from the switch when Apply is pressed.
     */
    private Boolean isNotificationsEnabled = false;
    /**
     * Set only when the course is in the user's map, and read only in onCreate to decide whether
     * the notifications row is shown.
     */
    private Boolean isNotificationsCapabilityEnabled;

    /**
     * Each database reference watched by this screen, paired with its listener, so that onDestroy
     * can detach them all through Utils.removeValueEventListeners.
     */
    private Map<DatabaseReference, ValueEventListener> mapOfValueListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.MyCourseDetailsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course_details);
        FirebaseCrash.log("On Create MyCourseDetailsActivity");
        Log.v(TAG, "OnCreate");

        schoolNameField = (TextInputEditText) findViewById(R.id.my_course_school_name_field);
        courseNameField = (TextInputEditText) findViewById(R.id.my_course_class_name_field);
        curriculumSpinner = (ShredderBetterSpinner) findViewById(R.id.my_course_cur_spinner);
        gradeSpinner = (ShredderBetterSpinner) findViewById(R.id.my_course_grade_spinner);
        programField = (TextInputEditText) findViewById(R.id.my_course_program_name_field);
        sectionField = (TextInputEditText) findViewById(R.id.my_course_section_field);
        accessField = (TextInputEditText) findViewById(R.id.my_course_access_field);
        undoButton = (Button) findViewById(R.id.my_course_undo_button);
        applyButton = (Button) findViewById(R.id.my_course_apply_button);
        notificationsLayout = (LinearLayout) findViewById(R.id.push_notification_layout);
        notificationsSwitch = (SwitchCompat) findViewById(R.id.push_notifications_switch);
        teacherCodeField = (TextInputEditText) findViewById(R.id.teacher_code_field);
        studentCodeField = (TextInputEditText) findViewById(R.id.student_code_field);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        Bundle extras = getIntent().getExtras();
        // A launch not tagged as coming from MyCoursesActivity returns here. The views stay
        // unfilled, and no watchers or button listeners are attached.
        if (extras == null || extras.get("Source") == null || !extras.get("Source").equals("MyCoursesActivity")) {
            return;
        }
        //Get the course details
        courseDetails = (CourseDetails) extras.get("Course");
        if (courseDetails != null) {
            getSupportActionBar().setTitle(courseDetails.getCourseName());
            //User
            String courseID = courseDetails.getCourseID();
            // The signed-in user is held by the LocalState application object. Its mapOfCourses is
            // keyed by course id, and each entry holds the access type and push flags, which are
            // parsed from their strings below.
            User user = ((LocalState) this.getApplication()).getSignedInUser();
            Map<String, Map<String, Object>> mapOfCourses = user.getMapOfCourses();


            //Enable only for teacher
            schoolNameField.setEnabled(false);
            courseNameField.setEnabled(false);
            sectionField.setEnabled(false);
            accessField.setEnabled(false);
            teacherCodeField.setEnabled(false);
            studentCodeField.setEnabled(false);
            curriculumSpinner.setEnabled(false);
            gradeSpinner.setEnabled(false);

            //Course access Type
            teacherCodeField.setVisibility(View.GONE);
            studentCodeField.setVisibility(View.GONE);

            if (mapOfCourses.containsKey(courseID)) {
                Map<String, Object> accessTypeMap = mapOfCourses.get(courseID);
                // The stored values are converted with toString. AccessType must match an enum
                // constant name exactly, for example "TEACHER". Boolean.valueOf gives true only
                // for the string "true" in any letter case, so "True" counts as enabled and "yes"
                // does not.
                accessType = AccessType.valueOf(accessTypeMap.get("AccessType").toString());
                isNotificationsEnabled = Boolean.valueOf(accessTypeMap.get("PushEnabled").toString());
                notificationsSwitch.setChecked(isNotificationsEnabled);
                accessField.setText(Utils.formatString(accessType.toString()));

                if (accessType.equals(AccessType.TEACHER)) {
                    courseNameField.setEnabled(true);
                    sectionField.setEnabled(true);
                    curriculumSpinner.setEnabled(true);
                    gradeSpinner.setEnabled(true);
                    teacherCodeField.setVisibility(View.VISIBLE);
                    studentCodeField.setVisibility(View.VISIBLE);
                }
                // A missing PushCapabilityEnabled entry is treated as "true". The notifications
                // row is hidden only when the entry exists and its string is not "true", ignoring
                // case.
                isNotificationsCapabilityEnabled = Boolean.valueOf(accessTypeMap.get("PushCapabilityEnabled") == null ? "true" : accessTypeMap.get("PushCapabilityEnabled").toString());
                if (!isNotificationsCapabilityEnabled)
                    notificationsLayout.setVisibility(View.GONE);
            }
            // Fills the form from courseDetails before the text watchers are added below. The text
            // set here therefore does not trigger handleDisplayButtonLogic.
            defaultDisplays();

            //Check if class has been deleted
            // and show dialog
            String path = "Courses/" + courseDetails.getCourseID() + "/courseID";
            final DatabaseReference ref = mDatabase.getReference(path);
            // The listener stays attached until onDestroy and also fires once with the current
            // value. A null courseID means the node is absent and brings up the deletion dialog.
            // Cancellation is ignored.
            ValueEventListener courseDeletedValueListener = ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String courseID = dataSnapshot.getValue(String.class);
                    if (courseID == null) {
                        classDeletedNotificationDialog();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            mapOfValueListeners.put(ref, courseDeletedValueListener);

            // Toggling the switch only re-evaluates the buttons against isNotificationsEnabled.
            // The new state is stored only when Apply is pressed.
            notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    handleDisplayButtonLogic();
                }
            });


        }
        // One watcher is shared by all five inputs. Any text change, including text restored by
        // defaultDisplays on Undo, re-evaluates whether Apply and Undo are shown.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleDisplayButtonLogic();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        courseNameField.addTextChangedListener(textWatcher);
        programField.addTextChangedListener(textWatcher);
        sectionField.addTextChangedListener(textWatcher);
        gradeSpinner.addTextChangedListener(textWatcher);
        curriculumSpinner.addTextChangedListener(textWatcher);

        // Sets the first state of the buttons; it reads isNotificationsEnabled, which is read from
        // the user's map when the course is in it, and false otherwise.
        handleDisplayButtonLogic();

        // Undo restores the form and the switch from courseDetails and isNotificationsEnabled. The
        // watchers and the switch listener then re-run handleDisplayButtonLogic, which hides the
        // buttons again once everything matches.
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDisplays();
                removeAllFocus();
            }
        });

        // The dialog shown here is hidden either at the end of the successful write chain or at
        // once in updateFields when validation fails.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("Updating..");
                updateFields();
            }
        });
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.MyCourseDetailsActivity");
        super.onResume();
        Log.v(TAG, "OnResume");
    }

    /**
     * Validates the form, then saves in three parts that do not wait for one another: the chained
     * writes of the course fields and push flag, moving the course between grade keys under its
     * school, and updating the local courseDetails.
     */
    private void updateFields() {
        //Verify the form
        Boolean isNameCompleted = Utils.requiredField(courseNameField);
        // The program name is required only for SKILLS schools, where it is stored as the grade, a
        // key of the school's course path.
        Boolean isProgramNameCompleted = courseDetails.getSchoolType().equals(SchoolType.SKILLS) ? Utils.requiredField(programField) && Utils.databaseKeyField(programField) : true;


        // The values are read once here and captured by the callbacks, so edits made while the
        // writes are running do not change what is saved.
        String newCourseName = courseNameField.getText().toString();
        String newSection = sectionField.getText().toString();
        // For SKILLS courses the free-text program becomes the grade: a program typed as "Welding"
        // is stored as grade "Welding". Other school types take the grade from the spinner.
        String newGrade = courseDetails.getSchoolType().equals(SchoolType.SKILLS) ? programField.getText().toString() : gradeSpinner.getText().toString();
        String newCurriculum = curriculumSpinner.getText().toString();
        // The switch state becomes the saved notification state here, before any write finishes
        // and even if validation fails below.
        isNotificationsEnabled = notificationsSwitch.isChecked();

        if (isNameCompleted && isProgramNameCompleted) {

            //Set The new values to the firebase Database
            //Bool is verified to be true
            final DatabaseReference courseRef = mDatabase.getReference("Courses/" + courseDetails.getCourseID());
            // The four course fields are written one after another, each after the previous write
            // succeeds; a failed write ends the chain with a message.
            courseRef.child("courseName").setValue(newCourseName).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // updateFailed returns true for an unsuccessful task, which ends the chain at
                    // this step. Writes that already succeeded stay in place.
                    if (updateFailed(task)) {
                        return;
                    }
                    courseRef.child("section").setValue(newSection).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (updateFailed(task)) {
                                return;
                            }
                            courseRef.child("grade").setValue(newGrade).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (updateFailed(task)) {
                                        return;
                                    }

                                    courseRef.child("curriculum").setValue(newCurriculum).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (updateFailed(task)) {
                                                return;
                                            }
                                            //Adding Topics to notifications
                                            User user = ((LocalState) getApplication()).getSignedInUser();
                                            // The flag is stored as the string "true" or "false",
                                            // which is the form onCreate parses with
                                            // Boolean.valueOf.
                                            final DatabaseReference userRef = mDatabase.getReference("Users/" + user.getUid() + "/mapOfCourses/" + courseDetails.getCourseID() + "/PushEnabled");
                                            userRef.setValue(String.valueOf(isNotificationsEnabled)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (updateFailed(task)) {
                                                        return;
                                                    }
                                                    // The topic subscription for this user and course
                                                    // follows the stored flag. It changes only after the
                                                    // flag write has succeeded.
                                                    if (isNotificationsEnabled) {
                                                        Utils.subscribeToFirebasePostsTopics(true, user.getUid(), courseDetails.getCourseID());
                                                    } else {
                                                        Utils.subscribeToFirebasePostsTopics(false, user.getUid(), courseDetails.getCourseID());
                                                    }
                                                    // Without a failure, the progress dialog is hidden
                                                    // here, at the end of the whole chain.
                                                    hideProgressDialog();
                                                    removeAllFocus();
                                                }
                                            });

                                        }
                                    });


                                }
                            });
                        }
                    });
                }
            });

            //Update the Schools Path
            String oldGradePath = "Schools/" + courseDetails.getSchoolID() + "/Courses/" + courseDetails.getGrade() + "/" + courseDetails.getCourseID();
            // The school index is keyed by grade, so a grade change moves the course key. For
            // example, grade "5" to "6" removes Schools/schoolId/Courses/5/courseId and sets
            // Schools/schoolId/Courses/6/courseId to true. With the grade unchanged, both paths
            // are the same key, and the remove is issued before the set.
            String newGradePath = "Schools/" + courseDetails.getSchoolID() + "/Courses/" + newGrade + "/" + courseDetails.getCourseID();

            // These two writes start without waiting for the chain above or for each other, and
            // their results are not checked.
            mDatabase.getReference(oldGradePath).removeValue();
            mDatabase.getReference(newGradePath).setValue(true);


            // Reset the  local courses Details
            courseDetails.setCourseName(newCourseName);
            courseDetails.setSection(newSection);
            courseDetails.setGrade(newGrade);
            courseDetails.setCurriculum(newCurriculum);
            // courseDetails now holds the new values, and isNotificationsEnabled matches the
            // switch. This call therefore hides Apply and Undo straight away, while the chained
            // writes may still be running.
            handleDisplayButtonLogic();


        } else {
            // Validation failed, so nothing is written and only the dialog is hidden.
            hideProgressDialog();
        }
    }

    /**
     * Wraps the inherited taskFailed with this screen's error message. Each step of the write
     * chain checks its task through it.
     */
    private boolean updateFailed(Task<Void> task) {
        return taskFailed(task, "The course could not be updated");
    }

    /**
     * Run after Undo and at the end of a completed save, so no input keeps the cursor.
     */
    private void removeAllFocus() {
        schoolNameField.clearFocus();
        courseNameField.clearFocus();
        programField.clearFocus();
        sectionField.clearFocus();
        curriculumSpinner.clearFocus();
        gradeSpinner.clearFocus();

    }

    /**
     * Shown by the courseID listener when the node is gone, and OK finishes the activity. A new
     * dialog is built each time the listener reports a missing course.
     */
    private void classDeletedNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyCourseDetailsActivity.this);
        builder.setTitle("This class has been deleted");
        String positiveText = getString(android.R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });


        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Resets every input from courseDetails and the switch from isNotificationsEnabled. The
     * section field is shown only when the course has section text. Non-SKILLS schools get their
     * curriculum and grade lists from Utils, with the saved values passed in. SKILLS schools hide
     * both spinners and show the grade in the program field.
     */
    private void defaultDisplays() {
        schoolNameField.setText(courseDetails.getSchoolName());
        courseNameField.setText(courseDetails.getCourseName());
        teacherCodeField.setText(courseDetails.getTeacherCode());
        studentCodeField.setText(courseDetails.getStudentCode());

        if (!courseDetails.getSection().equals("")) {
            sectionField.setVisibility(View.VISIBLE);
            sectionField.setText(courseDetails.getSection());
        } else {
            sectionField.setVisibility(View.GONE);
        }
        if (!courseDetails.getSchoolType().equals(SchoolType.SKILLS)) {//For NON Skills
            programField.setVisibility(View.GONE);
            Utils.addCurriculumToSpinner(this, curriculumSpinner, courseDetails.getSchoolType(), courseDetails.getCurriculum());
            Utils.addGradesToSpinner(this, gradeSpinner, courseDetails.getSchoolType(), courseDetails.getGrade());

        } else {// For Skills
            curriculumSpinner.setVisibility(View.GONE);
            gradeSpinner.setVisibility(View.GONE);
            programField.setText(courseDetails.getGrade());
        }
        notificationsSwitch.setChecked(isNotificationsEnabled);

    }

    /**
     * Shows Apply and Undo when any field differs from courseDetails or the switch differs from
     * the saved notification state. For example, with saved grade "5" and the grade spinner
     * reading "6", isGradeChanged is true and both buttons appear. For SKILLS schools the program
     * field is compared with the grade instead.
     */
    private void handleDisplayButtonLogic() {
        Boolean isGradeChanged = courseDetails.getSchoolType().equals(SchoolType.SKILLS) ? !programField.getText().toString().equals(courseDetails.getGrade()) : !gradeSpinner.getText().toString().equals(courseDetails.getGrade());

        if (courseNameField.getText().toString().equals(courseDetails.getCourseName())
                && sectionField.getText().toString().equals(courseDetails.getSection())
                && curriculumSpinner.getText().toString().equals(courseDetails.getCurriculum())
                && !isGradeChanged
                && isNotificationsEnabled.equals(notificationsSwitch.isChecked())
                ) {
            //No Display
            Log.v(TAG, "Hide update button");
            displayUpdateAndRevertButtons(false);
        } else {
            Log.v(TAG, "Show update button");
            displayUpdateAndRevertButtons(true);

        }
    }

    /**
     * Hidden buttons use INVISIBLE rather than GONE, so they keep their space and the layout does
     * not shift when they appear.
     */
    private void displayUpdateAndRevertButtons(Boolean display) {
        if (display) {
            applyButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
        } else {
            applyButton.setVisibility(View.INVISIBLE);
            undoButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Detaches every listener recorded in mapOfValueListeners, including the course-deletion
     * listener, so that none calls into this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.removeValueEventListeners(mapOfValueListeners);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.MyCourseDetailsActivity");
        super.onStart();
    }
}
