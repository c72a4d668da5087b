/*
 * Reads and watches one user's record at Users/<userId> in the Firebase Realtime Database, through
 * the single shared instance from getInstance. setUserId has to come first, because
 * getDataReference rebuilds the path from userId on every call; with no id set the path is
 * Users/null. getUserInfo and provideCourseInfoDetails read once and detach, while
 * registerUserModifed keeps reporting changes until its listener is removed. signOut and
 * deleteAccount act on FirebaseAuth's current user.
 */
package in.gov.belvavio.Helpers;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.gov.belvavio.model.User;

public class SignUpDatabaseHelpers {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SignUpDatabaseHelpers signUpDatabaseHelpers;
    FirebaseDatabase firebaseDatabase;
    /**
     * Read each time a reference is built, so changing it sends later reads and removals to
     * another node, while listeners already attached stay on the old one.
     */
    String userId;
    private SignUpDatabaseHelpersListener signUpDatabaseHelpersUserListener;
    private ValueEventListener userValueEventListener;
    private OnUserModifed onUserModifed;

    private SignUpDatabaseHelpers() {
        init();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The listener hands itself to onUserChange so the caller can later pass it to
     * unRegisterUserModified; until then it reports every change to the record.
     */
    public void registerUserModifed(final OnUserModifed onUserModifed) {
        this.onUserModifed = onUserModifed;

        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (onUserModifed != null)
                        onUserModifed.onUserChange((dataSnapshot.exists() ? dataSnapshot.getValue(User.class) : null), this);
                } catch (Exception e) {
                    // A record whose shape does not map onto User makes getValue throw, and the
                    // caller then gets null, as if no record existed.
                    onUserModifed.onUserChange(null, this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                onUserModifed.onUserChange(null, this);

            }

        };
        getDataReference().addValueEventListener(valueEventListener);
    }

    /**
     * Removal uses the reference for the current userId, so it only detaches if userId is
     * unchanged since registration. It does nothing before registerUserModifed has set
     * onUserModifed.
     */
    public void unRegisterUserModified(ValueEventListener valueEventListener) {
        if (onUserModifed != null)
            getDataReference().removeEventListener(valueEventListener);
    }

    public void register(SignUpDatabaseHelpersListener signUpDatabaseHelpersUserListener) {
        this.signUpDatabaseHelpersUserListener = signUpDatabaseHelpersUserListener;
    }

    public static SignUpDatabaseHelpers getInstance() {
        if (signUpDatabaseHelpers == null) {
            signUpDatabaseHelpers = new SignUpDatabaseHelpers();
        }
        return signUpDatabaseHelpers;
    }

    /**
     * Prepares a listener that forwards each snapshot to the listener last passed to register, as
     * a User or as null when the record is missing; unLinkValueListener detaches it.
     */
    private void init() {
        firebaseDatabase = FirebaseDatabase.getInstance();
        if (userValueEventListener == null) {
            userValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (signUpDatabaseHelpersUserListener != null) {
                        signUpDatabaseHelpersUserListener.isUserExists(dataSnapshot.exists() ? dataSnapshot.getValue(User.class) : null);

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    signUpDatabaseHelpersUserListener.isUserExists(null);
                }

            };
        }
    }

    public void getUserInfo(final SignUpDatabaseHelpersListener signUpDatabaseHelpersListener) {
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {
                    if (signUpDatabaseHelpersListener != null) {
                        signUpDatabaseHelpersListener.isUserExists(dataSnapshot.exists() ? dataSnapshot.getValue(User.class) : null);
                        // Detaching after the first delivery makes the read one-shot.
                        getDataReference().removeEventListener(this);
                    }
                } catch (Exception e) {
                    signUpDatabaseHelpersListener.isUserExists(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                signUpDatabaseHelpersListener.isUserExists(null);
                getDataReference().removeEventListener(this);
            }

        };

        getDataReference().addValueEventListener(valueEventListener);
    }

    /**
     * userId abc gives the path Users/abc.
     */
    private DatabaseReference getDataReference() {
        String userPath = "Users/" + userId;
        return firebaseDatabase.getReference(userPath);
    }


    public void unLinkValueListener() {
        getDataReference().removeEventListener(userValueEventListener);
    }


    public void provideCourseInfoDetails(User userModel, final CourseFetchListener courseFetchListener) {
        // Reads Users/<userId>/mapOfCourses once. The listener gets the raw value Firebase returns
        // for that node, such as a Map for nested children, or null when the node is missing or
        // the read is refused.
        final DatabaseReference databaseReference = getDataReference().child("mapOfCourses");
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                courseFetchListener.isCourseExists(dataSnapshot.exists() ? dataSnapshot.getValue() : null);
                databaseReference.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                courseFetchListener.isCourseExists(null);
                databaseReference.removeEventListener(this);

            }
        };

        databaseReference.addValueEventListener(valueEventListener);
    }

    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    public void deleteAccount(final UserAccountDeleteListener userAccountDeleteListener) {
        // A signed-in user is required: otherwise getCurrentUser returns null and the call throws
        // before any listener is set. The listener gets true only when the deletion task succeeds.
        FirebaseAuth.getInstance().getCurrentUser().delete().
                addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        userAccountDeleteListener.delete(task.isSuccessful());
                    }
                });
    }

    public interface OnUserModifed {
        /**
         * The ValueEventListener argument is the one to pass to unRegisterUserModified.
         */
        void onUserChange(User userModel, ValueEventListener valueEventListener);
    }

    public interface SignUpDatabaseHelpersListener {
        void isUserExists(User userModel);
    }

    public interface CourseFetchListener {
        void isCourseExists(Object mapOfCoures);
    }

    public interface UserAccountDeleteListener {
        void delete(boolean isDeleted);
    }
}
