/*
 * Keeps the tabs in a list whose order matches their views in a vertical LinearLayout inside this
 * ScrollView, so a tab's list index is its position. A click on a tab's view looks that index up
 * and goes through setSelectedTab, which repaints the old and new tab and tells the listener.
 * mSelected stays -1 until the first selection.
 */
package cn.jallarix.android.support.widgets.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical, scrollable strip of text tabs. One tab is selected at a time; a click selects it.
 * Adding tabs selects none: the owner calls {@link #setSelectedTab(int)}.
 */
public class VerticalTabLayout extends ScrollView {

    public interface OnTabSelectedListener {
        /** The tab became (or was again made) the selected one. */
        void onTabSelected(Tab tab, int position);

        /** The tab lost the selection to another one. */
        void onTabReleased(Tab tab, int position);
    }

    /** A tab: its text and a caller's object. */
    public class Tab {
        private final TextView mView;
        private Object mTag;

        /**
         * Tab is an inner class so its view can use the layout's context and its click can reach
         * setSelectedTab and mTabs.
         */
        Tab() {
            mView = new TextView(getContext());
            int pad = dp(8);
            mView.setPadding(pad, pad, pad, pad);
            mView.setGravity(Gravity.CENTER);
            mView.setMinHeight(dp(48));
            mView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up in the list at click time, not stored when the tab
                    // is made.
                    setSelectedTab(mTabs.indexOf(Tab.this));
                }
            });
            // Paints the unselected look at once, so a tab looks right before any tab is selected.
            setSelectedState(false);
        }

        public Tab setText(CharSequence text) {
            mView.setText(text);
            return this;
        }

        public Tab setTag(Object tag) {
            mTag = tag;
            return this;
        }

        public Object getTag() {
            return mTag;
        }

        void setSelectedState(boolean selected) {
            mView.setSelected(selected);
            mView.setBackgroundColor(selected ? Color.WHITE : 0xFFF2F2F2);
            mView.setTextColor(selected ? 0xFF222222 : 0xFF777777);
            mView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private final List<Tab> mTabs = new ArrayList<>();
    private final LinearLayout mContainer;
    private OnTabSelectedListener mOnTabSelectedListener;
    /**
     * -1 means no tab has been selected yet; setSelectedTab then reports no release.
     */
    private int mSelected = -1;

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to at least the visible height when the tabs are
        // too few to scroll.
        setFillViewport(true);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        mTabs.add(tab);
        mContainer.addView(tab.mView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mOnTabSelectedListener = listener;
    }

    /** Selects the tab at position and reports it; the previous tab is reported as released. */
    public void setSelectedTab(int position) {
        int old = mSelected;
        mSelected = position;
        // Reselecting the current tab skips the release and only repeats onTabSelected: with old 2
        // and position 2 the listener gets one onTabSelected for tab 2. With old -1 nothing is
        // released.
        if (old >= 0 && old != position) {
            mTabs.get(old).setSelectedState(false);
            mOnTabSelectedListener.onTabReleased(mTabs.get(old), old);
        }
        Tab tab = mTabs.get(position);
        tab.setSelectedState(true);
        mOnTabSelectedListener.onTabSelected(tab, position);
    }

    private int dp(int value) {
        // Math.round to the nearest pixel: 8 dp at density 1.5 gives 12 px, 48 dp at density 2.75
        // gives 132 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
