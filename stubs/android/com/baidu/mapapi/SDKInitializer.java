// Stand-in for the Baidu map SDK's SDKInitializer: there is no native engine or key check; it only
// keeps the application context it was given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context passed to initialize, or null before it. */
    public static Context getContext() {
        return sContext;
    }
}
