package in.gov.belvavio;

import android.app.Application;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import in.gov.belvavio.model.User;

/**
 * The application: holds the signed-in user, kept current by a listener on "Users/<uid>".
 */
public class LocalState extends Application {

    private User user;
    private DatabaseReference userRef;
    private ValueEventListener userValueListener;

    public User getSignedInUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserRef(DatabaseReference userRef) {
        this.userRef = userRef;
    }

    public void setUserValueListener(ValueEventListener userValueListener) {
        this.userValueListener = userValueListener;
    }

    /**
     * Forgets the user on sign-out and detaches the listener that kept it current.
     */
    public void destroy() {
        // The listener can only be detached when both are known. If either is missing, nothing was
        // attached through this class.
        if (userRef != null && userValueListener != null) {
            userRef.removeEventListener(userValueListener);
        }
        userRef = null;
        userValueListener = null;
        // getSignedInUser returns null from here on, until setUser is called again.
        user = null;
    }
}
