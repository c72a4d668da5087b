/*
 * Turns a list of student keys into User objects. It gets the user references from
 * TeacherAnalysisDao, loads them all at once with FirebaseMultiQuery and passes the decoded users
 * to the callback. The single instance keeps no state between calls.
 */
package in.gov.belvavio.Helpers;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import in.gov.belvavio.FirebaseMultiQuery;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.IDemoStudentList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lazy singleton that loads a course's students ("Users/<id>" for each key) for the demographic
 * analysis and reports them through IDemoStudentList.
 */
public class DemographyBo {

    private static DemographyBo single_instance = null;

    private DemographyBo() {
    }

    public static DemographyBo getInstance() {
        // This check is not synchronized, so only calls made from one thread are sure to share one
        // instance.
        if (single_instance == null) {
            single_instance = new DemographyBo();
        }
        return single_instance;
    }

    public void getListOfStudentsForthisCourse(List<String> studentKeyList, final IDemoStudentList iDemoStudentList) {
        FirebaseMultiQuery firebaseMultiQuery = new FirebaseMultiQuery(TeacherAnalysisDao.getUserRefs(studentKeyList));
        firebaseMultiQuery.start().addOnCompleteListener(new OnCompleteListener<Map<DatabaseReference, DataSnapshot>>() {
            @Override
            public void onComplete(@NonNull Task<Map<DatabaseReference, DataSnapshot>> task) {
                // If the load fails, the callback is never called.
                if (task.isSuccessful()) {
                    List<User> students = new ArrayList<>();
                    // The users come in the iteration order of the result map, not the order of
                    // studentKeyList.
                    for (DataSnapshot dataSnapshot : task.getResult().values()) {
                        User student = dataSnapshot.getValue(User.class);
                        // A snapshot with no data decodes to null and is skipped, so the list can
                        // be shorter than the list of keys.
                        if (student != null) {
                            students.add(student);
                        }
                    }
                    iDemoStudentList.getStudentList(students);
                }
            }
        });
    }
}
