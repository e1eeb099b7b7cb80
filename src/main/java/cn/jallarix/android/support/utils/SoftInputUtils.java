package cn.jallarix.android.support.utils;

import android.app.Activity;
import android.content.Context;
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
        View focus = activity.getCurrentFocus();
        hideSoftInputFromWindow(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    /**
     * Hides the keyboard shown for the window that holds view. That window may be a dialog's, not
     * the activity's, so the token is taken from the view.
     */
    public static void hideSoftInputFromWindow(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard even when it was shown explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
