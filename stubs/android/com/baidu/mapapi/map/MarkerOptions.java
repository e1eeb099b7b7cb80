// Stand-in for the Baidu map SDK's MarkerOptions: the position, icon, extra info and title of a
// Marker to add. The icon and anchor only matter for drawing, which the stand-in does not do, but
// a marker still needs an icon, as in the SDK.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private Bundle mExtraInfo;
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        if (position == null) throw new IllegalArgumentException("marker's position can not be null");
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        if (icon == null) throw new IllegalArgumentException("marker's icon can not be null");
        mIcon = icon;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (mPosition == null || mIcon == null) {
            throw new IllegalStateException("marker needs a position and an icon");
        }
        Marker marker = new Marker();
        marker.mPosition = mPosition;
        marker.mExtraInfo = mExtraInfo;
        marker.mTitle = mTitle;
        return marker;
    }
}
