// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon. Nothing is drawn, so it holds
// nothing.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
