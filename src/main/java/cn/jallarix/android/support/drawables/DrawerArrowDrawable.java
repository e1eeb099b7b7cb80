/*
 * Draws a hamburger icon of three bars that morphs into an arrow as a progress value goes from 0
 * to 1. The bar sizes come from the theme's DrawerArrowToggle style. setProgress stores a target
 * and starts a ValueAnimator, and each animation frame updates mProgress and redraws. draw
 * interpolates every dimension from mProgress, builds a path centered on the origin, then rotates
 * and translates the canvas to the middle of the bounds.
 */
package cn.jallarix.android.support.drawables;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.animation.DecelerateInterpolator;

import cn.jallarix.android.fnds.R;

public class DrawerArrowDrawable extends Drawable {
	// /////////////////////////////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////////////////////////////

	private static final float ARROW_HEAD_ANGLE = (float) Math.toRadians(45);

	/**
	 * The two values are only compared with each other in draw to decide whether an extra 180°
	 * turn is added.
	 */
	private static final int ARROW_DIRECTION_LEFT = 3;
	private static final int ARROW_DIRECTION_RIGHT = 5;

	// //////////////////////////////////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////////////////////////////////
	protected Context context;

	protected float mMiddleArrowSize;
	protected float mBarThickness;

	protected float mTopBottomArrowSize;
	protected float mBarSize;
	protected float mBarGap;

	protected int mSize;

	private int mDirection;

	/**
	 * Multiplies the progress rotation, so -1 turns the icon the opposite way during the morph.
	 */
	protected float mVerticalMirror = 1f;

	protected final Paint mPaint = new Paint();

	protected final Path mPath = new Path();

	protected float mProgress;
	/**
	 * mTargetProgress is the target set by setProgress. mProgress is the value currently drawn,
	 * moved toward the target by startPathAnim.
	 */
	protected float mTargetProgress;

	PathMeasure mpMeasure;

