/*
 * Binds each course of the signed-in user into a folding list cell, fills its closed and open
 * faces, and wires buttons to edit, participants, analytics callbacks, leave and delete flows.
 * Unfolded state is remembered by list position in a set that registerToggle, registerFold and
 * registerUnfold update, and getView reapplies it when a cell view is reused. The user's access
 * type and notification flags come from the signed-in user's map of courses held by LocalState.
 * The switches write PushEnabled to the database and then change topic subscriptions. Leaving
 * removes the user's links to the course and drops it from the list once the user entry is
 * removed; deleting, allowed only for the TEACHER access type, reads the participant lists to
 * clear each member's link before removing the course node, and also removes school, admin board,
 * post, follower topic and post count entries.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.ramotion.foldingcell.FoldingCell;

import in.gov.belvavio.LocalState;
import in.gov.belvavio.MyCourseDetailsActivity;
import in.gov.belvavio.ParticipantsActivity;
import in.gov.belvavio.R;
import in.gov.belvavio.Utils;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Simple array adapter that implements folding cell.
 * Adapter holds indexes of unfolded elements for correct work with default reusable views behavior
 */
public class MyCoursesArrayAdapter extends ArrayAdapter<CourseDetails> {

    /**
     * Keyed by list position rather than by course, so an entry describes a row; a HashSet makes
     * repeated registrations of one position harmless.
     */
    private HashSet<Integer> unfoldedIndexes = new HashSet<>();

    /**
     * Database handle supplied by the caller; every read and write in this adapter goes through
     * it.
     */
    private FirebaseDatabase mDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Optional; while it is null, taps on either analytics view do nothing. The field is read at
     * click time, so it may be set after cells are bound.
     */
    private OnAnalysisClicked onAnalysisClicked;

