/*
 * Like the JSON listener, but success gives the raw response text and carries no option.
 */
package cn.jallarix.android.fnds.app.http;

public interface OnHttpTextCompleteListener {
    void onSuccess(String response);

    void onFailure(String msg, int option);
}