	// //////////////////////////////////////////////////////////////////////////
	// Constructors
	// /////////////////////////////////////////////////////////////////////////
	public DrawerArrowDrawable(Context context) {

		this.context = context;

		mDirection = ARROW_DIRECTION_LEFT;

		mPaint.setAntiAlias(true);
		mPaint.setColor(ContextCompat.getColor(context, R.color.white));

		// The sizes come from the theme's drawerArrowStyle, with the AppCompat DrawerArrowToggle
		// style as fallback, so the icon takes the same dimensions as the support toggle.
		final TypedArray a = context.getTheme().obtainStyledAttributes(null,
				android.support.v7.appcompat.R.styleable.DrawerArrowToggle,
				android.support.design.R.attr.drawerArrowStyle,
				android.support.design.R.style.Base_Widget_AppCompat_DrawerArrowToggle);

		mSize = a.getDimensionPixelSize(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_drawableSize, 0);
		mBarSize = Math.round(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_barLength, 0));
		mTopBottomArrowSize = Math.round(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_arrowHeadLength, 0));
		mBarThickness = a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_thickness, 0);
		mBarGap = Math.round(a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_gapBetweenBars, 0));

		mMiddleArrowSize = a.getDimension(android.support.v7.appcompat.R.styleable.DrawerArrowToggle_arrowShaftLength, 0);
		a.recycle();

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		mPaint.setStrokeWidth(mBarThickness);


	}

	// //////////////////////////////////////////////////////////////////////////
	// Drawable Methods
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void draw(Canvas canvas) {

		final Rect bounds = getBounds();

		// At progress 0 the outer bars have the full bar length. At 1 they have the arrow-head
		// length.
		final float arrowSize = lerp(mBarSize, mTopBottomArrowSize, mProgress);

		final float middleBarSize = lerp(mBarSize, mMiddleArrowSize, mProgress);
		// The square cap sticks out half a stroke beyond an end point, so at full progress the
		// shaft starts half a thickness in, and its cap stops where the head strokes meet.
		final float middleBarCut = lerp(0, mBarThickness / 2, mProgress);
		final float rotation = lerp(0, ARROW_HEAD_ANGLE, mProgress);

		final float canvasRotate = lerp(0, 180, mProgress);

		// The outer bars start one gap plus one thickness above and below the middle bar and slide
		// together to the shaft's end as progress reaches 1.
		final float topBottomBarOffset = lerp(mBarGap + mBarThickness, 0, mProgress);

		mPath.rewind();

		// The left end of the middle bar. Both outer strokes start here, so at full progress they
		// meet to form the arrow tip.
		final float arrowEdge = -middleBarSize / 2;
		mPath.moveTo(arrowEdge + middleBarCut, 0);
		mPath.rLineTo(middleBarSize - middleBarCut, 0);


		// The outer bars tilt by up to 45°, and both components are rounded to whole pixels; a
		// head length of 8 gives round(5.657) = 6 for each.
		final float arrowWidth = Math.round(arrowSize * Math.cos(rotation));
		final float arrowHeight = Math.round(arrowSize * Math.sin(rotation));

		mPath.moveTo(arrowEdge, topBottomBarOffset);
		mPath.rLineTo(arrowWidth, arrowHeight);

		mPath.moveTo(arrowEdge, -topBottomBarOffset);
		mPath.rLineTo(arrowWidth, -arrowHeight);

		mPath.moveTo(0, 0);
		mPath.close();

		canvas.save();

		// For a left arrow the whole drawing is first turned 180°, so after the morph's own 180°
		// turn the tip ends up on the left.
		if (mDirection == ARROW_DIRECTION_LEFT) {
			canvas.rotate(180, bounds.centerX(), bounds.centerY());

		}

		canvas.rotate(canvasRotate * mVerticalMirror, bounds.centerX(), bounds.centerY());
		// The path is built around (0, 0), so translating to the center of the bounds places it in
		// the middle.
		canvas.translate(bounds.centerX(), bounds.centerY());
		canvas.drawPath(mPath, mPaint);

		canvas.restore();


	}

	public void startPathAnim() {
		// Nothing to animate when the drawn value already equals the target. Otherwise the
		// animation starts from the value drawn right now, so a new target set halfway through
		// continues from the current shape.
		if (mProgress == mTargetProgress)
			return;

		// Runs from the drawn value to the target over 400 ms.
		ValueAnimator animator = ValueAnimator.ofFloat(mProgress, mTargetProgress);

		animator.setDuration(400);

		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame stores the interpolated value and asks for a redraw, so draw always
				// uses the latest step.
				mProgress = (float) animation.getAnimatedValue();
				invalidateSelf();


			}
		});

		animator.start();

	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getOpacity() {
		// Only the stroked lines are painted and the rest of the bounds stays transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	// //////////////////////////////////////////////////////////////////////////
	// Public Methods
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * @param progress The target fraction of the transition from the hamburger
	 *                 shape to the arrow shape; the change is animated.
	 */
	public void setProgress(float progress) {

		mTargetProgress = progress;
		startPathAnim();
	}

	/**
	 * Set the drawable to point right.
	 */
	public void setArrowToRight() {
		mDirection = ARROW_DIRECTION_RIGHT;
	}

	/**
	 * Set the drawable to point left.
	 */
	public void setArrowToLeft() {
		mDirection = ARROW_DIRECTION_LEFT;
	}

	/**
	 * @param verticalMirror When false the rotation of the drawable is mirrored.
	 */
	public void setVerticalMirror(boolean verticalMirror) {
		mVerticalMirror = verticalMirror ? 1f : -1f;
	}

	public void setColor(@ColorRes int color) {
		mPaint.setColor(ContextCompat.getColor(context, color));
	}

	// /////////////////////////////////////////////////////////////////////////
	// Helper Methods
	// /////////////////////////////////////////////////////////////////////////
	protected float lerp(float a, float b, float t) {
		// A linear blend from a to b; for example lerp(0, 180, 0.5) = 90, the canvas rotation
		// halfway through the morph.
		return a + t * (b - a);
	}
}
