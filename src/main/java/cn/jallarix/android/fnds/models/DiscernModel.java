package cn.jallarix.android.fnds.models;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.HttpCallback;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.support.base.mvp.BaseModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends recognition and upload requests, each enqueued with an HttpCallback around the caller's
 * listener. An image or an audio file is posted whole as a single multipart part to url_predict.
 * An image can also be uploaded to url_upload. Its location, bird name, user id and date are then
 * posted as form fields, and the two upload steps carry fixed callback ids 1 and 2.
 * doGetBirdByName looks a bird up by its Chinese name. The file endpoints use a client with a
 * 2-minute setting.
 */
public class DiscernModel extends BaseModel {

    /**
     * Formats the current day as yyyy-MM-dd for the createtime field in doUploadImageInfo.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Posts the file as application/octet-stream in one part named name. The URL comes from
     * APP.optString, not APP.getUrl as the api_ requests use.
     */
    public void doDiscernImage(String path, OnHttpCompleteListener listener) {
        OkHttpClient client = getOkHttpClient(2, TimeUnit.MINUTES);

        File file = new File(path);

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        //创建MultipartBody.Builder，用于添加请求的数据
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // The Content-Disposition header is written out by hand, so the part carries the file's
        // own name as its filename.
        MultipartBody body = builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"name\"; filename=\"" + file.getName() + "\""), fileBody)
                .build();


        Request request = buildRequest(APP.optString(R.string.url_predict), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }

    /**
     * Posts the file as image/png in a part named file. HttpCallback gets the fixed id 1,
     * different from the 2 used by doUploadImageInfo, so one listener can receive both steps with
     * different ids.
     */
    public void doUploadImage(String path, OnHttpCompleteListener listener) {
        OkHttpClient client = getOkHttpClient(2, TimeUnit.MINUTES);

        File file = new File(path);

        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);

        //创建MultipartBody.Builder，用于添加请求的数据
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        MultipartBody body = builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\""), fileBody)
                .build();


        Request request = buildRequest(APP.optString(R.string.url_upload), body);
        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, 1));
    }

    /**
     * Here path is sent as the text field picture, not as a file. The coordinates become text by
     * concatenation; for example, a lng of 116.5 is sent as "116.5". userid is read from the
     * stored User at call time, and istrue is always sent as the same fixed text.
     */
    public void doUploadImageInfo(String path, double lng, double lat, String birdName, OnHttpCompleteListener listener) {
        OkHttpClient client = defaultOkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("longitude", lng+"")
                .add("latitude", lat+"")
                .add("picture", path)
                .add("birdname", birdName)
                .add("userid", User.readUser().getId())
                .add("createtime", sdf.format(new Date()))
                .add("istrue", "是")
                .build();
        Request request = buildRequest(APP.getUrl(R.string.api_add_upload_info), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener, 2));
    }

    /**
     * Same request shape and url_predict endpoint as doDiscernImage. Only the part name (audio
     * instead of name) differs.
     */
    public void doDiscernAudio(String path, OnHttpCompleteListener listener) {
        OkHttpClient client = getOkHttpClient(2, TimeUnit.MINUTES);

        File file = new File(path);

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        //创建MultipartBody.Builder，用于添加请求的数据
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        MultipartBody body = builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"audio\"; filename=\"" + file.getName() + "\""), fileBody)
                .build();


        Request request = buildRequest(APP.optString(R.string.url_predict), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }

    /**
     * Posts the name as the form field chineseName to api_bird_by_name, the same field name the
     * bird search uses for its keyword.
     */
    public void doGetBirdByName(String birdName, OnHttpCompleteListener listener){
        OkHttpClient client = defaultOkHttpClient();

        RequestBody body = new FormBody.Builder()
                .add("chineseName", birdName)
                .build();
        Request request = buildRequest(APP.getUrl(R.string.api_bird_by_name), body);

        Call call = client.newCall(request);
        call.enqueue(new HttpCallback(listener));
    }
}
