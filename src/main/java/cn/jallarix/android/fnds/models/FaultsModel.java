/*
 * Sends the fault requests, each enqueued with an HttpCallback around the caller's listener. The
 * requests are fault locations, a paged fault list filtered by a description, one fault's details
 * by id, and a multipart submission with images. Only the location and list calls pass a
 * callbackId through.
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

public class FaultsModel extends BaseModel {

    /**
     * Sends the count under the form field params to api_faults_loc.
     */
    public void doGetFaultsLocation(int currentCount, OnHttpCompleteListener listener, int callbackId) {
        OkHttpClient client = defaultOkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("params", String.valueOf(currentCount))
                .build();
        Request request = buildRequest(APP.getUrl(R.string.api_faults_loc), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, callbackId));
    }

    /**
     * Sends page, plus describe only when it is non-empty. A null or "" describe gives an
     * unfiltered page.
     */
    public void doGetFaults(int currentCount, String describe, OnHttpCompleteListener listener, int callbackId) {
        OkHttpClient client = defaultOkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("page", String.valueOf(currentCount));
        if(!TextUtils.isEmpty(describe)){
            builder.add("describe", describe);
        }

        RequestBody body = builder.build();
        Request request = buildRequest(APP.getUrl(R.string.api_faults), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, callbackId));
    }

    /**
     * Issues a GET with no body to the URL from parseUrl.
     */
    public void doGetFaultDetails(String id, OnHttpCompleteListener listener){
        OkHttpClient client = defaultOkHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(parseUrl(id));

        Request request = builder.build();
        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }

    /**
     * Appends the id directly to api_fault_details, with no "/" in between, unlike the bird and
     * danger detail URLs. For example, base plus "7" gives base7, so any separator must already
     * end the resource string.
     */
    private String parseUrl(String id) {
        return APP.getUrl(R.string.api_fault_details) + id;
    }

    /**
     * Posts to api_add_fault. params must hold a List<String> under images, and missing files are
     * skipped.
     */
    public void doSubmitFault(HashMap<String, Object> params, OnHttpCompleteListener listener) {
        // Uses a client with a 3-minute setting for the image upload.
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
        // Removed from the caller's map before the text loop, so the list is not also sent as its
        // toString text.
        params.remove("images");

        // Each remaining value is sent through toString, so a null value throws a
        // NullPointerException before the call is made.
        for(String key:params.keySet()){
            builder.addFormDataPart(key, params.get(key).toString());
        }

        RequestBody body = builder.build();

        Request request = buildRequest(APP.getUrl(R.string.api_add_fault), body);
        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }
}
