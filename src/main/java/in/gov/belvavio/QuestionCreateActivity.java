/*
 * Runs a screen for writing a course question post: title, description, answer options, a chosen
 * answer type, image attachments picked through a scanner screen, and an audio recording made in a
 * dialog. onCreate inflates the layout, builds questionViewHolder and passes it to the subclass
 * through onDisplayViews. proceed and setAnswerAdapter wire the controls, and every step in both
 * reads that holder. Submitting runs two passes. The first uploads every attachment to Firebase
 * Storage, builds a Post with a client-side key and hands it to the subclass through onPosted. The
 * second, started by savePost, numbers the post with a counter transaction, writes it, subscribes
 * to its topic, may send notifications, logs analytics, updates the leaderboard and closes the
 * screen.
 */
package in.gov.belvavio;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import in.gov.belvavio.Adapters.AnswerRecyclerAdapter;
import in.gov.belvavio.Adapters.MultipleChoiceAdapter;
import in.gov.belvavio.Adapters.MultipleChoiceRecyclerAdapter;
import in.gov.belvavio.Adapters.PostsAttachmentAdapter;
import in.gov.belvavio.Adapters.SingleChoiceAdapter;
import in.gov.belvavio.Fragments.AlertDialogFragment;
import in.gov.belvavio.Helpers.CustomAlert;
import in.gov.belvavio.Helpers.QuestionsPostDAO;
import in.gov.belvavio.Listeners.OnRevealAnimationListener;
import in.gov.belvavio.Scanner.ScannerActivity;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Performance;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.ShowCaseMiniTuturial;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply onDisplayViews, which gets the view holder right after it is built, and
 * onPosted, which gets the Post the first submit pass assembles.
 */
public abstract class QuestionCreateActivity extends BaseActivity {

    private static final String TAG = "QuestionCreateActivity";
    /**
     * Read from the "courseDetails" intent extra in proceed. Every database path in both submit
     * passes is built from its course ID, so proceed must have run before any submit.
     */
    private CourseDetails courseDetails;
    private FirebaseAnalytics mFirebaseAnalytics;
    private QuestionViewHolder questionViewHolder;
    /**
     * Parsed from the "accessType" extra. It chooses the "teacher" or "student" wording of the
     * student notification and fills the "creator_access" analytics value.
     */
    private AccessType accessType;
    /**
     * Set by createImageFile to the absolute path of the temp file it makes.
     */
    private String mCurrentPhotoPath;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code for the scanner; onActivityResult accepts a result only when it carries this
     * code.
     */
    private static final int PICK_IMAGE_REQUEST = 2;
    private PostsAttachmentAdapter attachmentAdapter;
    /**
     * Each entry holds one "imagePath" key with a Uri string. attachmentAdapter holds this same
     * list object, so adding an entry and calling notifyDataSetChanged shows it. Its size is the
     * count that both sendPostToFirebase methods compare against the image URL map.
     */
    private ArrayList<Map<String, String>> attachmentImages;
    /**
     * Created during field initialisation with this activity as context, so it exists before
     * onCreate. It holds the typed options, and setAnswerAdapter copies its add and delete events
     * into answerRecyclerAdapter.
     */
    private MultipleChoiceRecyclerAdapter multipleChoiceRecyclerAdapter = new MultipleChoiceRecyclerAdapter(this, new ArrayList<String>());
    /**
     * Non-null only from a successful startRecording until stopRecording; a failed start sets it
     * back to null.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * Path of the most recent recording, set by startRecording and read by playRecording.
     */
    private String audioFileName;
    /**
     * One player is reused for every playback, which is why playRecording resets it before giving
     * it a new source.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * True after a pause, so the next play press resumes from the paused position instead of
     * restarting the file.
     */
    private boolean isSongPaused;
    private boolean isRecording = false;

    /**
     * One of the two singleton answer adapters, chosen by the option-type radio group, or null
     * when neither button is checked.
     */
    AnswerRecyclerAdapter answerRecyclerAdapter;


    /**
     * Up closes this screen with finish() instead of navigating to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Picks which first-use flag updateUserInfo turns off on the signed-in user.
     */
    public enum UpdateEnum {UPADATE_USER_MCQ, UPDATE_USER_POLL}

    /**
     * Must run after onCreate, because every step below dereferences questionViewHolder. It also
     * needs both intent extras: AccessType.valueOf throws if "accessType" is absent or is not one
     * of the enum's names.
     */
    public void proceed() {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // On Lollipop and later the form appears only after the shared-element transition and the
        // circular reveal finish; on older versions it appears at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupEnterAnimation();
        } else {
            initViews();
        }

        courseDetails = getIntent().getExtras().getParcelable("courseDetails");
        accessType = AccessType.valueOf(getIntent().getExtras().getString("accessType"));

