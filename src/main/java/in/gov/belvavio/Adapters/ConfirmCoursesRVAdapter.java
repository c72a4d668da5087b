/*
 * Shows the courses a user has picked, one row each, and lets the user either join a row's course
 * as student, teacher or listener, or drop it from the list. A join writes three Firebase Realtime
 * Database entries in a chain: the course under the user, the user under the course's role map,
 * then a join timestamp. The second and third writes start only after the one before them
 * succeeds. Joined or dropped rows are removed from the shared list, and when the list empties the
 * host activity is finished and SignUpActivty is started. Joins must happen inside a BaseActivity,
 * since the join casts the row's context to it.
 */
package in.gov.belvavio.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.BaseActivity;
import in.gov.belvavio.LocalState;
import in.gov.belvavio.R;
import in.gov.belvavio.SignUpActivty;
import in.gov.belvavio.Utils;
import in.gov.belvavio.ViewHolders.ConfirmCoursesHolder;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmCoursesRVAdapter extends RecyclerView.Adapter<ConfirmCoursesHolder> {

    /**
     * Rows to show. This is the same list object the caller passed in, and it is shrunk in place
     * as rows are joined or removed, so its size drives getItemCount and the move to
     * SignUpActivty.
     */
    private List<CourseDetails> listOfSelectedCourses;
    private User userInfo;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
/**
 * Labels for each row's role spinner. Their positions carry meaning in the click handler: 0 joins
 * as student only if its label is "Student", 2 is the teacher position that needs a code, and any
 * other position joins as listener.
 */
String userTypes[];

    public ConfirmCoursesRVAdapter(List<CourseDetails> listOfSelectedCourses, User userInfo, String[] userTypes) {
        this.listOfSelectedCourses = listOfSelectedCourses;
        this.userInfo = userInfo;
        this.userTypes=userTypes;

    }

    @Override
    public ConfirmCoursesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_confirm_courses, parent, false);
        return new ConfirmCoursesHolder(v);
    }

    @Override
    public void onBindViewHolder(final ConfirmCoursesHolder holder, final int position) {
        final Context context = holder.itemView.getContext();


        ((LocalState)context.getApplicationContext()).getSignedInUser();
        final CourseDetails courseDetails =  listOfSelectedCourses.get(position);

        holder.setCourseName(courseDetails.getCourseName());
        holder.setCourseGradeSection(Utils.formatGradeSection(courseDetails.getGrade(), courseDetails.getSection()));
        holder.setCourseYear(courseDetails.getAcademicYear());
        holder.setSchoolName(courseDetails.getSchoolName());
        holder.setCourseCurriculum(courseDetails.getCurriculum());

       ArrayAdapter userTypeAdapter =null;

        userTypeAdapter = new ArrayAdapter<>(context, R.layout.simple_textview,R.id.text1,userTypes);



        holder.spinner_user_type.setAdapter(userTypeAdapter);
        holder.confirmCoursesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                boolean validateProperty = true;
                String givenTeacherCode = null;

                // The six-digit length check runs on every click but only gates the teacher
                // branch; a failed check stops both the join and the "Wrong teacher code" error.
                validateProperty = Utils.exactFieldLengthCheck(holder.codeField, 6, "digits");
                givenTeacherCode = holder.codeField.getText().toString();
                //choose what to do based on teacher/student/listener?
                    if(holder.spinner_user_type.getSelectedItemPosition() == 0) {
                        // Position 0 joins as student only when the first label is exactly
                        // "Student"; with any other first label, a click here does nothing.
                        if (holder.spinner_user_type.getAdapter().getItem(0).equals("Student")) {
                            joinCourse(courseDetails, AccessType.STUDENT, holder);
                        }
                    }else if(holder.spinner_user_type.getSelectedItemPosition() == 2)
                    {
                        // A teacher joins only with the course's teacher code
                        if (validateProperty && givenTeacherCode.equals(courseDetails.getTeacherCode())) {
                            joinCourse(courseDetails, AccessType.TEACHER, holder);
                        } else if (validateProperty) {
                            holder.codeField.setError("Wrong teacher code");
                        }
                    }
                    else {
                        // Every position other than 0 and 2, such as 1, joins as listener without
                        // a code.
                        joinCourse(courseDetails, AccessType.LISTENER, holder);
                    }

            }
        });

        // Dropping a course removes it from the list without any database write; removing the last
        // one leaves the screen for SignUpActivty.
        holder.removeCoursesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing selected course from the list
                listOfSelectedCourses.remove(holder.getAdapterPosition());
                // notify the adater to remove the item from the list
                ConfirmCoursesRVAdapter.this.notifyItemRemoved(holder.getAdapterPosition());

                // Go to Home only when there are no more courses left to confirm
                if(listOfSelectedCourses.isEmpty()) {
                    intentToHome(holder.itemView.getContext());
                }
            }
        });
        // Shows the teacher-code field only while position 2, the teacher position the click
        // handler checks, is selected; any other position hides it.
        holder.spinner_user_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 2:
                        holder.codeField.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.codeField.setVisibility(View.GONE);
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Starts SignUpActivty and finishes the current screen; the context must be an Activity or the
     * cast throws ClassCastException.
     */
    private void intentToHome(Context context) {
        Intent intent = new Intent(context, SignUpActivty.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
    /**
     * Joins one course for the user in the given role through three chained database writes,
     * keeping a progress dialog up until the last one finishes. userInfo supplies the uid and the
     * course entry written under the user.
     */
    private void joinCourse(final CourseDetails courseDetails, final AccessType classAccessType, final ConfirmCoursesHolder holder) {

        // The row's context is cast to BaseActivity for its progress dialog and failure reporting,
        // so joining only works inside a BaseActivity.
        final BaseActivity baseActivity = (BaseActivity) holder.itemView.getContext();
        final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(baseActivity);

        baseActivity.showProgressDialog("Joining...");

        String mapName;

        // Picks the course child map that the user's id is added to; the default case also maps to
        // listeners.
        switch (classAccessType) {
            case TEACHER:
                mapName = "mapOfTeacherIDs";
                break;
            case STUDENT:
                mapName = "mapOfStudentIDs";
                break;
            case LISTENER:
                mapName = "mapOfListenerIDs";
                break;
            default:
                mapName = "mapOfListenerIDs";
        }

        final String uid = userInfo.getUid();
        final String courseId = courseDetails.getCourseID();
        final Map<String, Object> courseConfiguration = Utils.createCourseConfiguration(userInfo, classAccessType, courseDetails);

        // For uid "u1" and course "c1" this is "Users/u1/mapOfCourses/c1"; for a student, the role
        // write below then goes to "Courses/c1/mapOfStudentIDs/u1".
        String userPath = "Users/" + uid + "/mapOfCourses/" + courseId;
        final DatabaseReference userRef = database.getReference(userPath);

        final String mapKey = mapName;

        userRef.setValue(courseConfiguration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful() && task.isComplete()){
                    String coursesPath = "Courses/" + courseId + "/" + mapKey + "/" + uid;
                    DatabaseReference coursesRef = database.getReference(coursesPath);
                    coursesRef.setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task.isSuccessful() && task.isComplete()){
                                // The join time is stored as text in yyyy-MM-dd HH:mm:ss form, in
                                // the device's default time zone.
                                SimpleDateFormat  simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                String joiningPath = "Courses/" + courseId + "/mapOfJoinCourse/" + uid;
                                DatabaseReference joinRef = database.getReference(joiningPath);
                                joinRef.setValue(simpleDateFormat.format(new Date())).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // This last step runs whether or not the timestamp write
                                        // succeeded: it always hides the dialog and removes the
                                        // row.
                                        baseActivity.hideProgressDialog();
                                        // Remove from list and notify the recyclerview
                                        // of the removal
                                        listOfSelectedCourses.remove(holder.getAdapterPosition());
                                        notifyItemRemoved(holder.getAdapterPosition());
                                        // Teachers also get admin board info added through Utils
                                        // once the join is written.
                                        if (classAccessType.equals(AccessType.TEACHER)) {
                                            Utils.addCourseAdminBoardInfo(userInfo, database, courseDetails);
                                        }
                                        // If after confirm no more items are left, go to Home screen
                                        if (listOfSelectedCourses.isEmpty()) {
                                            // Before leaving the screen, the in-memory user's
                                            // course map gets this course's configuration, and the
                                            // map is created when it is null; only the course
                                            // joined last is added here.
                                            Map<String, Map<String, Object>> mapOfCourses = userInfo.getMapOfCourses() == null
                                                    ? new HashMap<String, Map<String, Object>>() : userInfo.getMapOfCourses();
                                            mapOfCourses.put(courseId, courseConfiguration);
                                            userInfo.setMapOfCourses(mapOfCourses);
                                            intentToHome(holder.itemView.getContext());
                                        }
                                    }
                                });

                            } else {
                                // If the role write fails, the course entry already written under
                                // the user is deleted, so the user does not list a course that
                                // lacks them.
                                userRef.removeValue();
                                baseActivity.taskFailed(task, "Could not join the course");
                            }
                        }
                    });

                } else {
                    baseActivity.taskFailed(task, "Could not join the course");
                }
            }
        });

        // The analytics event is logged right after the first write starts, not after the join
        // completes, so it is recorded even when a write later fails.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("school_name", userInfo.getSchoolName());
        analyticsBundle.putString("school_id", userInfo.getSchoolID());
        analyticsBundle.putString("user_id", userInfo.getUid());
        analyticsBundle.putString("user_name", userInfo.getName());
        analyticsBundle.putString("course_id", courseId);
        analyticsBundle.putString("accessType", classAccessType.toString());
        mFirebaseAnalytics.logEvent("joined_course", analyticsBundle);
    }

    @Override
    public int getItemCount() {
        return listOfSelectedCourses.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
