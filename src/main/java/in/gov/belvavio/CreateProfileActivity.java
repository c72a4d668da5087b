/*
 * Collects a new user's profile and saves it as a User record under Users/<uid> in the Firebase
 * Realtime Database, then opens HomeActivity. onCreate prefills the form from intent extras and
 * listens on Schools to keep a static id-to-School map current. Once the first full read of
 * Schools arrives, the school and city fields are filled from the school with the fixed SCHOOL_ID.
 * The continue button checks the required fields and the age range; actualProfileCreate then
 * gathers the form values, the uid and phone number of the user in LocalState and the mapped
 * school, and saveUserObject writes them. The school listener is removed in onDestroy.
 */
package in.gov.belvavio;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Fragments.DatePickerFragment;
import in.gov.belvavio.Helpers.InfoLoader;
import in.gov.belvavio.model.Area;
import in.gov.belvavio.model.Gender;
import in.gov.belvavio.model.School;
import in.gov.belvavio.model.SchoolType;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.Add_States_Grades_ToDataBase;
import in.gov.belvavio.to_do_extra.IstatesGrades;
import in.gov.belvavio.to_do_extra.ShowCaseMiniTuturial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateProfileActivity extends BaseActivity implements DatePickerFragment.IGetSelectedDate, IstatesGrades {

    private static String TAG = "CreateProfileActivity";
    private ChildEventListener schoolChildListener;
    private DatabaseReference schoolRef;

    /**
     * Static, so the map outlives this activity and is shared by every instance; child events add
     * and remove entries keyed by each School's own id.
     */
    private static Map<String, School> idToSchoolMap = new HashMap<>();

    private TextInputEditText email_name;
    private TextInputEditText nameField;
    private TextInputEditText ageField;
    private TextInputEditText cityField;
    private ShredderBetterSpinner stateFieldSpinner;
    private TextInputEditText schoolNameField;

    private RadioGroup gender_radiogroup;
    private RadioButton maleRButton;
    private RadioButton femaleRButton;

    private RadioGroup area_radiogroup;
    private RadioButton urban_rButton;
    private RadioButton rural_rButton;
    private RadioButton semi_urban_rButton;

    private Button continueButton;

    /**
     * The one school id used both to prefill the school fields and to pick the school saved with
     * the profile.
     */
    final static public String SCHOOL_ID = "999";


    IstatesGrades istatesGrades ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.CreateProfileActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile_test);
        getSupportActionBar().setTitle("Create Profile");
        ShowCaseMiniTuturial.setupUI(findViewById(R.id.create_profile_parent_id),this);
        // This activity is passed to both calls and, as an IstatesGrades, offers getAllStates and
        // getAllGrade to take lists; any exception thrown by these calls is ignored and onCreate
        // goes on.
        try {
            final Add_States_Grades_ToDataBase Add_States_Grades_ToDataBase = in.gov.belvavio.to_do_extra.Add_States_Grades_ToDataBase.getInstance();
            Add_States_Grades_ToDataBase.addGradesToDataBase(this);
            Add_States_Grades_ToDataBase.addStatesToDataBase(this);
        }
        catch (Exception e){

        }

        // Hidden once the first full read of Schools arrives in downloadSchoolMap, or after the
        // profile write completes.
        showProgressDialog("Loading...");

        continueButton       = (Button) findViewById(R.id.continue_button);
        nameField            = (TextInputEditText) findViewById(R.id.input_name);
        email_name           = (TextInputEditText) findViewById(R.id.email_name);
        ageField             = (TextInputEditText) findViewById(R.id.input_age);
        cityField            = (TextInputEditText) findViewById(R.id.city_school);
        stateFieldSpinner    = (ShredderBetterSpinner) findViewById(R.id.input_state);
        schoolNameField      = (TextInputEditText) findViewById(R.id.input_school);

        schoolNameField.setEnabled(false);

        gender_radiogroup = (RadioGroup) findViewById(R.id.gender_radiogroup);
        maleRButton       = (RadioButton) findViewById(R.id.male_rButton);
        femaleRButton       = (RadioButton) findViewById(R.id.female_rButton);

        area_radiogroup      = (RadioGroup) findViewById(R.id.area_radiogroup);
                urban_rButton  = (RadioButton) findViewById(R.id.urban_rButton);
                rural_rButton  = (RadioButton) findViewById(R.id.rural_rButton);
                semi_urban_rButton  = (RadioButton) findViewById(R.id.semi_urban_rButton);

        // When extras are present, InfoLoader is given them together with the name, email and
        // gender views to fill; with no extras the fields start empty.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            InfoLoader.InfoLoaderBuilder infoLoaderBuilder = new InfoLoader.InfoLoaderBuilder(bundle);
            infoLoaderBuilder.add(nameField)
                                .add(email_name)
                                .add(gender_radiogroup)
                                .build().loadInfo();
        }

        schoolRef = mDatabase.getReference("Schools");
        // keepSynced keeps the Schools data cached on the device and up to date while the app
        // runs.
        schoolRef.keepSynced(true);
        downloadSchoolMap();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each requiredField call runs for its field; the age format and range are checked
                // only after all four pass.
                Boolean isUserNameCompleted  = Utils.requiredField(nameField);
                Boolean isAge                = Utils.requiredField(ageField);
                Boolean isCity               = Utils.requiredField(cityField);
                Boolean isState              = Utils.requiredField(stateFieldSpinner);

                if(isUserNameCompleted && isAge && isCity && isState)
                {
                    // Only a whole number of at most nine digits is parsed; accepted values run
                    // from 1 to 99, so 0 is rejected even though the message says "between 0 and 99".
                    if(ageField.getText().toString().matches("[0-9]{1,9}") && Integer.parseInt(ageField.getText().toString())<=99 && Integer.parseInt(ageField.getText().toString())>0) {
                        actualProfileCreate();
                    }
                    else{
                        Toast.makeText(CreateProfileActivity.this,"Age should be between 0 and 99",Toast.LENGTH_LONG).show();
                    }

                }

            }
        });
    }

    private void saveUserObject(String uid, String email, String age, String city, String state, String name, String phoneNumber, String schoolName, String schoolID, SchoolType schoolType, Gender gender, Area area) {

        DatabaseReference usersRef = mDatabase.getReference("Users");
        final User user = new User(uid, email, age, city, state, name, phoneNumber, schoolName, schoolID, schoolType, gender, area);
        // Local state is replaced and the screen moves on once the write succeeds; a failed write
        // keeps the form open.
        usersRef.child(uid).setValue(user).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    hideProgressDialog();
                    Toast.makeText(CreateProfileActivity.this,"Profile not saved, please try again",Toast.LENGTH_LONG).show();
                    return;
                }
                ((LocalState) getApplication()).setUser(user);
                Log.v(TAG, "Updated local state locally" + ((LocalState) getApplication()).getSignedInUser());
                hideProgressDialog();
                startActivity(new Intent(CreateProfileActivity.this, HomeActivity.class));
                finish();
            }
        });
    }

    /**
     * Child events fill the map school by school; the single-value listener is added after them,
     * and the database delivers a value event only after the child events for that data, so
     * loadDefaultSchool sees the full initial map.
     */
    private void downloadSchoolMap() {

        schoolChildListener = schoolRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                School school = dataSnapshot.getValue(School.class);
                // Children that do not convert to a School are skipped and never enter the map.
                if(school != null) {
                    idToSchoolMap.put(school.getSchoolID(),school);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                School school = dataSnapshot.getValue(School.class);
                if(school != null) {
                    idToSchoolMap.remove(school.getSchoolID());
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        schoolRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs once for the first full snapshot; later changes reach only the child
                // listener.
                hideProgressDialog();
                loadDefaultSchool();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the child listener is removed here, since the single-value listener detaches itself
        // after firing once.
        if(schoolRef != null && schoolChildListener != null) {
            schoolRef.removeEventListener(schoolChildListener);
        }
    }

    /**
     * If the map holds SCHOOL_ID, the read-only school field gets its name and the city field its
     * city when one is set; otherwise both fields keep their current text.
     */
    public void loadDefaultSchool() {

        Boolean isSchoolIdValid = false;
        String  schoolId        = SCHOOL_ID;
        if(idToSchoolMap.containsKey(schoolId)) {
            isSchoolIdValid =true;
        }
        if(isSchoolIdValid != null && isSchoolIdValid.equals(true)) {
            School school = idToSchoolMap.get(schoolId);
            schoolNameField.setText(school.getName());
            if(school.getCity() != null) {
                cityField.setText(school.getCity());
            }
        }
    }

    /**
     * Name is trimmed but email, age, city and state are saved exactly as typed; uid and phone
     * number come from the user already in LocalState, and the school's name, id and type come
     * from the map entry for SCHOOL_ID.
     */
    public void actualProfileCreate(){

        showProgressDialog("Creating profile...");

        String userName            = nameField.getText().toString().trim();
        String schoolId            = SCHOOL_ID;
        String email               = email_name.getText().toString();
        String age                 = ageField.getText().toString();
        String city                = cityField.getText().toString();
        String state               = stateFieldSpinner.getText().toString();
        User   localUser           = ((LocalState) getApplication()).getSignedInUser();
        String uid                 = localUser.getUid();
        String phoneNumber         = localUser.getPhoneNumber();
        // With neither male nor female checked the gender is OTHER; likewise with neither rural
        // nor urban checked the area is SEMI_URBAN, e.g. an untouched area group saves SEMI_URBAN.
        Gender gender = maleRButton.isChecked()?Gender.MALE:(femaleRButton.isChecked()?Gender.FEMALE:Gender.OTHER);
        Area area = rural_rButton.isChecked()?Area.RURAL:( urban_rButton.isChecked()?Area.URBAN:Area.SEMI_URBAN);
        School school = idToSchoolMap.get(schoolId);
        saveUserObject(uid, email, age, city, state, userName,phoneNumber, school.getName(), school.getSchoolID(), school.getType(), gender, area);
    }

    @Override
    public void getDate(String date, int component) {
       // Whatever the date picker returns is written straight into the age field; the click
       // handler parses only a whole number and otherwise shows the age message.
       ageField.setText(date);
    }

    /**
     * A null or empty list disables the state field, and requiredField then decides whether the
     * form can continue; otherwise the states become its dropdown choices.
     */
    @Override
    public void getAllStates(List<String> states) {
        if(states!=null && states.size()>0) {
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line,
                    states);

            stateFieldSpinner.setAdapter(stateAdapter);
        }
        else{
            stateFieldSpinner.setEnabled(false);
        }
    }

    @Override
    public void getAllGrade(List<String> grades) {
        if(grades!=null && grades.size()>0){
            ArrayAdapter<String> gradeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, grades);

        }
    }

    @Override
    protected void onResume() {
        // Recorded before super.onResume, matching the onCreate and onStart trace calls.
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.CreateProfileActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.CreateProfileActivity");
        super.onStart();
    }


}
