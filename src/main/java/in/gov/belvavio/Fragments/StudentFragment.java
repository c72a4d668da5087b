/*
 * Lists a course's students by querying the mapOfStudentIDs child, whose keys ParticipantFragment
 * resolves under Users.
 */
package in.gov.belvavio.Fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class StudentFragment extends ParticipantFragment {

    public StudentFragment() {}

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        return databaseReference.child("mapOfStudentIDs");
    }


}
