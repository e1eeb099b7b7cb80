// Stand-in for the Baidu location SDK's BDLocationListener interface (the app implements it but
// registers only BDAbstractLocationListener subclasses).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
