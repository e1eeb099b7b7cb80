// Stand-in for the Baidu map SDK's UiSettings: the map's gesture switches. The stand-in map takes
// no gestures, so they have no effect.
package com.baidu.mapapi.map;

public class UiSettings {
    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
