// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the user's position is drawn (mode,
// direction arrow, icon). Nothing is drawn, so it holds nothing.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
