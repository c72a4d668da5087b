/*
 * Lets a signed-in user write a question post for one course, attach scanned images and record or
 * play back audio, then save the post to Firebase. onCreate reads the course and access type from
 * the launching intent, binds the form and wires every button. On submit, createPost checks the
 * form, uploads any images to Firebase Storage and hands the collected download URLs to
 * sendPostToFirebase. That method runs a chain of callbacks: bump the course post counter, update
 * the user record, write the post, then send notifications and analytics. The recorder, the player
 * and the tag on each audio button together track recording and playback state.
 */
package in.gov.belvavio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import in.gov.belvavio.Adapters.PostsAttachmentAdapter;
import in.gov.belvavio.Fragments.AlertDialogFragment;
import in.gov.belvavio.Helpers.CustomAlert;
import in.gov.belvavio.Listeners.OnRevealAnimationListener;
import in.gov.belvavio.Scanner.ScannerActivity;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Performance;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.ShowCaseMiniTuturial;

import io.github.kexanie.library.MathView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class NewPostActivity extends BaseActivity {

    private static final String TAG = "NewPostActivity";
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code used when starting ScannerActivity; onActivityResult adds an attachment only
     * for this code together with RESULT_OK.
     */
    private static final int PICK_IMAGE_REQUEST = 2;

    /**
     * Parsed from the intent's accessType string in onCreate; decides whether notifications call
     * the creator a teacher or a student, and is logged to analytics.
     */
    private AccessType accessType;


    private RelativeLayout mRlContainer;
    private EditText mPostTitle;
    private EditText mPostDescription;

    private MaterialBetterSpinner privacyMaterialSpinner;
    private Button mImageButton;
    private Button mAudioButton;
    private Button mPreviewButton;
    private Button mLaTeXButton;
    private Button mSubmitPostButton;
    private FloatingActionButton mFAB;
    private String mCurrentPhotoPath;
    private ProgressDialog mProgressDialog;

    private LinearLayout mLinearLayoutContainer;
    private LinearLayout submitPostLinearLayoutContainer;

    //Add Image Attachments
    private ArrayList<Map<String, String>> attachmentImages;
    /**
     * Shows attachmentImages through attachmentAdapter. Each list entry is a map whose imagePath
     * key holds a URI string; onActivityResult adds entries and createPost reads them back.
     */
    private GridView mAttachmentsGridView;
    private PostsAttachmentAdapter attachmentAdapter;
    private CourseDetails courseDetails;
    private Spinner source_spinner;

    //Media Player
    private MediaRecorder mMediaRecorder;
    /**
     * A single player, created in onCreate and reused for every playback; playRecording resets it
     * before each new file is loaded.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Path of the latest recording, set by startRecording and read by playRecording, so playback
     * always uses the most recently started file.
     */
    private String audioFileName;
    private boolean isRecording = false;
    /**
     * True only between pauseRecording and the next resume or new recording; the play button uses
     * it to choose between resuming and starting over.
     */
    private boolean isSongPaused;
    private AppCompatCheckBox checkbox_visiblity;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Records the onCreate time for Firebase Performance start tracing; onStart and onResume
        // record their own times in the same way.
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.NewPostActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        getSupportActionBar().setTitle("New Post");

        ShowCaseMiniTuturial.setupUI(findViewById(R.id.new_post_container), NewPostActivity.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mRlContainer = (RelativeLayout) findViewById(R.id.new_post_container);
        mFAB = (FloatingActionButton) findViewById(R.id.post_fab);
        mLinearLayoutContainer = (LinearLayout) findViewById(R.id.post_ll_container);
        submitPostLinearLayoutContainer = (LinearLayout) findViewById(R.id.submit_post_layout);

        // On Lollipop and later the form is revealed after the shared-element transition, which
        // calls initViews when the reveal ends. Older versions have no transition, so the form is
        // shown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupEnterAnimation();
        }else{
            initViews();
        }

        // The launching intent must carry a courseDetails parcelable and an accessType string;
        // createPost builds every database path from this course's ID.
        courseDetails = getIntent().getExtras().getParcelable("courseDetails");
        // Enum.valueOf needs the exact name of an AccessType constant and throws
        // IllegalArgumentException for any other string.
        accessType = AccessType.valueOf(getIntent().getExtras().getString("accessType"));


        mPostTitle = (EditText) findViewById(R.id.input_question_title);
        mPostDescription = (EditText) findViewById(R.id.input_question_description);

        //Post Visibility
        String[] spinnerArray = new String[]{
                Utils.postVisiblityToString(Post.PostVisibility.VISIBLE_TO_ALL),
                Utils.postVisiblityToString(Post.PostVisibility.VISIBLE_TO_INSTRUCTORS)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, spinnerArray);
        checkbox_visiblity = (AppCompatCheckBox) findViewById(R.id.checkbox_visiblity);

        //Post Privacy
        String[] spinnerArrayPrivacy = new String[]{Utils.postPrivacyToString(Post.PostPrivacy.PUBLIC)};
        ArrayAdapter<String> privacyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, spinnerArrayPrivacy);
        // The privacy spinner holds only the PUBLIC label and starts with it selected, so
        // sendPostToFirebase, which maps this text back to an enum, normally picks PUBLIC.
        privacyMaterialSpinner = (MaterialBetterSpinner) findViewById(R.id.privacy_spinner);
        privacyMaterialSpinner.setAdapter(privacyAdapter);
        privacyMaterialSpinner.setText(spinnerArrayPrivacy[0]);

        //Input Buttons
        mImageButton = (Button) findViewById(R.id.image_input_button);
        mAudioButton = (Button) findViewById(R.id.audio_input_button);
        mPreviewButton = (Button) findViewById(R.id.preview_button);
        mLaTeXButton = (Button) findViewById(R.id.latex_dollar_button);
        // createPost rejects position 0 of this spinner, so its first entry never counts as a
        // chosen source; the selected item's text is stored on the post as its source type.
        source_spinner= (Spinner) findViewById(R.id.source_spinner);

        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Images come from ScannerActivity rather than the camera or gallery; its result
                // comes back in onActivityResult under PICK_IMAGE_REQUEST.
                Intent intent=new Intent(NewPostActivity.this,ScannerActivity.class);
                startActivityForResult(intent,PICK_IMAGE_REQUEST);
            }
        });

        mLaTeXButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.insertLatex(mPostDescription);
            }
        });

        //Images GridView Adapter
        attachmentImages = new ArrayList<>();
        // The layout's grid must be an ExpandableHeightGridView, or the cast on the next line
        // throws ClassCastException.
        mAttachmentsGridView = (GridView) findViewById(R.id.gridview);
        ((ExpandableHeightGridView) mAttachmentsGridView).setExpanded(true);
        attachmentAdapter = new PostsAttachmentAdapter(this, attachmentImages);
        mAttachmentsGridView.setAdapter(attachmentAdapter);

        //Audio Dialog
        MaterialDialog.Builder audioDialogBuilder = new MaterialDialog.Builder(this)
                .title("Record Audio")
                .customView(R.layout.audio_dialog, false);

        // The dialog is built once and reused each time the audio button is pressed, so its two
        // buttons keep their tag and enabled state between showings.
        final MaterialDialog audioDialog = audioDialogBuilder.build();

        View audioView = audioDialog.getCustomView();


        final ImageButton recordStopButton = (ImageButton) audioView.findViewById(R.id.audio_record_button);
        final ImageButton playPauseButton = (ImageButton) audioView.findViewById(R.id.audio_playback_button);
        //Initialize Media Player
        mMediaPlayer = new MediaPlayer();
        // When playback reaches the end, the play button goes back to its play state and recording
        // is allowed again. This mirrors what a pause click does.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPauseButton.setBackground(ContextCompat.getDrawable(NewPostActivity.this, R.drawable.ic_play_arrow_primary_24dp));
                playPauseButton.setTag("play");
                recordStopButton.setEnabled(true);
            }
        });

        //Start Recording
        recordStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag holds its state. The tag "recording" means idle, so a click
                // starts recording and the tag changes to "stop". Any other tag stops the recorder
                // and restores "recording".
                if (v.getTag().toString().equals("recording")) {
                    startRecording();
                    v.setBackground(ContextCompat.getDrawable(NewPostActivity.this, R.drawable.stop_circle_background));
                    v.setTag("stop");
                } else {
                    stopRecording();
                    v.setBackground(ContextCompat.getDrawable(NewPostActivity.this, R.drawable.mic_circle_background));
                    v.setTag("recording");
                }
            }
        });


        //Play Recording
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag "play" means nothing is playing. A click either resumes a paused file or
                // loads and starts the latest recording, then the tag changes to "pause". Any
                // other tag pauses playback.
                if (v.getTag().toString().equals("play")) {
                    Log.v(TAG, "Play Recording");
                    if (isSongPaused) {
                        resumeRecording();
                    } else {
                        playRecording();
                    }
                    v.setBackground(ContextCompat.getDrawable(NewPostActivity.this, R.drawable.ic_pause_primary_24dp));
                    v.setTag("pause");
                    // Recording stays disabled while playback runs, so the recorder cannot start
                    // writing a new file while the player is reading the current one.
                    recordStopButton.setEnabled(false);
                } else {
                    Log.v(TAG, "Pause Recording");
                    pauseRecording();
                    v.setBackground(ContextCompat.getDrawable(NewPostActivity.this, R.drawable.ic_play_arrow_primary_24dp));
                    v.setTag("play");
                    recordStopButton.setEnabled(true);
                }
            }
        });

        mAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog was built above, so pressing this button only shows it again.
                audioDialog.show();
            }
        });

        mProgressDialog = new ProgressDialog(this);

        mSubmitPostButton = (Button) findViewById(R.id.submit_post_button);
        mSubmitPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPost();
            }
        });

        mPostDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The preview button is visible only while the description has text; the check
                // runs on every edit, so clearing the field hides it again.
                if(s.toString().isEmpty()) mPreviewButton.setVisibility(View.GONE);
                else mPreviewButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //handle first time
        CustomAlert.CustomAlertListener listener = null;
        Boolean isNormal = false;
        if(isNormal) {
            handleFirstNormal(listener);
        }


        // Renders the current description text in a preview dialog.
        mPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showPreviewDialog(NewPostActivity.this, mPostDescription);
            }
        });


    }

    private void showNewPostInfoDialog() {
        XmlPullParser parser = getResources().getXml(R.xml.math_view);
        try {
            parser.next();
            parser.nextTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AttributeSet attr = Xml.asAttributeSet(parser);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        //TextView Title
        TextView customTitle = new TextView(this);
        customTitle.setText("LaTeX Rules");
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setTypeface(null, Typeface.BOLD);
        customTitle.setTextSize(20);
        customTitle.setTextColor(Color.BLACK);
        alert.setCustomTitle(customTitle);

        MathView input = new MathView(this, attr);

        input.getSettings().setLoadsImagesAutomatically(true);
        input.getSettings().setJavaScriptEnabled(true);
        input.getSettings().setAllowContentAccess(true);
        input.setWebViewClient(new NewCallback());

        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        input.setLayoutParams(params);
        input.setText("Did you know that you can insert beautiful mathematical equations?" +
                " <br/> <br/><b> 1) Writing Equations:</b> Enclose your equations with '$$' on each side <br/> <br/>" +
                " <i>E.g:</i> The expression ax^2+bx+c = 0 becomes $$ax^2+bx+c=0$$" +
                "<b> 2) Examples:</b> <br/>" +
                "<i>Power: </i> a^n yields \\(a^n\\) <br/>" +
                " <i>Trigonometry: </i> \\cos \\theta yields \\(\\cos \\theta \\) and \\sin \\alpha yields \\(\\sin \\alpha \\) <br/>" +
                "<i>Summation: </i>  sum_{x=0}^n x^2 yields \\(\\sum_{x=0}^n x^2\\) <br/>" +
                "<i>Fractions: </i>  \\frac{n}{d} yields \\(\\frac{n}{d}\\) <br/> <br/>");

        // KaTeX engine
        input.setEngine(MathView.Engine.KATEX);

        container.addView(input);
        alert.setView(container);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });


        alert.show();
    }

    private class NewCallback extends WebViewClient {
        public NewCallback() {
            super();
        }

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
     * Checks the form, then either saves the post directly or first uploads every attached image.
     * Each upload's success hands its URL to sendPostToFirebase, which only goes on once URLs for
     * all attachments have arrived.
     */
    private void createPost() {
        boolean isPostTitleFilled = Utils.requiredField(mPostTitle);
        boolean isPostDescriptionFilled = Utils.requiredField(mPostDescription);
        boolean isPrivacyFilled = Utils.requiredField(privacyMaterialSpinner);
        boolean isSpinnerSelected = Utils.requiredFieldSpinner(source_spinner);
        // All four field checks run before the test, so every empty field is flagged in one pass
        // rather than only the first. The source spinner must also be off its first position.
        if (isPostTitleFilled && isPostDescriptionFilled && isPrivacyFilled && isSpinnerSelected && (source_spinner.getSelectedItemPosition() != 0)) {
            mProgressDialog.setMessage("Creating Post...");
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
            //Create New Post

            //provideUser info
            final User userInfo = ((LocalState) getApplication()).getSignedInUser();
            // The signed-in user comes from the LocalState application object; the uid is used in
            // the image file names and in the user and topic paths.
            final String userId = userInfo.getUid();

            //Firebase Reference
            String databasePath = "CoursePosts/" + this.courseDetails.getCourseID();
            String storagePath = "images/Post_Images";
            // The post counter for the course lives under PostsCount/<courseID>, and posts
            // themselves under CoursePosts/<courseID>.
            String postsCountPath = "PostsCount/" + this.courseDetails.getCourseID();
            String leaderBoardPath = "LeaderBoard/" + this.courseDetails.getCourseID() + "/" + userId;

            final DatabaseReference newPostRef = mDatabase.getReference(databasePath);
            final DatabaseReference postCountRef = mDatabase.getReference(postsCountPath);

            // All post images share one Storage folder; the per-file names built below keep them
            // apart.
            StorageReference newImageStorageRef = FirebaseStorage.getInstance().getReference(storagePath);

            // Filled by the upload callbacks. It is declared final so every anonymous listener
            // writes into the same map, and sendPostToFirebase compares its size with the
            // attachment count.
            final Map<String, String> imageUrls = new HashMap<>();

            // Upload Image To Firebase Storage and get the download URL
            if (attachmentImages.size() > 0) {
                // Every upload starts at once. imageCounter copies the loop index so each callback
                // keeps its own position, even though the callbacks run after the loop has ended.
                for (int i = 0; i < attachmentImages.size(); i++) {
                    final int imageCounter = i;
                    Map<String, String> images = attachmentImages.get(i);
                    Uri imageUri = Uri.parse(images.get("imagePath"));

                    // The child name is the URI's last path segment plus "-" and the uid. For
                    // example, a URI ending in scan12.jpg from user u7 is stored as scan12.jpg-u7.
                    StorageReference chileImageRef = newImageStorageRef.child(imageUri.getLastPathSegment() + "-" + userId);

                    chileImageRef.putFile(imageUri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                            // Keys follow attachment order, not completion order: if the second
                            // image finishes first, it is still stored as image1.
                            imageUrls.put("image" + imageCounter, downloadUrl.toString());
                            // Called after every single upload, but sendPostToFirebase acts only
                            // when the map has one entry per attachment. With three images, the
                            // first two calls do nothing and the third writes the post.
                            sendPostToFirebase(userInfo, newPostRef,imageUrls, postCountRef,source_spinner.getSelectedItem().toString());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On a failed upload the map never reaches the attachment count, so no
                            // later upload success can write the post; the user must submit again.
                            mProgressDialog.dismiss();
                            Toast.makeText(NewPostActivity.this, "Error Creating Post. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                // With no attachments the empty map already matches the size of the empty list, so
                // the post is written at once.
                sendPostToFirebase(userInfo, newPostRef,imageUrls, postCountRef,source_spinner.getSelectedItem().toString());
            }
        }
    }

    /**
     * Runs only once all image URLs are present. It reads the form, increments the course post
     * counter in a transaction, writes the updated user record, and then in that record's callback
     * pushes the new post, subscribes to it and sends notifications.
     */
    private void sendPostToFirebase(final User userInfo, final DatabaseReference newPostRef, final Map<String, String> imageUrls, final DatabaseReference postCountRef,final String source_type) {
        // Guards against the calls made while uploads are still outstanding; see the loop in
        // createPost.
        if (imageUrls.size() == attachmentImages.size()) {

            final String postTitle = mPostTitle.getText().toString().trim();
            final String postDescription = mPostDescription.getText().toString().trim();
            Post.PostVisibility visibility;
            // Checking the box limits the post to instructors; otherwise it is visible to
            // everyone.
            if(checkbox_visiblity.isChecked()){
                visibility= Post.PostVisibility.VISIBLE_TO_INSTRUCTORS;
            }else {
                visibility= Post.PostVisibility.VISIBLE_TO_ALL;
            }
            final Post.PostVisibility finalVisibility = visibility;
            // Any spinner text other than the PUBLIC label maps to PRIVATE.
            Post.PostPrivacy selectedPrivacy = privacyMaterialSpinner.getText().toString()
                    .equals(Utils.postPrivacyToString(Post.PostPrivacy.PUBLIC)) ? Post.PostPrivacy.PUBLIC : Post.PostPrivacy.PRIVATE;
            final Post.PostPrivacy finalPrivacy = selectedPrivacy;

            // Posts created here are always of type QUESTION with the DEFAULT option type.
            final Post.PostType postType = Post.PostType.QUESTION;

            // A transaction keeps the counter correct when several clients post to the same course
            // at once. The value it commits becomes this post's number.
            postCountRef.runTransaction(new Transaction.Handler() {


                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    // The first post in a course finds no counter and sets it to 1; otherwise the
                    // stored Long goes up by one, for example from 41 to 42.
                    if (mutableData.getValue() == null) {
                        mutableData.setValue(1);
                    } else {
                        mutableData.setValue((Long) mutableData.getValue() + 1);
                    }
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean b, final DataSnapshot dataSnapshot) {
                    // A failed transaction stops the chain before any user or post data is
                    // written.
                    if (databaseError != null) {
                        mProgressDialog.dismiss();
                        Toast.makeText(NewPostActivity.this, "Error Creating Post. Try Again", Toast.LENGTH_LONG).show();
                    } else {
                        //Create Post
                        userInfo.setFirstNormal(String.valueOf(false));
                        ((LocalState) getApplication()).setUser(userInfo);
                        // The user object, with its first-normal flag set to the string "false",
                        // is stored in LocalState and then merged into Users under its uid. The
                        // post is written only if this update succeeds.
                        Map<String,Object> userMap = new HashMap<String, Object>();
                        userMap.put(userInfo.getUid(),userInfo);
                        mDatabase.getReference("Users").updateChildren(userMap, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if(databaseError == null) {
                                    // dataSnapshot is the transaction's committed counter
                                    // snapshot, so postNumber is the value this post claimed, for
                                    // example 42.
                                    final Long postNumber = dataSnapshot.getValue(Long.class);
                                    // push creates a new unique child key under the course posts;
                                    // that key also serves as the post ID, the topic key and the
                                    // messaging topic.
                                    final DatabaseReference newPost = newPostRef.push();
                                    final Post post = new Post(courseDetails.getCourseID(), newPost.getKey(), userInfo.getUid(),
                                            userInfo.getName(), "", postTitle, postDescription,
                                            imageUrls, finalVisibility, finalPrivacy, postType,Post.OptionType.DEFAULT, postNumber, null,source_type);

                                    //Store users to get  subscribed to topic
                                    DatabaseReference topicsRef = mDatabase.getReference("Topics/" + userInfo.getUid());
                                    // Records under Topics/<uid>/<postKey> which course the post
                                    // belongs to, alongside the messaging subscription below.
                                    topicsRef.child(newPost.getKey()).child("CourseID").setValue(courseDetails.getCourseID());
                                    // Subscribes this device to a messaging topic named after the
                                    // post key.
                                    FirebaseMessaging.getInstance().subscribeToTopic(newPost.getKey());

                                    // Only TEACHER counts as teacher; every other access type is
                                    // reported as a student.
                                    String creator = accessType.equals(AccessType.TEACHER)?"teacher":"student";

                                    // A Boolean read once from the database decides whether the
                                    // course's student list is notified. A missing value reads as
                                    // null and sends nothing, because only Boolean.TRUE passes.
                                    mDatabase.getReference("Levers/sendPushToAllStudents").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            // This dataSnapshot is the setting's own snapshot and
                                            // hides the outer counter snapshot of the same name.
                                            Boolean sendPushToAllStudents = dataSnapshot.getValue(Boolean.class);
                                            Log.v(TAG, "For students" +sendPushToAllStudents);
                                            if(Boolean.TRUE.equals(sendPushToAllStudents))
                                                Utils.sendNotificationToUser("STUDENTS-LIST"+courseDetails.getCourseID(),newPost.getKey(),courseDetails.getCourseID(),"A "+creator +" has created a new post");
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                    // The teacher list is gated the same way by its own Boolean
                                    // setting, with a message that does not name the creator's
                                    // role.
                                    mDatabase.getReference("Levers/sendPushToAllTeachers").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            Boolean sendPushToAllTeachers = dataSnapshot.getValue(Boolean.class);
                                            Log.v(TAG, "For teachers" +sendPushToAllTeachers);
                                            if(Boolean.TRUE.equals(sendPushToAllTeachers))
                                                Utils.sendNotificationToUser("TEACHERS-LIST"+courseDetails.getCourseID(),newPost.getKey(),courseDetails.getCourseID(),"A new post has been created");
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                    // Analytics parameters are all strings. Title and description
                                    // lengths are counted after trimming, because the post was
                                    // built from trimmed text.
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
                                    // A null or empty image map counts as 0 photos; otherwise the
                                    // entry count is logged.
                                    bundle.putString("count_photo", (post.getImages() == null || post.getImages().isEmpty()) ? String.valueOf(0) : String.valueOf(post.getImages().size()));

                                    mFirebaseAnalytics.logEvent("created_new_post", bundle);

                                    // The post is saved under the pushed key. Only a successful
                                    // write updates the leaderboard and closes the screen, while a
                                    // failure keeps the form open for another try.
                                    newPost.setValue(post).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                // Credits the author with a post creation for this
                                                // course before the activity finishes.
                                                Utils.updateLeaderBoard(mDatabase, courseDetails.getCourseID(), userInfo.getUid(), userInfo.getName(),
                                                        Performance.UpdateType.CREATE_POSTS, courseDetails, getApplicationContext());
                                                mProgressDialog.dismiss();
                                                finish();
                                            } else {
                                                mProgressDialog.dismiss();
                                                Toast.makeText(NewPostActivity.this, "Error Creating Post. Try Again", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                } else {
                                    // A failed user-record update means no post is written; the
                                    // counter has already been incremented by then.
                                    mProgressDialog.dismiss();
                                    Toast.makeText(NewPostActivity.this, "Error Creating Post. Try Again", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Builds a path in the external storage root named Audio_ plus a timestamp in yyyyMMdd_HHmmss
     * form, with a .3gp extension. Two recordings started within the same second get the same
     * name.
     */
    private String getAudioFileName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
        String path = Environment.getExternalStorageDirectory().getPath();
        return path + "/Audio_" + timeStamp + ".3gp";
    }

    //Audio Services
    private void startRecording() {
        audioFileName = getAudioFileName();
        isSongPaused = false;
        // MediaRecorder needs source, then output format, then encoder, then output file before
        // prepare, and start only after prepare. Reordering these calls throws
        // IllegalStateException.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(audioFileName);

        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            Toast.makeText(this, "Recording Started", Toast.LENGTH_SHORT).show();
            isRecording = true;
        } catch (IOException e) {
            // On failure the recorder is released and set to null, so a later stopRecording skips
            // stop on a recorder that never started.
            Toast.makeText(this, "Recording Failed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            mMediaRecorder.release();
            mMediaRecorder = null;
            isRecording = false;
        }
    }

    /**
     * Does nothing to the recorder if none exists, for example after startRecording failed, but
     * still clears isRecording.
     */
    private void stopRecording() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
            Toast.makeText(this, "Recording Save At " + audioFileName, Toast.LENGTH_SHORT).show();
        }
        isRecording = false;
    }

    /**
     * reset returns the shared player to its idle state so a new data source can be set, even if
     * it already played or paused an earlier file. Errors are only logged.
     */
    private void playRecording() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(audioFileName);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (IllegalArgumentException | SecurityException
                    | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Continues from where pauseRecording stopped and clears the paused flag, so the next play
     * click after a pause resumes instead of reloading.
     */
    private void resumeRecording() {
        mMediaPlayer.start();
        isSongPaused = false;
    }

    /**
     * Sets the flag that makes the next play click resume this position rather than restart.
     */
    private void pauseRecording() {
        mMediaPlayer.pause();
        isSongPaused = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful scanner result adds an attachment; a cancelled or unmatched result is
        // ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {

            Uri uri = data.getData();
            Map<String, String> imageData = new HashMap<>();
            // Stored under imagePath, the key createPost reads to parse the URI again for upload.
            imageData.put("imagePath", uri.toString());
            attachmentImages.add(imageData);
            attachmentAdapter.notifyDataSetChanged();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    /**
     * Waits for the shared-element enter transition to end before running the circular reveal,
     * which in turn shows the form.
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
                // The listener removes itself so the reveal runs only once, even if the same
                // transition runs again.
                transition.removeListener(this);
                animateRevealShow(mRlContainer);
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

        // The reveal starts at the container's centre in its parent's coordinates; a container
        // from left 0 to right 1080 gives cx 540.
        int cx = (viewRoot.getLeft() + viewRoot.getRight()) / 2;
        int cy = (viewRoot.getTop() + viewRoot.getBottom()) / 2;

        // The starting radius is half the FAB width, so a 112-pixel FAB starts at 56 pixels,
        // growing out of a circle the size of the button. The form is shown only when the reveal
        // finishes.
        GUIUtils.animateRevealShow(this, mRlContainer, mFAB.getWidth() / 2, R.color.colorFAB, cx, cy,
                new OnRevealAnimationListener() {
                    @Override
                    public void onRevealHide() {
                    }

                    @Override
                    public void onRevealShow() {
                        initViews();
                    }
                });
    }

    /**
     * Hides the FAB and fades in the form and the submit bar. It runs either straight from
     * onCreate or after the reveal, depending on the platform version.
     */
    private void initViews() {
        mFAB.setVisibility(View.INVISIBLE);
        // Posting to the main looper delays the fade until the current message, such as onCreate
        // or the reveal callback, has finished.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Animation anim = AnimationUtils.loadAnimation(NewPostActivity.this, android.R.anim.fade_in);
                anim.setDuration(300);
                mLinearLayoutContainer.startAnimation(anim);
                mLinearLayoutContainer.setVisibility(View.VISIBLE);
                // Both containers share one 300 ms fade-in animation and are made visible right
                // after it starts.
                submitPostLinearLayoutContainer.startAnimation(anim);
                submitPostLinearLayoutContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private User provideUser() {
        return ((LocalState) getApplication()).getSignedInUser();
    }


    /**
     * Shows the help popup: a layout whose text view gets an HTML-formatted string resource,
     * placed inside an AlertDialogFragment with a title and button from resources.
     */
    private void handleFirstNormal(final CustomAlert.CustomAlertListener listener) {

        View view = LayoutInflater.from(this).inflate(R.layout.alert_normal,null);

        AppCompatTextView image_input_button = (AppCompatTextView) view.findViewById(R.id.image_input_button);

        String blueString= getResources().getString(R.string.normal_popup_camera);
        // Html.fromHtml turns the resource's markup into styled text before it is shown.
        image_input_button.setText(Html.fromHtml(blueString));

        AlertDialogFragment alertDialogFragment= new AlertDialogFragment();
        alertDialogFragment.setCustomAlertListener(listener);
        alertDialogFragment.setTitle(getResources().getString(R.string.normal_popup_title));
        alertDialogFragment.setButtonName(getResources().getString(R.string.normal_popup_button));
        alertDialogFragment.setView(view);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added with no container and no tag, so it has no place in the layout and
        // cannot later be found by tag.
        fragmentTransaction.add(alertDialogFragment,null);
        fragmentTransaction.commit();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.new_post_menu, menu);
        // Returning true makes the menu inflated from new_post_menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean handled;
        switch (item.getItemId()) {
            // The info item shows the same help popup, with no listener attached.
            case R.id.new_post_info:
                CustomAlert.CustomAlertListener listener = null;
                handleFirstNormal(listener);
                handled = true;
                break;
            default:
                // Other items go to the superclass, whose answer is returned as whether the item
                // was handled.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    @Override
    protected void onResume() {
        // Records the resume time before the superclass runs.
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.NewPostActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time before the superclass runs.
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.NewPostActivity");
        super.onStart();
    }
}
