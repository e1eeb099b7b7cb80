/*
 * Changes the current user's password by posting the new and old passwords along with the id and
 * salt of the record returned by User.readUser(). That record is read repeatedly, first for the
 * log line, so a null user throws before any request is built or enqueued.
 */
package cn.jallarix.android.fnds.models;

import android.util.Log;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.HttpCallback;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.support.base.mvp.BaseModel;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 功    能: 修改密码相关接口实现
 *
 */
public class UpdatePwdModel extends BaseModel {

    public void doUpdate(String newPwd, String oldPwd, OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        Log.i("666","doUpdate: "+ User.readUser().getSalt());

        // The old password travels under the field name "password", and the new one under
        // "newPassword".
        FormBody requestBody = new FormBody.Builder()
                .add("newPassword",newPwd)
                .add("password", oldPwd)
                .add("userId", User.readUser().getId())
                .add("salt", User.readUser().getSalt())
                .build();

        Request request = new Request.Builder()
                .post(requestBody)
                .url(APP.getUrl(R.string.api_updatePwd) )
                .build();

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }
}
