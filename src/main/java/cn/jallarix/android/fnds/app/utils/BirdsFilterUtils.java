/*
 * Translates bird-search filter values between UI text and request values. It maps a body-type
 * label to an index string, maps a feature part name between its Chinese name and its English key
 * in both directions, and tests whether a feature selection has no parts chosen.
 */
package cn.jallarix.android.fnds.app.utils;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;

public class BirdsFilterUtils {

    private BirdsFilterUtils() {

    }

    /**
     * Labels are compared with localized strings at call time, so the index follows resource
     * order: the first label gives "0" and the fifth gives "4". A null argument throws
     * NullPointerException.
     */
    public static String getSomatotypeIndex(String somatotype) {
        if (somatotype.equals(APP.optString(R.string.somatotype1)))
            return "0";
        else if (somatotype.equals(APP.optString(R.string.somatotype2)))
            return "1";
        else if (somatotype.equals(APP.optString(R.string.somatotype3)))
            return "2";
        else if (somatotype.equals(APP.optString(R.string.somatotype4)))
            return "3";
        else if (somatotype.equals(APP.optString(R.string.somatotype5)))
            return "4";
        // Any text that is not one of the five labels yields "-1".
        return "-1";
    }

    /**
     * The constant is on the left of equals, so a null or unknown input falls through every branch
     * and returns the empty string.
     */
    public static String getFeatureKey(String feature) {
        if ("头部".equals(feature))
            return "head";
        if ("颈背".equals(feature))
            return "neck";
        if ("胸腹肋".equals(feature))
            return "chest";
        if ("翅膀".equals(feature))
            return "wing";
        if ("腰".equals(feature))
            return "waist";
        if ("脚爪趾".equals(feature))
            return "claw";
        if ("尾部".equals(feature))
            return "tail";

        // The reverse direction: an English key gives back its Chinese name, for example "wing"
        // returns "翅膀".
        if ("head".equals(feature))
            return "头部";
        if ("neck".equals(feature))
            return "颈背";
        if ("chest".equals(feature))
            return "胸腹肋";
        if ("wing".equals(feature))
            return "翅膀";
        if ("waist".equals(feature))
            return "腰";
        if ("claw".equals(feature))
            return "脚爪趾";
        if ("tail".equals(feature))
            return "尾部";

        return "";
    }

    /**
     * This is an exact string match, so whitespace or key order that differs from this literal
     * returns false even when every list is empty.
     */
    public static boolean isFeatureNone(String feature) {
        String emptyFeature = "{\"head\":[],\"neck\":[],\"chest\":[],\"wing\":[],\"waist\":[],\"claw\":[],\"tail\":[]}";
        return emptyFeature.equals(feature);
    }

}
