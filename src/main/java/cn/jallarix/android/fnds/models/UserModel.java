/*
 * Holds the user-account requests. The login request posts username and password as form fields
 * through the base class's buildRequest, then enqueues it with an HttpCallback that carries no
 * callbackId.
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
 * 功    能: 用户相关接口实现
 *
 */
public class UserModel extends BaseModel {

    public void modifyPersonal() {

    }

    public void login(String userName,String password,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("username", userName)
                .add("password", password)
                .build();

        Request request = buildRequest(APP.getUrl(R.string.api_login),requestBody);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }
}
