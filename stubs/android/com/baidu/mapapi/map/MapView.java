// Stand-in for the Baidu map SDK's MapView: no map is drawn. It is a FrameLayout (usable from a
// layout by its full class name) holding one BaiduMap; the map counts as loaded once the view is
// attached to a window (the load callback then runs on the main looper), and a shown InfoWindow's
// view is added as a child. Lifecycle and control calls are only recorded.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static String sCustomStylePath;
    private static boolean sCustomEnabled;

    private final BaiduMap mMap = new BaiduMap(this);
    private boolean mScaleShown = true;
    private boolean mZoomControlsShown = true;
    private boolean mResumed;
    private boolean mDestroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public BaiduMap getMap() {
        return mMap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) mMap.markLoaded();
            }
        });
    }

    public void showScaleControl(boolean show) {
        mScaleShown = show;
    }

    public void showZoomControls(boolean show) {
        mZoomControlsShown = show;
    }

    public boolean isScaleControlShown() {
        return mScaleShown;
    }

    public boolean isZoomControlsShown() {
        return mZoomControlsShown;
    }

    public static void setCustomMapStylePath(String path) {
        sCustomStylePath = path;
    }

    public static String getCustomMapStylePath() {
        return sCustomStylePath;
    }

    public static void setMapCustomEnable(boolean enable) {
        sCustomEnabled = enable;
    }

    public static boolean isMapCustomEnabled() {
        return sCustomEnabled;
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mResumed = false;
        mDestroyed = true;
        mMap.clear();
    }

    public boolean isResumed() {
        return mResumed;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    /** Puts an info window's view over the map (top centre; there is no projection). */
    void attachInfoView(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    void detachInfoView(View view) {
        if (view.getParent() == this) removeView(view);
    }
}
