/*
 * Sends the danger requests through the default or long-timeout BaseModel client, and results come
 * back through HttpCallback to the caller's listener. The requests are danger locations, a paged
 * danger list with an optional keyword, one danger's details, and a multipart submission with
 * images. Only the location and list calls carry a callbackId.
 */
package cn.jallarix.android.fnds.models;

import android.text.TextUtils;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.HttpCallback;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.support.base.mvp.BaseModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DangersModel extends BaseModel {

    /**
     * Sends the count under the form field name params, unlike BirdsModel, which uses time for the
     * same kind of location request.
     */
    public void doGetDangersLocation(int currentCount, OnHttpCompleteListener listener, int callbackId) {
        OkHttpClient client = defaultOkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("params", String.valueOf(currentCount))
                .build();
        Request request = buildRequest(APP.getUrl(R.string.api_dangers_loc), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, callbackId));
    }

    /**
     * Sends only page, plus dangerbirds when the keyword is non-empty. No limit field is sent, so
     * this differs from the bird search.
     */
    public void doGetDangers(int currentCount, String keyword, OnHttpCompleteListener listener, int callbackId) {
        OkHttpClient client = defaultOkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("page", String.valueOf(currentCount));
        if(!TextUtils.isEmpty(keyword)){
            builder.add("dangerbirds", keyword);
        }

        RequestBody body = builder.build();
        Request request = buildRequest(APP.getUrl(R.string.api_dangers), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, callbackId));
    }

    /**
     * Issues a GET to api_danger_details, then "/" and the id. There is no request body.
     */
    public void doGetDangerDetails(String id, OnHttpCompleteListener listener){
        OkHttpClient client = defaultOkHttpClient();

        Request request = new Request.Builder()
                .url(APP.getUrl(R.string.api_danger_details) + "/" +id)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }

    /**
     * params must hold a List<String> under images; if it is absent, the loop throws a
     * NullPointerException. Image paths that do not exist are skipped.
     */
    public void doSubmitDanger(HashMap<String, Object> params, OnHttpCompleteListener listener) {
        OkHttpClient client = getOkHttpClient(3, TimeUnit.MINUTES);
        MediaType mediaType = MediaType.parse("application/octet-stream");

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        List<String> imgs = (List<String>) params.get("images");
        for (String path : imgs) {
            File file = new File(path);
            if (file.exists()) {
                builder.addFormDataPart("images", file.getName(), RequestBody.create(mediaType, file));
            }
        }
        // Taken out of the caller's map, so the text-part loop does not resend the list through
        // toString.
        params.remove("images");

        // Each other value becomes a text part through toString, so every value must be non-null.
        for(String key:params.keySet()){
            builder.addFormDataPart(key, params.get(key).toString());
        }

        RequestBody body = builder.build();
        Request request = buildRequest(APP.getUrl(R.string.api_add_danger), body);
        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }
}
