// Stand-in for the Baidu map SDK's InfoWindow: a view shown over the map. Its position and y offset
// only matter for drawing, which the stand-in does not do.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final View mView;

    public InfoWindow(View view, LatLng position, int yOffset) {
        if (view == null || position == null) {
            throw new IllegalArgumentException("view and position can not be null");
        }
        mView = view;
    }

    public View getView() {
        return mView;
    }
}
