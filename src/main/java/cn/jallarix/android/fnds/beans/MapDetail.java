package cn.jallarix.android.fnds.beans;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;

import org.json.JSONObject;

/**
 * One recognition record shown in the home map's info window, built from the "result" object of
 * the map detail call (id, birdname, userName, createtime, picture, latitude, longitude).
 * Missing keys give "" (0 for the numbers); a null object gives an empty record.
 */
public class MapDetail {
    private int id;
    private String birdname;
    private String userName;
    private String createtime;
    private String picture;
    private double latitude;
    private double longitude;

    public MapDetail(JSONObject json) {
        if (json == null) json = new JSONObject();
        id = json.optInt("id");
        birdname = json.optString("birdname");
        userName = json.optString("userName");
        createtime = json.optString("createtime");
        picture = json.optString("picture");
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
    }

    public int getId() {
        return id;
    }

    public String getBirdname() {
        return birdname;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreatetime() {
        return createtime;
    }

    /**
     * A whole URL, as the info window loads it directly: a path relative to the server (such as
     * "files/records/r1.png") gets server_path in front, backslashes turned into slashes.
     */
    public String getPicture() {
        if (picture == null || picture.isEmpty() || picture.startsWith("http://") || picture.startsWith("https://"))
            return picture;
        return APP.optString(R.string.server_path) + picture.replaceAll("\\\\", "/");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