        String[] postPrivacyArray = new String[1];
        postPrivacyArray[0] = Utils.postPrivacyToString(Post.PostPrivacy.PUBLIC);
        questionViewHolder.mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The scanner returns the picked image, and onActivityResult adds it to
                // attachmentImages under PICK_IMAGE_REQUEST.
                Intent intent = new Intent(QuestionCreateActivity.this, ScannerActivity.class);
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });

        questionViewHolder.mLaTeXButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.insertLatex(questionViewHolder.input_question_description);
            }
        });

        //show the explanation question
        if (questionViewHolder.explantion_checkbox.isChecked()) {
            questionViewHolder.explanation_input_layout.setVisibility(View.VISIBLE);
        }
        // The check above covers a box already ticked when proceed runs, because this listener
        // fires only on later changes. Unticking hides the explanation field with GONE, so it
        // takes no space.
        questionViewHolder.explantion_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    questionViewHolder.explanation_input_layout.setVisibility(View.VISIBLE);
                } else {
                    questionViewHolder.explanation_input_layout.setVisibility(View.GONE);
                }
            }
        });

        // The option list stacks vertically; its rows come from multipleChoiceRecyclerAdapter,
        // shared with the submit path.
        questionViewHolder.recycler_view_add_option.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(questionViewHolder.recycler_view_add_option.getContext(),
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.vertical_divider));
        questionViewHolder.recycler_view_add_option.setAdapter(multipleChoiceRecyclerAdapter);

        questionViewHolder.appcompacttextview_add_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The test trims the text, but the untrimmed text is added. For example, "  4 "
                // passes the test and is stored as "  4 ", while "   " is ignored and stays in the
                // field.
                if (questionViewHolder.textinputedittext_multiple_options.getText().toString() != null && !questionViewHolder.textinputedittext_multiple_options.getText().toString().trim().isEmpty()) {

                    multipleChoiceRecyclerAdapter.addNewOption(questionViewHolder.textinputedittext_multiple_options.getText().toString());
                    // Clearing the field only after a successful add means rejected blank input
                    // stays where it was typed.
                    questionViewHolder.textinputedittext_multiple_options.getText().clear();
                }
            }
        });

        // A fresh list each time proceed runs, shared by reference with the grid's adapter.
        attachmentImages = new ArrayList<>();
        attachmentAdapter = new PostsAttachmentAdapter(this, attachmentImages);
        questionViewHolder.mAttachmentsGridView.setAdapter(attachmentAdapter);

        // The dialog is built once and shown again on each press of the audio button, so its two
        // buttons keep their tags and enabled state between openings.
        MaterialDialog.Builder audioDialogBuilder = new MaterialDialog.Builder(this)
                .title("Record Audio")
                .customView(R.layout.audio_dialog, false);

        final MaterialDialog audioDialog = audioDialogBuilder.build();
        View audioView = audioDialog.getCustomView();
        final ImageButton recordStopButton = (ImageButton) audioView.findViewById(R.id.audio_record_button);
        final ImageButton playPauseButton = (ImageButton) audioView.findViewById(R.id.audio_playback_button);
        mMediaPlayer = new MediaPlayer();
        // When playback reaches the end, the play button returns to the "play" state and recording
        // is allowed again.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playPauseButton.setBackground(ContextCompat.getDrawable(QuestionCreateActivity.this, R.drawable.ic_play_arrow_primary_24dp));
                playPauseButton.setTag("play");
                recordStopButton.setEnabled(true);
            }
        });
        // The record button's tag is its state: "recording" means the next press starts a
        // recording, and "stop" means it stops one. The layout must give the button a tag, because
        // getTag().toString() runs on the first press.
        recordStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag().toString().equals("recording")) {
                    startRecording();
                    view.setBackground(ContextCompat.getDrawable(QuestionCreateActivity.this, R.drawable.stop_circle_background));
                    view.setTag("stop");
                } else {
                    stopRecording();
                    view.setBackground(ContextCompat.getDrawable(QuestionCreateActivity.this, R.drawable.mic_circle_background));
                    view.setTag("recording");
                }
            }
        });
        // The tag "play" means the next press starts or resumes playback, and "pause" means it
        // pauses. Recording stays disabled while audio plays, so the file being played is not
        // replaced by a new recording.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag().toString().equals("play")) {
                    Log.v(TAG, "Play Recording");
                    if (isSongPaused) {
                        // isSongPaused tells a resume apart from a fresh start. startRecording
                        // clears it, so a new recording plays from the beginning.
                        resumeRecording();
                    } else {
                        playRecording();
                    }
                    view.setBackground(ContextCompat.getDrawable(QuestionCreateActivity.this, R.drawable.ic_pause_primary_24dp));
                    view.setTag("pause");
                    recordStopButton.setEnabled(false);
                } else {
                    Log.v(TAG, "Pause Recording");
                    pauseRecording();
                    view.setBackground(ContextCompat.getDrawable(QuestionCreateActivity.this, R.drawable.ic_play_arrow_primary_24dp));
                    view.setTag("play");
                    recordStopButton.setEnabled(true);
                }
            }
        });

        // Each press reopens the same dialog built above.
        questionViewHolder.mAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioDialog.show();

            }
        });

        // Starts the first submit pass; only the typed options are passed, and the answer is not.
        questionViewHolder.mSubmitPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Poll options are read from the adapter's list, rows on screen or not.
                Map<String, String> choices = multipleChoiceRecyclerAdapter.getData(questionViewHolder.recycler_view_add_option);
                createPost(choices);
            }
        });

        questionViewHolder.input_question_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // onTextChanged receives the whole new text, so the preview button shows exactly
                // while the description is non-empty.
                if (charSequence.toString().isEmpty()) {
                    questionViewHolder.mPreviewButton.setVisibility(View.GONE);
                } else {
                    questionViewHolder.mPreviewButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        questionViewHolder.mPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview reads the description field at press time, not a copy saved earlier.
                Utils.showPreviewDialog(QuestionCreateActivity.this, questionViewHolder.input_question_description);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so the holder can find every view through it.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_multiple_post, null);
        setContentView(view);
        ShowCaseMiniTuturial.setupUI(findViewById(R.id.new_post_container), this);

        // The holder must exist before onDisplayViews, proceed and setAnswerAdapter run, because
        // each reads its fields.
        questionViewHolder = new QuestionViewHolder(view);

        onDisplayViews(questionViewHolder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Upload path with no prefilled Post. Each attachment is uploaded on its own. Every successful
     * upload calls sendPostToFirebase, and that method goes on only once the URL count equals the
     * attachment count. So the post is written after the last upload finishes, in whatever order
     * they complete. Example: with 3 images, the first two callbacks return early and the third
     * proceeds. A failed upload hides the progress dialog and says so; the post is not written.
     */
    private void createPost(final Map choice) {

        // Both checks run before the combined test, so each field is checked even when the other
        // one fails.
        boolean isPostTitleFilled = Utils.requiredField(questionViewHolder.mPostTitle);
        boolean isPostDescriptionFilled = Utils.requiredField(questionViewHolder.input_question_description);

        if (!isPostTitleFilled || !isPostDescriptionFilled) {

            return;
        }

        // No dismissal follows on the success path here; the second pass shows its own progress
        // dialog.
        showProgressDialog("Creating Post...");
        final User userInfo = ((LocalState) getApplication()).getSignedInUser();
        final String uid = userInfo.getUid();

        // The posts list and the post counter are both keyed by course ID.
        final String postsRef = "CoursePosts/" + courseDetails.getCourseID();
        final String storageRef = "images/Post_Images";
        final String postsCountRef = "PostsCount/" + courseDetails.getCourseID();
        final String leaderBoardRef = "LeaderBoard/" + courseDetails.getCourseID() + "/" + uid;
        final DatabaseReference mPostDatabaseReference = mDatabase.getReference(postsRef);
        final DatabaseReference mPostsCountDatabaseReference = mDatabase.getReference(postsCountRef);
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference(storageRef);

        // All upload callbacks share this map. Keys are "image0", "image1" and so on by attachment
        // index, so each upload fills its own slot whatever order they finish in.
        final Map<String, String> imageUrls = new HashMap<>();
        if (attachmentImages.size() > 0) {

            for (int i = 0; i < attachmentImages.size(); i++) {

                // The index is copied into a final local so each callback stores its URL under its
                // own key.
                final int imageCounter = i;
                final Map<String, String> images = attachmentImages.get(i);
                final Uri mFileUri = Uri.parse(images.get("imagePath"));
                Log.i("check_info", "segment = " + mFileUri.getLastPathSegment() + "-" + uid);

                // The object name is the Uri's last path segment plus "-" and the user ID, so two
                // attachments with the same last segment from one user go to the same storage
                // object.
                StorageReference postImageRef = storageReference.child(mFileUri.getLastPathSegment() + "-" + uid);
                postImageRef.putFile(mFileUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {

                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        if (taskSnapshot.getTask().isSuccessful()) {

                            Uri imageDownloadUrl = taskSnapshot.getDownloadUrl();
                            imageUrls.put("image" + imageCounter, imageDownloadUrl.toString());

                            // Each success calls through, but only the call that makes the URL
                            // count equal the attachment count gets past the size check.
                            sendPostToFirebase(choice, userInfo, mPostDatabaseReference, imageUrls, mPostsCountDatabaseReference);
                        } else {
                            Toast.makeText(QuestionCreateActivity.this, "Exception: " + taskSnapshot.getTask().getException().getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // After a failed upload the URL count can never reach the attachment
                        // count, so no later success proceeds to build the post.
                        hideProgressDialog();
                        Toast.makeText(QuestionCreateActivity.this, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // With no attachments the map is empty and both sizes are 0, so the first pass goes
            // ahead at once.
            sendPostToFirebase(choice, userInfo, mPostDatabaseReference, imageUrls, mPostsCountDatabaseReference);
        }
    }

    /**
     * Carries a Post built by the caller (see savePost) from the first pass, with the images that
     * pass uploaded, so nothing is uploaded again here.
     */
    private void createPost(final Map choice, final Post post) {
        boolean isPostTitleFilled = Utils.requiredField(questionViewHolder.mPostTitle);
        boolean isPostDescriptionFilled = Utils.requiredField(questionViewHolder.input_question_description);

        if (!isPostTitleFilled || !isPostDescriptionFilled) {

            return;
        }

        showProgressDialog("Creating Post...");
        final User userInfo = ((LocalState) getApplication()).getSignedInUser();
        final String uid = userInfo.getUid();

        final String postsRef = "CoursePosts/" + courseDetails.getCourseID();
        final String storageRef = "images/Post_Images";
        final String postsCountRef = "PostsCount/" + courseDetails.getCourseID();
        final String leaderBoardRef = "LeaderBoard/" + courseDetails.getCourseID() + "/" + uid;
        final DatabaseReference mPostDatabaseReference = mDatabase.getReference(postsRef);
        final DatabaseReference mPostsCountDatabaseReference = mDatabase.getReference(postsCountRef);
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference(storageRef);

        // The Post's own image map is checked against attachmentImages. For example, if two images
        // were uploaded in the first pass and a third is added before this call, the sizes are 2
        // and 3, and the method returns without writing.
        sendPostToFirebase(choice, userInfo, mPostDatabaseReference, post.getImages(), mPostsCountDatabaseReference, post);
    }

    /**
     * The first pass builds the Post and hands it to the subclass; it writes nothing to the
     * database.
     */
    private void sendPostToFirebase(Map choice, final User userInfo, final DatabaseReference mPostDatabaseReference,
                                    Map<String, String> imageUrls, DatabaseReference mPostsCountDatabaseReference) {
        // With attachments, this returns for every upload callback except the one that completes
        // the URL map.
        if (imageUrls.size() != attachmentImages.size()) {

            return;
        }

        final String postTitle = questionViewHolder.mPostTitle.getText().toString().trim();
        final String postDescription = questionViewHolder.input_question_description.getText().toString().trim();

        // A ticked box limits the post to instructors; otherwise it is visible to all.
        Post.PostVisibility postVisibility = (questionViewHolder.checkbox_visiblity.isChecked()) ?
                Post.PostVisibility.VISIBLE_TO_INSTRUCTORS : Post.PostVisibility.VISIBLE_TO_ALL;
        Post.PostPrivacy postPrivacy = Post.PostPrivacy.PUBLIC;
        Post.PostType postType = Post.PostType.MULTIPLE_CHOICE;
        // push() only makes a client-side key here. The second sendPostToFirebase numbers the post
        // and writes it under this key.
        DatabaseReference newPostRef = mPostDatabaseReference.push();

        // The option type is read from the radio group now, and the choices map is the typed
        // options passed in by the submit button.
        Post post = new Post(courseDetails.getCourseID(), newPostRef.getKey(),
                userInfo.getUid(), userInfo.getName(), "", postTitle, postDescription,
                imageUrls, postVisibility, postPrivacy, postType, provideOptiontype(), null, choice,
                "");


        onPosted(post);

    }


    /**
     * The second pass runs from savePost. It numbers the post with a counter transaction and
     * writes it under the key the first pass made.
     */
    private void sendPostToFirebase(Map choice, final User userInfo, final DatabaseReference mPostDatabaseReference,
                                    Map<String, String> imageUrls, DatabaseReference mPostsCountDatabaseReference, final Post post) {
        if (imageUrls.size() != attachmentImages.size()) {

            return;
        }

        showProgressDialog("Posting new");

        final String postTitle = questionViewHolder.mPostTitle.getText().toString().trim();
        final String postDescription = questionViewHolder.input_question_description.getText().toString().trim();

        Post.PostVisibility postVisibility = (questionViewHolder.checkbox_visiblity.isChecked()) ?
                Post.PostVisibility.VISIBLE_TO_INSTRUCTORS : Post.PostVisibility.VISIBLE_TO_ALL;
        Post.PostPrivacy postPrivacy = Post.PostPrivacy.PUBLIC;
        Post.PostType postType = Post.PostType.MULTIPLE_CHOICE;

        // doTransaction may run more than once if the stored count changes before commit, so it
        // computes only from mutableData. An absent counter becomes 1, and a stored 41 becomes 42.
        mPostsCountDatabaseReference.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                if (mutableData.getValue() == null) {
                    mutableData.setValue(1);
                } else {
                    // The database returns whole numbers as Long, which is why the value is cast
                    // to Long before adding one.
                    mutableData.setValue((Long) mutableData.getValue() + 1);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                // If the counter transaction fails, the post is not written and the form stays
                // open.
                if (databaseError != null) {
                    Toast.makeText(QuestionCreateActivity.this, "Exception: " + databaseError.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                } else {
                    // The committed counter value becomes this post's number; in the example above
                    // the post gets 42.
                    Long postNumber = dataSnapshot.getValue(Long.class);
                    // The post keeps the key that the first sendPostToFirebase made, the one its
                    // QuestionsPost node was written under, and takes the committed count.
                    DatabaseReference newPostRef = mPostDatabaseReference.child(post.getPostId());

                    post.setPostCount(postNumber);

                    // Adding the postID to the users Topic node and subscribe
                    // to the topic, so the user will receive updates
                    DatabaseReference databaseReference = mDatabase.getReference("Topics/" + userInfo.getUid());
                    // Records the post under Topics/<uid>/<postId> with its course ID, then
                    // subscribes this device to a topic named after the post key.
                    databaseReference.child(newPostRef.getKey()).child("CourseID").setValue(courseDetails.getCourseID());
                    FirebaseMessaging.getInstance().subscribeToTopic(newPostRef.getKey());
                    String message;
                    if (accessType.equals(AccessType.TEACHER)) {
                        message = "teacher";
                    } else {
                        message = "student";
                    }

                    final String finalMessage = message;
                    // A boolean in the database gates whether students are notified. A missing
                    // node gives null, which sends nothing.
                    DatabaseReference sendPushtoAllStudents = mDatabase.getReference("Levers/" + "sendPushToAllStudents");
                    // Each lever is read once. onCancelled does nothing, so a failed read sends no
                    // notification and does not block the rest of the flow.
                    sendPushtoAllStudents.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Boolean pushLever = dataSnapshot.getValue(Boolean.class);
                            Log.v(TAG, "For students" + pushLever);
                            if (Boolean.TRUE.equals(pushLever)) {
                                Utils.sendNotificationToUser("STUDENTS-LIST" + courseDetails.getCourseID(),
                                        newPostRef.getKey(), courseDetails.getCourseID(), "A " + finalMessage + " has created a new post");
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });

                    // The teacher lever is read separately from the student lever; the two reads
                    // are independent and may complete in either order.
                    DatabaseReference sendPushToAllTeachers = mDatabase.getReference("Levers/" + "sendPushToAllTeachers");
                    sendPushToAllTeachers.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Boolean pushLever = dataSnapshot.getValue(Boolean.class);
                            Log.v(TAG, "For teachers" + pushLever);
                            if (Boolean.TRUE.equals(pushLever)) {
                                Utils.sendNotificationToUser("TEACHERS-LIST" + courseDetails.getCourseID(),
                                        newPostRef.getKey(), courseDetails.getCourseID(), "A new post has been created");
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });


                    // For each teacher ID key, a server timestamp is written under that teacher's
                    // admin board, keyed by post ID. These writes are not awaited, and a null
                    // teacher map skips them.
                    if (courseDetails.getMapOfTeacherIDs() != null) {
                        for (String teacherID : courseDetails.getMapOfTeacherIDs().keySet()) {
                            final String adminBoardRef = "AdminBoard/" + teacherID + "/courseAdminBoardInfo/" + courseDetails.getCourseID()
                                    + "/" + "createdPostTimeSeries" + "/" + post.getPostId();
                            final DatabaseReference mAdminBoardReference = mDatabase.getReference(adminBoardRef);
                            mAdminBoardReference.setValue(ServerValue.TIMESTAMP);
                        }
                    }

                    // Every analytics value is sent as a string. The title and description lengths
                    // come from the Post passed in, which the first pass built.
                    Bundle bundle = new Bundle();
                    bundle.putString("school_name", userInfo.getSchoolName());
                    bundle.putString("school_id", userInfo.getSchoolID());
                    bundle.putString("course_id", courseDetails.getCourseID());
                    bundle.putString("post_id", post.getPostId());
                    bundle.putString("title_length", String.valueOf(post.getPostTitle().length()));
                    bundle.putString("description_length", String.valueOf(post.getPostDescription().length()));
                    bundle.putString("post_privacy", post.getPostPrivacy().toString());
                    bundle.putString("post_visibility", post.getPostVisibility().toString());
                    bundle.putString("creator_id", userInfo.getUid());
                    bundle.putString("creator_name", userInfo.getName());
                    bundle.putString("creator_access", accessType.toString());
                    // Counts the images on the Post passed in.
                    bundle.putString("count_photo", (post.getImages() != null && !post.getImages().isEmpty()) ?
                            String.valueOf(post.getImages().size()) : String.valueOf(0));

                    mFirebaseAnalytics.logEvent("created_new_post", bundle);
                    // The option type is read from the radio group again at write time, so a
                    // change made between the two passes is what gets stored.
                    post.setOptionType(provideOptiontype());

                    // Only a successful write closes the screen; a failure keeps the form.
                    newPostRef.setValue(post).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override

                        public void onComplete(@NonNull Task<Void> task) {
                            // The leaderboard is updated only after the post write succeeds; then
                            // the dialog is hidden and the screen closes.
                            if (task.isSuccessful()) {
                                Utils.updateLeaderBoard(mDatabase, courseDetails.getCourseID(), userInfo.getUid(), userInfo.getName(),
                                        Performance.UpdateType.CREATE_POSTS, courseDetails, getApplicationContext());
                                hideProgressDialog();
                                finish();
                            } else {
                                hideProgressDialog();
                                Toast.makeText(QuestionCreateActivity.this, "Error Creating Post. Try Again", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

            }
        });

    }

    private String getAudioFileName() {
        // Names are unique only to the second. Two recordings started in the same second get the
        // same path, and the second overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String filePath = Environment.getExternalStorageDirectory().getPath();
        return filePath + "/Audio_" + timeStamp + ".3gp";
    }

    /**
     * A new recorder is made for every recording. It also clears isSongPaused, so the next play
     * press starts the new file instead of resuming the old one.
     */
    private void startRecording() {

        audioFileName = getAudioFileName();
        isSongPaused = false;

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(audioFileName);

        try {
            // MediaRecorder needs prepare before start. On IOException the recorder is released
            // and set to null, so a later stopRecording skips the stop call.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            Toast.makeText(this, "Recording Started", Toast.LENGTH_SHORT).show();
            isRecording = true;
        } catch (IOException e) {
            Toast.makeText(this, "Recording Failed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            isRecording = false;
        }

    }

    private void stopRecording() {

        // The null check makes a stop press after a failed start do nothing except clear
        // isRecording.
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;

            Toast.makeText(this, "Recording Save At " + audioFileName, Toast.LENGTH_SHORT).show();
        }

        isRecording = false;
    }

    private void playRecording() {

        // reset returns the reused player to its idle state, which it must be in to accept a new
        // data source. Exceptions are only logged.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();

            try {
                mMediaPlayer.setDataSource(audioFileName);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void resumeRecording() {
        // Resumes from the position where pauseRecording stopped the player.
        mMediaPlayer.start();

        isSongPaused = false;
    }

    /**
     * Method to pause media player audio playback
     */
    private void pauseRecording() {
        mMediaPlayer.pause();

        isSongPaused = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a scanner result with RESULT_OK is kept. Its Uri is stored as a string under
        // "imagePath", which createPost parses back.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            Uri filePath = data.getData();
            Map<String, String> imageData = new HashMap<>();
            imageData.put("imagePath", filePath.toString());
            Log.i("check_info", "imagePath = " + filePath.toString());
            attachmentImages.add(imageData);
            attachmentAdapter.notifyDataSetChanged();
        }

    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between the prefix and ".jpg", so two calls
        // in the same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The listener removes itself when the transition ends, so the reveal and initViews run once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupEnterAnimation() {

        Log.v(TAG, "Setup Enter Animation");
        Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.changebounds_with_arcmotion);
        getWindow().setSharedElementEnterTransition(transition);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                Log.v(TAG, "On Transition End");
                transition.removeListener(this);
                animateRevealShow(questionViewHolder.mRlContainer);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    private void animateRevealShow(View viewRoot) {
        // The reveal centres on the container's midpoint. For example, left 100 and right 500 give
        // cx 300. The starting radius is half the FAB's width.
        int cx = (viewRoot.getLeft() + viewRoot.getRight()) / 2;
        int cy = (viewRoot.getTop() + viewRoot.getBottom()) / 2;
        GUIUtils.animateRevealShow(this, questionViewHolder.mRlContainer,
                (questionViewHolder.mFAB.getWidth() / 2), R.color.colorFAB, cx, cy,
                new OnRevealAnimationListener() {
                    @Override
                    public void onRevealHide() {

                    }

                    @Override
                    public void onRevealShow() {
                        // The form contents appear only after the reveal reports that it has
                        // shown.
                        initViews();
                    }
                });
    }

    private void initViews() {
        // The FAB is hidden before the form fades in.
        questionViewHolder.mFAB.setVisibility(View.INVISIBLE);
        Handler handler = new Handler(Looper.getMainLooper());
        // The fade-in is posted to the main looper. The same Animation object runs on both
        // containers, so they fade in together over 300 ms.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(QuestionCreateActivity.this, android.R.anim.fade_in);
                animation.setDuration(300);
                questionViewHolder.mLinearLayoutContainer.startAnimation(animation);
                questionViewHolder.mLinearLayoutContainer.setVisibility(View.VISIBLE);
                questionViewHolder.submitPostLinearLayoutContainer.startAnimation(animation);
                questionViewHolder.submitPostLinearLayoutContainer.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Starts the second submit pass with a Post the caller supplies. It stamps the option type and
     * a creation time from the device clock first.
     */
    public void savePost(Post mPost, Map choices) {
        mPost.setOptionType(provideOptiontype());
        mPost.setTimeCreated(System.currentTimeMillis());
        createPost(choices, mPost);
    }


    private Post.OptionType provideOptiontype() {
        Post.OptionType optionType;
        // Radio button IDs map to option types; any other ID, including -1 when nothing is
        // checked, gives DEFAULT.
        switch (questionViewHolder.post_option_select.getCheckedRadioButtonId()) {
            case R.id.single_select:
                optionType = Post.OptionType.SINGLE_CHOICE;
                break;
            case R.id.multiple_select:
                optionType = Post.OptionType.MULTIPLE_CHOICE;
                break;
            default:
                optionType = Post.OptionType.DEFAULT;
                break;
        }
        return optionType;
    }

    /**
     * Options entered so far are read from the old adapter before the field is replaced, so
     * switching between single and multiple choice keeps them.
     */
    private AnswerRecyclerAdapter provideAnswerAdapter() {
        //1.take the previous answer
        List<String> prevAnswers = null;
        if (answerRecyclerAdapter != null) {
            prevAnswers = answerRecyclerAdapter.provideAllOptions();
        }
        switch (questionViewHolder.post_option_select.getCheckedRadioButtonId()) {
            case R.id.single_select:
                // getInstance returns a shared adapter, which onDestroy finalizes through the same
                // call.
                answerRecyclerAdapter = SingleChoiceAdapter.getInstance(this);
                answerRecyclerAdapter.provideUserRole(Post.UserRole.ROLE_MULTIPLE_CHOICE_CREATOR);
                answerRecyclerAdapter.setAllOptions(prevAnswers);
                break;

            case R.id.multiple_select:
                answerRecyclerAdapter = MultipleChoiceAdapter.getInstance(this);
                answerRecyclerAdapter.provideUserRole(Post.UserRole.ROLE_MULTIPLE_CHOICE_CREATOR);
                answerRecyclerAdapter.setAllOptions(prevAnswers);
                break;
            default:
                answerRecyclerAdapter = null;
                break;
        }

        return answerRecyclerAdapter;
    }

    public void setAnswerAdapter() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        questionViewHolder.recycler_view_answer.setLayoutManager(linearLayoutManager);
        // Each change of option type swaps in the matching adapter and attaches it to the same
        // layout manager.
        questionViewHolder.post_option_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                answerRecyclerAdapter = provideAnswerAdapter();
                answerRecyclerAdapter.setLinearLayoutManager(linearLayoutManager);
                questionViewHolder.recycler_view_answer.setAdapter(answerRecyclerAdapter.toAdapter());
            }
        });

        // The first adapter is set up for the button checked when this runs.
        answerRecyclerAdapter = provideAnswerAdapter();

        answerRecyclerAdapter.setLinearLayoutManager(linearLayoutManager);
        questionViewHolder.recycler_view_answer.setAdapter(answerRecyclerAdapter.toAdapter());
        // Adding or deleting a typed option does the same in the current answer adapter at the
        // same index. The listener reads the field at call time, so it follows adapter swaps.
        multipleChoiceRecyclerAdapter.setOnMultiChoiceListner(new MultipleChoiceRecyclerAdapter.OnMultiChoiceListner() {
            @Override
            public void onDeleted(int index) {

                answerRecyclerAdapter.delete(index);
            }

            @Override
            public void onAdded(String s) {
                answerRecyclerAdapter.addOption(s);
            }
        });

    }

    /**
     * Receives the Post built by the first submit pass; writing or passing it on is up to the
     * subclass.
     */
    public abstract void onPosted(Post mPost);

    /**
     * Returns null when no answer adapter is active; otherwise the active adapter builds the
     * answer from the given options.
     */
    public String provideAnswer(Map<String, String> options) {

        if (answerRecyclerAdapter != null) {
            return answerRecyclerAdapter.provideAnswer(options);
        }
        return null;
    }

    /**
     * Returns null when there is no adapter or its choices are empty; otherwise provideChoices is
     * called a second time for the result.
     */
    public Map<String, String> providechoices() {

        if (answerRecyclerAdapter == null) return null;
        if (answerRecyclerAdapter.provideChoices().isEmpty()) return null;
        return answerRecyclerAdapter.provideChoices();
    }

    /**
     * Returns null when no options have been entered. Otherwise the options are read twice.
     */
    public Map<String, String> providePollchoices() {

        if (multipleChoiceRecyclerAdapter == null) return null;
        if (multipleChoiceRecyclerAdapter.getData(questionViewHolder.recycler_view_add_option).isEmpty()) return null;
        return multipleChoiceRecyclerAdapter.getData(questionViewHolder.recycler_view_add_option);
    }

    /**
     * Hides the progress dialog so a failed answer check does not leave it spinning.
     */
    public void onAnswerValidatedError() {
        Toast.makeText(this, "Select answer", Toast.LENGTH_SHORT).show();
        hideProgressDialog();
    }

    /**
     * Same as onAnswerValidatedError, for a missing option list.
     */
    public void onChoiceValidatedError() {
        Toast.makeText(this, "Options compulsory", Toast.LENGTH_SHORT).show();
        hideProgressDialog();
    }

    /**
     * The answer state is finalized and the typed options cleared when the screen is destroyed, not
     * when it stops, so options typed before the scanner opens are still there on return.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both singleton adapters are finalized whichever one was in use, but only when one was
        // created.
        if (answerRecyclerAdapter != null) {
            SingleChoiceAdapter.getInstance(this).onFinalized();
            MultipleChoiceAdapter.getInstance(this).onFinalized();
        }
        if (multipleChoiceRecyclerAdapter != null) {
            multipleChoiceRecyclerAdapter.clearAll();
        }


    }


    /**
     * Hands the Post to QuestionsPostDAO; the outcome arrives through the given callback.
     */
    public void saveQuestionPost(Post mPost, QuestionsPostDAO.OnQuestionPost onQuestionPost) {
        QuestionsPostDAO questionsPostDAO = new QuestionsPostDAO();
        questionsPostDAO.savePostDAO(mPost, onQuestionPost);
    }

    /**
     * Turns the chosen first-use flag off, stored as the string "false", on the in-memory
     * signed-in user. That change stays even if the write below fails.
     */
    public void updateUserInfo(final UpdateUserInfoListner updateUserInfoListner, UpdateEnum updateEnum) {

        User user = ((LocalState) getApplication()).getSignedInUser();
        switch (updateEnum) {
            case UPADATE_USER_MCQ:
                user.setFirstMcq(String.valueOf(false));
                break;

            case UPDATE_USER_POLL:
                user.setFirstPoll(String.valueOf(false));
                break;
        }
        Map<String, Object> objectMap = new HashMap<>();
        // Keyed by user ID, updateChildren replaces the whole Users/<uid> node with the user
        // object.
        objectMap.put(user.getUid(), user);
        mDatabase.getReference("Users").updateChildren(objectMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // The listener hears the result once: onSuccess when there is no error, or
                // onFailure with the error message.
                if (databaseError == null) {
                    updateUserInfoListner.onSuccess();
                } else {
                    updateUserInfoListner.onFailure(databaseError.getMessage());
                }
            }
        });
    }


    /**
     * Callback for updateUserInfo: one call per write, either success or failure with the database
     * message.
     */
    public interface UpdateUserInfoListner {
        void onSuccess();

        void onFailure(String message);
    }

    /**
     * Holds the activity's whole layout rather than a list row. It finds every view once in the
     * constructor, and the activity and subclass reach the views through these fields.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout mRlContainer;
        public FloatingActionButton mFAB;
        public LinearLayout mLinearLayoutContainer;
        public LinearLayout submitPostLinearLayoutContainer;
        LinearLayout linear_answer;
        public Button mImageButton;
        public Button mLaTeXButton;
        public Button mAudioButton;
        public EditText input_question_description;
        public EditText mPostTitle;
        public Button mPreviewButton;
        public AppCompatTextView appcompacttextview_add_options;
        public TextInputEditText textinputedittext_multiple_options;
        public AppCompatCheckBox checkbox_visiblity;
        public RecyclerView recycler_view_add_option;
        public RecyclerView recycler_view_answer;
        private GridView mAttachmentsGridView;
        private Button mSubmitPostButton;
        private RadioGroup post_option_select;
        AppCompatCheckBox explantion_checkbox;
        TextInputLayout explanation_input_layout;
        public EditText explanation_question_title;


        public QuestionViewHolder(View itemView) {
            super(itemView);
            mRlContainer = (RelativeLayout) itemView.findViewById(R.id.new_post_container);
            mFAB = (FloatingActionButton) itemView.findViewById(R.id.post_fab);
            mLinearLayoutContainer = (LinearLayout) itemView.findViewById(R.id.post_ll_container);
            submitPostLinearLayoutContainer = (LinearLayout) itemView.findViewById(R.id.submit_post_layout);
            linear_answer = (LinearLayout) itemView.findViewById(R.id.linear_answer);
            mImageButton = (Button) itemView.findViewById(R.id.image_input_button);
            mLaTeXButton = (Button) itemView.findViewById(R.id.latex_dollar_button);
            mAudioButton = (Button) itemView.findViewById(R.id.audio_input_button);
            input_question_description = (EditText) itemView.findViewById(R.id.input_question_description);
            mPostTitle = (EditText) itemView.findViewById(R.id.input_question_title);
            mPreviewButton = (Button) itemView.findViewById(R.id.preview_button);
            appcompacttextview_add_options = (AppCompatTextView) itemView.findViewById(R.id.appcompacttextview_add_options);
            textinputedittext_multiple_options = (TextInputEditText) itemView.findViewById(R.id.textinputedittext_multiple_options);
            checkbox_visiblity = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox_visiblity);
            recycler_view_add_option = (RecyclerView) itemView.findViewById(R.id.recycler_view_add_option);
            // The grid in the layout must be an ExpandableHeightGridView, or the cast below throws
            // ClassCastException.
            mAttachmentsGridView = (GridView) itemView.findViewById(R.id.gridview);
            ((ExpandableHeightGridView) mAttachmentsGridView).setExpanded(true);
            mSubmitPostButton = (Button) itemView.findViewById(R.id.submit_post_button);
            post_option_select = (RadioGroup) itemView.findViewById(R.id.post_option_select);
            recycler_view_answer = (RecyclerView) itemView.findViewById(R.id.recycler_view_answer);
            explantion_checkbox = (AppCompatCheckBox) itemView.findViewById(R.id.explantion_checkbox);
            explanation_input_layout = (TextInputLayout) itemView.findViewById(R.id.explanation_input_layout);
            explanation_question_title = (EditText) itemView.findViewById(R.id.explanation_question_title);
        }
    }

    /**
     * Returning true after loadUrl keeps any link the page follows inside the same WebView.
     */
    private class NewCallback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Called from onCreate right after the holder is built and before the action bar is set up.
     */
    public abstract void onDisplayViews(QuestionViewHolder questionViewHolder);


    /**
     * Shows the explainer for the multiple-choice type; the listener gets the dialog's button
     * events.
     */
    public void handleFirstMcq(CustomAlert.CustomAlertListener customAlertListener) {
        handleQuestionAlert(getResources().getString(R.string.mcq_option_type), getResources().getString(R.string.mcq_option_explaination), customAlertListener);
    }

    /**
     * Shows the explainer for the poll type, with the same dialog layout.
     */
    public void handleFirstPoll(CustomAlert.CustomAlertListener customAlertListener) {
        handleQuestionAlert(getResources().getString(R.string.poll_option_type), getResources().getString(R.string.poll_option_explaination), customAlertListener);
    }

    /**
     * The camera hint, option type and explanation strings are rendered as HTML in a custom view
     * shown by AlertDialogFragment.
     */
    private void handleQuestionAlert(String optionType, String explanation, CustomAlert.CustomAlertListener customAlertListener) {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_mcq, null);

        AppCompatTextView image_input_button = (AppCompatTextView) view.findViewById(R.id.image_input_button);
        String blueString = getResources().getString(R.string.normal_popup_camera);
        image_input_button.setText(Html.fromHtml(blueString));
        AppCompatTextView alert_option_type = (AppCompatTextView) view.findViewById(R.id.alert_option_type);
        AppCompatTextView alert_option_explanation = (AppCompatTextView) view.findViewById(R.id.alert_option_explanation);
        alert_option_type.setText(Html.fromHtml(optionType));
        alert_option_explanation.setText(Html.fromHtml(explanation));
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setCustomAlertListener(customAlertListener);
        alertDialogFragment.setTitle(getResources().getString(R.string.normal_popup_title));
        alertDialogFragment.setButtonName(getResources().getString(R.string.normal_popup_button));
        alertDialogFragment.setView(view);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Added with no tag and committed at once. commit throws IllegalStateException after the
        // activity has saved its state, so this must run while the activity is active.
        fragmentTransaction.add(alertDialogFragment, null);
        fragmentTransaction.commit();

    }

    /**
     * Returns the signed-in user from the application object, the same instance updateUserInfo
     * changes.
     */
    public User provideUser() {
        return ((LocalState) getApplication()).getSignedInUser();
    }

}
