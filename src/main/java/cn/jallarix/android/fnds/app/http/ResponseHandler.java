/*
 * Carries an HTTP outcome across threads. getCommonMessage packs a status flag, the result text
 * and the option into a Message bundle. handleMessage unpacks it on the handler's Looper thread,
 * parses the JSON and routes it to the listener. The option is copied into the bundle when the
 * message is built, so option() must be called before getCommonMessage.
 */
package cn.jallarix.android.fnds.app.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.Constants;
import cn.jallarix.android.support.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler extends Handler {
    private OnHttpCompleteListener mOnHttpCompleteListener;
    /**
     * A tag chosen by the caller and echoed to the listener, so one listener can tell requests
     * apart. It stays 0 unless option() is called.
     */
    private int mOption;

    public ResponseHandler(OnHttpCompleteListener listener) {
        mOnHttpCompleteListener = listener;
    }

    /**
     * Returns this so it can be chained right after the constructor, as HttpCallback does.
     */
    public ResponseHandler option(int option) {
        this.mOption = option;
        return this;
    }

    /**
     * Status false means the result is already an error message. True means it is a response body
     * that still has to be parsed.
     */
    public Message getCommonMessage(boolean status, String result) {
        Log.d("JSON", result);
        Message message = new Message();
        Bundle data = new Bundle();
        data.putBoolean("response_string_status", status);
        data.putString("response_string_result", result);
        data.putInt("response_string_option", mOption);
        message.setData(data);
        return message;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Bundle data = msg.getData();
        boolean status = data.getBoolean("response_string_status");
        String result = data.getString("response_string_result");
        int option = data.getInt("response_string_option");

        try {
            LogUtils.i(result);
            if (status) {
                JSONObject json = new JSONObject(result);
                // Both the configured OK code and 0 count as success. optInt also returns 0 when
                // "code" is absent, so a JSON body with no code field is treated as a success.
                if (json.optInt("code") == Constants.Http.RESPONSE_OK || json.optInt("code") == 0) {
                    mOnHttpCompleteListener.onSuccess(json, option);
                } else {
                    // isNull is true for an absent key and for JSON null, and both fall back to
                    // the localized server-error text.
                    String errorMsg = json.isNull("msg") ? APP.optString(R.string.err_server_error) : json.optString("msg");
                    mOnHttpCompleteListener.onFailure(errorMsg, option);
                }
            } else
                mOnHttpCompleteListener.onFailure(result, option);
        } catch (JSONException e) {
            // A body that is not a JSON object, for example an HTML error page, becomes a failure
            // with the parser's message appended.
            mOnHttpCompleteListener.onFailure(APP.optString(R.string.err_system_exception) + e.getMessage(), option);
        }
    }
}
