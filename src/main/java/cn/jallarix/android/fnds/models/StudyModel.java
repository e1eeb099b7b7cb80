/*
 * Fetches the online study article list one page at a time, and a single article's details by id.
 * The list request carries a callbackId so replies to different page loads can be told apart. The
 * detail request appends the id as a path segment after a slash and, having no body, goes out as
 * GET.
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

/**
 * 功    能: 鸟类学习相关接口实现
 *
 */
public class StudyModel extends BaseModel {

    public void doGetStudyList(int page, OnHttpCompleteListener l, int callbackId) {
        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("page", String.valueOf(page));
        // Page size comes from the base class's LIMIT constant, so changing it there changes how
        // many items each page call asks for.
        builder.add("limit", LIMIT);
        FormBody body = builder.build();

        Request request = buildRequest(APP.getUrl(R.string.api_study_online), body);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l, callbackId);

        call.enqueue(callback);
    }

    public void doGetStudyDetailsArticle(String articleId, OnHttpCompleteListener l) {
        OkHttpClient okHttpClient = defaultOkHttpClient();

        Request request = new Request.Builder()
                .url(APP.getUrl(R.string.api_study_details) + "/" + articleId)
                .build();

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }
}
