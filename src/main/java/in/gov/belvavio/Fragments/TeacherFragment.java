/*
 * Lists a course's teachers by querying the mapOfTeacherIDs child, whose keys ParticipantFragment
 * resolves under Users.
 */
package in.gov.belvavio.Fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class TeacherFragment extends ParticipantFragment {

    public TeacherFragment() {}

    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        return databaseReference.child("mapOfTeacherIDs");
    }

}
