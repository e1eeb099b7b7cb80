package cn.jallarix.android.support.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class SoftInputUtils {

    private SoftInputUtils() {
    }

    /**
     * Hides the keyboard shown for the activity's window, using the focused view or, when nothing
     * has focus, the decor view.
     */
    public static void hideSoftInputFromWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null && activity.getWindow() != null) {
            focus = activity.getWindow().getDecorView();
        }
        hide(activity, focus);
    }

    /**
     * Hides the keyboard shown for the window that holds view. That window may be a dialog's, not
     * the activity's, so the token is taken from the view. A null view falls back to the activity.
     */
    public static void hideSoftInputFromWindow(Activity activity, View view) {
        if (view == null) {
            hideSoftInputFromWindow(activity);
            return;
        }
        hide(activity != null ? activity : view.getContext(), view);
    }

    private static void hide(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        IBinder token = view.getWindowToken();
        if (token == null) {
            // The view is not attached to a window, so no keyboard can be showing for it.
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard even when it was shown explicitly.
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}
