/*
 * Builds a centred row: a frame holding an arrow and a progress image on top of each other, then a
 * single-line title. The classic header and footer set the title directly and switch images with
 * showImages and turnArrow from their state handlers. Colours set on the view itself are
 * remembered in flags so that the layout's later setPrimaryColors call leaves them alone.
 */
package cn.jallarix.android.support.widgets.refresh.internal;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jallarix.android.support.widgets.refresh.constant.SpinnerStyle;

/**
 * Shared look of the classic header and footer: an arrow or a spinning progress image next to a
 * title text. Setters return the concrete type so that they chain.
 */
public abstract class ClassicsAbstract<T extends ClassicsAbstract<T>> extends LinearLayout {

    protected final TextView mTitleText;
    protected final ImageView mArrowView;
    protected final ImageView mProgressView;
    protected SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    /**
     * Set by setPrimaryColorId and setAccentColorId respectively; once true, setPrimaryColors
     * skips that colour for good.
     */
    private boolean mPrimaryColorSet;
    private boolean mAccentColorSet;
    /**
     * Whether the spin animation is running, so showImages starts or clears it only when this
     * changes.
     */
    private boolean mSpinning;

    protected ClassicsAbstract(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Sizes scale with screen density: at density 2.0 the minimum height is 120 px and each
        // vertical padding 20 px.
        setMinimumHeight(dp(60));
        setPadding(0, dp(10), 0, dp(10));

        FrameLayout images = new FrameLayout(context);
        mArrowView = new ImageView(context);
        mArrowView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mArrowView.setImageResource(android.R.drawable.arrow_down_float);
        mProgressView = new ImageView(context);
        mProgressView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mProgressView.setVisibility(GONE);
        // Both images share one centred 20 dp cell, so swapping the arrow for the progress image
        // keeps the title in place.
        images.addView(mArrowView, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER));
        images.addView(mProgressView, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.CENTER));
        LayoutParams imagesLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imagesLp.rightMargin = dp(10);
        addView(images, imagesLp);

        mTitleText = new TextView(context);
        mTitleText.setSingleLine(true);
        addView(mTitleText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @SuppressWarnings("unchecked")
    private T self() {
        // The unchecked cast holds because each subclass passes itself as T, as ClassicsFooter
        // extends ClassicsAbstract<ClassicsFooter>.
        return (T) this;
    }

    private int dp(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.75 is
        // 17.5, plus 0.5 gives 18.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @NonNull
    public View getView() {
        return this;
    }

    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }

    public T setSpinnerStyle(@NonNull SpinnerStyle style) {
        mSpinnerStyle = style;
        return self();
    }

    /** Title text size in sp. */
    public T setTextSizeTitle(float size) {
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return self();
    }

    /** Arrow image size in dp. */
    public T setDrawableArrowSize(float size) {
        resize(mArrowView, size);
        return self();
    }

    /** Progress image size in dp. */
    public T setDrawableProgressSize(float size) {
        resize(mProgressView, size);
        return self();
    }

    public T setArrowResource(@DrawableRes int resId) {
        mArrowView.setImageResource(resId);
        return self();
    }

    public T setProgressResource(@DrawableRes int resId) {
        mProgressView.setImageResource(resId);
        return self();
    }

    /** Background colour; wins over the layout's primary colours. */
    public T setPrimaryColorId(@ColorRes int colorId) {
        mPrimaryColorSet = true;
        setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
        return self();
    }

    /** Text colour; wins over the layout's primary colours. */
    public T setAccentColorId(@ColorRes int colorId) {
        mAccentColorSet = true;
        mTitleText.setTextColor(ContextCompat.getColor(getContext(), colorId));
        return self();
    }

    /** From the layout: colors[0] background, colors[1] text, unless set on this view. */
    public void setPrimaryColors(@ColorInt int... colors) {
        // Each slot is read only while its flag is false, so the call needs two colours unless
        // setAccentColorId has already been used.
        if (!mPrimaryColorSet) setBackgroundColor(colors[0]);
        if (!mAccentColorSet) mTitleText.setTextColor(colors[1]);
    }

    /** The arrow turns half round (true) or back (false). */
    protected void turnArrow(boolean turned, float baseRotation) {
        mArrowView.animate().cancel();
        // Cancelling first lets the new 150 ms turn start from whatever angle the arrow has
        // reached. Example: the footer passes base 180, so release turns it to 360 and pulling
        // back returns it to 180.
        mArrowView.animate().rotation(baseRotation + (turned ? 180 : 0)).setDuration(150).start();
    }

    /** Shows the spinning progress image in place of the arrow, or hides both. */
    protected void showImages(boolean arrow, boolean progress) {
        mArrowView.setVisibility(arrow ? VISIBLE : GONE);
        mProgressView.setVisibility(progress ? VISIBLE : GONE);
        // Without this check a repeated Loading or Refreshing state would restart the spin from 0
        // and make the image jump.
        if (progress == mSpinning) return;
        mSpinning = progress;
        if (progress) {
            // The pivot at half width and height spins the image about its centre: one turn every
            // 800 ms at even speed, repeated until clearAnimation.
            RotateAnimation spin = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(800);
            spin.setRepeatCount(Animation.INFINITE);
            spin.setInterpolator(new LinearInterpolator());
            mProgressView.startAnimation(spin);
        } else {
            mProgressView.clearAnimation();
        }
    }

    private void resize(View view, float sizeDp) {
        // Layout params are present because the constructor added both images to the frame;
        // setting the changed object back triggers a new layout.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = lp.height = dp(sizeDp);
        view.setLayoutParams(lp);
    }
}
