/*
 * Shows one-off highlight overlays over chosen views, and hides the soft keyboard when the user
 * touches anything that is not a text field. The string constants come in TITLE_, TAG_ and DESC_
 * groups for three overlays. Every working method is static; the lazily created single instance
 * only keeps a Context, and none of these methods reads it.
 */
package in.gov.belvavio.to_do_extra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class ShowCaseMiniTuturial {
    public static final String TITLE_MAIN = "Questions of this Course";
    public static final String TAG_MAIN = "main_serach";
    public static final String TITLE_FAB = "Post a Question";
    public static final String TAG_FAB = "fab_question";
    public static final String TITLE_NAVIGATION = "My Profile";
    public static final String TAG_NAVIGATION = "navigation_drawer";
    public static final String CANCEL = "CANCEL";

    public static final String DESC_SEARCH__MENU_FIRST = "Shows list of Questions related to this course,Questions are categorised as straight forward quention(Q)\nMultiple Choice Question(M),Poll(P) \nUse Search icon to search for a Question \nUse Options Menu icon (:)on the right top corner to filter the Questions";
    public static final String DESC_FAB_BUTTON = "Use this icon to generate a new Question\nTo generate a Normal Question ,click--> Normal Questions \nTo generate a Multiple Choice Question, click--> Multiple Choice Questions \nTo generate a PollQuestion, click--> Poll Questions";
    public static final String DESC_NAVIGATION_DRAWER = "Shows \n Your schoolname along with yourname \n List of courses that you have joined,allows you to join a new course, leave a perticular course\nIf you are a Teacher ,can view analytics of that course, view participant etcallows you to watch videos related to your course(archive)\nand can logout by clicking logout";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ShowCaseMiniTuturial single_instance = null;

    Context context;

    private ShowCaseMiniTuturial(Context context) {
        this.context = context;
    }

    /**
     * Returns the first instance ever made, so the Context passed on later calls is dropped.
     */
    public static ShowCaseMiniTuturial getInstance(Context context) {
        if (single_instance == null) {
            single_instance = new ShowCaseMiniTuturial(context);
        }
        return single_instance;
    }

    public static void showTutorial(Activity context, View view, String title, String desc, String uniqueCode) {
        // Points the overlay at the given view, with green body text and CANCEL as the dismiss
        // label, after a 1000 ms delay; singleUse lets the library remember uniqueCode, so calls
        // sharing a code show at most once.
        new MaterialShowcaseView.Builder(context)
                .setTarget(view)
                .setDismissText(CANCEL)
                .setContentText(desc)
                .setTitleText(title)
                .setContentTextColor(Color.GREEN)
                .setDelay(1000)
                .singleUse(uniqueCode)
                .show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the method
        // stops here.
        if (focusedView == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard to be hidden with no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(
                focusedView.getWindowToken(), 0);
    }

    /**
     * Walks the view tree depth-first from the given view. Every view except an EditText gets a
     * touch listener that hides the keyboard, and this replaces any touch listener it already had.
     * EditTexts keep their own handling, so tapping one can still open the keyboard.
     */
    public static void setupUI(View view, final Activity context) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(context);
                    // Returning false leaves the touch unconsumed, so the view's own clicks and
                    // scrolling still happen.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursing on each child reaches nested layouts, so the same rules apply at every
            // depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView, context);
            }
        }
    }
}
