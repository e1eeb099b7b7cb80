// Stand-in for the mysnackbar library's TSnackbar: a message bar. show() adds a TextView with the
// text across the top of the screen content (android.R.id.content) that holds the given view,
// replacing a bar still shown, and removes it after 1.5 s: the app always asks for LENGTH_SHORT
// and APPEAR_FROM_TOP_TO_DOWN. getLastShownText() keeps the text of the last bar shown, for tests.
package com.trycatch.mysnackbar;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TSnackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int APPEAR_FROM_TOP_TO_DOWN = 0;
    private static final int SHORT_MS = 1500;

    private static TSnackbar sCurrent;
    private static CharSequence sLastShownText;

    private final ViewGroup mParent;
    private final TextView mView;
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private TSnackbar(ViewGroup parent, CharSequence text) {
        mParent = parent;
        mView = new TextView(parent.getContext());
        mView.setText(text);
        mView.setTextColor(Color.WHITE);
        mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        mView.setPadding(pad, pad, pad, pad);
    }

    public static TSnackbar make(View view, CharSequence text, int duration, int appearDirection) {
        View content = view;
        while (content.getId() != android.R.id.content) content = (View) content.getParent();
        return new TSnackbar((ViewGroup) content, text);
    }

    public TSnackbar setPromptThemBackground(Prompt prompt) {
        mView.setBackgroundColor(prompt.getBackgroundColor());
        return this;
    }

    public void show() {
        if (sCurrent != null) sCurrent.dismiss();
        sCurrent = this;
        sLastShownText = mView.getText();
        mParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mView.postDelayed(mDismiss, SHORT_MS);
    }

    private void dismiss() {
        mView.removeCallbacks(mDismiss);
        mParent.removeView(mView);
        if (sCurrent == this) sCurrent = null;
    }

    /** The text of the last bar shown (kept after it is dismissed), or null. */
    public static CharSequence getLastShownText() {
        return sLastShownText;
    }
}
