/*
 * Lists the courses picked in JoinCoursesActivity for confirmation. onCreate loads the course list
 * from extras when the Source extra names JoinCoursesActivity. It picks a user-type label array
 * from the AUTH flag and gives the list, the signed-in user and the labels to
 * ConfirmCoursesRVAdapter. The Up button sends the same list back to JoinCoursesActivity, so the
 * selection survives the round trip. Taps outside a focused EditText clear its focus and hide the
 * keyboard.
 */
package in.gov.belvavio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Adapters.ConfirmCoursesRVAdapter;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;

import java.util.ArrayList;

public class ConfirmCoursesActivity extends BaseActivity {

    private static String TAG = ConfirmCoursesActivity.class.getSimpleName();
    /**
     * Filled in onCreate from one of two string-array resources, depending on isAuth.
     */
    String[] array_userTypes;
    /**
     * Starts empty, so the adapter gets an empty list when no course data arrived from
     * JoinCoursesActivity.
     */
    private ArrayList<CourseDetails> listOfSelectedCourseDetails = new ArrayList<>();
    private RecyclerView confirmCoursesRV;
    private ConfirmCoursesRVAdapter adapter;
    /**
     * Stays false unless the extras carry AUTH set to true; a missing AUTH key reads as false.
     */
    boolean isAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.ConfirmCoursesActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_courses);
        getSupportActionBar().setTitle("Confirm Courses");

        Intent i = getIntent();
        Bundle extrasData = i.getExtras();
        if (extrasData != null) {
            String Sourcevalue = extrasData.getString("Source");
            // Only a Source equal to JoinCoursesActivity's simple name loads the parcelable "data"
            // list. Any other source keeps the empty list.
            if (Sourcevalue.equals(JoinCoursesActivity.class.getSimpleName())) {
                listOfSelectedCourseDetails = extrasData.getParcelableArrayList("data");
            }
            isAuth = extrasData.getBoolean("AUTH");
            System.out.println("isAuth " + isAuth);

        }
        // AUTH true selects recycler_user_type; false or missing selects recycler_user_type_new.
        if (isAuth)
            array_userTypes = getResources().getStringArray(R.array.recycler_user_type);
        else
            array_userTypes = getResources().getStringArray(R.array.recycler_user_type_new);


        confirmCoursesRV = findViewById(R.id.confirm_courses_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        confirmCoursesRV.setLayoutManager(linearLayoutManager);
        // The signed-in user held in LocalState is passed to the adapter together with the courses
        // and labels.
        User user = ((LocalState) this.getApplication()).getSignedInUser();
        adapter = new ConfirmCoursesRVAdapter(listOfSelectedCourseDetails, user, array_userTypes);
        confirmCoursesRV.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                // Up starts JoinCoursesActivity explicitly instead of using the back stack. It
                // passes the current list and a Source tag, then finishes so this screen is not
                // left underneath.
                Intent intent = new Intent(ConfirmCoursesActivity.this, JoinCoursesActivity.class);
                Bundle bundle = new Bundle();
                // The literal matches this class's simple name, in the same way this activity
                // checks Source against JoinCoursesActivity's.
                bundle.putString("Source", "ConfirmCoursesActivity");
                bundle.putParcelableArrayList("data", listOfSelectedCourseDetails);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN when an EditText has focus. The raw screen position is tested
        // against the field's global visible rect. For example, with a rect of (0,100)-(500,200),
        // a touch at (250,300) falls outside, so focus clears and the keyboard hides.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tap still reaches whatever view was touched.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.ConfirmCoursesActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.ConfirmCoursesActivity");
        super.onStart();
    }
}
