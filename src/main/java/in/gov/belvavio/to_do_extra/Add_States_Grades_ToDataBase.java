/*
 * Writes fixed grade and state lists to the database and reads each back, handing the read result
 * to an IstatesGrades callback. Each add method first replaces its node with setValue. Once that
 * write task completes, it does a single read through loadList, so the callback gets the stored
 * value rather than the local list. getInstance creates the one shared instance lazily on its
 * first call.
 */
package in.gov.belvavio.to_do_extra;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import in.gov.belvavio.model.Grades;

import java.util.Arrays;
import java.util.List;

/**
 * Lazy singleton that stores the grade and state names in the database ("Grades/gradeName" and
 * "States") and reads them back, delivering each list through IstatesGrades.
 */
public class Add_States_Grades_ToDataBase {

    public static final String STATE_NODE = "States";

    /**
     * Fixed-size lists; setValue writes them as a whole, replacing anything already stored under
     * the node.
     */
    private static final List<String> GRADES = Arrays.asList("Class 8", "Class 9", "Class 10", "Class 11", "Class 12");

    private static final List<String> STATES = Arrays.asList("Andhra Pradesh", "Arunachal Pradesh", "Assam",
            "Bihar", "Chhattisgarh", "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir",
            "Jharkhand", "Karnataka", "Kerala", "Madhya Pradesh", "Maharashtra", "Manipur", "Meghalaya", "Mizoram",
            "Nagaland", "Odisha", "Puducherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu", "Telangana",
            "Tripura", "Uttar Pradesh", "Uttarakhand", "West Bengal");

    private static Add_States_Grades_ToDataBase single_instance = null;

    private Add_States_Grades_ToDataBase() {
    }

    public static Add_States_Grades_ToDataBase getInstance() {
        if (single_instance == null) {
            single_instance = new Add_States_Grades_ToDataBase();
        }
        return single_instance;
    }

    public void addGradesToDataBase(final IstatesGrades istatesGrades) {
        final DatabaseReference gradesRef = FirebaseDatabase.getInstance().getReference(Grades.GRADE_NODE);
        gradesRef.setValue(new Grades(GRADES)).addOnCompleteListener(new OnCompleteListener<Void>() {
            // Completion fires for a failed write as well as a successful one, and the task is not
            // inspected, so the read-back happens either way.
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The grades list is read from the gradeName child, not from the Grades node
                // itself.
                loadList(gradesRef.child("gradeName"), new OnListLoaded() {
                    @Override
                    public void onLoaded(List<String> list) {
                        istatesGrades.getAllGrade(list);
                    }
                });
            }
        });
    }

    public void addStatesToDataBase(final IstatesGrades istatesGrades) {
        final DatabaseReference statesRef = FirebaseDatabase.getInstance().getReference(STATE_NODE);
        statesRef.setValue(STATES).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                loadList(statesRef, new OnListLoaded() {
                    @Override
                    public void onLoaded(List<String> list) {
                        istatesGrades.getAllStates(list);
                    }
                });
            }
        });
    }

    /**
     * Reads the node once and detaches. The GenericTypeIndicator carries the List<String> element
     * type, which erasure would otherwise lose.
     */
    private void loadList(DatabaseReference ref, final OnListLoaded onListLoaded) {
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An absent node gives null here, and that null is passed on unchanged.
                onListLoaded.onLoaded(dataSnapshot.getValue(new GenericTypeIndicator<List<String>>() {
                }));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read also reports null, so IstatesGrades receivers must accept a
                // null list.
                onListLoaded.onLoaded(null);
            }
        });
    }

    private interface OnListLoaded {
        void onLoaded(List<String> list);
    }
}
