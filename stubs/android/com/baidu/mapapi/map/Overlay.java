// Stand-in for the Baidu map SDK's Overlay: something kept on a BaiduMap, with its extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    BaiduMap mMap;
    Bundle mExtraInfo;

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    /** Takes the overlay off its map. */
    public void remove() {
        if (mMap != null) mMap.removeOverlay(this);
        mMap = null;
    }

    public boolean isRemoved() {
        return mMap == null;
    }
}
