/*
 * Static helpers shared by the app's screens, covering five areas: form checks, spinner filling,
 * taking or picking a photo, Firebase Realtime Database and Storage writes, and text and number
 * formatting. Each form check marks the failing view with an error and returns false, so a caller
 * can AND several checks together before a submit. The photo flow is split over two calls.
 * requestForPicture starts the camera or gallery and stores the target Uri and path on the
 * CameraActionActivity, and displayImageFromIntentResult later reads them back to decode a scaled
 * bitmap. Database helpers build paths such as LeaderBoard, Topics, AdminBoard and
 * notificationRequests from the given IDs, and most write without waiting for a result. The class
 * keeps no mutable fields; state lives on the passed activity, in SharedPreferences or in the
 * database.
 */
package in.gov.belvavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourceDetails;
import in.gov.belvavio.model.CourseAdminBoardInfo;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Followup;
import in.gov.belvavio.model.Performance;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.School;
import in.gov.belvavio.model.SchoolType;
import in.gov.belvavio.model.User;

import io.github.kexanie.library.MathView;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

/**
 * Every member is static and no field changes, so calls from different screens share nothing
 * through this class.
 */
public class Utils {

	/**
	 * Error text set by the three requiredField overloads and by requiredFieldSpinner.
	 */
	private static final String REQUIRED = "Required";
	private static final String TAG = "Utils";

	public static final String BROWSER_URL_ARCHIVE = "https://www.youtube.com/playlist?list=PLUgLcpnv1Yid4U6laW9W-KgRNCQjURb7Z";
	public static final String BROWSER_URL_PDF = "http://www.ncert.nic.in/pdf_files/March_trans_schedule_2018.pdf";
	/**
	 * Name of the private SharedPreferences file used by setBadgeCount and getBadgeCount; the
	 * number itself sits under the key "COUNT" in that file.
	 */
	static final String BADGE_COUNT = "BADGE_COUNT";

	/**
	 * The text is trimmed before the check, so whitespace alone counts as empty: "   " gets the
	 * "Required" error and returns false, while " a " passes.
	 */
	public static Boolean requiredField(EditText editText) {
		Boolean valid = true;
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			editText.setError(REQUIRED);
			valid = false;
		}

