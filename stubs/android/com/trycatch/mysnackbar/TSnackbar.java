// Stand-in for the mysnackbar library's TSnackbar: a message bar. show() adds a TextView with the
// text across the top (or bottom) of the screen content that holds the given view, replacing a bar
// still shown, and removes it after the duration (LENGTH_SHORT 1.5 s, LENGTH_LONG 2.75 s, a
// positive value in ms, LENGTH_INDEFINITE never). getLastShownText() keeps the text of the last bar
// shown, for tests.
package com.trycatch.mysnackbar;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;
    public static final int APPEAR_FROM_TOP_TO_DOWN = 0;
    public static final int APPEAR_FROM_BOTTOM_TO_TOP = 1;

    private static TSnackbar sCurrent;
    private static CharSequence sLastShownText;

    private final ViewGroup mParent;
    private final TextView mView;
    private final int mDuration;
    private final int mAppearDirection;
    private Prompt mPrompt;
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private TSnackbar(ViewGroup parent, CharSequence text, int duration, int appearDirection) {
        mParent = parent;
        mDuration = duration;
        mAppearDirection = appearDirection;
        mView = new TextView(parent.getContext());
        mView.setText(text);
        mView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(Color.DKGRAY);
        mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        mView.setPadding(pad, pad, pad, pad);
        mView.setClickable(true);
    }

    public static TSnackbar make(View view, CharSequence text, int duration, int appearDirection) {
        if (view == null) throw new IllegalArgumentException("No suitable parent found from the given view: null");
        return new TSnackbar(findParent(view), text, duration, appearDirection);
    }

    /** The screen content (android.R.id.content) holding the view, else its topmost ViewGroup. */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = view instanceof ViewGroup ? (ViewGroup) view : null;
        View v = view;
        while (v != null) {
            if (v.getId() == android.R.id.content && v instanceof FrameLayout) return (ViewGroup) v;
            if (v instanceof ViewGroup) fallback = (ViewGroup) v;
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (fallback == null) throw new IllegalArgumentException("No suitable parent found from the given view");
        return fallback;
    }

    public TSnackbar setPromptThemBackground(Prompt prompt) {
        mPrompt = prompt;
        if (prompt != null) mView.setBackgroundColor(prompt.getBackgroundColor());
        return this;
    }

    public void show() {
        if (sCurrent != null && sCurrent != this) sCurrent.dismiss();
        sCurrent = this;
        sLastShownText = mView.getText();
        if (mView.getParent() == null) {
            int gravity = mAppearDirection == APPEAR_FROM_BOTTOM_TO_TOP ? Gravity.BOTTOM : Gravity.TOP;
            mParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        }
        mView.removeCallbacks(mDismiss);
        int ms = mDuration == LENGTH_SHORT ? 1500 : mDuration == LENGTH_LONG ? 2750 : mDuration;
        if (mDuration != LENGTH_INDEFINITE && ms > 0) mView.postDelayed(mDismiss, ms);
    }

    public void dismiss() {
        mView.removeCallbacks(mDismiss);
        if (mView.getParent() == mParent) mParent.removeView(mView);
        if (sCurrent == this) sCurrent = null;
    }

    public boolean isShown() {
        return mView.getParent() != null;
    }

    public View getView() {
        return mView;
    }

    public CharSequence getText() {
        return mView.getText();
    }

    public Prompt getPrompt() {
        return mPrompt;
    }

    /** The bar shown now, or null. */
    public static TSnackbar getCurrent() {
        return sCurrent;
    }

    /** The text of the last bar shown (kept after it is dismissed), or null. */
    public static CharSequence getLastShownText() {
        return sLastShownText;
    }
}
