/*
 * Shows the members of one course in a RecyclerView and, when the signed-in user teaches that
 * course, opens an access screen for any other member whose row is tapped. Subclasses choose which
 * member list to read by returning a query from getQuery. The adapter takes each key under that
 * query and loads the matching node under Users. onCreateView must run before onActivityCreated,
 * because the latter uses the database handle and RecyclerView stored there. onDestroy releases
 * the adapter's database listeners.
 */
package in.gov.belvavio.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseIndexRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import in.gov.belvavio.LocalState;
import in.gov.belvavio.R;
import in.gov.belvavio.UserAccessActivity;
import in.gov.belvavio.ViewHolders.UserViewHolder;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.User;

import java.util.Map;

public abstract class ParticipantFragment extends Fragment {

    private static final String TAG = "ParticipantFragment";
    private FirebaseDatabase mDatabase;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    /**
     * Built in onActivityCreated; stays null if that never runs, which is why onDestroy checks it
     * before cleanup.
     */
    private FirebaseIndexRecyclerAdapter<User, UserViewHolder> mAdapter;

    public ParticipantFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater,container,savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_all_participants,container,false);

        mDatabase = FirebaseDatabase.getInstance();
        mRecycler = (RecyclerView) rootView.findViewById(R.id.messages_list);
        // Declares that row changes never alter the RecyclerView's own size, so it need not
        // re-measure itself on each update.
        mRecycler.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reverse layout together with stack-from-end draws the adapter's last item at the top and
        // fills the list from the bottom edge.
        mManager = new LinearLayoutManager(getActivity());
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);

        mRecycler.setLayoutManager(mManager);

        // The course ID comes from the fragment arguments under "CourseID" and is captured by both
        // the adapter and the click listener below.
        final String courseID = getArguments().getString("CourseID");

        // Set up FirebaseIndexRecyclerAdapter with the Query
        DatabaseReference ref = mDatabase.getReference("Courses/"+courseID);

        // Subclass hook, given the Courses/<courseID> reference; for example, a query on its
        // mapOfStudentIDs child yields student IDs as keys.
        final Query userKeysQuery = getQuery(ref);

        DatabaseReference userRef = mDatabase.getReference("Users");

        // Each key from userKeysQuery is looked up as Users/<key>, parsed into a User and bound
        // into a list_item_participant row through UserViewHolder.
        mAdapter = new FirebaseIndexRecyclerAdapter<User, UserViewHolder>(User.class, R.layout.list_item_participant, UserViewHolder.class,
                userKeysQuery, userRef) {
            @Override
            protected void populateViewHolder(UserViewHolder viewHolder, final User newUser, int position) {
                Log.v(TAG,newUser.toString()+newUser.getName());
                viewHolder.userName.setText(newUser.getName());

                // The signed-in user is read again on every bind; a course missing from their map
                // (the admin board's statistics of another teacher's course) reads as not a
                // teacher of it. An entry with no "AccessType" throws, and valueOf throws on a
                // name that is not an AccessType.
                LocalState localState = (LocalState) getActivity().getApplication();
                User user = localState.getSignedInUser();

                Map<String,Object> myCourseModel = user.getMapOfCourses().get(courseID);
                AccessType currentUserAccessType = myCourseModel == null ? null : AccessType.valueOf(myCourseModel.get("AccessType").toString());

                // Only a TEACHER of this course gets a click listener; for a null or any other
                // access type, no listener is set here.
                if(AccessType.TEACHER.equals(currentUserAccessType)) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Comparing UIDs stops a teacher from editing their own entry; a toast
                            // is shown instead.
                            if(user.getUid().equals(newUser.getUid()))
                                Toast.makeText(getContext(),"Cannot change your own setting",Toast.LENGTH_SHORT).show();
                            else {
                                Map<String,Object> userCourseModel = newUser.getMapOfCourses().get(courseID);
                                // The tapped member's own role in this course is read from their
                                // course map and passed on as its enum name.
                                AccessType newUserAccessType = AccessType.valueOf(userCourseModel.get("AccessType").toString());
                                final Intent intent = new Intent(getActivity(), UserAccessActivity.class);
                                // UserAccessActivity receives the source tag, the tapped User, the
                                // course ID and that role name as extras.
                                intent.putExtra("Source", "ParticipantsActivity");
                                intent.putExtra("User", newUser);
                                intent.putExtra("CourseID", courseID);
                                intent.putExtra("AccessType", newUserAccessType.toString());
                                startActivity(intent);
                            }
                        }
                    });

                }
            }
        };
        mRecycler.setAdapter(mAdapter);

        // A vertical divider drawn with the vertical_divider drawable separates the rows.
        DividerItemDecoration verticalDivider = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        verticalDivider.setDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.vertical_divider));
        mRecycler.addItemDecoration(verticalDivider);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Stops the adapter's database listeners so that no updates reach the list after the
            // fragment is destroyed.
            mAdapter.cleanup();
        }
    }

    /**
     * Returns the node whose child keys are the user IDs to list, relative to the
     * Courses/<courseID> reference passed in.
     */
    public abstract Query getQuery(DatabaseReference databaseReference);

}
