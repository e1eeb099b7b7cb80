package cn.jallarix.android.fnds.beans;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jallarix.android.fnds.app.APP;

import org.json.JSONObject;

/**
 * The logged-in user, built from the login result ("result" object: id, name, salt) and kept in
 * the SharedPreferences named "user". Logging out (APP.quitLogin) does not clear it.
 */
public class User {
    private static final String PREFERENCES = "user";

    private String id;
    private String name;
    private String salt;

    public User(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        salt = json.optString("salt");
    }

    private User(SharedPreferences sp) {
        id = sp.getString("id", "");
        name = sp.getString("name", "");
        salt = sp.getString("salt", "");
    }

    /**
     * Writes every field, replacing the user saved before.
     */
    public void save() {
        APP.getPreferences(PREFERENCES).edit()
                .putString("id", id)
                .putString("name", name)
                .putString("salt", salt)
                .apply();
    }

    /**
     * Never null: with no saved user every field is an empty string (see isNull).
     */
    public static User readUser() {
        return new User(APP.getPreferences(PREFERENCES));
    }

    /**
     * True when no user has been saved (no id stored).
     */
    public static boolean isNull() {
        return TextUtils.isEmpty(APP.getPreferences(PREFERENCES).getString("id", ""));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSalt() {
        return salt;
    }
}
