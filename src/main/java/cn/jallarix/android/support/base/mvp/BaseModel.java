package cn.jallarix.android.support.base.mvp;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * MVP结构中Model部分的抽象类
 */

public abstract class BaseModel {

    //每页加载的个数,默认设为10
    public static final String LIMIT = "10";

    /**
     * Each call builds a new client, so a caller must keep the returned instance to reuse its
     * connections. Connect and read wait up to 120 seconds.
     */
    protected OkHttpClient defaultOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 获取自定义OKHttpClient
     *
     * @param timeout 超时时间
     * @param unit    单位
     * @return OKHttpClient
     */
    protected OkHttpClient getOkHttpClient(long timeout, TimeUnit unit) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, unit)
                .readTimeout(timeout, unit)
                .build();
    }

    /**
     * 根据 url 构建一个 POST 请求
     *
     * @param url 请求地址
     * @return Request
     */
    protected Request buildRequest(String url) {
        // An empty form body is still attached so the request goes out as POST, not GET.
        return new Request.Builder().url(url).post(new FormBody.Builder().build()).build();
    }

    /**
     * 根据 url 构建一个 POST 请求
     *
     * @param url         请求地址
     * @param body 请求参数
     * @return Request
     */
    protected Request buildRequest(String url, RequestBody body) {
        return new Request.Builder().url(url).post(body).build();
    }

}
