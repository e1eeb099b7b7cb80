/*
 * Sends the bird requests, each built on a client from BaseModel and enqueued asynchronously. The
 * result goes to the caller's OnHttpCompleteListener through an HttpCallback. There are four
 * requests: bird locations, a paged and filtered bird search, one bird's details, and a multipart
 * submission of a new bird with two groups of pictures. The location and search methods also pass
 * the caller's callbackId to HttpCallback; the details and submit methods pass only the listener.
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

public class BirdsModel extends BaseModel {

    /**
     * Posts the count as the form field time, rather than page, to api_birds_loc.
     */
    public void doGetBirdsLocation(int currentCount, OnHttpCompleteListener listener, int callbackId) {
        OkHttpClient client = defaultOkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("time", String.valueOf(currentCount))
                .build();
        Request request = buildRequest(APP.getUrl(R.string.api_birds_loc), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, callbackId));
    }

    /**
     * Builds the search form. page is the count and limit is BaseModel's LIMIT. With null params
     * only these two fields are sent.
     */
    public void doGetBirds(int currentCount, HashMap<String, String> params, OnHttpCompleteListener listener, int callbackId) {
        OkHttpClient client = defaultOkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("page", String.valueOf(currentCount));
        builder.add("limit", LIMIT);
        // Each filter is added only if its key is present and its value is non-empty.
        // TextUtils.isEmpty is true for both null and "". For example, {colors: "", keyword: "x"}
        // sends page, limit, keyword=x and chineseName=x.
        if(params!=null){
            if(params.containsKey("colors") && !TextUtils.isEmpty(params.get("colors"))){
                builder.add("colors", params.get("colors"));
            }
            if(params.containsKey("feature") && !TextUtils.isEmpty(params.get("feature"))){
                builder.add("feature", params.get("feature"));
            }
            if(params.containsKey("habitus") && !TextUtils.isEmpty(params.get("habitus"))){
                builder.add("habitus", params.get("habitus"));
            }
            if(params.containsKey("somatotype") && !TextUtils.isEmpty(params.get("somatotype"))){
                builder.add("somatotype", params.get("somatotype"));
            }
            if(params.containsKey("keyword") && !TextUtils.isEmpty(params.get("keyword"))){
                // A keyword is sent twice, under keyword and under chineseName, with the same
                // value.
                builder.add("keyword", params.get("keyword"));
                builder.add("chineseName", params.get("keyword"));
            }
        }
        RequestBody body =builder.build();
        Request request = buildRequest(APP.getUrl(R.string.api_birds), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, callbackId));
    }

    /**
     * Issues a GET with no body. The URL is api_bird_details, then "/" and the id; a null id is
     * concatenated as the text "null".
     */
    public void doGetBirdDetails(String id, OnHttpCompleteListener listener){
        OkHttpClient client = defaultOkHttpClient();

        Request request = new Request.Builder()
                .url(APP.getUrl(R.string.api_bird_details) + "/" +id)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }

    /**
     * Uses a client with a 3-minute setting for the larger upload. Both picList and
     * geographicalPics must map to a List<String>. A missing key leaves the list null, and the for
     * loop then throws a NullPointerException.
     */
    public void doSubmitBird(HashMap<String, Object> params, OnHttpCompleteListener listener) {
        OkHttpClient client = getOkHttpClient(3, TimeUnit.MINUTES);
        MediaType mediaType = MediaType.parse("application/octet-stream");

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        List<String> imgs = (List<String>) params.get("picList");
        for (String path : imgs) {
            File file = new File(path);
            // Paths whose file does not exist are skipped without error. If none exists, the
            // request goes out with no picList parts.
            if (file.exists()) {
                builder.addFormDataPart("picList", file.getName(), RequestBody.create(mediaType, file));
            }
        }
        // Removed from the caller's own map, so the final loop does not send the list again as its
        // toString text. The caller's map loses this entry.
        params.remove("picList");

        imgs = (List<String>)params.get("geographicalPics");
        for (String path : imgs) {
            File file = new File(path);
            if (file.exists()) {
                builder.addFormDataPart("geographicalPics", file.getName(), RequestBody.create(mediaType, file));
            }
        }
        params.remove("geographicalPics");

        // Every remaining entry is sent as a text part through toString. A null value throws a
        // NullPointerException here, before anything is sent.
        for(String key:params.keySet()){
            builder.addFormDataPart(key, params.get(key).toString());
        }

        RequestBody body = builder.build();
        Request request = buildRequest(APP.getUrl(R.string.api_add_bird), body);
        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }
}
