// Stand-in for the Baidu map SDK's Overlay: something kept on a BaiduMap, with its extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    Bundle mExtraInfo;

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
