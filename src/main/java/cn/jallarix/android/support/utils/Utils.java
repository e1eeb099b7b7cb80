package cn.jallarix.android.support.utils;

import android.os.Build;
import android.support.annotation.ArrayRes;
import android.text.Html;
import android.text.Spanned;

import cn.jallarix.android.fnds.app.APP;

import java.util.Collection;
import java.util.Map;

/**
 * Small checks and resource helpers shared by the screens.
 */
public class Utils {

    private Utils() {
    }

    /**
     * @return true when the collection is null or has no items
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * @return true when the map is null or has no entries
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * @return true when the collection is not null and has at least one item
     */
    public static boolean notEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Reads one item of a string-array resource by its 0-based position. A coded field from the
     * server is passed straight in as the position, so an array whose code 0 means "not set"
     * should hold "" at position 0.
     *
     * @param arrayRes a string-array resource
     * @param index    0-based position in that array
     * @return the item, or "" when index is outside the array
     */
    public static String getStringFromArrayResources(@ArrayRes int arrayRes, int index) {
        String[] items = APP.getAppContext().getResources().getStringArray(arrayRes);
        return index >= 0 && index < items.length ? items[index] : "";
    }

    /**
     * Turns HTML text such as "&lt;font color='#018EFB'&gt;10kV&lt;/font&gt;line" into styled text for
     * a TextView. Null gives empty text.
     */
    @SuppressWarnings("deprecation")
    public static Spanned formatHtml(String html) {
        String source = html == null ? "" : html;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }
}
