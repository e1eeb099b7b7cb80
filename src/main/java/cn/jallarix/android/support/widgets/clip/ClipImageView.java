/*
 * Lets the user choose a square part of a picture. One matrix maps the drawable into the view:
 * reset fits it to cover a frame centred in the view whenever the drawable or size changes,
 * pinches scale it about their focus, and drags translate it. Every change passes through
 * applyMatrix, which pushes the picture back over the frame. onDraw shades everything but the
 * frame, and clip renders the same matrix into a bitmap.
 */
package cn.jallarix.android.support.widgets.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a picture under a centred square frame. The user drags and pinches the picture so the
 * wanted part lies in the frame; the picture always covers the frame. {@link #clip()} returns the
 * part inside the frame.
 */
public class ClipImageView extends ImageView {

    /**
     * Frame side as a share of the view's shorter side, so a 1000x600 view gets a 480 px frame.
     */
    private static final float FRAME_RATIO = 0.8f;
    /**
     * Zoom limit as a multiple of mMinScale, the scale at which the picture just covers the frame.
     */
    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mFrame = new RectF();
    private final float[] mValues = new float[9];
    private final Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mShadePath = new Path();
    private ScaleGestureDetector mScaleDetector;
    private float mMinScale = 1f;
    /**
     * Centre of the pointers, and how many there were, at the previous event.
     */
    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mShadePaint.setColor(0x99000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The clamp is on the total scale, not on the step: with mMinScale 0.5,
                        // scale 1.9 and factor 1.2, the 2.28 is cut to 2.0, so the step applied is
                        // 2.0 / 1.9.
                        float scale = getScale();
                        float target = Math.max(mMinScale,
                                Math.min(mMinScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                        mMatrix.postScale(target / scale, target / scale,
                                detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
    }

    /** setImageBitmap comes here as well. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /** The part of the picture inside the frame, at the frame's size on screen. */
    public Bitmap clip() {
        // The output is square at the frame's on-screen size, at least 1 px, whatever the
        // picture's own resolution.
        int size = Math.max(1, Math.round(mFrame.width()));
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Drawable d = getDrawable();
        if (d != null) {
            Canvas canvas = new Canvas(out);
            // The matrix maps the picture into view coordinates, then the shift puts the frame's
            // corner at 0,0 of the bitmap.
            canvas.translate(-mFrame.left, -mFrame.top);
            canvas.concat(mMatrix);
            d.draw(canvas);
        }
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        // The drag follows the centre of all pointers, so lifting one finger does not jump.
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        // On ACTION_POINTER_UP the leaving pointer is still in the event; it is left out so the
        // centre already matches the fingers that stay.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int used = 0;
        for (int i = 0; i < count; i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                used++;
            }
        }
        if (used > 0) {
            x /= used;
            y /= used;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A move is skipped when the pointer count differs from the last event, where the
                // centre jumps, or while a pinch runs.
                if (used == mLastPointerCount && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    applyMatrix();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero records that no finger remains and lets the parent intercept again.
                used = 0;
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        mLastPointerCount = used;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(used > 0);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrame.isEmpty()) {
            return;
        }
        mShadePath.reset();
        // EVEN_ODD makes the frame a hole in the view rectangle, so only the area outside it is
        // shaded.
        mShadePath.setFillType(Path.FillType.EVEN_ODD);
        mShadePath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mShadePath.addRect(mFrame, Path.Direction.CW);
        canvas.drawPath(mShadePath, mShadePaint);
        canvas.drawRect(mFrame, mBorderPaint);
    }

    /** Centres the frame and scales the picture so it just covers the frame, centred on it. */
    private void reset() {
        int w = getWidth();
        int h = getHeight();
        // A 1000x600 view gives side 480 and a frame from (260, 60) to (740, 540).
        float side = Math.min(w, h) * FRAME_RATIO;
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        mMatrix.reset();
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && side > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // The larger ratio makes both sides at least the frame side: a 2000x1000 picture and a
            // 480 frame give max(0.24, 0.48) = 0.48, so the picture becomes 960x480.
            mMinScale = Math.max(side / dw, side / dh);
            mMatrix.postScale(mMinScale, mMinScale);
            mMatrix.postTranslate((w - dw * mMinScale) / 2, (h - dh * mMinScale) / 2);
        }
        applyMatrix();
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /** Pushes the picture back so it covers the frame, then shows it. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null && !mFrame.isEmpty()) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // When the picture is at least as wide as the frame, at most one side can lie inside
            // it; a left edge at 300 with the frame's left at 260 gives dx = -40.
            if (rect.left > mFrame.left) {
                dx = mFrame.left - rect.left;
            } else if (rect.right < mFrame.right) {
                dx = mFrame.right - rect.right;
            }
            if (rect.top > mFrame.top) {
                dy = mFrame.top - rect.top;
            } else if (rect.bottom < mFrame.bottom) {
                dy = mFrame.bottom - rect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
        invalidate();
    }
}
