package cn.jallarix.android.support.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.jallarix.android.fnds.app.APP;

/**
 * Version names of the form "1.2.3", as sent by the update check and set in the manifest.
 */
public class Version {

    private Version() {
    }

    /**
     * Compares two dotted version names part by part as numbers, so "1.10" is newer than "1.9";
     * a missing part counts as 0 ("1.2" equals "1.2.0"), and so does a part that is not a number.
     *
     * @param newVersion     the version offered, e.g. by the server
     * @param currentVersion the version installed
     * @return true only when newVersion is strictly newer than currentVersion; false when
     * newVersion is null or empty
     */
    public static boolean compareVersion(String newVersion, String currentVersion) {
        if (TextUtils.isEmpty(newVersion)) {
            return false;
        }
        String[] newer = newVersion.trim().split("\\.");
        String[] current = currentVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(newer.length, current.length); i++) {
            int a = part(newer, i);
            int b = part(current, i);
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /**
     * @return the installed app's versionName from the manifest, or "" when it can't be read
     */
    public static String getVersionName() {
        try {
            Context context = APP.getAppContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
