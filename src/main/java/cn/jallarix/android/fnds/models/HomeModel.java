/*
 * Sends the home screen's network calls through the default BaseModel client, with results
 * delivered to the listener by HttpCallback. One posts the news request with a callbackId. The
 * other fetches the statistics counts without one.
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

public class HomeModel extends BaseModel {

    /**
     * Sends the count as time. limit is Integer.MAX_VALUE, sent as the text 2147483647, instead of
     * the shared LIMIT the bird search uses.
     */
    public void doGetNews(int currentCount, OnHttpCompleteListener listener, int callbackId) {
        OkHttpClient client = defaultOkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("time", String.valueOf(currentCount))
                .add("limit", String.valueOf(Integer.MAX_VALUE))
                .build();
        Request request = buildRequest(APP.getUrl(R.string.api_news), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, callbackId));
    }

    /**
     * Uses the one-argument buildRequest overload, so only the URL is given and no form body is
     * attached.
     */
    public void doGetMineCount(OnHttpCompleteListener listener){
        OkHttpClient client = defaultOkHttpClient();

        Request request = buildRequest(APP.getUrl(R.string.api_statistics));

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }
}