    public MyCoursesArrayAdapter(Context context, List<CourseDetails> objects,
                                 FirebaseDatabase mDatabase, FirebaseAnalytics mFirebaseAnalytics) {
        // Resource id 0 is passed because getView always inflates my_courses_cell itself and never
        // relies on ArrayAdapter's default view creation.
        super(context, 0, objects);
        this.mDatabase = mDatabase;
        this.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    /**
     * Replaces any earlier listener; cells already bound pick up the new one on their next click
     * because their handlers read the field, not a copy.
     */
    public void setOnAnalysisClicked(OnAnalysisClicked onAnalysisClicked) {
        this.onAnalysisClicked = onAnalysisClicked;
    }

    /**
     * Builds or reuses a folding cell, restores its fold state, fills both faces, then replaces
     * every listener so a reused cell never acts on the course it showed before.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The signed-in user is read on every bind, so access type and notification state follow
        // the latest map of courses.
        User userInfo = ((LocalState) getContext().getApplicationContext()).getSignedInUser();
        // get item for selected view
        final CourseDetails courseDetails = getItem(position);

        //Folding Cell
        FoldingCell foldingCell = (FoldingCell) convertView;
        final CellViewHolder cellViewHolder;
        // A null convertView means a fresh cell: views are looked up once and cached in the
        // holder, which is kept as the cell's tag.
        if (foldingCell == null) {

            // CellViewHolder used as pattern for holding cell views, adapter remembers only fold state of elements
            cellViewHolder = new CellViewHolder();
            // Inflating with attachToRoot false lets the ListView add the cell itself while layout
            // params still come from parent.
            LayoutInflater vi = LayoutInflater.from(getContext());
            foldingCell = (FoldingCell) vi.inflate(R.layout.my_courses_cell, parent, false);
            // elements for closed state of the cell
            cellViewHolder.titleCourseInitial = (TextView) foldingCell.findViewById(R.id.my_course_title_course_initial);
            cellViewHolder.titleCourseName = (TextView) foldingCell.findViewById(R.id.my_course_title_course_name);
            cellViewHolder.titleGradeSection = (TextView) foldingCell.findViewById(R.id.mycourse_titleGradeSection_value);
            cellViewHolder.titleAccessType = (TextView) foldingCell.findViewById(R.id.accessType_value);

            // remember content elements for later on for opened state of the cell
            cellViewHolder.contentCourseTitle = (TextView) foldingCell.findViewById(R.id.my_course_content_course_name);
            cellViewHolder.contentGradeSection = (TextView) foldingCell.findViewById(R.id.myCourse_contentGradeSection_value);
            cellViewHolder.contentCurriculum = (TextView) foldingCell.findViewById(R.id.myCourse_contentCurriculum_value);
            cellViewHolder.contentAccessType = (TextView) foldingCell.findViewById(R.id.my_courses_content_access);
            cellViewHolder.contentEditButton = (Button) foldingCell.findViewById(R.id.my_courses_content_edit);
            cellViewHolder.contentParticipants = (Button) foldingCell.findViewById(R.id.my_courses_content_participants);
            cellViewHolder.contentLeaveCourse = (Button) foldingCell.findViewById(R.id.my_courses_content_leave_course);
            cellViewHolder.contentDeleteCourse = (Button) foldingCell.findViewById(R.id.my_courses_content_delete_course);
            cellViewHolder.titleNotificationsSwitch = (SwitchCompat) foldingCell.findViewById(R.id.my_courses_title_notifications_switch);
            cellViewHolder.titleNotificationsDisabled = (TextView) foldingCell.findViewById(R.id.my_courses_title_disabled_notifications);
            cellViewHolder.contentNotificationsSwitch = (SwitchCompat) foldingCell.findViewById(R.id.my_courses_content_notifications_switch);
            cellViewHolder.contentNotificationsDisabled = (TextView) foldingCell.findViewById(R.id.my_courses_content_disabled_notifications);
            cellViewHolder.contentCourseCodesDivider = foldingCell.findViewById(R.id.my_courses_content_courses_codes_divider);
            cellViewHolder.image_view_analytics = (ImageView) foldingCell.findViewById(R.id.image_view_analytics);
            cellViewHolder.my_courses_content_new_analytics = (Button) foldingCell.findViewById(R.id.my_courses_content_new_analytics);

            // binding view holder with view
            foldingCell.setTag(cellViewHolder);

            //Open the first cell by default
            if (position == 0) {
                foldingCell.unfold(true);
            }

        } else {

            // for existing cell set valid state (without animation)
            if (unfoldedIndexes.contains(position)) {
                foldingCell.unfold(true);
            } else if (position != 0) {
                //Close other cells
                foldingCell.fold(true);
            }

            // Holder comes from the tag set when the cell was first inflated, so no view lookups
            // are repeated.
            cellViewHolder = (CellViewHolder) foldingCell.getTag();
        }

        //Setting the Initial of the course
        char courseInitial = Character.toUpperCase(courseDetails.getCourseName().charAt(0));
        cellViewHolder.titleCourseInitial.setText("" + courseInitial);
        // The typeface is loaded from assets on every bind rather than cached.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/AmericanTypewriter.ttc");
        cellViewHolder.titleCourseInitial.setTypeface(tf);

        //Setting Course Details
        cellViewHolder.titleCourseName.setText(courseDetails.getCourseName());
        cellViewHolder.titleGradeSection.setText(Utils.formatGradeSection(courseDetails.getGrade(), courseDetails.getSection()));
        // STUDENT is the fallback when there is no user, no course map, or no entry for this
        // course.
        AccessType accessType = AccessType.STUDENT;
        if (userInfo != null && userInfo.getMapOfCourses() != null && userInfo.getMapOfCourses().containsKey(courseDetails.getCourseID())) {
            // The stored "AccessType" value must spell an enum constant exactly, for example
            // "TEACHER"; any other text makes valueOf throw IllegalArgumentException.
            accessType = AccessType.valueOf(userInfo
                    .getMapOfCourses().get(courseDetails.getCourseID()).get("AccessType").toString());
        }
        cellViewHolder.titleAccessType.setText(Utils.formatString(accessType.toString()));
        cellViewHolder.contentCourseTitle.setText(courseDetails.getCourseName());
        cellViewHolder.contentGradeSection.setText(Utils.formatGradeSection(courseDetails.getGrade(), courseDetails.getSection()));
        cellViewHolder.contentCurriculum.setText(courseDetails.getCurriculum());
        cellViewHolder.contentAccessType.setText(Utils.formatString(accessType.toString()));

        // Edit opens MyCourseDetailsActivity with a "Source" tag and the whole course object as
        // the "Course" extra.
        cellViewHolder.contentEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MyCourseDetailsActivity.class);
                intent.putExtra("Source", "MyCoursesActivity");
                intent.putExtra("Course", courseDetails);
                getContext().startActivity(intent);
            }
        });


        // The analytics icon and the analytics button below both hand the same course to the
        // registered callback.
        cellViewHolder.image_view_analytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAnalysisClicked != null) {
                    onAnalysisClicked.onAnalysisClicked(courseDetails);
                }
            }
        });

        cellViewHolder.my_courses_content_new_analytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAnalysisClicked != null) {
                    onAnalysisClicked.onAnalysisClicked(courseDetails);
                }
            }
        });

        cellViewHolder.contentParticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ParticipantsActivity.class);
                // The "Source" value here differs from the edit button's, so ParticipantsActivity
                // is told a different origin.
                intent.putExtra("Source", "MyCourseDetailsActivity");
                intent.putExtra("Course", courseDetails);
                getContext().startActivity(intent);
            }
        });

        // Copied into a final local so the anonymous click listeners can capture the access type
        // worked out above.
        final AccessType finalAccessType = accessType;
        cellViewHolder.contentLeaveCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogLeaveCourse(courseDetails, finalAccessType);
            }
        });

        cellViewHolder.contentDeleteCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogDeleteCourse(courseDetails, finalAccessType);
            }
        });

        // Unlike the access type lookup, this has no null guard: it needs a signed-in user whose
        // map of courses holds this course, otherwise a NullPointerException follows.
        Map<String, Object> courseConfiguration =
                userInfo.getMapOfCourses().get(courseDetails.getCourseID());
        //PushCapabilityEnabled defaults to true when the field is missing
        boolean isNotificationsCapabilityEnabled = Boolean.valueOf(courseConfiguration.get("PushCapabilityEnabled") == null ? "true" : courseConfiguration.get("PushCapabilityEnabled").toString());
        Log.v("MyCoursesAdapter", "Notification Capability for " + courseDetails + " is " + isNotificationsCapabilityEnabled);
        // PushEnabled must be present. Boolean.valueOf gives true only for the text "true" in any
        // case; "TRUE" is true, while "yes" or "1" is false.
        boolean isNotificationsEnabled = Boolean.valueOf(courseConfiguration.get("PushEnabled").toString());
        // Detach listeners of a recycled cell so setChecked doesn't update the previous course
        cellViewHolder.titleNotificationsSwitch.setOnCheckedChangeListener(null);
        cellViewHolder.contentNotificationsSwitch.setOnCheckedChangeListener(null);
        // The checked state is set only after the old listeners are cleared, so binding does not
        // write the value back to the database.
        cellViewHolder.titleNotificationsSwitch.setChecked(isNotificationsEnabled);
        cellViewHolder.contentNotificationsSwitch.setChecked(isNotificationsEnabled);

        // Both cases are set, as a recycled cell may have shown a course without push capability.
        if (!isNotificationsCapabilityEnabled) {
            cellViewHolder.titleNotificationsSwitch.setVisibility(View.GONE);
            cellViewHolder.contentNotificationsSwitch.setVisibility(View.GONE);
            cellViewHolder.titleNotificationsDisabled.setVisibility(View.VISIBLE);
            cellViewHolder.contentNotificationsDisabled.setVisibility(View.VISIBLE);
        } else {
            cellViewHolder.titleNotificationsSwitch.setVisibility(View.VISIBLE);
            cellViewHolder.contentNotificationsSwitch.setVisibility(View.VISIBLE);
            cellViewHolder.titleNotificationsDisabled.setVisibility(View.GONE);
            cellViewHolder.contentNotificationsDisabled.setVisibility(View.GONE);
        }

        // A final alias of the holder so the switch listeners can read the switches they sit on.
        final CellViewHolder holder = cellViewHolder;
        cellViewHolder.titleNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isChecked here equals the new state b. The two switches are not linked: flipping
                // one writes the database, but the other face only catches up on the next bind.
                updateNotifications(courseDetails, holder.titleNotificationsSwitch.isChecked());
            }
        });
        cellViewHolder.contentNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateNotifications(courseDetails, holder.contentNotificationsSwitch.isChecked());
            }
        });

        // Other access types set the divider and the analytics button back, as a recycled cell may
        // have shown a teacher's course.
        if (accessType.equals(AccessType.TEACHER)) {
            setupAdditionalTeacherViews(cellViewHolder, courseDetails);
        } else {
            cellViewHolder.contentCourseCodesDivider.setVisibility(View.VISIBLE);
            cellViewHolder.my_courses_content_new_analytics.setVisibility(View.GONE);
        }

        return foldingCell;
    }

    /**
     * Hides the course codes divider for a teacher's course; courseDetails is not read.
     */
    private void setupAdditionalTeacherViews(CellViewHolder cellViewHolder, CourseDetails courseDetails) {
        cellViewHolder.contentCourseCodesDivider.setVisibility(View.GONE);
        // The teacher-only analytics button is shown here; getView hides it for other access types.
        cellViewHolder.my_courses_content_new_analytics.setVisibility(View.VISIBLE);
    }

    /**
     * Simple method for registering toggle from ListView
     *
     * @param position
     */
    public void registerToggle(int position) {
        // Flips the position's membership: position 2 absent is added, and a second call removes
        // it. The set only changes; nothing is redrawn here.
        Log.v("COURSES Adapter", "Registering Toggle");
        if (unfoldedIndexes.contains(position))
            registerFold(position);
        else
            registerUnfold(position);
    }

    /**
     * Writes the new push flag for one course under the signed-in user, then updates topic
     * subscriptions once the write completes.
     */
    private void updateNotifications(CourseDetails courseDetails, boolean isNotificationsEnabled) {
        User user = ((LocalState) getContext().getApplicationContext()).getSignedInUser();
        Log.v("ARRAY ADAPTER", "Notifications Updated");
        FirebaseCrash.log("Notification Switch Changed to: " + isNotificationsEnabled);
        // Example path: "Users/<uid>/mapOfCourses/<courseId>/PushEnabled". Requires a signed-in
        // user, since getUid is called without a null check.
        DatabaseReference userRef = mDatabase.getReference("Users/" + user.getUid() + "/mapOfCourses/" + courseDetails.getCourseID() + "/PushEnabled");
        // Stored as the text "true" or "false", matching the toString parsing in getView. The
        // completion runs on success and failure alike, as task is not checked.
        userRef.setValue(String.valueOf(isNotificationsEnabled)).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Subscribes for true and unsubscribes for false, passing the user and course to
                // Utils.
                if (isNotificationsEnabled) {
                    Utils.subscribeToFirebasePostsTopics(true, user.getUid(), courseDetails.getCourseID());
                } else {
                    Utils.subscribeToFirebasePostsTopics(false, user.getUid(), courseDetails.getCourseID());
                }
            }
        });
    }

    /**
     * Only the OK button leaves the course; Cancel just dismisses the dialog. The access type is
     * the one captured when the cell was bound.
     */
    private void showDialogLeaveCourse(final CourseDetails courseDetails, final AccessType accessType) {
        //Create Dialog Object
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        //Set Dialog Title and Buttons
        builder.setTitle("Are you sure you want to leave the course?");
        String positiveText = getContext().getString(android.R.string.ok);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                leaveCourse(courseDetails, accessType);
            }
        });

        String negativeText = getContext().getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the user from one course: their own course entry, their place in the matching
     * participant map and any join request, then unsubscribes from the course's post topics.
     */
    private void leaveCourse(CourseDetails courseDetails, AccessType accessType) {
        User user = ((LocalState) getContext().getApplicationContext()).getSignedInUser();
        String userID = user.getUid();
        // With a null course, access type or uid nothing happens at all, so the row stays in the
        // list.
        if (courseDetails != null && accessType != null && userID != null) {
            FirebaseCrash.log("Leaving Course: " + courseDetails.getCourseID());
            String mapOfParticipants;
            // The participant map follows access type; any type other than TEACHER or STUDENT is
            // treated as a listener. Teachers also lose the course's admin board entry.
            if (accessType.equals(AccessType.TEACHER)) {
                mapOfParticipants = "mapOfTeacherIDs";
                removeCourseFromAdminBoard(userID, courseDetails.getCourseID());
            } else if (accessType.equals(AccessType.STUDENT)) { // STUDENT
                mapOfParticipants = "mapOfStudentIDs";
            } else { // LISTENER
                mapOfParticipants = "mapOfListenerIDs";
            }

            String userPath = "Users/" + userID + "/mapOfCourses/" + courseDetails.getCourseID();
            String coursePath = "Courses/" + courseDetails.getCourseID() + "/" + mapOfParticipants + "/" + userID;
            String joinPath = "Courses/" + courseDetails.getCourseID() + "/mapOfJoinCourse/" + userID;

            DatabaseReference userCourseRef = mDatabase.getReference(userPath);
            DatabaseReference courseRef = mDatabase.getReference(coursePath);
            DatabaseReference joinPathRef = mDatabase.getReference(joinPath);

            // Only this removal's completion updates the list and logs the event. It runs even on
            // failure, since databaseError is not checked.
            userCourseRef.removeValue(new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    // Log to Firebase Analytics
                    User userInfo = ((LocalState) getContext().getApplicationContext()).getSignedInUser();
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("school_name", userInfo.getSchoolName());
                    analyticsBundle.putString("school_id", userInfo.getSchoolID());
                    analyticsBundle.putString("user_id", userInfo.getUid());
                    analyticsBundle.putString("user_name", userInfo.getName());
                    analyticsBundle.putString("course_id", courseDetails.getCourseID());
                    analyticsBundle.putString("course_name", courseDetails.getCourseName());
                    mFirebaseAnalytics.logEvent("left_course", analyticsBundle);

                    // Removing from the adapter and notifying redraws the list without this
                    // course; row positions after it move up by one.
                    remove(courseDetails);
                    MyCoursesArrayAdapter.this.notifyDataSetChanged();
                }
            });
            // These removals are issued without waiting on the user entry removal or on each
            // other.
            courseRef.removeValue();
            joinPathRef.removeValue();
            // Unsubscribing happens at once, not after the database writes finish.
            Utils.subscribeToFirebasePostsTopics(false, userID, courseDetails.getCourseID());
        }
    }

    /**
     * Removes one course's entry under the user's courseAdminBoardInfo and leaves the rest of the
     * admin board.
     */
    private void removeCourseFromAdminBoard(String userId, String courseId) {
        String courseAdminBoardPath = "AdminBoard/" + userId + "/courseAdminBoardInfo/" + courseId;
        DatabaseReference courseAdminRef = mDatabase.getReference(courseAdminBoardPath);
        courseAdminRef.removeValue();
    }

    /**
     * Same confirmation pattern as leaving: only OK triggers deleteCourse, with the access type
     * captured at bind time.
     */
    private void showDialogDeleteCourse(final CourseDetails courseDetails, final AccessType accessType) {
        //Create Dialog Object
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        //Set Dialog Title and Buttons
        builder.setTitle("Are you sure you want to delete this course?");
        String positiveText = getContext().getString(android.R.string.ok);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteCourse(courseDetails, accessType);
            }
        });

        String negativeText = getContext().getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Any access type other than TEACHER, including null, makes this a no-op. The course node is
     * removed only after all three participant lists have been read.
     */
    private void deleteCourse(CourseDetails courseDetails, AccessType accessType) {
        if (accessType != null && accessType.equals(AccessType.TEACHER)) {
            User user = ((LocalState) getContext().getApplicationContext()).getSignedInUser();
            String userId = user.getUid();
            if (courseDetails != null && userId != null) {
                FirebaseCrash.log("Deleting Course: " + courseDetails.getCourseID());

                String courseTeacherPath = "Courses/" + courseDetails.getCourseID() + "/mapOfTeacherIDs";
                String courseStudentPath = "Courses/" + courseDetails.getCourseID() + "/mapOfStudentIDs";
                String courseListenerPath = "Courses/" + courseDetails.getCourseID() + "/mapOfListenerIDs";

                // The three participant maps of the course, teachers, students and listeners, each
                // read once below.
                List<String> listOfRefPaths = new ArrayList<>(Arrays.asList(courseTeacherPath, courseStudentPath, courseListenerPath));
                final String coursePath = "Courses/" + courseDetails.getCourseID();
                // A one-element array serves as a mutable counter the anonymous listeners can
                // share; it starts at 3.
                final int[] participantReadsLeft = {listOfRefPaths.size()};

                // Each participant list is read before it is gone so that every member's own link
                // to the course can be removed as well; the course goes once all three are read.
                for (String refPath : listOfRefPaths) {
                    DatabaseReference ref = mDatabase.getReference(refPath);
                    ref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            GenericTypeIndicator<Map<String, Boolean>> t = new GenericTypeIndicator<Map<String, Boolean>>() {
                            };
                            // Keys are participant user ids; a missing list gives null and simply
                            // clears nobody.
                            Map<String, Boolean> mapOfParticipantIDs = dataSnapshot.getValue(t);
                            if (mapOfParticipantIDs != null) {
                                for (String participantID : mapOfParticipantIDs.keySet()) {
                                    String userPath = "Users/" + participantID + "/mapOfCourses/" + courseDetails.getCourseID();
                                    DatabaseReference userRef = mDatabase.getReference(userPath);
                                    userRef.removeValue();
                                }
                            }
                            removeCourseAfterLastRead();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            removeCourseAfterLastRead();
                        }

                        private void removeCourseAfterLastRead() {
                            // Counts down once per finished read, successful or cancelled: 3, 2,
                            // 1, and at 0 the whole course node goes. A failed read still counts,
                            // so the course is removed anyway.
                            if (--participantReadsLeft[0] == 0) {
                                mDatabase.getReference(coursePath).removeValue();
                            }
                        }
                    });
                    // keepSynced(true) keeps this participant list synced to the local cache.
                    ref.keepSynced(true);
                }

                // The admin board and school entries are removed at once, without waiting for the
                // participant reads.
                removeCourseFromAdminBoard(userId, courseDetails.getCourseID());
                // School courses are grouped by grade, so the path needs the course's grade as
                // well as its id.
                String schoolPath = "Schools/" + courseDetails.getSchoolID() + "/Courses/" +
                        courseDetails.getGrade() + "/" + courseDetails.getCourseID();

                mDatabase.getReference(schoolPath).removeValue();

                final DatabaseReference postsRef = mDatabase.getReference("CoursePosts/" + courseDetails.getCourseID());
                // Posts are read once so that each post's followers can have their topic entry
                // removed.
                postsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Removing the posts first is fine because the snapshot already holds the
                        // data iterated below.
                        postsRef.removeValue();
                        // Removing all Posts follower topic
                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                Post post = postSnapshot.getValue(Post.class);
                                // Posts without followers, or that fail to map to Post, are
                                // skipped.
                                if (post != null && post.getFollowers() != null) {
                                    Map<String, Boolean> followers = post.getFollowers();
                                    for (String userID : followers.keySet()) {
                                        DatabaseReference topicsRef = mDatabase.getReference("Topics/" + userID + "/" + post.getPostId());
                                        topicsRef.removeValue();
                                    }
                                }
                            }
                        }
                    }

                    // A cancelled read leaves the follower topic entries in place and does not
                    // retry.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // Keeps the posts location synced to the local cache.
                postsRef.keepSynced(true);
            }

            // The post count entry for the course is removed alongside the other deletions.
            String postsCountPath = "PostsCount/" + courseDetails.getCourseID();
            DatabaseReference postCountRef = mDatabase.getReference(postsCountPath);
            postCountRef.removeValue();

            // Log to Firebase Analytics
            User userInfo = ((LocalState) getContext().getApplicationContext()).getSignedInUser();
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString("school_name", userInfo.getSchoolName());
            analyticsBundle.putString("school_id", userInfo.getSchoolID());
            analyticsBundle.putString("user_id", userInfo.getUid());
            analyticsBundle.putString("user_name", userInfo.getName());
            analyticsBundle.putString("course_id", courseDetails.getCourseID());
            analyticsBundle.putString("course_name", courseDetails.getCourseName());
            mFirebaseAnalytics.logEvent("deleted_course", analyticsBundle);
        }
    }

    /**
     * Removes registered unfolded cell
     *
     * @param position
     */
    public void registerFold(int position) {
        // Removing a position that was never registered does nothing.
        unfoldedIndexes.remove(position);
    }

    /**
     * Registers unfolded cell in array
     *
     * @param position
     */
    public void registerUnfold(int position) {
        // Adding a position twice leaves a single entry, as the set holds no duplicates.
        unfoldedIndexes.add(position);
    }

    /**
     * View holder for the cell views
     */
    private static class CellViewHolder {
        TextView titleCourseInitial;
        TextView titleCourseName;
        TextView titleGradeSection;
        TextView titleAccessType;

        //Open Cell
        TextView contentCourseTitle;
        TextView contentGradeSection;
        TextView contentCurriculum;
        TextView contentAccessType;
        Button contentParticipants;
        Button contentEditButton;
        Button contentLeaveCourse;
        Button contentDeleteCourse;
        SwitchCompat titleNotificationsSwitch;
        TextView titleNotificationsDisabled;
        SwitchCompat contentNotificationsSwitch;
        TextView contentNotificationsDisabled;

        //Teacher Views
        View contentCourseCodesDivider;

        ImageView image_view_analytics;
        Button my_courses_content_new_analytics;
    }

    /**
     * Callback through which the hosting screen receives the course whose analytics view was
     * tapped.
     */
    public interface OnAnalysisClicked {
        /**
         * Receives the course bound to the cell when it was last bound.
         */
        void onAnalysisClicked(CourseDetails course);
    }
}
