// Stand-in for the Baidu map SDK's MapPoi: a point of interest on the map, the argument of
// OnMapClickListener.onMapPoiClick. No map is drawn, so there are no points of interest to tap.
package com.baidu.mapapi.map;

public class MapPoi {
    private MapPoi() {
    }
}
