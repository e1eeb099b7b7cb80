package cn.jallarix.android.fnds.beans;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jallarix.android.fnds.app.APP;

import org.json.JSONObject;

/**
 * The logged-in user, built from the login result ("result" object: id, username, name, mobile,
 * salt) and kept in the SharedPreferences named "user". Logging out (APP.quitLogin) does not clear
 * it, so the last saved user stays readable.
 */
public class User {
    private static final String PREFERENCES = "user";

    private String id;
    private String username;
    private String name;
    private String mobile;
    private String salt;

    /**
     * A null object gives a user whose fields are all empty.
     */
    public User(JSONObject json) {
        if (json == null) json = new JSONObject();
        id = json.optString("id");
        username = json.optString("username");
        // The display name falls back to the account name when the server sends none.
        name = json.optString("name", username);
        if (TextUtils.isEmpty(name)) name = username;
        mobile = json.optString("mobile");
        salt = json.optString("salt");
    }

    private User(SharedPreferences sp) {
        id = sp.getString("id", "");
        username = sp.getString("username", "");
        name = sp.getString("name", "");
        mobile = sp.getString("mobile", "");
        salt = sp.getString("salt", "");
    }

    /**
     * Writes every field, replacing the user saved before.
     */
    public void save() {
        APP.getPreferences(PREFERENCES).edit()
                .putString("id", id)
                .putString("username", username)
                .putString("name", name)
                .putString("mobile", mobile)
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

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSalt() {
        return salt;
    }
}
