/*
 * A ParticipantFragment whose query reads the mapOfListenerIDs child of the given database
 * reference.
 */
package in.gov.belvavio.Fragments;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class ListenerFragment extends ParticipantFragment {


    @Override
    public Query getQuery(DatabaseReference databaseReference) {
        return databaseReference.child("mapOfListenerIDs");
    }

}
