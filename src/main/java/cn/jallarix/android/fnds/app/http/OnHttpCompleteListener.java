/*
 * Receives either a parsed JSON success or an error message, each tagged with the caller's option.
 */
package cn.jallarix.android.fnds.app.http;

import org.json.JSONObject;

public interface OnHttpCompleteListener {
    void onSuccess(JSONObject response, int option);

    void onFailure(String msg, int option);
}
