package cn.jallarix.android.support.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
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
     * Compares two dotted version names part by part as numbers, so "1.10" is newer than "1.9".
     * A leading "v" is ignored, a missing part counts as 0 ("1.2" equals "1.2.0"), and only the
     * leading digits of a part count ("2-beta" is 2).
     *
     * @param newVersion     the version offered, e.g. by the server
     * @param currentVersion the version installed
     * @return true only when newVersion is strictly newer than currentVersion; false when
     * newVersion is null or empty
     */
    public static boolean compareVersion(String newVersion, String currentVersion) {
        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(newVersion.trim())) {
            return false;
        }
        int[] newer = parse(newVersion);
        int[] current = parse(currentVersion);
        int length = Math.max(newer.length, current.length);
        for (int i = 0; i < length; i++) {
            int a = i < newer.length ? newer[i] : 0;
            int b = i < current.length ? current[i] : 0;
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
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static int[] parse(String version) {
        if (version == null) {
            return new int[0];
        }
        String text = version.trim();
        if (text.startsWith("v") || text.startsWith("V")) {
            text = text.substring(1);
        }
        if (text.isEmpty()) {
            return new int[0];
        }
        String[] parts = text.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = leadingNumber(parts[i].trim());
        }
        return numbers;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            // More digits than an int holds.
            return Integer.MAX_VALUE;
        }
    }
}
