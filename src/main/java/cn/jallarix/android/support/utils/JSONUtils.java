package cn.jallarix.android.support.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Turns server JSON into the plain string maps and lists that the adapters show.
 *
 * Every value is read as text in the same way: a string or number as its text, JSON null or a
 * missing key as "", an array as the text of its first item (a list row shows one picture of a
 * picture array), and a nested object as its JSON text. None of the methods returns null, and a
 * null JSONObject or JSONArray is treated as empty.
 */
public class JSONUtils {

    /**
     * Row keys read by views/adapters/DetailsFieldAdapter (its KEY and VAL).
     */
    private static final String FIELD_KEY = "key";
    private static final String FIELD_VAL = "val";

    /** A tag such as "&lt;p&gt;", "&lt;/p&gt;" or "&lt;br/&gt;"; a lone "&lt;" in text is kept. */
    private static final Pattern TAG = Pattern.compile("<\\s*/?\\s*[A-Za-z!][^<>]*>");
    /** Tags that end a line of text. */
    private static final Pattern LINE_BREAK = Pattern.compile("(?i)<\\s*br\\s*/?\\s*>|<\\s*/\\s*(p|div|li|h[1-6])\\s*>");

    private JSONUtils() {
    }

    /**
     * One map per object of the array, in order, each built as convertJSONObjectToMap does. Items
     * that are not objects are skipped.
     *
     * @return the rows; an empty list for a null or empty array
     */
    public static List<HashMap<String, String>> convertJSONArrayToListMap(JSONArray array) {
        List<HashMap<String, String>> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(convertJSONObjectToMap(item));
            }
        }
        return list;
    }

    /**
     * Every key of the object with its value as text (see the class comment). A key that the
     * object does not have is absent from the map, so get() gives null for it.
     *
     * @return the map; empty for a null object
     */
    public static HashMap<String, String> convertJSONObjectToMap(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, valueToString(object.opt(key)));
        }
        return map;
    }

    /**
     * A details row read from the object: the label under "key" and the value of jsonKey as text
     * under "val" ("" when missing). The row is built even when the value is missing.
     *
     * @param object  the details object
     * @param label   the text shown in the left column
     * @param jsonKey the key whose value is shown in the right column
     */
    public static HashMap<String, String> optDetailsField(JSONObject object, String label, String jsonKey) {
        String value = object == null ? "" : valueToString(object.opt(jsonKey));
        return optDetailsField(label, value);
    }

    /**
     * A details row from a label and a ready value: the label under "key" and the value under
     * "val" (null becomes "").
     */
    public static HashMap<String, String> optDetailsField(String label, String value) {
        HashMap<String, String> field = new HashMap<>();
        field.put(FIELD_KEY, label);
        field.put(FIELD_VAL, value == null ? "" : value);
        return field;
    }

    /**
     * Only the value of a details field, as text, for callers that join several values into one
     * row.
     *
     * @return the value of jsonKey, or "" when the object or the key is missing
     */
    public static String optDetailsValue(JSONObject object, String jsonKey) {
        return object == null ? "" : valueToString(object.opt(jsonKey));
    }

    /**
     * The strings of the JSON array under key, in order, such as picture paths. Items are trimmed,
     * and empty ones and JSON nulls are left out.
     *
     * @return the items; an empty list, never null, when the key is missing or holds none
     */
    public static List<String> optListStringByKey(JSONObject object, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = object == null ? null : object.optJSONArray(key);
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            String item = array.isNull(i) ? "" : array.optString(i).trim();
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * The values of the given keys as text. Every key asked for is in the map, with "" when the
     * object lacks it, so callers may use the values without null checks.
     *
     * @return the map; empty for a null object
     */
    public static HashMap<String, String> optStringByKeys(JSONObject object, String... keys) {
        HashMap<String, String> map = new HashMap<>();
        if (object == null || keys == null) {
            return map;
        }
        for (String key : keys) {
            map.put(key, valueToString(object.opt(key)));
        }
        return map;
    }

    /**
     * Removes HTML markup from the string values in a JSON object's text (callers pass
     * response.toString() and parse the result again), so the result stays valid JSON: tags are
     * dropped, a line break or the end of a paragraph becomes "\n", and the entities &amp;nbsp;
     * &amp;lt; &amp;gt; &amp;amp; &amp;quot; &amp;#39; &amp;apos; are decoded. Text that is not a
     * JSON object is cleaned as a whole.
     */
    public static String stripHtml(String json) {
        try {
            return stripJson(new JSONObject(json)).toString();
        } catch (JSONException e) {
            return stripHtmlText(json);
        }
    }

    private static Object stripJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONObject result = new JSONObject();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, stripJson(object.opt(key)));
            }
            return result;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray result = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                result.put(stripJson(array.opt(i)));
            }
            return result;
        }
        if (value instanceof String) {
            return stripHtmlText((String) value);
        }
        return value;
    }

    private static String stripHtmlText(String html) {
        String text = LINE_BREAK.matcher(html).replaceAll("\n");
        text = TAG.matcher(text).replaceAll("");
        text = text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&apos;", "'")
                // Last, so that "&amp;lt;" becomes the text "&lt;" and not "<".
                .replace("&amp;", "&");
        return text.trim();
    }

    private static String valueToString(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            return array.length() == 0 ? "" : valueToString(array.opt(0));
        }
        return value.toString();
    }
}
