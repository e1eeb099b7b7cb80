/*
 * Places the picture through two matrices: mBaseMatrix fits the drawable centred in the view, and
 * mSuppMatrix holds the user's zoom and pan on top of it, in view coordinates. Each touch goes to
 * a scale detector and a gesture detector. Pinch, double tap and scroll change mSuppMatrix, and
 * every change ends in apply, which corrects the position and gives base then supp to the view.
 * update must run after any change of drawable or view size, since the base fit depends on both.
 */
package cn.jallarix.android.support.widgets.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView: the picture is fitted centred, then a pinch or a double tap
 * zooms (1x to 3x) and a drag pans within the picture's bounds. A single tap on the picture is
 * reported with its position relative to the picture (0..1 on each axis).
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Limits are on mSuppMatrix's scale, so they are relative to the fitted picture, not to the
     * drawable's pixels.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Its MSCALE_X is the zoom level, which is 1 when the picture is fitted.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private OnPhotoTapListener mOnPhotoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // Clamped on the total zoom: at 2.8x a factor of 1.2 gives 3.36, which is
                        // cut to 3, so the step is 3 / 2.8.
                        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                        mSuppMatrix.postScale(target / scale, target / scale,
                                detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // During a pinch only the scale detector moves the picture.
                        if (mScaleDetector.isInProgress()) {
                            return true;
                        }
                        RectF before = getDisplayRect();
                        // The distances are the previous position minus the current one, so
                        // negating them moves the picture with the finger.
                        mSuppMatrix.postTranslate(-dx, -dy);
                        apply();
                        RectF after = getDisplayRect();
                        // At a horizontal edge the pager may take over the drag.
                        if (before != null && after != null && Math.abs(dx) > Math.abs(dy)
                                && Math.abs(after.left - before.left) < 0.5f) {
                            // A mostly horizontal drag that moved the left edge by less than half
                            // a pixel was stopped by apply at an edge, so the parent may intercept
                            // the rest.
                            disallowParentIntercept(false);
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // Below 2x, less 0.01 for float error, it zooms to 2x about the tap; from
                        // 2x up it returns to 1x, so 2.5x goes to 1x.
                        float target = scale < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : 1f;
                        mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                        apply();
                        return true;
                    }

                    /** Reports a tap that lies on the picture. */
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        if (rect == null || !rect.contains(e.getX(), e.getY())) {
                            return false;
                        }
                        // A tap at (300, 400) on a picture shown at left 100, top 200, 400x800
                        // reports 0.5, 0.25.
                        mOnPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                (e.getY() - rect.top) / rect.height());
                        return true;
                    }
                });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
    }

    /** Refits the picture to the view and drops any zoom; call after the drawable or size changed. */
    public void update() {
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable d = mImageView.getDrawable();
        int vw = mImageView.getWidth();
        int vh = mImageView.getHeight();
        // Without a drawable of known size, or before layout, base stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            // CENTER scales by the smaller ratio so the whole picture fits: 2000x1000 in a
            // 1000x1000 view becomes 1000x500, with 250 px bands above and below.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Zoomed in, the drag pans the picture; at 1x the pager can swipe.
            disallowParentIntercept(getScale() > 1.01f);
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger means a pinch, so the parent must not take it, even at 1x.
            disallowParentIntercept(true);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * No rotation or skew is ever applied, so MSCALE_X is the zoom on both axes.
     */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        // supp comes after base, so it acts in view coordinates, where the pinch focus and scroll
        // distances are measured.
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the picture inside the view (centred when smaller), then shows the matrix. */
    private void apply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int vw = mImageView.getWidth();
            int vh = mImageView.getHeight();
            float dx = 0;
            float dy = 0;
            // A picture narrower than the view is centred, and a wider one has any gap at an edge
            // closed: view 1000, picture 800 wide at left 50 gives dx = 100 - 50 = 50.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            }
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The correction goes into supp so that later gestures start from the corrected place.
            mSuppMatrix.postTranslate(dx, dy);
        }
        // Rebuilt after the correction, since getDisplayRect left the uncorrected product here.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
