// Stand-in for the Baidu map SDK's Marker: a point overlay with its position and title (its extra
// info Bundle is kept by Overlay).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng mPosition;
    String mTitle;

    Marker() {
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