		return valid;
	}

	/**
	 * Same rule for a plain TextView. Overloads are picked by the static type at compile time, so
	 * an EditText held in a TextView variable lands here and behaves the same.
	 */
	public static Boolean requiredField(TextView editText) {
		Boolean valid = true;
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			editText.setError(REQUIRED);
			valid = false;
		}

		return valid;
	}

	/**
	 * Same trimmed-empty rule, applied to the text shown in a ShredderBetterSpinner.
	 */
	public static Boolean requiredField(ShredderBetterSpinner editText) {
		Boolean valid = true;
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			editText.setError(REQUIRED);
			valid = false;
		}

		return valid;
	}

	/**
	 * Position 0 is taken as the unselected prompt entry. The selected view is cast to TextView,
	 * so the adapter's item layout must be a TextView. Only the shown text and colour change to
	 * "Select Source type" in red; the selection itself is not touched.
	 */
	public static Boolean requiredFieldSpinner(Spinner spinner) {
		Boolean valid = true;
		if (spinner.getSelectedItemPosition() == 0) {
			TextView errorText = (TextView) spinner.getSelectedView();
			errorText.setError(REQUIRED);
			errorText.setTextColor(Color.RED);
			errorText.setText("Select Source type");
			valid = false;
		}

		return valid;
	}

	/**
	 * A text that becomes a database key must not hold '.', '$', '#', '[', ']' or '/', which would
	 * break the path or move the entry under other keys.
	 */
	public static Boolean databaseKeyField(EditText editText) {
		Boolean valid = true;
		// The pattern matches when any one of the six characters occurs anywhere in the text, so
		// "a.b" fails and an empty text passes.
		if (editText.getText().toString().matches(".*[.$#\\[\\]/].*")) {
			editText.setError("Must not contain . $ # [ ] or /");
			valid = false;
		}

		return valid;
	}


	/**
	 * Length is counted without trimming, so spaces count. With charLength 10 and unitType
	 * "digits", "98765" fails and gets an error naming 10 digits. A null text returns false
	 * without setting any error.
	 */
	public static Boolean exactFieldLengthCheck(EditText editText, int charLength, String unitType) {
		Boolean valid = true;
		if (editText.getText() != null) {
			if (editText.getText().toString().length() != charLength) {
				editText.setError("Must be at exactly " + charLength + " " + unitType);
				valid = false;
			}
		} else {
			valid = false;
		}

		return valid;
	}

	/**
	 * The field is trimmed but match is not, and the comparison is case sensitive: " Yes " equals
	 * "Yes", but "yes" does not.
	 */
	public static Boolean stringMatch(EditText editText, String match, String message) {
		Boolean valid = true;
		if (editText.getText() != null) {
			if (!editText.getText().toString().trim().equals(match)) {
				editText.setError(message);
				valid = false;
			}
		} else {
			valid = false;
		}
		return valid;
	}

	/**
	 * Untrimmed length: with charLength 3, "   " passes. A null text returns false with no error
	 * shown.
	 */
	public static Boolean minFieldLengthCheck(EditText editText, int charLength) {
		Boolean valid = true;
		if (editText.getText() != null) {
			if (editText.getText().toString().length() < charLength) {
				editText.setError("Must be at least " + charLength + " characters");
				valid = false;
			}
		} else {
			valid = false;
		}

		return valid;
	}

	/**
	 * Case-sensitive, untrimmed search; an empty string argument is contained in any text, so it
	 * always passes.
	 */
	public static Boolean containsSubString(EditText editText, String string) {
		Boolean valid = true;
		if (editText.getText() != null) {
			if (!editText.getText().toString().contains(string)) {
				editText.setError("Must contain " + string);
				valid = false;
			}
		} else {
			valid = false;
		}

		return valid;
	}

	/**
	 * The options are picked by schoolType, and a type not named in the switch leaves the list
	 * empty. A null schoolType throws NullPointerException at the switch. firstElement is set as
	 * the shown text before the adapter is attached, and it need not be one of the options.
	 */
	public static void addCurriculumToSpinner(final Context context, final MaterialBetterSpinner spinner,
											  SchoolType schoolType, String firstElement) {

		List<String> curriculumList = new ArrayList<String>();

		switch (schoolType) {
			case COACHING:
				curriculumList.add("IIT");
				curriculumList.add("NCERT");
				break;
			case HIGHSCHOOL:
				curriculumList.add("CBSE");
				curriculumList.add("ICSE");
				curriculumList.add("PUC");
				curriculumList.add("IB");
				curriculumList.add("IGCSE");
				break;
			case UNIVERSITY:
				curriculumList.add("Engineering");
				break;
		}

		if (firstElement != null) {
			spinner.setText(firstElement);
		}
		// Uses the platform's one-line dropdown row layout for each option.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line, curriculumList);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * timeCreated and timeAnswered bound a window on each post's creation time; they are not one
	 * post's times. A post counts when its teacherId equals teacherId, or, only if it has no
	 * teacherId, when its teacherName matches. It must also have an answer time. Returns the mean
	 * delay in whole minutes, treating differences as milliseconds.
	 */
	public static long getMeanResponseTime(List<Post> posts, long timeCreated, long timeAnswered,
										   String teacherId, String teacherName) {

		long totalTime = 0;
		long numPosts = 0;

		if (posts.isEmpty()) {
			return 0;
		}

		for (Post post : posts) {
			// The creation time is cast to Long, so it must be stored as a Long; the comparison
			// below unboxes it.
			Long postTime = (Long) post.getTimeCreated();
			Log.v("getMeanResponse", "teacher id " + post.getTeacherId());
			Log.v("getMeanResponse", "teacher name " + post.getTeacherName());
			Log.v("getMeanResponse", "time answered " + post.getTimeAnswered());
			Log.v("getMeanResponse", "Post: " + post.toString());
			// Both bounds are exclusive: a post created exactly at timeCreated or timeAnswered is
			// skipped.
			if (postTime > timeCreated && postTime < timeAnswered) {
				// A post that has a teacherId is matched only by id; the name fallback is never
				// tried for it.
				if (post.getTeacherId() != null) {
					if (post.getTeacherId().equals(teacherId) && post.getTimeAnswered() != null) {
						totalTime += (Long) post.getTimeAnswered() - postTime;
						numPosts += 1;
					}
				} else { // an old post where teacher id is not set
					if (post.getTeacherName() != null && post.getTeacherName().equals(teacherName)) {
						if (post.getTimeAnswered() != null) {
							totalTime += (Long) post.getTimeAnswered() - postTime;
							numPosts += 1;
						}
					}
				}
			}
		}
		// Guards the division below and returns 0 when no post in the window matched.
		if (numPosts == 0) return 0;
		else {
			Log.v("getMeanResponse", teacherName);
			Log.v("getMeanResponse", String.valueOf(totalTime));
			Log.v("getMeanResponse", String.valueOf(numPosts));
			// Integer division truncates at each step. Two answers after 90,000 ms and 150,000 ms
			// give 240000 / 2 = 120000, then 120, then 2 minutes. A single 100,000 ms answer gives
			// 100 / 60 = 1.
			return (totalTime / numPosts * 1 / 1000 / 60);
		}
	}

	/**
	 * Counts every post created strictly inside the window that has no teacher answer, whoever it
	 * is assigned to; an empty list gives 0.
	 */
	public static long getTotalUnresolvedPosts(List<Post> Posts, long timeCreated, long timeAnswered) {
		long totalUnresolvedPosts = 0;
		if (Posts.size() == 0) {
			return 0;
		} else {
			for (Post post : Posts) {
				Long postTime = (Long) post.getTimeCreated();
				if (postTime > timeCreated && postTime < timeAnswered) {
					if (post.getTeacherAnswer() == null) {
						totalUnresolvedPosts += 1;
					}
				}
			}
		}
		return totalUnresolvedPosts;
	}

	/**
	 * Note the parameter order: teacherName comes before teacherId, the reverse of
	 * getMeanResponseTime. Counts posts in the exclusive window that are attributed to the
	 * teacher, by id or by the name fallback. Neither the answer nor the answer time is checked.
	 */
	public static long getTotalSelfAnsweredPosts(List<Post> Posts, long timeCreated, long timeAnswered,
												 String teacherName, String teacherId) {
		long totalSelfAnsweredPosts = 0;
		if (Posts.size() == 0) {
			return 0;
		} else {
			for (Post post : Posts) {
				Long postTime = (Long) post.getTimeCreated();
				if (postTime > timeCreated && postTime < timeAnswered) {
					if (post.getTeacherId() != null) {
						if (post.getTeacherId().equals(teacherId)) {
							totalSelfAnsweredPosts += 1;
						}
					} else { // an old post where teacher id is not set
						if (post.getTeacherName() != null && post.getTeacherName().equals(teacherName)) {
							totalSelfAnsweredPosts += 1;
						}
					}
				}
			}
		}

		return totalSelfAnsweredPosts;
	}

	/**
	 * Same structure as addCurriculumToSpinner. COACHING and HIGHSCHOOL get the same Class 8 to
	 * Class 12 list, and an unlisted type gives an empty list.
	 */
	public static void addGradesToSpinner(final Context context, final MaterialBetterSpinner spinner, SchoolType schoolType, String firstElement) {

		List<String> gradeList = new ArrayList<String>();

		switch (schoolType) {
			case COACHING:
				gradeList.add("Class 8");
				gradeList.add("Class 9");
				gradeList.add("Class 10");
				gradeList.add("Class 11");
				gradeList.add("Class 12");
				break;
			case HIGHSCHOOL:
				gradeList.add("Class 8");
				gradeList.add("Class 9");
				gradeList.add("Class 10");
				gradeList.add("Class 11");
				gradeList.add("Class 12");
				break;
			case UNIVERSITY:
				gradeList.add("First Year");
				gradeList.add("Second Year");
				gradeList.add("Third Year");
				gradeList.add("Fourth Year");
				break;
		}

		if (firstElement != null) {
			spinner.setText(firstElement);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line, gradeList);
		spinner.setAdapter(dataAdapter);
	}


	/**
	 * Index 0 in the dialog starts the camera; any other index opens the gallery. The camera opens
	 * only when some app can handle the capture intent and the file was created; otherwise the tap
	 * does nothing. The caller's onActivityResult must pass the same two codes on to
	 * displayImageFromIntentResult, because that method uses them to tell the branches apart.
	 */
	public static void requestForPicture(final CameraActionActivity cameraActionActivity,
										 final int CAMERA_REQUEST_CODE, final int SELECT_FILE_CODE) {
		new MaterialDialog.Builder(cameraActionActivity)
				.title("Choose Image Source")
				.items(new String[]{"Camera", "Gallery"})
				.itemsCallback(new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						if (which == 0) { // Camera clicked
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Ensure that there's a camera activity to handle the intent
							if (cameraIntent.resolveActivity(cameraActionActivity.getApplicationContext()
									.getPackageManager()) != null) {
								// Create the File where the photo should go
								File photoFile = null;
								// An IOException leaves photoFile null, so the check below skips
								// launching the camera.
								try {
									photoFile = createImageFile(cameraActionActivity);
								} catch (IOException ex) {
									// Error occurred while creating the File
								}
								// Continue only if the File was successfully created
								if (photoFile != null) {
									// The Uri is stored on the activity before the camera starts,
									// because the result intent of a capture with EXTRA_OUTPUT
									// does not give the location back.
									Uri imageUri = Uri.fromFile(photoFile);
									cameraActionActivity.setmImageUri(imageUri);
									cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
									cameraActionActivity.startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
								}
							}
						} else { // Gallery clicked
							// The picked image's content Uri comes back in the result intent's
							// data; displayImageFromIntentResult then resolves it to a file path.
							Intent pictureIntent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							cameraActionActivity.startActivityForResult(pictureIntent, SELECT_FILE_CODE);
						}
					}
				})
				.show();
	}

	/**
	 * The name holds a timestamp to the second, and createTempFile adds its own random part, so
	 * two calls in the same second still get different files. The file is created empty in the
	 * public Pictures directory, and the camera app fills it in.
	 */
	private static File createImageFile(CameraActionActivity cameraActionActivity) throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		// Remember the file path on the activity
		cameraActionActivity.setmCurrentPhotoPath(image.getAbsolutePath());
		return image;
	}




	/**
	 * Capitalises the first character and lower-cases the rest, so "hIGH SCHOOL" becomes "High
	 * school". Needs at least one character: an empty string throws
	 * StringIndexOutOfBoundsException, and null throws NullPointerException.
	 */
	public static String formatString(String string){
		return string.substring(0, 1).toUpperCase() + string.toLowerCase().substring(1);
	}

	/**
	 * Decodes in two passes, first only the bounds and then a subsampled bitmap, so a full-size
	 * photo is never held in memory. The ImageView must already be laid out with a nonzero size,
	 * because its width and height are divisors below.
	 */
	private static void displayPicture(CameraActionActivity cameraActionActivity, ImageView imageView) {
		if (cameraActionActivity.getmCurrentPhotoPath() != null) {
			// Get the dimensions of the View
			int targetW = imageView.getWidth();
			int targetH = imageView.getHeight();

			// Get the dimensions of the bitmap
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// In bounds-only mode decodeFile returns null but fills outWidth and outHeight.
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(cameraActionActivity.getmCurrentPhotoPath(), bmOptions);
			int photoW = bmOptions.outWidth;
			int photoH = bmOptions.outHeight;

			// Determine how much to scale down the image
			int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

			// Decode the image file into a Bitmap sized to fill the View
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = scaleFactor;

			Bitmap bitmap = BitmapFactory.decodeFile(cameraActionActivity.getmCurrentPhotoPath(), bmOptions);
			imageView.setImageBitmap(bitmap);
			// The view is turned 90 degrees on every call, whatever the photo's own orientation.
			imageView.setRotation(90);
		}
	}

	/**
	 * Only the gallery result is read from data, so data must be non-null in that case. For the
	 * camera, the path was already stored by createImageFile, and any code other than
	 * SELECT_FILE_CODE just shows that stored path.
	 */
	public static void displayImageFromIntentResult(CameraActionActivity cameraActionActivity,
													ImageView imageView, Intent data, int requestCode,
													int CAMERA_REQUEST_CODE, int SELECT_FILE_CODE) {
		// Picture selected from the gallery
		if (requestCode == SELECT_FILE_CODE) {
			Uri imageUri = data.getData();
			cameraActionActivity.setmImageUri(imageUri);
			cameraActionActivity.setmCurrentPhotoPath(getRealPathFromURI(cameraActionActivity.getApplicationContext(),
					imageUri));
		}

		displayPicture(cameraActionActivity, imageView);

	}

	/**
	 * Asks the content resolver for the media DATA column and reads the first row. It expects a
	 * cursor with at least one row. The finally block closes the cursor even when reading throws.
	 */
	private static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Three separate writes, not one atomic update. Listeners on the user node can briefly see a
	 * new schoolID with an old name or type.
	 */
	public static void updateUserSchool(DatabaseReference userReference, School school) {

		userReference.child("schoolID").setValue(school.getSchoolID());
		userReference.child("schoolName").setValue(school.getName());
		userReference.child("schoolType").setValue(school.getType());
	}

	/**
	 * Uploads the local file at mImageUri to picPath under mStorageRef and returns at once. The
	 * outcome is only logged under the activity's class name; nothing is reported back to the
	 * caller.
	 */
	public static void uploadPictureToFirebase(final Activity activity, String picPath,
											   Uri mImageUri, StorageReference mStorageRef) {
		StorageReference profilePicRef = mStorageRef.child(picPath);
		profilePicRef.putFile(mImageUri)
				.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
					@Override
					public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
						Log.v(activity.getLocalClassName(), "Profile picture uploaded");
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception exception) {
						Log.v(activity.getLocalClassName(), "Failure: Profile picture not uploaded");
					}
				});
	}

	/**
	 * Detaches each listener from the reference it is keyed by. The map itself is left as it is.
	 */
	public static void removeValueEventListeners(Map<DatabaseReference, ValueEventListener> mapOfValueListeners) {
		for (DatabaseReference courseRef : mapOfValueListeners.keySet()) {
			ValueEventListener valueEventListener = mapOfValueListeners.get(courseRef);
			courseRef.removeEventListener(valueEventListener);
		}
	}

	/**
	 * Same as removeValueEventListeners, for child listeners.
	 */
	public static void removeChildEventListeners(Map<DatabaseReference, ChildEventListener> childEventListeners){
		for (DatabaseReference ref : childEventListeners.keySet()) {
			ChildEventListener childEventListener = childEventListeners.get(ref);
			ref.removeEventListener(childEventListener);
		}
	}

	/**
	 * Reads, once, the children of Topics/<userID> whose CourseID equals courseID; each child's
	 * key is used as a messaging topic name. When unsubscribing, entries whose names start with
	 * STUDENTS-LIST or TEACHERS-LIST are also deleted from the database, while other entries are
	 * kept. A cancelled read does nothing.
	 */
	public static void subscribeToFirebasePostsTopics(final Boolean subscribe, final String userID, final String courseID) {
		final DatabaseReference topicRef = FirebaseDatabase.getInstance().getReference("Topics/" + userID);
		topicRef.orderByChild("CourseID").equalTo(courseID).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				for (DataSnapshot topicSnapshot : dataSnapshot.getChildren()) {
					String topic = topicSnapshot.getKey();
					if (subscribe) {
						Log.v(TAG, "Subscribing to" + topic);
						FirebaseMessaging.getInstance().subscribeToTopic(topic);
					} else {
						Log.v(TAG, "Unsubscribing to" + topic);
						FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);

						if (topic.startsWith("STUDENTS-LIST") || topic.startsWith("TEACHERS-LIST")) {
							topicSnapshot.getRef().removeValue();
						}
					}
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {

			}
		});
		// Keeps this user's topic node cached and synced locally for later reads as well, not just
		// for the query above.
		topicRef.keepSynced(true);
	}

	/**
	 * Any value other than PUBLIC, PRIVATE included, maps to "Teachers Only"; a null argument
	 * throws at the switch.
	 */
	public static String postPrivacyToString(Post.PostPrivacy postPrivacy) {
		String privacy;
		switch (postPrivacy) {
			case PUBLIC:
				privacy = "Everyone";
				break;
			case PRIVATE:
				privacy = "Teachers Only";
				break;
			default:
				privacy = "Teachers Only";
		}

		return privacy;
	}

	/**
	 * Only VISIBLE_TO_INSTRUCTORS gives "Anonymous to Classmates"; every other value reads as
	 * visible to everyone.
	 */
	public static String postVisiblityToString(Post.PostVisibility postVisibility) {
		String visibility;
		switch (postVisibility) {
			case VISIBLE_TO_ALL:
				visibility = "Visible to Everyone";
				break;
			case VISIBLE_TO_INSTRUCTORS:
				visibility = "Anonymous to Classmates";
				break;
			default:
				visibility = "Visible to Everyone";
		}

		return visibility;
	}

	/**
	 * Same mapping as postVisiblityToString, for followups.
	 */
	public static String followupVisiblityToString(Followup.FollowupVisibility followupVisibility) {
		String visibility;
		switch (followupVisibility) {
			case VISIBLE_TO_ALL:
				visibility = "Visible to Everyone";
				break;
			case VISIBLE_TO_INSTRUCTORS:
				visibility = "Anonymous to Classmates";
				break;
			default:
				visibility = "Visible to Everyone";
		}
		return visibility;
	}

	// See if the post is from a teacher and whether the post is anonymous.
	public static String getPostIdentityString(Post post, User userInfo, boolean showSelfNameIfAnonymous) {
		// The viewer's access type defaults to STUDENT only when the user has no course map. Once
		// the map is non-empty, it must contain the post's course with an "AccessType" entry, or
		// the lookup fails with NullPointerException. For an anonymous post shown with the flag
		// on, a teacher or the author sees "Name (Anonymous to Classmates)" and everyone else sees
		// "Anonymous".
		String userId = userInfo.getUid();

		AccessType accessType = AccessType.STUDENT;
		if (userInfo.getMapOfCourses() != null && !userInfo.getMapOfCourses().isEmpty()) {
			accessType = AccessType.valueOf(userInfo.getMapOfCourses().get(post.getCourseId()).get("AccessType").toString());
		}

		String identity;
		if (post.getPostVisibility().equals(Post.PostVisibility.VISIBLE_TO_ALL)) {
			identity = post.getAuthorName();

		} else {
			if (showSelfNameIfAnonymous) {
				if (accessType.equals(AccessType.TEACHER) || userId.equals(post.getAuthorId())) {
					identity = post.getAuthorName() + " (Anonymous to Classmates)";
				} else {
					identity = "Anonymous";
				}

			} else {
				identity = "Anonymous";
			}
		}

		return identity;
	}

	/**
	 * Builds the welcome post seeded into a course: visible to all, public, type DEFAULT, with no
	 * images, and already marked resolved. checkIfPostResolved also treats the DEFAULT type as
	 * resolved.
	 */
	public static Post createDefaultPost(String courseID, String postID, String userID, Long postNumber) {
		String postTitle = "Welcome to ePathshala Kishore Manch";
		String postDescription = "Here are a few instructions to get you started: \n" +
				" + When creating a question you can hide your identity as the creator by selecting \u2018Anonymous to Classmates\u2019 check box. " +
				"Note that teachers on the app can still view your identity. \n \n" +
				" + If you want to receive push notifications for a question, follow it by open the question and clicking on the star in the upper right corner. " +
				"When you create a new question, you are automatically its follower and will receive push notifications. \n \n" +
				" Feel free to email us at help@learning-app.example with any questions or feedback. Enjoy!";
		Map<String, String> imageUrls = new HashMap<>();

		String authorName = "Kishore Manch Team";

		Post post = new Post(courseID, postID, userID, authorName, "", postTitle, postDescription, imageUrls,
				Post.PostVisibility.VISIBLE_TO_ALL, Post.PostPrivacy.PUBLIC,
				Post.PostType.DEFAULT, Post.OptionType.DEFAULT, postNumber, null, "");
		post.setIsResolved(true);
		return post;
	}

	/**
	 * Compares calendar days in the device's default time zone and returns "Today", "Yesterday" or
	 * MM/dd/yyyy. Year and day-of-year are both compared, so a first-of-January "yesterday"
	 * correctly falls in the previous year. Future dates get the formatted date.
	 */
	public static String longToStringDate(long dateInLong) {

		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Date date = new Date(dateInLong);

		Calendar postDate = new GregorianCalendar();
		postDate.setTime(date);

		Format format = new SimpleDateFormat("MM/dd/yyyy");

		if (today.get(Calendar.YEAR) == postDate.get(Calendar.YEAR) &&
				today.get(Calendar.DAY_OF_YEAR) == postDate.get(Calendar.DAY_OF_YEAR)) {
			return "Today";
		} else if (yesterday.get(Calendar.YEAR) == postDate.get(Calendar.YEAR) &&
				yesterday.get(Calendar.DAY_OF_YEAR) == postDate.get(Calendar.DAY_OF_YEAR)) {
			return "Yesterday";
		}
		return format.format(date);
	}

	/**
	 * Sends nothing itself. It appends a record under notificationRequests with a push() key,
	 * which is unique and ordered by time, holding topicName, message, courseID and postID.
	 */
	public static void sendNotificationToUser(String topic, String postID, String courseID, String message) {

		DatabaseReference ref = FirebaseDatabase.getInstance()
				.getReference("notificationRequests");

		Map notification = new HashMap<>();
		notification.put("topicName", topic);
		notification.put("message", message);
		notification.put("courseID", courseID);
		notification.put("postID", postID);

		ref.push().setValue(notification);
	}

	/**
	 * Divides by the system display density and truncates: at density 2.0, 75 px becomes 37 dp.
	 */
	public static int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Multiplies and truncates: at density 2.625, 16 dp becomes 42 px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * A post with no followups map counts 0. Null entries are logged to crash reporting with the
	 * post and course IDs, then skipped.
	 */
	public static int countUnresolvedFollowups(Post post) {
		int count = 0;

		if (post.getFollowups() == null) {
			count = 0;
		} else {
			for (String followupKey : post.getFollowups().keySet()) {
				Followup followup = post.getFollowups().get(followupKey);
				if (followup == null) {
					FirebaseCrash.log("Followup is Null. Post id: " + post.getPostId() +
							" Course id: " + post.getCourseId());
				} else if (!followup.getIsResolved()) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * ("Class 9", "B") gives "Class 9 - B"; a null or empty section gives just the grade.
	 */
	public static String formatGradeSection(String grade, String section) {
		String gradeSection;
		if (section == null || section.length() <= 0) {
			gradeSection = grade;
		} else {
			gradeSection = grade + " - " + section;
		}
		return gradeSection;
	}

	/**
	 * Decided from the post type and teacher answer alone; the post's own resolved flag is not
	 * read.
	 */
	public static boolean checkIfPostResolved(Post post) {
		if (post.getPostType().equals(Post.PostType.DEFAULT) || post.getTeacherAnswer() != null) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Runs a transaction on LeaderBoard/<courseId>/<participantId>. It creates the Performance
	 * record on first use, increments the counter for updateType, and then may show a points
	 * toast. The signed-in user must have this course with a "PushCapabilityEnabled" entry, read
	 * before the transaction. Firebase may run doTransaction more than once on contention, so it
	 * depends only on mutableData and values fixed beforehand.
	 */
	public static void updateLeaderBoard(FirebaseDatabase mDatabase,
										 final String courseId, final String participantId,
										 final String participantName, final Performance.UpdateType updateType,
										 final CourseDetails courseDetails, final Context context) {

		String leaderBoardPath = "LeaderBoard/" + courseId + "/" + participantId;
		DatabaseReference leaderBoardRef = mDatabase.getReference(leaderBoardPath);

		// The application context must be the app's LocalState, which holds the signed-in user.
		User userInfo = ((LocalState)context.getApplicationContext()).getSignedInUser();
		final Boolean pushCapabilityEnabled = Boolean.valueOf(
				userInfo.getMapOfCourses().get(courseId).get("PushCapabilityEnabled").toString());
		leaderBoardRef.runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData mutableData) {
				// The first run may see null from the local cache even if the server has a record.
				// Firebase then reruns the function with the server value, so creating a fresh
				// Performance here is safe.
				Performance performance = mutableData.getValue(Performance.class);
				if (performance == null) {
					performance = new Performance(courseId, participantId,
							participantName, pushCapabilityEnabled);
				}
				switch (updateType) {
					case CREATE_POSTS:
						performance.incrementCountPosts();
						break;
					case FOLLOWED_POSTS:
						performance.incrementCountFollowedPosts();
						break;
					case FOLLOWING_POSTS:
						performance.incrementCountFollowingPosts();
						break;
					case FOLLOWUPS:
						performance.incrementCountFollowups();
						break;
					case TEACHER_ANSWER:
						performance.incrementCountTeacherAnswer();
						break;
					case READ_POSTS:
						performance.incrementCountReadPosts();
						break;
				}

				mutableData.setValue(performance);
				return Transaction.success(mutableData);
			}

			@Override
			public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
				// The committed value is read back so the toast shows the point values that were
				// actually stored.
				Performance performance = dataSnapshot.getValue(Performance.class);

				if (performance == null) {
					return;
				}

				// Toasts appear only when the course's gamify state is ENABLED_WITH_NOTIFICATIONS.
				if (courseDetails.getGamifyState() == null ||
						!courseDetails.getGamifyState().equals(CourseDetails.GamifyState.ENABLED_WITH_NOTIFICATIONS)) {
					return;
				}

				String message = "You earned ";

				switch (updateType) {
					case CREATE_POSTS:
						// Singular or plural by value: 1 gives "You earned 1 point", 5 gives "You
						// earned 5 points".
						message += performance.getCreatePostPoints().equals(1)?
								performance.getCreatePostPoints() + " point" :
								performance.getCreatePostPoints() + " points";
						break;
					case FOLLOWING_POSTS:
						message += performance.getFollowingPoints().equals(1)?
								performance.getFollowingPoints() + " point" :
								performance.getFollowingPoints() + " points";
						break;
					case FOLLOWUPS:
						message += performance.getFollowupPoints().equals(1)?
								performance.getFollowupPoints() + " point" :
								performance.getFollowupPoints() + " points";
						break;
					case TEACHER_ANSWER:
						message += performance.getTeacherAnswerPoints().equals(1)?
								performance.getTeacherAnswerPoints() + " point" :
								performance.getTeacherAnswerPoints() + " points";
						break;
				}

				// READ_POSTS and FOLLOWED_POSTS update their counters but leave the message
				// unchanged, so no toast appears for them.
				if (!message.equals("You earned ")) {
					Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});

	}

	/**
	 * Builds a user's per-course entry. Its keys are the ones read elsewhere: "AccessType" in
	 * getPostIdentityString and "PushCapabilityEnabled" in updateLeaderBoard. Values are stored as
	 * strings, which is why readers parse them with valueOf. For school IDs "6" and "7", one
	 * random value fills both push keys; otherwise both are "true". A null school ID throws.
	 */
	public static Map<String, Object> createCourseConfiguration(User userInfo, AccessType classAccessType, CourseDetails courseDetails) {
		Boolean pushCapabilityEnabled = true;
		if (userInfo.getSchoolID().equals("6") || userInfo.getSchoolID().equals("7")) {
			pushCapabilityEnabled = getRandomBoolean();
		}
		Map<String, Object> courseConfiguration = new HashMap<>();
		courseConfiguration.put("AccessType", classAccessType.toString());
		courseConfiguration.put("CourseName", courseDetails.getCourseName());
		courseConfiguration.put("PushEnabled", pushCapabilityEnabled.toString());
		courseConfiguration.put("PushCapabilityEnabled", pushCapabilityEnabled.toString());
		courseConfiguration.put("SchoolId", courseDetails.getSchoolID());
		return courseConfiguration;
	}

	/**
	 * A fresh Random on each call, giving true or false with equal odds.
	 */
	public static boolean getRandomBoolean() {
		Random random = new Random();
		return random.nextBoolean();
	}

	/**
	 * commit() writes synchronously on the calling thread; its success result is not checked. A
	 * null count throws when unboxed.
	 */
	public static void setBadgeCount(Integer count, Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				BADGE_COUNT, Context.MODE_PRIVATE);

		sharedPref.edit().putInt("COUNT", count)
				.commit();
	}

	/**
	 * Returns 0 before any count has been stored.
	 */
	public static int getBadgeCount(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				BADGE_COUNT, Context.MODE_PRIVATE);

		return sharedPref.getInt("COUNT", 0);
	}

	/**
	 * Appends " $$ *insert equation here* $$" and selects offsets 3 to 27 of the appended part.
	 * That range is the placeholder with one space on each side, so typing replaces it between the
	 * $$ markers. With existing text "ab", the selection runs from 5 to 29.
	 */
	public static void insertLatex(EditText editText) {
		final String currentDescription = editText.getText().toString();
		final String newDescription = currentDescription + " $$ *insert equation here* $$";
		final int start_split = 3;
		final int end_split = 27;
		editText.setText(newDescription);
		editText.requestFocus();
		editText.setFocusableInTouchMode(true);
		editText.setSelection(currentDescription.length() + start_split,
				currentDescription.length() + end_split);

	}

	/**
	 * Replaces newline characters with <br> so that line breaks show up in MathView.
	 *
	 * @param input string representing the Post or Followup
	 * @return string input with <br> included where newline
	 */
	private static String replaceNewLine(String input) {
		// "a\nb" becomes "a<br> b"; other characters, a carriage return included, are copied
		// unchanged.
		String outputString = "";
		for (int i = 0; i < input.length(); i++) {
			if (input.charAt(i) == '\n') {
				outputString += "<br> ";
			} else {
				outputString += input.charAt(i);
			}
		}
		return outputString;
	}

	public static void showPreviewDialog(Context context, EditText editText) {
		// Newlines are turned into breaks first, because MathView renders the text as HTML.
		String modifiedString = replaceNewLine(editText.getText().toString()); //need to add "<br>"
		Log.v(TAG, modifiedString);

		// MathView is built with an AttributeSet, so one is taken from the math_view XML resource.
		XmlPullParser parser = context.getResources().getXml(R.xml.math_view);
		try {
			// next() leaves the document start and nextTag() moves to the root element, whose
			// attributes become attr. A parse error is only printed, and the view is then built
			// from wherever the parser stopped.
			parser.next();
			parser.nextTag();
		} catch (Exception e) {
			e.printStackTrace();
		}

		AttributeSet attr = Xml.asAttributeSet(parser);

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// Make title centered
		TextView customTitle = new TextView(context);
		customTitle.setText("Preview");
		customTitle.setGravity(Gravity.CENTER);
		customTitle.setTypeface(null, Typeface.BOLD);
		customTitle.setTextSize(20);
		customTitle.setTextColor(Color.BLACK);
		alert.setCustomTitle(customTitle);
		final MathView input = new MathView(context, attr);

		// The MathView sits in a FrameLayout so that the margins in its layout params take effect
		// inside the dialog.
		FrameLayout container = new FrameLayout(context);
		FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);
		params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin);

		input.setLayoutParams(params);

		input.setText(modifiedString);
		// KaTeX renders the text between the $$ markers inserted by insertLatex.
		input.setEngine(MathView.Engine.KATEX);

		container.addView(input);
		alert.setView(container);

		// The empty listener is enough, because an AlertDialog button dismisses the dialog on
		// click.
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	public static void addCourseAdminBoardInfo(final User userInfo, final FirebaseDatabase mDatabase,
												final CourseDetails courseDetails) {

		// Two steps. updateChildren merges the teacher and school fields into AdminBoard/<uid> and
		// leaves its other children alone. Only when that succeeds is the course entry written
		// under courseAdminBoardInfo/<courseID>, replacing any earlier entry there. On failure,
		// the course entry is not written.
		final String teacherPerformancePath = "AdminBoard/" + userInfo.getUid();
		String courseAdminBoardInfoPath = teacherPerformancePath + "/courseAdminBoardInfo/" +
				courseDetails.getCourseID();
		final DatabaseReference courseAdminBoardInfoRef = mDatabase.getReference(courseAdminBoardInfoPath);
		final DatabaseReference teacherPerformanceRef = mDatabase.getReference(teacherPerformancePath);
		Map<String, Object> childUpdates = new HashMap<>();
		childUpdates.put("teacherName", userInfo.getName());
		childUpdates.put("teacherId", userInfo.getUid());
		childUpdates.put("schoolName", courseDetails.getSchoolName());
		childUpdates.put("schoolId", courseDetails.getSchoolID());
		teacherPerformanceRef.updateChildren(childUpdates)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							// Teacher info was added
							final CourseAdminBoardInfo courseAdminBoardInfo = new CourseAdminBoardInfo(
									courseDetails.getCourseID(), courseDetails.getCourseName(),
									courseDetails.getGrade(), courseDetails.getSection(),
									courseDetails.getAcademicYear());

							courseAdminBoardInfoRef.setValue(courseAdminBoardInfo);
						}
					}

				});

	}

	public static String generateTeacherCode(String schoolId) {
		// Six random digits for each course: a code that follows from the school ID can be
		// worked out by anyone who knows the school.
		return randomDigits(6);
	}

	/** A code of the given number of digits, each drawn from SecureRandom. */
	public static String randomDigits(int count) {
		// Each digit is drawn on its own and joined as text, so leading zeros stay: a count of 6
		// always gives six characters, and a count of 0 gives "".
		Random rand = new SecureRandom();
		String code = "";
		for (int i = 0; i < count; i++) {
			code += String.valueOf(rand.nextInt(10));
		}
		return code;
	}

	/**
	 * Returns one CoursePosts/<courseId> reference for each key in the admin board map, in the
	 * map's key order. Nothing is read or attached here. A missing map gives an empty list.
	 */
	public static List<DatabaseReference> getCourseRefs(CourceDetails teacherPerformance) {
		List<DatabaseReference> courseRefs = new ArrayList<>();
		if (teacherPerformance.getCourseAdminBoardInfo() == null) {
			return courseRefs;
		}

		DatabaseReference reference;
		for (String courseId : teacherPerformance.getCourseAdminBoardInfo().keySet()) {
			reference = FirebaseDatabase.getInstance().getReference("CoursePosts/" +
					courseId);
			courseRefs.add(reference);
		}

		return courseRefs;
	}

}
