/*
 * startWithList rebuilds the children from the list, one single-line TextView per item, and
 * ViewFlipper's own timer then cycles them. Each view keeps its index, so a click reports the
 * position in the list passed most recently. The listener field is read only at click time.
 */
package cn.jallarix.android.support.widgets;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Shows one line of a text list at a time and flips to the next every few seconds (only with more
 * than one line). A click on the shown line reports its position.
 */
public class MarqueeView extends ViewFlipper {

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    /**
     * Milliseconds each line stays shown, applied once in the constructor.
     */
    private static final int INTERVAL = 3000;

    private OnItemClickListener mOnItemClickListener;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void startWithList(List<String> texts, @AnimRes int inAnim, @AnimRes int outAnim) {
        // Stopping and clearing first makes a repeated call replace the lines instead of adding to
        // them; an empty list leaves the view blank.
        stopFlipping();
        removeAllViews();
        setInAnimation(getContext(), inAnim);
        setOutAnimation(getContext(), outAnim);
        for (int i = 0; i < texts.size(); i++) {
            addView(createItem(texts.get(i), i));
        }
        // A single line is not flipped, so it stays still instead of animating out and back in.
        if (texts.size() > 1) {
            startFlipping();
        }
    }

    private TextView createItem(String text, final int position) {
        final TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set before or after
                // startWithList, but it must be set before the first click.
                mOnItemClickListener.onItemClick(position, tv);
            }
        });
        return tv;
    }
}
