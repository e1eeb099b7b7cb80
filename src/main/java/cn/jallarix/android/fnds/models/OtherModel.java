/*
 * Issues the lookup requests that fill pull-down selectors, plus a version check and a feedback
 * submission, and converts JSON arrays of name/id objects into Radio lists. Each request method
 * takes a client from the base class, builds a form, path or JSON request, and enqueues it with an
 * HttpCallback wrapping the listener. Results therefore reach the caller later through the
 * listener, never as return values. Several lookups are keyed by a parent value, either as a path
 * segment (family, genus) or as a form field (parentId, unitid, voltageid, lineid, parenttype).
 */
package cn.jallarix.android.fnds.models;

import android.util.Log;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.app.http.HttpCallback;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog.Radio;
import cn.jallarix.android.support.base.mvp.BaseModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功    能: 其他杂项接口实现
 *
 */
public class OtherModel extends BaseModel {

    /**
     * Takes the "result" array of a response and maps each element, in array order, to a Radio
     * built from its "name" and then its "id". A missing field becomes an empty string through
     * optString. Returns null rather than an empty list when "result" is absent, is not an array
     * or has zero length, so callers must check for null.
     */
    public List<Radio> analysisDefaultPullDownList(JSONObject object) {
        JSONArray detailsList = object.optJSONArray("result");

        List<Radio> list = null;

        if(detailsList != null && detailsList.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < detailsList.length(); i++) {
                JSONObject listJO = detailsList.optJSONObject(i);
                Radio radio = new Radio(listJO.optString("name"),listJO.optString("id"));
                list.add(radio);
            }
        }

        return list;
    }

    /**
     * Does the same mapping as analysisDefaultPullDownList, but on an array the caller has already
     * extracted. A null or zero-length array yields null.
     */
    public List<Radio> analysisArrayPullDownList(JSONArray detailsList) {

        List<Radio> list = null;

        if(detailsList != null && detailsList.length() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < detailsList.length(); i++) {
                JSONObject listJO = detailsList.optJSONObject(i);
                Radio radio = new Radio(listJO.optString("name"),listJO.optString("id"));
                list.add(radio);
            }
        }

        return list;
    }

    /**
     * Sends limit as Integer.MAX_VALUE, which becomes the text 2147483647, to ask for every order
     * in one page. The form is turned into a request by the base class's buildRequest.
     */
    public void getPullDownBirdOrder(OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("limit", String.valueOf(Integer.MAX_VALUE))
                .build();

        Request request = buildRequest(APP.getUrl(R.string.api_bird_order) ,requestBody);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * The order id is joined to the URL after a slash as raw text, so a null id becomes the
     * literal segment "null". With no body the request goes out as GET.
     */
    public void getPullDownBirdFamily(String id,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        Request request = new Request.Builder()
                .url(APP.getUrl(R.string.api_bird_family) +"/"+id)
                .build();

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * Follows the same path-segment pattern as the family lookup, keyed by a family id.
     */
    public void getPullDownBirdGenus(String id,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        Request request = new Request.Builder()
                .url(APP.getUrl(R.string.api_bird_genus) +"/"+id)
                .build();

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * Looks a sound up by bird name, sent as the "name" form field, and not by id.
     */
    public void getPullDownBirdSound(String birdName,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("name", birdName)
                .build();

        Request request = buildRequest(APP.getUrl(R.string.api_bird_sound) ,requestBody);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * Provinces are the top level of this chain, so only the unlimited page size is sent.
     */
    public void getPullDownProvince(OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("limit",String.valueOf(Integer.MAX_VALUE))
                .build();

        Request request = buildRequest(APP.getUrl(R.string.api_province), requestBody);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * Narrows units by the parentId field, alongside the unlimited limit.
     */
    public void getPullDownUnit(String parentId,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("limit",String.valueOf(Integer.MAX_VALUE))
                .add("parentId",parentId)
                .build();

        Request request = buildRequest(APP.getUrl(R.string.api_unit), requestBody);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * The field name is lowercase "unitid", unlike the camel-case parameter name.
     */
    public void getPullDownVoltage(String unitId,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("limit",String.valueOf(Integer.MAX_VALUE))
                .add("unitid",unitId)
                .build();

        Request request = buildRequest(APP.getUrl(R.string.api_voltage), requestBody);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * Narrows lines by the "voltageid" form field.
     */
    public void getPullDownLines(String voltageId,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("limit",String.valueOf(Integer.MAX_VALUE))
                .add("voltageid",voltageId)
                .build();

        Request request = buildRequest(APP.getUrl(R.string.api_line), requestBody);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * Narrows towers by the "lineid" form field.
     */
    public void getPullDownTowers(String lineId,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("limit",String.valueOf(Integer.MAX_VALUE))
                .add("lineid",lineId)
                .build();

        Request request = buildRequest(APP.getUrl(R.string.api_tower), requestBody);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * The caller's type is sent as "parenttype". AddBirdPresenter reads the reply's entries by
     * "parentvalue" instead of "name".
     */
    public void getPullDownParams(String type,OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();

        FormBody requestBody = new FormBody.Builder()
                .add("limit",String.valueOf(Integer.MAX_VALUE))
                .add("parenttype",type)
                .build();

        Request request = buildRequest(APP.getUrl(R.string.api_params), requestBody);

        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * Posts a fixed project_name form field. The URL comes from APP.optString on the update
     * resource rather than from APP.getUrl.
     */
    public void checkVersion(OnHttpCompleteListener l){
        OkHttpClient okHttpClient = defaultOkHttpClient();

        RequestBody requestBody = new FormBody.Builder()
                .add("project_name", "图音识鸟")
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(APP.optString(R.string.api_update_app) )
                .build();
        Call call = okHttpClient.newCall(request);
        HttpCallback callback = new HttpCallback(l);
        call.enqueue(callback);
    }

    /**
     * Sends feedback as a UTF-8 JSON body instead of a form, with the stored user's id parsed to
     * an int. If that parse or any put throws, the catch prints the stack trace and nothing is
     * enqueued, so the listener is never called.
     */
    public void submitFeedback(String message, String mobile, OnHttpCompleteListener l) {

        OkHttpClient okHttpClient = defaultOkHttpClient();
        JSONObject obj = new JSONObject();

        try {
            obj.put("fbmessage",message);
            obj.put("mobile",mobile);
            obj.put("userId",Integer.parseInt(User.readUser().getId()));
            Log.i("json","submitFeedback: "+obj.toString());
            Request request = new Request.Builder()
                    .addHeader("Accept", "*/*")
                    .url(APP.getUrl(R.string.api_feedback))
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString()))
                    .build();

            Call call = okHttpClient.newCall(request);
            HttpCallback callback = new HttpCallback(l);
            call.enqueue(callback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
