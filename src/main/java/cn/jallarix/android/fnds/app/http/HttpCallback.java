/*
 * Adapts OkHttp's Callback to the app's listener. Each outcome is packed into a Message and posted
 * to a ResponseHandler, so the listener runs on the Looper thread the handler was built on,
 * normally the thread that constructed this callback, and not on OkHttp's worker thread.
 */
package cn.jallarix.android.fnds.app.http;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpCallback implements Callback {
    private ResponseHandler mResponseHandler;

    public HttpCallback(OnHttpCompleteListener listener) {
        mResponseHandler = new ResponseHandler(listener);
    }

    /**
     * The option is stored before any message is built, so it is echoed back to the listener with
     * every result.
     */
    public HttpCallback(OnHttpCompleteListener listener, int option) {
        mResponseHandler = new ResponseHandler(listener).option(option);
    }


    @Override
    public void onFailure(Call call, IOException e) {
        // A transport failure is sent with status false and a localized message, so the listener
        // gets that text and not the IOException.
        mResponseHandler.sendMessage(mResponseHandler.getCommonMessage(false, APP.optString(R.string.err_request_exception)));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is read here in full. Status true means only that
        // a response arrived; the code check happens in ResponseHandler.
        String responseString = response.body().string();
        mResponseHandler.sendMessage(mResponseHandler.getCommonMessage(true, responseString));
    }
}
