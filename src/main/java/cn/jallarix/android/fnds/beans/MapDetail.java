package cn.jallarix.android.fnds.beans;

import org.json.JSONObject;

/**
 * One recognition record shown in the home map's info window, built from the "result" object of
 * the map detail call (birdname, userName, createtime, and picture as a whole URL). Missing keys
 * give "".
 */
public class MapDetail {
    private String birdname;
    private String userName;
    private String createtime;
    private String picture;

    public MapDetail(JSONObject json) {
        birdname = json.optString("birdname");
        userName = json.optString("userName");
        createtime = json.optString("createtime");
        picture = json.optString("picture");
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

    public String getPicture() {
        return picture;
    }
}
