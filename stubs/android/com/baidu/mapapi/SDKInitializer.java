// Stand-in for the Baidu map SDK's SDKInitializer: there is no native engine or key check, so
// there is nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
