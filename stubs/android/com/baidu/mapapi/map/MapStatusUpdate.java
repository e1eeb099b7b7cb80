// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map status (a new target or a
// zoom step), applied by BaiduMap.animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng mTarget;
    private final float mZoomBy;

    MapStatusUpdate(LatLng target, float zoomBy) {
        mTarget = target;
        mZoomBy = zoomBy;
    }

    MapStatus apply(MapStatus current) {
        return new MapStatus(current.zoom + mZoomBy, mTarget != null ? mTarget : current.target);
    }
}
