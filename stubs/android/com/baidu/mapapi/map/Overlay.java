// Stand-in for the Baidu map SDK's Overlay: something kept on a BaiduMap, with its extra info;
// remove() takes it off that map.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    Bundle mExtraInfo;
    BaiduMap mMap;

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void remove() {
        if (mMap != null) mMap.mOverlays.remove(this);
        mMap = null;
    }
}
