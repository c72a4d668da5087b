/*
 * Shows the signed-in user's profile as read-only fields filled from the database, and loads the
 * list of schools into a map. onCreate locks the fields, shows a loading dialog, builds the user
 * reference and then starts both loaders. loadProfile keeps a live listener on the user's node and
 * rewrites the fields on every change. downloadSchools mirrors the Schools node into idToSchoolMap
 * and hides the dialog after the first full read. onDestroy detaches both live listeners.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.model.School;
import in.gov.belvavio.model.User;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity {

    private static String TAG = "SettingsActivity";
    /**
     * Keyed by each school's own schoolID field, not by its snapshot key; filled and trimmed only
     * by the Schools child listener.
     */
    private Map<String, School> idToSchoolMap;
    private EditText profileName, profilePhoneEditText, schoolNameEditText;
    private Button applyButton, undoButton;
    private DatabaseReference userRef;
    private DatabaseReference schoolRef;
    private ValueEventListener valueEventListener;
    private ChildEventListener schoolChildEventListener;
    private FirebaseAnalytics mFirebaseAnalytics;

    public SettingsActivity() {
        idToSchoolMap = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this lifecycle step's time for Firebase performance tracing; it runs before
        // super, as in onResume and onStart.
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.SettingsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setTitle("Settings");

        showProgressDialog("Loading..");

        profileName = (EditText) findViewById(R.id.profile_name_editText);
        profilePhoneEditText = (EditText) findViewById(R.id.profile_phone_editText);
        schoolNameEditText = (EditText) findViewById(R.id.profile_school_name);

        undoButton = (Button) findViewById(R.id.profile_undo_button);
        applyButton = (Button) findViewById(R.id.profile_apply_button);

        // Disable all the editing
        profileName.setEnabled(false);
        profilePhoneEditText.setEnabled(false);
        schoolNameEditText.setEnabled(false);
        applyButton.setVisibility(View.INVISIBLE);
        undoButton.setVisibility(View.INVISIBLE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Relies on the application state already holding a signed-in user; getUid on a missing
        // user would throw here.
        User user = ((LocalState) this.getApplication()).getSignedInUser();
        String uid = user.getUid();

        String userPath = "Users/"+uid;
        // userRef must exist before loadProfile runs, since that method attaches its listener to
        // it.
        userRef = mDatabase.getReference(userPath);

        // Call listeners
        loadProfile();
        downloadSchools();
    }

    private void loadProfile(){
        // A persistent listener: it fires once with the current value and again after every
        // change, until onDestroy removes it.
        valueEventListener =  userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The value is null when the user node does not exist; the fields then stay empty.
                User user = dataSnapshot.getValue(User.class);
                if(user != null){
                    profileName.setText(user.getName());
                    profilePhoneEditText.setText(user.getPhoneNumber());
                    schoolNameEditText.setText(user.getSchoolName());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void downloadSchools(){
        schoolRef = mDatabase.getReference("Schools");
        // Keeps a local copy of Schools synced even while no listener is attached.
        schoolRef.keepSynced(true);

        schoolChildEventListener = schoolRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                School school = dataSnapshot.getValue(School.class);
                if(school != null){
                    // A second school with the same ID replaces the earlier entry; onChildChanged
                    // does nothing, so the map keeps the values seen when each child was added.
                    idToSchoolMap.put(school.getSchoolID(), school);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                School school = dataSnapshot.getValue(School.class);
                if(school != null){
                    idToSchoolMap.remove(school.getSchoolID());
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) { }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });

        // Child events for the existing children fire before this single value event, so the
        // dialog hides only once the map holds the initial schools, or when the read is refused.
        schoolRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgressDialog();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both live listeners are removed so no callback reaches this activity's views after it is
        // gone; the single-value listener detaches itself after firing.
        userRef.removeEventListener(valueEventListener);
        schoolRef.removeEventListener(schoolChildEventListener);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.SettingsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.SettingsActivity");
        super.onStart();
    }
}
