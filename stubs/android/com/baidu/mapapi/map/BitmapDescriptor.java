// Stand-in for the Baidu map SDK's BitmapDescriptor: names the drawable resource of a marker icon
// (nothing is decoded).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
