// Stand-in for the Baidu map SDK's UiSettings: keeps the gesture switches the app sets.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean mRotate = true;
    private boolean mOverlooking = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotate = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotate;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        mOverlooking = enabled;
    }

    public boolean isOverlookingGesturesEnabled() {
        return mOverlooking;
    }
}
