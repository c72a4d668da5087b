/*
 * Lets the signed-in user change one participant's access type in a course. The participant,
 * course id and current type come from the launching intent; they fill read-only fields and a
 * spinner offering TEACHER and STUDENT. Apply and Undo are visible only while the spinner text
 * names a type that differs from participantAccessType, which is the state both the button logic
 * and Undo compare against. Apply runs updateStudentStatus, which moves the participant between
 * the course's id maps and rewrites the user's course entry through chained Firebase writes. If
 * any write fails, it rolls the earlier writes back.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserAccessActivity extends BaseActivity {

    private static String TAG = UserAccessActivity.class.getSimpleName();

    private EditText name, school, phone;
    private ShredderBetterSpinner accessSpinner;
    private Button applyButton, undoButton;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These three fields are set only when the screen was opened from ParticipantsActivity;
     * updateStudentStatus reads all of them, so Apply relies on that source.
     */
    private User participantInfo;
    private String courseId;
    private AccessType participantAccessType;
    private ArrayAdapter accessAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.UserAccessActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_access);

        getSupportActionBar().setTitle("Change Access");

        // Views
        name = (EditText) findViewById(R.id.useraccess_name_editText);
        school = (EditText) findViewById(R.id.useraccess_school_editText);
        phone = (EditText) findViewById(R.id.useraccess_phone_editText);
        accessSpinner = (ShredderBetterSpinner) findViewById(R.id.useraccess_access_spinner);
        applyButton = (Button) findViewById(R.id.useraccess_apply_button);
        undoButton = (Button) findViewById(R.id.useraccess_undo_button);
        name.setEnabled(false);
        school.setEnabled(false);
        phone.setEnabled(false);

        displayButtons(false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Retrieve user from bundle
        Bundle bundle = getIntent().getExtras();
        // Extras are read only when Source equals ParticipantsActivity. The AccessType extra must
        // be the exact name of an AccessType constant, since valueOf rejects any other string.
        if (bundle != null && bundle.get("Source") != null && bundle.get("Source").equals("ParticipantsActivity")) {
            participantInfo = (User) bundle.get("User");
            courseId = (String) bundle.get("CourseID");
            participantAccessType = AccessType.valueOf((String) bundle.get("AccessType"));

            if (participantInfo != null && courseId != null && participantAccessType != null) {
                name.setText(participantInfo.getName());
                school.setText(participantInfo.getSchoolName());
                phone.setText(participantInfo.getPhoneNumber());

                // Only TEACHER and STUDENT can be picked, but the spinner starts on the current
                // type, which may be another one such as LISTENER.
                List<String> accessList = new ArrayList<>(
                        Arrays.asList(AccessType.TEACHER.toString(),
                                AccessType.STUDENT.toString()));

                accessAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_dropdown_item_1line, accessList);

                accessSpinner.setAdapter(accessAdapter);
                accessSpinner.setText(participantAccessType.toString());
            }
        }

        // Show or hide the buttons whenever the selected access changes
        accessSpinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The watcher is added after the initial setText, so loading the current type does not
            // fire it. Later changes, including Undo's reset, re-run the comparison.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleButtonDisplayLogic();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Undo Changes
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayButtons(false);
                // The adapter is detached while the text is reset and reattached afterwards. The
                // reset fires the text watcher, which keeps the buttons hidden because the text
                // now equals participantAccessType.
                accessSpinner.setAdapter(null);
                accessSpinner.setText(participantAccessType.toString());
                if (accessAdapter != null)
                    accessSpinner.setAdapter(accessAdapter);
            }
        });

        // Update
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog("Updating...");
                updateStudentStatus();
            }
        });
    }

    private void handleButtonDisplayLogic() {
        // Parses the spinner text back into an AccessType, so the text must be a constant name.
        // For example, with a STUDENT participant, picking TEACHER shows both buttons and picking
        // STUDENT again hides them.
        AccessType newAccessType = AccessType.valueOf(accessSpinner.getText().toString());
        displayButtons(!newAccessType.equals(participantAccessType));
    }

    private void displayButtons(Boolean shouldDisplay) {
        if (!shouldDisplay) {
            undoButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
        } else {
            undoButton.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the participant's id from the old course folder to the new one, then records the new
     * type under the user's course entry. The three writes are chained, so each starts only after
     * the previous one succeeded; a failed write puts the earlier ones back and keeps the old type.
     */
    private void updateStudentStatus() {

        displayButtons(false);

        // 1. Determine AccessType
        // 2. Remove participant from the existing "mapOf_Type_IDs" in the "Courses" folder
        // 3. Add to new mapOf<AccessType>IDs
        // 4. Change AccessType in the "Users" entry in Firebase

        final String currentFolder;

        final AccessType oldAccessType = participantAccessType;

        // Maps a type to its folder under the course node; LISTENER and any other value share
        // mapOfListenerIDs. For example, STUDENT to TEACHER removes
        // Courses/<courseId>/mapOfStudentIDs/<uid>, then sets
        // Courses/<courseId>/mapOfTeacherIDs/<uid> to true, then sets
        // Users/<uid>/mapOfCourses/<courseId>/AccessType to TEACHER.
        switch (participantAccessType) {
            case STUDENT:
                currentFolder = "mapOfStudentIDs";
                break;
            case TEACHER:
                currentFolder = "mapOfTeacherIDs";
                break;
            case LISTENER:
                currentFolder = "mapOfListenerIDs";
                break;
            default:
                currentFolder = "mapOfListenerIDs";
                break;
        }

        final String newFolder;
        final AccessType newAccessType = AccessType.valueOf(accessSpinner.getText().toString());

        switch (newAccessType) {
            case STUDENT:
                newFolder = "mapOfStudentIDs";
                break;
            case TEACHER:
                newFolder = "mapOfTeacherIDs";
                break;
            case LISTENER:
                newFolder = "mapOfListenerIDs";
                break;
            default:
                newFolder = "mapOfListenerIDs";
                break;
        }

        // Updated before the writes finish, so Undo and the button logic compare against the new
        // type from here on, unless a write fails.
        participantAccessType = newAccessType;

        // Course

        final DatabaseReference currentCourseRef = mDatabase.getReference("Courses" + "/" + courseId + "/" + currentFolder + "/" + participantInfo.getUid());
        // Nothing has been written yet when this first step fails, so only the stored type is put
        // back.
        currentCourseRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (accessChangeFailed(task, oldAccessType)) {
                    return;
                }

                final DatabaseReference newCourseRef = mDatabase.getReference("Courses" + "/" + courseId + "/" + newFolder + "/" + participantInfo.getUid());
                newCourseRef.setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (accessChangeFailed(task, oldAccessType)) {
                            // The old entry was already removed, so it is written back; this
                            // restoring write is started but not awaited.
                            currentCourseRef.setValue(true);
                            return;
                        }

                        // User
                        DatabaseReference userRef = mDatabase.getReference("Users" + "/" + participantInfo.getUid() + "/" + "mapOfCourses" + "/" + courseId + "/" + "AccessType");
                        userRef.setValue(newAccessType).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (accessChangeFailed(task, oldAccessType)) {
                                    // Both course writes had succeeded, so the new entry is
                                    // removed and the old one restored, which leaves the course
                                    // maps as they were before Apply.
                                    newCourseRef.removeValue();
                                    currentCourseRef.setValue(true);
                                    return;
                                }
                                // The dialog closes after the last write.
                                hideProgressDialog();
                            }
                        });
                    }
                });
            }
        });

        // The event is logged as soon as the writes are started, before any of them completes, so
        // it is recorded whether or not the change later rolls back. The signed-in user must be
        // available from LocalState.
        User user = ((LocalState) getApplication()).getSignedInUser();
        Bundle bundle = new Bundle();
        bundle.putString("school_name", user.getSchoolName());
        bundle.putString("school_id", user.getSchoolID());
        bundle.putString("teacher_id", user.getUid());
        bundle.putString("teacher_name", user.getName());
        bundle.putString("participant_name", participantInfo.getName());
        bundle.putString("participant_id", participantInfo.getUid());
        bundle.putString("old_access_type", oldAccessType.toString());
        bundle.putString("new_access_type", newAccessType.toString());
        bundle.putString("course_id", courseId);
        mFirebaseAnalytics.logEvent("changed_user_access", bundle);
    }

    /**
     * Returns false when taskFailed reports no failure. On failure it restores the type from
     * before Apply and shows the buttons again, because the spinner still holds the new choice;
     * the user can then retry or undo.
     */
    private boolean accessChangeFailed(Task<Void> task, AccessType oldAccessType) {
        if (!taskFailed(task, "The access could not be changed")) {
            return false;
        }
        participantAccessType = oldAccessType;
        displayButtons(true);
        return true;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.UserAccessActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.UserAccessActivity");
        super.onStart();
    }
}
