/*
 * Shows one course post stored in the Firebase Realtime Database at
 * CoursePosts/<courseId>/<postId> and lets the signed-in user act on it. onCreate reads the Post,
 * course details and a similar-posts flag from the launching intent and binds views. loadDetails
 * then marks the post read, attaches a live listener that re-renders through displayPost, and
 * wires the handlers for teacher answers, followups and image attachments picked in
 * ScannerActivity. A teacher answer is guarded by a per-post editing lock in teacherAnswerEditing,
 * which is claimed with a transaction and cleared afterwards. The options menu adds
 * follow/unfollow, delete and similar-posts actions, and onDestroy detaches the listeners recorded
 * in the two listener maps.
 */
package in.gov.belvavio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.varunest.sparkbutton.SparkButton;
import com.varunest.sparkbutton.SparkButtonBuilder;
import com.varunest.sparkbutton.SparkEventListener;

import in.gov.belvavio.Adapters.FollowupAdapter;
import in.gov.belvavio.Adapters.PostChoiceRecyclerAdapter;
import in.gov.belvavio.Adapters.PostImagesAdapter;
import in.gov.belvavio.Adapters.PostsAttachmentAdapter;
import in.gov.belvavio.Scanner.ScannerActivity;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Followup;
import in.gov.belvavio.model.Performance;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostActivity extends BaseActivity {
    private static final String TAG = "PostActivity";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. The two
     * codes that reach the scanner decide whether a returned image goes to the teacher answer
     * (PICK_IMAGE_REQUEST) or to the followup (FOLLOWUP_IMAGE_REQUEST).
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int PICK_IMAGE_REQUEST = 2;
    private static final int FOLLOWUP_IMAGE_REQUEST = 3;
    private String mCurrentPhotoPath;

    /**
     * Starts as the Post from the intent extras and is replaced by each newer snapshot in the live
     * listener. Handlers read it when they run, so they see the latest copy received.
     */
    private Post post;
    private AppCompatCheckBox followup_visibility_checkbox;
    private Button notifyButton;
    private CourseDetails courseDetails;
    private TextInputLayout post_instructor_answer_inputlayout;
    private TextInputLayout post_followup_textinput_layout;
    /**
     * Download URLs of the teacher answer images, rebuilt in displayPost from the post's
     * image0..imageN map and shown by teacherAnswerImagesAdapter.
     */
    private List<String> teacherAnswerImages = new ArrayList<>();
    private ImageButton mTeacherCameraButton;
    private ImageButton mFollowupCameraButton;
    /**
     * Pending attachments picked in the scanner. Each entry is a one-key map whose "imagePath"
     * holds a content URI string; the submit paths parse it back with Uri.parse before uploading.
     */
    private ArrayList<Map<String, String>> followupAnswerAttachmentImages;
    private ArrayList<Map<String, String>> teacherAnswerAttachmentImages;

    private MenuItem starItem;
    private SparkButton sparkFollowButton;
    private MenuItem similarPostsItem;
    private boolean showSimilarPosts;

    private TextView mPostTitle;
    private TextView mPostAuthorName;
    private TextView mPostDescription;
    private TextView mCreationDate;
    private TextView mViewCount;
    private TextView mTeacherAddAnswerButton;
    private TextView mTeacherAnswerMathView;
    private EditText mTeacherAnswerEditText;
    private ExpandableHeightGridView mteacherAnswerAttachmentsGridView;
    private ExpandableHeightGridView mTeacherAnswerImagesDisplayGridView;
    private LinearLayout mFollowupLayout;
    private TextView mFollowupTitleButton;
    private TextView mNewFollowupButton;
    private EditText mFollowupEditText;
    private GridView mFollowupAnswerAttachmentsGridView;
    private Button mCancelFollowup;
    private Button mSubmitFollowup;
    private Button mCancelTeacherAnswer;
    private Button mSubmitTeacherAnswer;
    private ImageButton mEditTeacherAnswerButton;

    private DatabaseReference mDatabaseReference;
    /**
     * Points at the post's teacherAnswerEditing child, which holds the uid of the user editing the
     * answer, or "" or nothing when no one is. The transaction in loadDetails claims it, and the
     * cancel handler and addTeacherAnswer clear it.
     */
    private DatabaseReference editTeacherAnswerRef;
    private FirebaseAnalytics mFirebaseAnalytics;

    private ScrollView scrollView;

    private GridView mQuestionImagesGridView;
    private RecyclerView mFollowupRecyclerView;
    private TextView source_type_text;
    PostChoiceRecyclerAdapter postChoiceRecyclerAdapter;

    private FollowupAdapter followupAdapter;
    private PostImagesAdapter postQuestionImagesAdapter;
    private PostImagesAdapter teacherAnswerImagesAdapter;
    private PostsAttachmentAdapter teacherAnswerAttachmentAdapter;
    private PostsAttachmentAdapter followupAnswerAttachmentAdapter;

    private AccessType accessType;

    /**
     * Labels written into resolvedStatus by setResolved.
     */
    private static String RESOLVED = "RESOLVED";
    private static String UNRESOLVED = "UNRESOLVED";
    private TextView resolvedStatus;
    private List<Followup> followups = new ArrayList<>();

    /**
     * Every database listener this activity attaches should be recorded here with its reference,
     * so that onDestroy can detach it. A listener left out would keep firing after the activity is
     * gone.
     */
    private Map<DatabaseReference, ChildEventListener> refToChildEventListeners = new HashMap<>();
    private Map<DatabaseReference, ValueEventListener> refToValueEventListeners = new HashMap<>();

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen instead of navigating through the parent activity
        // declared in the manifest.
        finish();
        return true;
    }

    /**
     * Reads the signed-in user held by the LocalState application object.
     */
    private User provideUser() {
        LocalState localState = (LocalState) getApplication();
        return localState.getSignedInUser();
    }

    /**
     * Performs all setup that needs the post and the user: database references, the read mark, the
     * live listener, the first render, image and choice lists, and every click handler. It must
     * run after onCreate has bound the views, because most steps here use them.
     */
    private void loadDetails() {
        final User userInfo = provideUser();
        final String userId = userInfo.getUid();
        final String courseId = post.getCourseId();
        final String postId = post.getPostId();

        // The user's role in this course comes from the "AccessType" entry of the user's course
        // map. The entry must exist for this courseId, and its text must be an AccessType constant
        // name, or valueOf throws.
        accessType = AccessType.valueOf(
                userInfo.getMapOfCourses().get(courseId).get("AccessType").toString());
        mDatabaseReference = mDatabase.getReference("CoursePosts/" + courseId + "/" + postId);
        editTeacherAnswerRef = mDatabaseReference.child("teacherAnswerEditing");
        // One-time read used to detect the first visit. A READ_POSTS leaderboard update is made
        // only when readByUsers/<uid> is absent. The read mark is then written every time, and if
        // that write fails, a dialog is shown whose OK button closes the activity.
        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    if (!dataSnapshot.child("readByUsers").child(userId).exists()) {
                        Utils.updateLeaderBoard(mDatabase, courseId, userId, userInfo.getName(),
                                Performance.UpdateType.READ_POSTS, courseDetails, PostActivity.this);
                    }
                    mDatabaseReference.child("readByUsers").child(userId).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                new MaterialDialog.Builder(PostActivity.this)
                                        .title("Unable to Load the Post")
                                        .content("Try again later")
                                        .positiveText("OK")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Keeps this post's data cached locally and in sync, so that later reads and the listener
        // below can be served from the local copy.
        mDatabaseReference.keepSynced(true);

        // Fires once with the current data and again on every change under the post, including
        // followups and the answer lock. Each non-null snapshot replaces the post field and
        // re-renders it. The registration is stored so that onDestroy can remove it.
        ValueEventListener postValueEventListener =
                mDatabaseReference.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.v(TAG, "Post changed");
                        Post newPost = dataSnapshot.getValue(Post.class);
                        // LOADING POST OBJECT
                        if (newPost != null) {
                            post = newPost;
                            displayPost(post);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // LOAD POST FAILURE
                    }
                });
        refToValueEventListeners.put(mDatabaseReference, postValueEventListener);

        // RENDER THE POST

        displayPost(post);

        // Question images are kept as a map keyed "image0", "image1" and so on. The loop looks up
        // keys by index up to the map size, so the order shown follows the numbers in the keys.
        // For example, a map of 3 entries yields image0, image1 and image2 in that order, and a
        // gap in the numbering gives a null entry.
        if (post.getImages() != null && post.getImages().size() > 0) {
            Log.v(TAG, "THERE ARE IMAGES");
            Map<String, String> imageNumberToURL = post.getImages();
            List<String> imageURLs = new ArrayList<>();
            for (int i = 0; i < imageNumberToURL.size(); i++) {
                imageURLs.add(imageNumberToURL.get("image" + i));
            }

            mQuestionImagesGridView = (GridView) findViewById(R.id.post_images_gridview);
            ((ExpandableHeightGridView) mQuestionImagesGridView).setExpanded(true);
            postQuestionImagesAdapter = new PostImagesAdapter(this, imageURLs);
            mQuestionImagesGridView.setAdapter(postQuestionImagesAdapter);
        } else {
            Log.v(TAG, "THERE ARE NO IMAGES");
        }

        // Choice posts list their options; the teacher answers by checking one.
        if (post.getChoice() != null) {
            RecyclerView choiceRecyclerView = (RecyclerView) findViewById(R.id.post_choice_recycler_view);
            LinearLayoutManager choiceLayoutManager = new LinearLayoutManager(this);
            choiceRecyclerView.setLayoutManager(choiceLayoutManager);
            postChoiceRecyclerAdapter = new PostChoiceRecyclerAdapter(this, post.getChoice(), choiceLayoutManager);
            choiceRecyclerView.setAdapter(postChoiceRecyclerAdapter);
        }

        // The teacher's pending attachments start empty on each load. The adapter holds this same
        // list, so the list is changed in place and notifyDataSetChanged is called afterwards.
        teacherAnswerAttachmentImages = new ArrayList<>();
        teacherAnswerAttachmentAdapter = new PostsAttachmentAdapter(this, teacherAnswerAttachmentImages);
        mteacherAnswerAttachmentsGridView.setAdapter(teacherAnswerAttachmentAdapter);

        Drawable drawable;
        int bound;
        // setCompoundDrawables draws nothing without bounds, so the icon is given a square box
        // whose side is its intrinsic width. The same steps are repeated below for the followup
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getDrawable(R.mipmap.teacher_answer_icon);
        } else {
            drawable = getResources().getDrawable(R.mipmap.teacher_answer_icon);
        }
        bound = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, bound, bound);
        mTeacherAddAnswerButton.setCompoundDrawables(drawable, null, null, null);

        // Shared by the add-answer and edit-answer buttons. The transaction claims the edit lock
        // only when it is null or "" and aborts otherwise. onComplete then opens the editor only
        // if the lock now holds this user's uid. For example, if uid "u1" already holds the lock
        // and clicks again, the transaction aborts, but the snapshot still reads "u1", so the
        // editor opens again. If another teacher holds it, nothing opens.
        View.OnClickListener addAnswerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTeacherAnswerRef.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData currentData) {
                        if (currentData.getValue() == null || currentData.getValue().equals("")) {
                            currentData.setValue(userId);
                            return Transaction.success(currentData);
                        } else {
                            return Transaction.abort();
                        }
                    }
                    @Override
                    public void onComplete(DatabaseError databaseError,
                                           boolean committed,
                                           DataSnapshot currentData) {
                        if (databaseError != null) {
                            System.out.println("Firebase Edit Teacher Failed." + databaseError.toString());
                        } else {
                            if (currentData.getValue(String.class).equals(userId)) {
                                // The free-text box is used only for posts without choices, and is
                                // prefilled with the answer currently shown, so that editing
                                // starts from the saved text. Choice posts answer through the
                                // choice list instead.
                                if (post_instructor_answer_inputlayout.getVisibility() == View.GONE && post.getChoice() == null) {
                                    post_instructor_answer_inputlayout.setVisibility(View.VISIBLE);
                                    final String teacherAlreadyExistingAnswer = mTeacherAnswerMathView.getText() == null ? "" : mTeacherAnswerMathView.getText().toString();
                                    mTeacherAnswerEditText.setText(teacherAlreadyExistingAnswer);
                                }
                                mTeacherCameraButton.setVisibility(View.VISIBLE);
                                mteacherAnswerAttachmentsGridView.setVisibility(View.VISIBLE);
                                mCancelTeacherAnswer.setVisibility(View.VISIBLE);
                                mSubmitTeacherAnswer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        };

        mEditTeacherAnswerButton.setOnClickListener(addAnswerListener);
        mTeacherAddAnswerButton.setOnClickListener(addAnswerListener);

        // Students and listeners see the button only as a static label. Teachers keep it clickable
        // until displayPost or addTeacherAnswer finds an answer.
        if (accessType.equals(AccessType.STUDENT) || accessType.equals(AccessType.LISTENER)) {
            mTeacherAddAnswerButton.setText("Teacher's Answer");
            mTeacherAddAnswerButton.setTextColor(Color.parseColor("#000000"));
            mTeacherAddAnswerButton.setClickable(false);
        }

        mCancelTeacherAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discards the draft and pending attachments, hides the editor, and releases the
                // edit lock by writing "" so that another teacher can claim it.
                mTeacherAnswerEditText.setText("");
                post_instructor_answer_inputlayout.setVisibility(View.GONE);
                mTeacherCameraButton.setVisibility(View.GONE);
                teacherAnswerAttachmentImages.clear();
                teacherAnswerAttachmentAdapter.notifyDataSetChanged();
                mteacherAnswerAttachmentsGridView.setVisibility(View.GONE);
                mCancelTeacherAnswer.setVisibility(View.GONE);
                mSubmitTeacherAnswer.setVisibility(View.GONE);
                editTeacherAnswerRef.setValue("");
            }
        });

        mSubmitTeacherAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An answer is accepted when the text field passes Utils.requiredField or a choice
                // is selected in the choice adapter. A post without a choice adapter can pass only
                // through the text.
                final boolean isAnswerPresent = Utils.requiredField(mTeacherAnswerEditText);
                final boolean spinner_choice_clicked;
                // A post without a choice adapter has no choice to give, so it needs the text.
                if (postChoiceRecyclerAdapter == null) {
                    spinner_choice_clicked = false;
                }
                else {
                    if (postChoiceRecyclerAdapter.getChoice() == null) {
                        spinner_choice_clicked = false;
                    }
                    else {
                        spinner_choice_clicked = true;
                    }
                }
                if (!isAnswerPresent && !spinner_choice_clicked) {
                    Toast.makeText(PostActivity.this, "No Answered Given", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog("Adding Answer...");
                // Answering subscribes the teacher to the post without showing the follow toast.
                addUserAsFollower(postId, post.getCourseId(),false);
                String storagePath = "images/Answer_Images";
                StorageReference newImageStorageRef = FirebaseStorage.getInstance().getReference(storagePath);
                Map<String, String> imageUrlsTemp;
                // New image URLs are added to the post's existing image map instead of replacing
                // it, so earlier answer images are kept.
                if (post.getTeacherAnswerImages() == null) {
                    imageUrlsTemp = new HashMap<>();
                }
                else {
                    imageUrlsTemp = post.getTeacherAnswerImages();
                }
                final Map<String, String> imageUrls = imageUrlsTemp;
                // New images are numbered after the existing ones. For example, with 2 existing
                // images (image0 and image1) and 3 new attachments, the uploads are stored as
                // image2, image3 and image4.
                final int answerImagesCurrentLength = imageUrls.size();
                if (teacherAnswerAttachmentImages.size() > 0) {
                    // Uploads run in parallel. Each upload that succeeds adds its URL to the
                    // shared map and calls addTeacherAnswer with the map as it stands at that
                    // moment, so the answer is written once per successful image. Each written map
                    // holds only the images whose uploads have finished by then.
                    for (int i = 0; i < teacherAnswerAttachmentImages.size(); i++) {
                        final int imageCounter = answerImagesCurrentLength + i;
                        Uri imageUri = Uri.parse(teacherAnswerAttachmentImages.get(i).get("imagePath"));
                        // The storage object name is the URI's last path segment joined to the
                        // uid. For example, a URI ending in "/photo42" uploaded by "u1" is stored
                        // as images/Answer_Images/photo42-u1.
                        StorageReference childImageRef = newImageStorageRef.child(imageUri.getLastPathSegment() + "-" + userId);
                        childImageRef.putFile(imageUri)
                                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                        imageUrls.put("image" + imageCounter, downloadUrl.toString());

                                        // The answer text is read again when each upload finishes,
                                        // so it reflects the field at that time, not the field at
                                        // the time Submit was tapped.
                                        String teacherAnswer = mTeacherAnswerEditText.getText().toString().trim();
                                        if (post.getChoice() == null)
                                            addTeacherAnswer(userInfo, imageUrls, teacherAnswer);
                                        else
                                            addTeacherAnswer(userInfo, imageUrls, postChoiceRecyclerAdapter.getChoice());
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        hideProgressDialog();
                                        Toast.makeText(PostActivity.this, "Unable to Add Answer Now. Try again later.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } else {
                    if (post.getChoice() == null) {
                        String teacherAnswer = mTeacherAnswerEditText.getText().toString().trim();
                        addTeacherAnswer(userInfo, imageUrls, teacherAnswer);
                    }
                    else {
                        addTeacherAnswer(userInfo, imageUrls, postChoiceRecyclerAdapter.getChoice());
                    }
                }
                // The notification is sent as soon as the submit is accepted. It does not wait for
                // the uploads or for the database write to complete.
                Utils.sendNotificationToUser(post.getPostId(), post.getPostId(),
                        post.getCourseId(), "A teacher has answered a question you are following");

                // Logs the answer length as text, measured on the trimmed field at submit time.
                Bundle bundle = new Bundle();
                bundle.putString("school_name", userInfo.getSchoolName());
                bundle.putString("school_id", userInfo.getSchoolID());
                bundle.putString("course_id", post.getCourseId());
                bundle.putString("post_id", post.getPostId());
                bundle.putString("instructor_answer_length",
                        String.valueOf(mTeacherAnswerEditText.getText().toString().trim().length()));
                bundle.putString("creator_id", userInfo.getUid());
                bundle.putString("creator_name", userInfo.getName());
                bundle.putString("creator_access", accessType.toString());
                mFirebaseAnalytics.logEvent("new_teacher_answer", bundle);
            }
        });

        mTeacherCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner's result comes back through onActivityResult under
                // PICK_IMAGE_REQUEST and is added to the teacher's pending attachments.
                Intent scannerActivityIntent = new Intent(PostActivity.this, ScannerActivity.class);
                scannerActivityIntent.putExtra("Is Teacher", "false");
                startActivityForResult(scannerActivityIntent, PICK_IMAGE_REQUEST);
            }
        });

        String[] teacherAnswerSpinnerArray =
                { Utils.followupVisiblityToString(Followup.FollowupVisibility.VISIBLE_TO_ALL)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_dropdown_item_1line, teacherAnswerSpinnerArray);
        // These views are looked up here rather than in onCreate. This is safe only because no
        // click handler that uses them can run before loadDetails returns.
        followup_visibility_checkbox = (AppCompatCheckBox) findViewById(R.id.followup_visibility_checkbox);
        post_instructor_answer_inputlayout = (TextInputLayout) findViewById(R.id.post_instructor_answer_inputlayout);
        post_followup_textinput_layout = (TextInputLayout) findViewById(R.id.post_followup_textinput_layout);

        // Followup attachments start empty and share their list with the adapter in the same way
        // as the teacher's attachments.
        followupAnswerAttachmentImages = new ArrayList<>();
        followupAnswerAttachmentAdapter = new PostsAttachmentAdapter(this, followupAnswerAttachmentImages);
        mFollowupAnswerAttachmentsGridView.setAdapter(followupAnswerAttachmentAdapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getDrawable(R.mipmap.followup_present_icon);
        } else {
            drawable = getResources().getDrawable(R.mipmap.followup_present_icon);
        }
        bound = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, bound, bound);
        mFollowupTitleButton.setCompoundDrawables(drawable, null, null, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getDrawable(R.drawable.ic_add_accent_40dp);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_add_accent_40dp);
        }
        bound = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, bound, bound);
        mNewFollowupButton.setCompoundDrawables(drawable, null, null, null);

        mNewFollowupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the followup editor only when it is hidden, and disables the add button
                // while it is open. Cancel, or a successful write in addFollowup, enables the
                // button again. scrollView.post defers the scroll until after layout, so that
                // fullScroll reaches the new bottom that includes the editor.
                if (post_followup_textinput_layout.getVisibility() == View.GONE) {
                    mNewFollowupButton.setClickable(false);
                    post_followup_textinput_layout.setVisibility(View.VISIBLE);

                    mFollowupCameraButton.setVisibility(View.VISIBLE);
                    mFollowupAnswerAttachmentsGridView.setVisibility(View.VISIBLE);
                    followup_visibility_checkbox.setVisibility(View.VISIBLE);
                    mCancelFollowup.setVisibility(View.VISIBLE);
                    mSubmitFollowup.setVisibility(View.VISIBLE);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        });

        mCancelFollowup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the idle state: the add button is enabled again, and the draft, pending
                // images and visibility checkbox are cleared and hidden.
                mNewFollowupButton.setClickable(true);
                mFollowupEditText.setText("");
                post_followup_textinput_layout.setVisibility(View.GONE);

                mFollowupCameraButton.setVisibility(View.GONE);
                followupAnswerAttachmentImages.clear();
                followupAnswerAttachmentAdapter.notifyDataSetChanged();
                mFollowupAnswerAttachmentsGridView.setVisibility(View.GONE);
                followup_visibility_checkbox.setVisibility(View.GONE);
                mCancelFollowup.setVisibility(View.GONE);
                mSubmitFollowup.setVisibility(View.GONE);
            }
        });

        mSubmitFollowup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written unless Utils.requiredField accepts the followup text. The
                // text is trimmed before it is stored.
                final boolean isDescriptionFilled = Utils.requiredField(mFollowupEditText);
                final String followupDescription = mFollowupEditText.getText().toString().trim();
                if (!isDescriptionFilled) {
                    return;
                }

                // Non-teachers choose whether the followup needs a teacher. "Yes" stores it with
                // isResolved false, "No" stores it as already resolved. A teacher's followup is
                // always stored as resolved.
                if (!accessType.equals(AccessType.TEACHER)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PostActivity.this);
                    builder.setTitle("Does your follow up require a teacher response?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            addFollowup(userInfo, courseId, followupDescription, false);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            addFollowup(userInfo, courseId, followupDescription, true);
                        }
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    addFollowup(userInfo, courseId, followupDescription, true);
                }
            }
        });

        mFollowupCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent scannerActivityIntent = new Intent(PostActivity.this, ScannerActivity.class);
                scannerActivityIntent.putExtra("Is Teacher", "false");
                startActivityForResult(scannerActivityIntent, FOLLOWUP_IMAGE_REQUEST);
            }
        });

        // Sends a fixed message to the notification target keyed by this post id.
        notifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sendNotificationToUser(postId, postId,
                        courseId, "Something interesting for you");
                Toast.makeText(PostActivity.this, "Notification Sent",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The AppStartTrace calls here and in onStart and onResume record lifecycle times under
        // this activity's class name. Each one runs before the super call.
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.PostActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The launching intent must carry "postObject", "courseDetails" and "similarActivity". The
        // last one is unboxed straight into a boolean, so it has to be present.
        post = (Post) getIntent().getExtras().get("postObject");
        FirebaseCrash.log("Read Post: " + post.getPostId());
        courseDetails = (CourseDetails) getIntent().getExtras().get("courseDetails");
        showSimilarPosts = (Boolean) getIntent().getExtras().get("similarActivity");
        Log.v(TAG, "Retrieved course details is" + courseDetails);

        String title = "Post";
        // The action bar title gets the post's sequence number when one is set. For example, a
        // postCount of 42 gives "Post #42", and a null count leaves the title as "Post".
        Long postCount = post.getPostCount();
        if (postCount != null) {
            title += " #" + postCount ;
        }

        getSupportActionBar().setTitle(title);

        scrollView = (ScrollView) findViewById(R.id.post_scroll_view);

        mPostTitle = (TextView) findViewById(R.id.post_title);
        mPostAuthorName = (TextView) findViewById(R.id.post_author_user_name);
        mPostDescription = (TextView) findViewById(R.id.post_description);
        mCreationDate = (TextView) findViewById(R.id.post_creation_date);
        mViewCount = (TextView) findViewById(R.id.post_view_count);
        mTeacherAddAnswerButton = (TextView) findViewById(R.id.post_add_instructor_answer);
        mTeacherAnswerMathView = (TextView) findViewById(R.id.post_instructor_answer_math_view);
        mTeacherAnswerEditText = (EditText) findViewById(R.id.post_instructor_answer);
        mTeacherCameraButton = (ImageButton) findViewById(R.id.post_teacher_image_input_button);
        mteacherAnswerAttachmentsGridView = (ExpandableHeightGridView) findViewById(R.id.post_teacher_answer_gridview);
        mteacherAnswerAttachmentsGridView.setExpanded(true);
        mTeacherAnswerImagesDisplayGridView = (ExpandableHeightGridView) findViewById(R.id.post_teacher_answer_display_gridview);
        mTeacherAnswerImagesDisplayGridView.setExpanded(true);

        mFollowupCameraButton = (ImageButton) findViewById(R.id.post_followup_image_input_button);
        mFollowupAnswerAttachmentsGridView = (GridView) findViewById(R.id.post_followup_answer_gridview);
        ((ExpandableHeightGridView) mFollowupAnswerAttachmentsGridView).setExpanded(true);

        mCancelTeacherAnswer = (Button) findViewById(R.id.post_instructor_answer_cancel_button);
        mSubmitTeacherAnswer = (Button) findViewById(R.id.post_instructor_answer_submit_button);

        mFollowupLayout = (LinearLayout) findViewById(R.id.post_followup_layout);
        mFollowupTitleButton = (TextView) findViewById(R.id.post_followup_title);
        mNewFollowupButton = (TextView) findViewById(R.id.post_add_followup_button);
        mFollowupEditText = (EditText) findViewById(R.id.post_followup_edit_text);
        mCancelFollowup = (Button) findViewById(R.id.post_followup_cancel_button);
        mSubmitFollowup = (Button) findViewById(R.id.post_followup_submit_button);
        mFollowupRecyclerView = (RecyclerView) findViewById(R.id.followup_recycler_view);

        notifyButton = (Button) findViewById(R.id.notify_button);
        resolvedStatus = (TextView) findViewById(R.id.resolved_status);
        mEditTeacherAnswerButton = (ImageButton) findViewById(R.id.post_edit_instructor_answer_button);

        // A vertical list for the followups. The adapter itself is set later, in addFollowupViews.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        mFollowupRecyclerView.setLayoutManager(layoutManager);

        source_type_text = (TextView) findViewById(R.id.source_type_text);

        // Runs last because loadDetails and the first displayPost use every view bound above.
        loadDetails();
    }

    /**
     * Writes one followup under the post's followups node and then uploads its images. The caller
     * decides isResolved. The progress dialog opened here is closed by
     * sendFollowupImagesToFirebase on success, or by the failure branch below.
     */
    private void addFollowup(final User userInfo, final String courseId,
                             final String followupDescription, boolean isResolved) {
        showProgressDialog("Adding Followup...");

        final String authorId = userInfo.getUid();
        final String authorName = userInfo.getName();
        // The checkbox picks an entry from a two-item label array, and the label is then mapped
        // back to an enum. Checked gives index 1, whose label differs from VISIBLE_TO_ALL's, so
        // the result is VISIBLE_TO_INSTRUCTORS. Unchecked gives VISIBLE_TO_ALL. This holds only
        // while the two labels from Utils.followupVisiblityToString differ.
        final String[] followupSpinnerArray =
                {Utils.followupVisiblityToString(Followup.FollowupVisibility.VISIBLE_TO_ALL),
                        Utils.followupVisiblityToString(Followup.FollowupVisibility.VISIBLE_TO_INSTRUCTORS)};
        final String spinnerSelectedVisibilityString;
        if (followup_visibility_checkbox.isChecked()) {
            spinnerSelectedVisibilityString = followupSpinnerArray[1];
        }
        else {
            spinnerSelectedVisibilityString = followupSpinnerArray[0];
        }
        final Followup.FollowupVisibility followupVisibility;
        if (spinnerSelectedVisibilityString.equals(
                Utils.followupVisiblityToString(Followup.FollowupVisibility.VISIBLE_TO_ALL))) {
            followupVisibility = Followup.FollowupVisibility.VISIBLE_TO_ALL;
        } else {
            followupVisibility = Followup.FollowupVisibility.VISIBLE_TO_INSTRUCTORS;
        }
        // push() creates a unique key on the client before anything is written. This lets the
        // Followup carry its own key, and lets the images be stored under the same node later.
        final DatabaseReference followUpRef = mDatabaseReference.child("followups").push();
        Followup followup = new Followup(authorId, authorName, followupDescription,
                followupVisibility, isResolved, courseId, post.getPostId(),
                followUpRef.getKey());
        // Posting a followup also subscribes the author to the post, without a toast. This is done
        // before the write and whether or not the write succeeds.
        addUserAsFollower(post.getPostId(), courseId,false);
        followUpRef.setValue(followup).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The leaderboard, the UI reset, the notification and analytics happen only
                    // after the followup record is saved. The images are uploaded last, into
                    // followupImages under the same push key.
                    Utils.updateLeaderBoard(mDatabase, courseId, authorId, authorName,
                            Performance.UpdateType.FOLLOWUPS, courseDetails, PostActivity.this);
                    mNewFollowupButton.setClickable(true);
                    mFollowupEditText.setText("");
                    post_followup_textinput_layout.setVisibility(View.GONE);
                    mFollowupAnswerAttachmentsGridView.setVisibility(View.GONE);

                    mFollowupCameraButton.setVisibility(View.GONE);
                    followup_visibility_checkbox.setVisibility(View.GONE);
                    mCancelFollowup.setVisibility(View.GONE);
                    mSubmitFollowup.setVisibility(View.GONE);
                    Utils.sendNotificationToUser(post.getPostId(), post.getPostId(),
                            courseId, "There's a followup to a question you are following");
                    Bundle bundle = new Bundle();
                    bundle.putString("school_name", userInfo.getSchoolName());
                    bundle.putString("school_id", userInfo.getSchoolID());
                    bundle.putString("course_id", courseId);
                    bundle.putString("post_id", post.getPostId());
                    bundle.putString("followup_length",
                            String.valueOf(followupDescription.length()));
                    bundle.putString("creator_id", userInfo.getUid());
                    bundle.putString("creator_name", userInfo.getName());
                    bundle.putString("creator_access", accessType.toString());
                    mFirebaseAnalytics.logEvent("new_followup", bundle);
                    sendFollowupImagesToFirebase(userInfo, followUpRef);
                } else {
                    // On failure the editor stays open with its text and attachments, so the user
                    // can retry. No images are uploaded.
                    hideProgressDialog();
                    Toast.makeText(PostActivity.this, "Unable to Add Followup Now. Try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Writes the answer fields onto the post with updateChildren, which changes only the listed
     * children and leaves the rest of the post alone. teacherAnswer is either the text or the
     * selected choice. isResolved is forced to true, and timeAnswered is filled in with the
     * server's clock.
     */
    private void addTeacherAnswer(final User userInfo,
                                  final Map<String, String> imageUrls,
                                  final String teacherAnswer) {
        final String userName = userInfo.getName();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("teacherAnswer", teacherAnswer);
        childUpdates.put("teacherName", userName);
        childUpdates.put("teacherId", userInfo.getUid());
        childUpdates.put("isResolved", true);
        childUpdates.put("teacherAnswerImages", imageUrls);
        childUpdates.put("timeAnswered", ServerValue.TIMESTAMP);
        mDatabaseReference.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Utils.updateLeaderBoard(mDatabase, post.getCourseId(), userInfo.getUid(), userName,
                            Performance.UpdateType.TEACHER_ANSWER, courseDetails, PostActivity.this);
                    mTeacherAddAnswerButton.setClickable(false);
                    mTeacherAddAnswerButton.setText("Teacher's Answer");
                    mTeacherAddAnswerButton.setTextColor(Color.parseColor("#000000"));

                    post_instructor_answer_inputlayout.setVisibility(View.GONE);

                    mTeacherCameraButton.setVisibility(View.GONE);
                    teacherAnswerAttachmentImages.clear();
                    teacherAnswerAttachmentAdapter.notifyDataSetChanged();
                    mteacherAnswerAttachmentsGridView.setVisibility(View.GONE);
                    mCancelTeacherAnswer.setVisibility(View.GONE);
                    mSubmitTeacherAnswer.setVisibility(View.GONE);

                    hideProgressDialog();
                } else {
                    hideProgressDialog();
                    Toast.makeText(PostActivity.this, "Unable to Add Answer Now. Try again later.",
                            Toast.LENGTH_SHORT).show();
                }
                // The edit lock is released whether or not the write succeeded, so a failed save
                // does not leave the answer locked.
                editTeacherAnswerRef.setValue("");
            }
        });
        // CODE FOR ANSWER ADDING TO ADMIN BOARD
        if (courseDetails.getMapOfTeacherIDs() != null) {
            for (final String teacherId : courseDetails.getMapOfTeacherIDs().keySet()) {
                final DatabaseReference reference;
                if (teacherId.equals(userInfo.getUid())) {
                    reference = mDatabase.getReference("AdminBoard/" +
                            teacherId + "/courseAdminBoardInfo/" +
                            courseDetails.getCourseID() +
                            "/answeredBySelfPostTimeSeries/" +
                            post.getPostId());
                } else {
                    reference = mDatabase.getReference("AdminBoard/" +
                            teacherId + "/courseAdminBoardInfo/" +
                            courseDetails.getCourseID() +
                            "/answeredByOtherPostTimeSeries/" +
                            post.getPostId());
                }
                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() == null) {
                            reference.setValue(ServerValue.TIMESTAMP);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }
    }

    /**
     * Fills the views from the given post. It is called once with the intent's copy and again on
     * every snapshot. It reads the accessType field, so loadDetails must set that field first. If
     * no user is signed in, nothing is rendered.
     */
    private void displayPost(Post post) {
        User userInfo = ((LocalState) getApplication()).getSignedInUser();
        if (userInfo != null) {
            String postTitle = post.getPostTitle();
            String postDescription = post.getPostDescription();

            mPostTitle.setText(postTitle);
            mPostDescription.setText(postDescription);
            // timeCreated must hold a Long for this cast to work.
            mCreationDate.setText(Utils.longToStringDate(((Long) post.getTimeCreated()).longValue()));
            // The count shown in the view-count field is the number of followers of the post, and
            // 0 when the post has no followers map.
            int followerCount;
            if (post.getFollowers() == null) {
                followerCount = 0;
            } else {
                followerCount = post.getFollowers().size();
            }
            mViewCount.setText(String.valueOf(followerCount));

            // A DEFAULT post is always shown as resolved. Any other post is resolved once it has a
            // teacher answer, even an empty one.
            setResolved((post.getPostType().equals(Post.PostType.DEFAULT)) || (post.getTeacherAnswer() != null));
            final String identity = Utils.getPostIdentityString(
                    post, userInfo, true);
            mPostAuthorName.setText(identity);

            // An answer that is present and non-empty locks the add button into a label. The
            // answer text is shown only for posts without choices.
            if (post.getTeacherAnswer() != null && post.getTeacherAnswer().length() > 0) {
                mTeacherAddAnswerButton.setText("Teacher's Answer");
                mTeacherAddAnswerButton.setTextColor(Color.parseColor("#000000"));
                mTeacherAddAnswerButton.setClickable(false);
                if (post.getChoice() == null) {
                    mTeacherAnswerMathView.setText(post.getTeacherAnswer());
                    mTeacherAnswerMathView.setVisibility(View.VISIBLE);
                }

                // The edit button is shown to teachers only, and hidden while a different user
                // holds the edit lock. For example, a lock of "u2" hides the button for "u1",
                // while a lock of "" or "u1" shows it to "u1".
                if (accessType.equals(AccessType.TEACHER)) {
                    if (post.getTeacherAnswerEditing() != null &&
                            !post.getTeacherAnswerEditing().equals("") &&
                            !post.getTeacherAnswerEditing().equals(userInfo.getUid())) {
                        mEditTeacherAnswerButton.setVisibility(View.GONE);
                    } else {
                        mEditTeacherAnswerButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (post.getTeacherAnswerImages() != null) {
                // Rebuilt from scratch on each render, using the same image0..imageN key order as
                // the question images. The adapter is replaced each time as well.
                teacherAnswerImages.clear();
                Map<String, String> imageNumberToURL = post.getTeacherAnswerImages();
                for (int i = 0; i < imageNumberToURL.size(); i++) {
                    teacherAnswerImages.add(imageNumberToURL.get("image" + i));
                }
                Log.v(TAG, "Number of teacher answer images: " + teacherAnswerImages.size());
                teacherAnswerImagesAdapter = new PostImagesAdapter(this, teacherAnswerImages);
                mTeacherAnswerImagesDisplayGridView.setAdapter(teacherAnswerImagesAdapter);
            }
            if (post.getFollowups() != null) {
                // The followups map is copied into a new list on each render, so sorting that list
                // leaves the post's map unchanged.
                addFollowupViews(new ArrayList<>
                        (post.getFollowups().values()));
            }

            // The source line appears only for DEFAULT and QUESTION posts that have a non-empty
            // sourceType. Nothing here hides it again once it has been shown.
            if ((post.getPostType() == Post.PostType.DEFAULT || post.getPostType() == Post.PostType.QUESTION)
                    && post.getSourceType() != null && !post.getSourceType().equals("")) {
                source_type_text.setVisibility(View.VISIBLE);
                source_type_text.setText("source :" + post.getSourceType());
            }
        }
    }

    /**
     * RESOLVED is drawn in dark green. UNRESOLVED uses the unresolved_question_text color
     * resource.
     */
    private void setResolved(Boolean isResolved) {
        final String isResolvedString;
        final int color;
        if (isResolved) {
            isResolvedString = RESOLVED;
            color = Color.rgb(0,100,0);
        } else {
            isResolvedString = UNRESOLVED;
            color = ContextCompat.getColor(this, R.color.unresolved_question_text);
        }
        resolvedStatus.setText(isResolvedString);
        resolvedStatus.setTextColor(color);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Uri imageUri;
        // Only successful results with one of the two scanner request codes are handled. Each
        // returned URI is stored as a string under "imagePath", the key the upload code parses
        // back. Cancelled or unknown results are ignored.
        if (requestCode == FOLLOWUP_IMAGE_REQUEST && resultCode == RESULT_OK) {
            imageUri = imageReturnedIntent.getData();
            Map<String, String> imageData = new HashMap<>();
            imageData.put("imagePath", imageUri.toString());
            followupAnswerAttachmentImages.add(imageData);
            followupAnswerAttachmentAdapter.notifyDataSetChanged();
        }
        else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            imageUri = imageReturnedIntent.getData();
            Map<String, String> imageData = new HashMap<>();
            imageData.put("imagePath", imageUri.toString());
            teacherAnswerAttachmentImages.add(imageData);
            teacherAnswerAttachmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uploads every pending followup image in parallel under images/Followup_Images, named as the
     * last URI segment plus "-" plus the uid. Each success saves its URL under
     * followupImages/image<i> of the new followup, where i is the image's position in the pending
     * list. With no pending images, it only closes the progress dialog.
     */
    private void sendFollowupImagesToFirebase(final User userInfo, final DatabaseReference followupRef) {
        String storagePath = "images/Followup_Images";
        StorageReference newImageStorageRef = FirebaseStorage.getInstance().getReference(storagePath);
        if (!followupAnswerAttachmentImages.isEmpty()) {
            for (int i = 0; i < followupAnswerAttachmentImages.size(); i++) {
                final int currentCount = i;
                Uri imageUri = Uri.parse(followupAnswerAttachmentImages.get(i).get("imagePath"));
                StorageReference childImageRef = newImageStorageRef.child(imageUri.getLastPathSegment() + "-" + userInfo.getUid());
                childImageRef.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        followupRef.child("followupImages").child("image" + currentCount).setValue(downloadUrl.toString());
                        // Hides progress when the upload with the highest index succeeds. This is
                        // not necessarily the last one to finish; a failed upload hides the dialog
                        // below.
                        if (currentCount == followupAnswerAttachmentImages.size() - 1) {
                            hideProgressDialog();
                            followupAnswerAttachmentImages.clear();
                            followupAnswerAttachmentAdapter.notifyDataSetChanged();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        hideProgressDialog();
                        Toast.makeText(PostActivity.this, "Unable to Add Followup Image Now. Try again later.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        else {
            hideProgressDialog();
        }
    }

    /**
     * Works out the role again into a local variable that hides the field of the same name. Delete
     * is offered only to teachers, and only for posts that are not DEFAULT. Similar posts are
     * offered only when the intent allowed it and the post lists at least one similar post. The
     * star starts checked when the user's uid is among the post's followers.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final User userInfo = ((LocalState) getApplication()).getSignedInUser();
        final String courseId = post.getCourseId();
        AccessType accessType = AccessType.valueOf(
                userInfo.getMapOfCourses().get(courseId).get("AccessType").toString());
        boolean showDeleteMenuItem = false;
        if (!post.getPostType().equals(Post.PostType.DEFAULT) && accessType.equals(AccessType.TEACHER)) {
            showDeleteMenuItem = true;
        }
        getMenuInflater().inflate(R.menu.post_menu, menu);

        starItem = menu.findItem(R.id.follow_star);
        // The animated star replaces the menu item's view. Its on/off state is passed to
        // handleFollowButtonClick, true for follow and false for unfollow.
        sparkFollowButton = new SparkButtonBuilder(this)
                .setActiveImage(R.drawable.ic_star_accent_24dp)
                .setInactiveImage(R.drawable.ic_star_border_white_24dp)
                .setImageSizePx(getResources().getDimensionPixelOffset(R.dimen.icon_size))
                .setPrimaryColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setSecondaryColor(ContextCompat.getColor(this, R.color.white))
                .build();
        sparkFollowButton.setEventListener(new SparkEventListener() {
            @Override
            public void onEvent(ImageView button, boolean buttonState) {
                handleFollowButtonClick(buttonState);
            }

            @Override
            public void onEventAnimationEnd(ImageView imageView, boolean B) {

            }

            @Override
            public void onEventAnimationStart(ImageView imageView, boolean B) {

            }
        });

        starItem.setActionView(sparkFollowButton);
        MenuItem deletePostMenuItem = menu.findItem(R.id.delete_post);
        deletePostMenuItem.setVisible(showDeleteMenuItem);

        similarPostsItem = menu.findItem(R.id.similar_posts);
        similarPostsItem.setVisible(showSimilarPosts &&
                post.getSimilarPosts() != null && !post.getSimilarPosts().isEmpty());

        if (post.getFollowers() != null && post.getFollowers().containsKey(userInfo.getUid())) {
            sparkFollowButton.setChecked(true);
        }

        return true;
    }

    /**
     * Following writes the follower records and makes two leaderboard updates: FOLLOWING_POSTS for
     * the user and FOLLOWED_POSTS for the post's author. Unfollowing only removes the records.
     * Both paths log an analytics event that uses the accessType field set in loadDetails.
     */
    public void handleFollowButtonClick(boolean wantsToFollow) {
        final User userInfo = ((LocalState) getApplication()).getSignedInUser();
        String postId = post.getPostId();
        String courseId = post.getCourseId();
        if (wantsToFollow) {
            addUserAsFollower(postId, courseId,true);
            Utils.updateLeaderBoard(mDatabase, courseId, userInfo.getUid(), userInfo.getName(),
                    Performance.UpdateType.FOLLOWING_POSTS, courseDetails, this);
            Utils.updateLeaderBoard(mDatabase, courseId, post.getAuthorId(), post.getAuthorName(),
                    Performance.UpdateType.FOLLOWED_POSTS, courseDetails, this);
            Bundle bundle = new Bundle();
            bundle.putString("school_name", userInfo.getSchoolName());
            bundle.putString("school_id", userInfo.getSchoolID());
            bundle.putString("course_id", courseId);
            bundle.putString("post_id", post.getPostId());
            bundle.putString("user_id", userInfo.getUid());
            bundle.putString("user_name", userInfo.getName());
            bundle.putString("user_access", accessType.toString());
            mFirebaseAnalytics.logEvent("manual_follow_post", bundle);
        } else {
            removeUserAsFollower(postId, courseId);
            Bundle bundle = new Bundle();
            bundle.putString("school_name", userInfo.getSchoolName());
            bundle.putString("school_id", userInfo.getSchoolID());
            bundle.putString("course_id", courseId);
            bundle.putString("post_id", post.getPostId());
            bundle.putString("user_id", userInfo.getUid());
            bundle.putString("user_name", userInfo.getName());
            bundle.putString("user_access", accessType.toString());
            mFirebaseAnalytics.logEvent("manual_unfollow_post", bundle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Home closes the screen. Delete and similar posts start their own flows. Any other item
        // is passed back to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.delete_post:
                showDialogDeletePost();
                break;
            case R.id.similar_posts:
                intentToSimilarPosts();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens SimilarPostsActivity with the current post and course details, and logs a crash-report
     * breadcrumb if the post is null.
     */
    private void intentToSimilarPosts() {
        if (post != null) {
            Intent postIntent = new Intent(this, SimilarPostsActivity.class);
            postIntent.putExtra("postObject", post);
            postIntent.putExtra("courseDetails", courseDetails);
            startActivity(postIntent);
        }
        else {
            FirebaseCrash.log("Clicked Post is Null");
        }
    }

    /**
     * Following is stored in two places: followers/<uid> = true on the post, and
     * Topics/<uid>/<postId>/CourseID = courseId for the user. The post-side write is made only
     * once mDatabaseReference has been set by loadDetails.
     */
    private void addUserAsFollower(String postId, String courseID, boolean displayToast) {
        final String userId = ((LocalState) getApplication()).getSignedInUser().getUid();

        // /Topics/<uid>/<postId> keeps track of the posts the user follows.
        DatabaseReference topicsRef = mDatabase.getReference("Topics" +
                "/" + userId);


        if (mDatabaseReference != null) {
            mDatabaseReference.child("followers").child(userId).setValue(true);
        }
        topicsRef.child(postId).child("CourseID").setValue(courseID);
        if (displayToast) {
            Toast.makeText(this, "Succesfully following this post",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Undoes both records written by addUserAsFollower. The user's whole Topics entry for the post
     * is removed, not just its CourseID.
     */
    private void removeUserAsFollower(String postId, String courseID) {
        final String userId = ((LocalState) getApplication()).getSignedInUser().getUid();
        DatabaseReference topicsRef = mDatabase.getReference("Topics" +
                "/" + userId);
        if (mDatabaseReference != null) {
            mDatabaseReference.child("followers").child(userId).removeValue();
        }
        topicsRef.child(postId).removeValue();
        Toast.makeText(this, "Succesfully unfollowing this post",
                Toast.LENGTH_SHORT).show();
    }


    /**
     * "Inappropriate" deletes the post and keeps a copy of it, "Irrelevant" deletes it without a
     * copy, and the neutral cancel button leaves it in place.
     */
    private void showDialogDeletePost() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Why do you want to delete this post?");
        final String positiveText = "Inappropriate";
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deletePost(true);
            }
        });
        final String neturalText = getString(android.R.string.cancel);
        builder.setNeutralButton(neturalText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // DO NOTHING
            }
        });
        final String negativeText = "Irrelevant";
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deletePost(false);
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * First removes the post from each follower's Topics, then removes the post itself, and closes
     * the activity when that remove completes, whether or not it succeeded. The copy and
     * admin-board cleanup below are issued straight after, without waiting. The inappropriate copy
     * is taken from the in-memory post, so it does not depend on the database node that is being
     * removed.
     */
    private void deletePost(Boolean isInappropriate) {
        DatabaseReference postsRef = mDatabase.getReference("CoursePosts" +
                "/" + post.getCourseId() + "/" + post.getPostId());
        FirebaseCrash.log("Deleting Post: " + post.getPostId());
        if (post.getFollowers() != null) {
            Map<String, Boolean> followers = post.getFollowers();
            for (String userID : followers.keySet()) {
                DatabaseReference topicsRef = mDatabase.getReference("Topics" + "/"
                        + userID + "/" + post.getPostId());
                topicsRef.removeValue();
            }
        }
        postsRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                User userInfo = ((LocalState) getApplication()).getSignedInUser();
                Bundle bundle = new Bundle();
                bundle.putString("school_name", userInfo.getSchoolName());
                bundle.putString("school_id", userInfo.getSchoolID());
                bundle.putString("course_id", post.getCourseId());
                bundle.putString("post_id", post.getPostId());
                bundle.putString("user_id", userInfo.getUid());
                bundle.putString("user_name", userInfo.getName());
                bundle.putString("user_access", accessType.toString());
                mFirebaseAnalytics.logEvent("deleted_post", bundle);
                finish();
            }
        });
        if (isInappropriate) {
            DatabaseReference inappropriatePostsRef =
                    mDatabase.getReference("InappropriateCoursePosts" + "/" +
                            post.getCourseId() + "/" + post.getPostId());
            inappropriatePostsRef.setValue(post);
        }
        // REMOVE THE POST FROM EVERY TEACHER'S ADMIN BOARD
        if (courseDetails.getMapOfTeacherIDs() != null) {
            for (final String teacherId : courseDetails.getMapOfTeacherIDs().keySet()) {
                DatabaseReference adminBoardCreatedPostRef = mDatabase.getReference("AdminBoard/" +
                        teacherId + "/courseAdminBoardInfo/" +
                        courseDetails.getCourseID() +
                        "/createdPostTimeSeries/" +
                        post.getPostId());
                adminBoardCreatedPostRef.removeValue();
                if (post.getTeacherName() != null) {
                    final DatabaseReference adminBoardAnsweredPostRef;
                    if (post.getTeacherId() != null && post.getTeacherId().equals(teacherId)) {
                        adminBoardAnsweredPostRef = mDatabase.getReference("AdminBoard/" +
                                teacherId + "/courseAdminBoardInfo/" +
                                courseDetails.getCourseID() +
                                "/answeredBySelfPostTimeSeries/" +
                                post.getPostId());
                    } else {
                        adminBoardAnsweredPostRef = mDatabase.getReference("AdminBoard/" +
                                teacherId + "/courseAdminBoardInfo/" +
                                courseDetails.getCourseID() +
                                "/answeredByOtherPostTimeSeries/" +
                                post.getPostId());
                    }
                    adminBoardAnsweredPostRef.removeValue();
                }
            }
        }
    }

    /**
     * Sorts by Followup's natural ordering and swaps in a new adapter over the sorted list,
     * replacing the previous list and adapter entirely.
     */
    private void addFollowupViews(List<Followup> newfollowups) {
        Collections.sort(newfollowups);
        followups = newfollowups;
        followupAdapter = new FollowupAdapter(
                followups,
                accessType
        );
        mFollowupRecyclerView.setAdapter(followupAdapter);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that starts outside the focused text field clears its focus and hides the
        // keyboard. The global visible rectangle is compared with the raw screen coordinates
        // because both are in screen space. The event is always passed on, so the touch still
        // reaches its target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    @Override
    protected void onDestroy() {
        // Detaches every listener recorded in the two maps, so that database callbacks do not
        // reach this activity after it is destroyed.
        super.onDestroy();
        Utils.removeChildEventListeners(refToChildEventListeners);
        Utils.removeValueEventListeners(refToValueEventListeners);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.PostActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.PostActivity");
        super.onStart();
    }
}
