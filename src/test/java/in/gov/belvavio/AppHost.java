package in.gov.belvavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of Android for a Robolectric run: starts activities as the system would, keeps
 * their stack and lifecycles, follows the activities they start, hands results back to the one
 * that asked, and leaves intents for other apps (gallery, camera, browser) to the caller.
 */
public class AppHost {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Activity requester;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Activity requester) {
            this.controller = controller;
            this.intent = intent;
            this.requester = requester;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final List<Activity> shown = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> external = new ArrayList<>();
    private final List<Activity> externalRequesters = new ArrayList<>();
    private final List<Activity> reported = new ArrayList<>();
    /** When set, each new screen is printed (class and texts) and saved as a picture once it settles. */
    public boolean report;

    /** Starts the launcher activity that the manifest names, as the home screen does. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts an activity from outside the app (e.g. a notification) and follows what it starts. */
    public Activity start(Intent intent) {
        open(intent, null, null);
        return follow();
    }

    /** Runs the main looper and the activity changes it causes until nothing more happens. */
    public Activity follow() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            if (report && top() != null && !reported.contains(top())) {
                reported.add(top());
                System.out.println("screen " + reported.size() + ": " + describe());
                try {
                    System.out.println("  picture: " + screenshot(reported.size() + "-" + top().getClass().getSimpleName()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            changed = startRequested() | closeFinished();
        }
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("Expected " + type.getSimpleName() + " on top, found " + describe());
        }
        return (T) top;
    }

    /** Every activity shown so far, in order. */
    public List<Activity> shown() {
        return shown;
    }

    /** The last intent meant for another app (gallery, camera, browser), or null. */
    public Intent externalIntent() {
        return external.isEmpty() ? null : external.get(external.size() - 1).intent;
    }

    /** Answers the last intent meant for another app, as that app would. */
    public Activity answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = external.remove(external.size() - 1);
        Activity requester = externalRequesters.remove(externalRequesters.size() - 1);
        shadowOf(requester).receiveResult(request.intent, resultCode, data);
        return follow();
    }

    /** The back key on the top activity. */
    public Activity back() {
        top().onBackPressed();
        return follow();
    }

    private void open(Intent intent, Activity requester, Bundle options) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent, options);
        stack.add(new Screen(controller, intent, requester));
        shown.add(controller.get());
        controller.setup();
        // started with a scene transition (ActivityOptions): the window's shared-element enter
        // transition plays, as the system's activity transition would play it
        Transition enter = controller.get().getWindow().getSharedElementEnterTransition();
        if (options != null && enter != null) {
            TransitionManager.beginDelayedTransition((ViewGroup) controller.get().getWindow().getDecorView(), enter);
            controller.get().getWindow().getDecorView().requestLayout();
        }
    }

    private boolean startRequested() {
        // the started-activity lists are the instrumentation's, shared by every activity
        ShadowActivity anyActivity = shadowOf(shown.get(shown.size() - 1));
        ShadowActivity.IntentForResult started = anyActivity.getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        anyActivity.getNextStartedActivity();
        Activity requester = top();
        if (started.intent.getComponent() == null) {
            if (started.requestCode >= 0) {
                external.add(started);
                externalRequesters.add(requester);
            }
            return true;
        }
        open(started.intent, started.requestCode >= 0 ? requester : null, started.options);
        return true;
    }

    private boolean closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) {
                screen.controller.pause();
            }
            screen.controller.stop().destroy();
            if (screen.requester != null && !screen.requester.isFinishing()) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(screen.requester).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).controller.restart().resume();
            }
            return true;
        }
        return false;
    }

    /** Saves a picture of the top activity's window under target/screens and returns the file. */
    public File screenshot(String name) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /** The top activity's class and the texts it shows. */
    public String describe() {
        Activity top = top();
        if (top == null) {
            return "(no activity)";
        }
        List<String> texts = new ArrayList<>();
        collectTexts(top.getWindow().getDecorView(), texts);
        return top.getClass().getSimpleName() + " " + texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
