/*
 * Builds and enqueues the two asynchronous map requests, one for the bird list and one for a
 * single bird's detail. Neither request has a body, so OkHttp sends both as GET. Each wraps the
 * listener and the caller's callbackId in an HttpCallback, so a caller running several loads
 * through one listener can tell which reply belongs to which request.
 */
package cn.jallarix.android.fnds.models;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.HttpCallback;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.support.base.mvp.BaseModel;

import okhttp3.Request;

/**
 * 功    能: 地图相关接口实现
 *
 */
public class MapModel extends BaseModel {

    public void getMapList(int callbackId, OnHttpCompleteListener l) {

        Request request = new Request.Builder()
                .url(APP.getUrl(R.string.api_map_bird_list) )
                .build();

        okhttp3.Call call = defaultOkHttpClient().newCall(request);
        HttpCallback callback = new HttpCallback(l,callbackId);
        call.enqueue(callback);
    }

    public void getMapDetail(int birdId, OnHttpCompleteListener l, int callbackId) {


        // The bird id is appended to the configured URL with no separator added, unlike the
        // family, genus and article lookups elsewhere, which insert a slash.
        Request request = new Request.Builder()
                .url(APP.getUrl(R.string.api_map_bird_detail)+birdId)
                .build();

        okhttp3.Call call = defaultOkHttpClient().newCall(request);
        HttpCallback callback = new HttpCallback(l,callbackId);
        call.enqueue(callback);

    }

}
