package cn.jallarix.android.support.utils;

import android.util.DisplayMetrics;

import cn.jallarix.android.fnds.app.APP;

/**
 * Screen sizes and unit conversion. The sizes are read from the application's resources, so they
 * need APP to have been created, and they follow the current orientation.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * @param dpValue a length in dp
     * @return the same length in whole pixels, rounded to the nearest pixel
     */
    public static int dip2px(float dpValue) {
        final float scale = metrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return {width, height} of the app's display area in pixels
     */
    public static int[] getWindowSize() {
        DisplayMetrics dm = metrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * @return height of the app's display area in pixels, the same as getWindowSize()[1]
     */
    public static int getWindowHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return APP.getAppContext().getResources().getDisplayMetrics();
    }
}
