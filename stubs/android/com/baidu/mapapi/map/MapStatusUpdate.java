// Stand-in for the Baidu map SDK's MapStatusUpdate: a change to the map status (a new target, a
// new zoom, or a zoom step), applied by BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng mTarget;
    private final Float mZoom;
    private final float mZoomBy;

    MapStatusUpdate(LatLng target, Float zoom, float zoomBy) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }

    MapStatus apply(MapStatus current) {
        return new MapStatus(mZoom != null ? mZoom : current.zoom + mZoomBy,
                mTarget != null ? mTarget : current.target);
    }
}
