// Stand-in for the Baidu map SDK's MapView: no map is drawn. It is a FrameLayout (usable from a
// layout by its full class name) holding one BaiduMap; the map counts as loaded once the view is
// attached to a window (the load callback then runs on the main looper), and a shown InfoWindow's
// view is added as a child. Controls, map styles and lifecycle calls have nothing to act on; only
// onDestroy clears the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);
    private boolean mDestroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    }

    public void showZoomControls(boolean show) {
    }

    public static void setCustomMapStylePath(String path) {
    }

    public static void setMapCustomEnable(boolean enable) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mDestroyed = true;
        mMap.clear();
    }
}
