/*
 * Requests device locations: the count is posted under the form field params to api_devices_loc
 * with the default client. The listener and callbackId are handed to HttpCallback for the
 * asynchronous result.
 */
package cn.jallarix.android.fnds.models;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.HttpCallback;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.support.base.mvp.BaseModel;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DevicesModel extends BaseModel {

    public void doGetDevicesLocation(int currentCount, OnHttpCompleteListener listener, int callbackId) {
        OkHttpClient client = defaultOkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("params", String.valueOf(currentCount))
                .build();
        Request request = buildRequest(APP.getUrl(R.string.api_devices_loc), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, callbackId));
    }
}
