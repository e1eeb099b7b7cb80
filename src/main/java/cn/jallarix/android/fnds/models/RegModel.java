/*
 * Registers an account by posting username, mobile and password as a form to the registration
 * endpoint. The outcome reaches the caller only through the listener, wrapped in an HttpCallback
 * with no callbackId.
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
 * 功    能: 注册相关接口实现
 *
 */
public class RegModel extends BaseModel {

    public void doReg(String userName,String password,String phoneNumber,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("username",userName)
                .add("mobile",phoneNumber)
                .add("password", password)
                .build();

        // The POST is built inline here rather than through the base class's buildRequest.
        Request request = new Request.Builder()
                .post(requestBody)
                .url(APP.getUrl(R.string.api_reg) )
                .build();

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }
}
