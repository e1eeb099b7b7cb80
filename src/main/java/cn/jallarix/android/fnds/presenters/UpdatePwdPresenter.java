/*
 * Changes the password. doUpdate has the view validate the new and old passwords, shows progress
 * and sends them through UpdatePwdModel. onSuccess compares the response code with
 * Constants.Http.RESPONSE_OK. It calls onComplete on a match and otherwise shows the server's msg
 * as an error.
 */
package cn.jallarix.android.fnds.presenters;

import android.support.annotation.NonNull;
import android.util.Log;

import cn.jallarix.android.fnds.app.Constants;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.UpdatePwdContracts;
import cn.jallarix.android.fnds.models.UpdatePwdModel;

import com.trycatch.mysnackbar.Prompt;

import org.json.JSONObject;

public class UpdatePwdPresenter extends UpdatePwdContracts.IUpdatePwdPresenter implements OnHttpCompleteListener {

    /**
     * Set in onPresenterCreate and used directly by doUpdate, so that hook must run before any
     * update request.
     */
    private UpdatePwdModel updatePwdModel;

    @Override
    public void onSuccess(JSONObject response, int option) {
        try {
            // A missing code or msg throws before progress is hidden, and the exception is only
            // logged.
            int code = response.getInt("code");
            String msg = response.getString("msg");
            // Progress is hidden ahead of the branch so both the success and the error outcome
            // clear it.
            this.getView().setProgressVisibility(false);
            if (code == Constants.Http.RESPONSE_OK) {
                this.getView().onComplete();
            } else {
                this.getView().notifyMessage(msg, Prompt.ERROR);
            }
        } catch (Exception e) {
            Log.e("reg", "error: ", e);
        }
    }

    @Override
    public void onFailure(String errorMsg, int option) {
        if (this.getView() == null) return;
        this.getView().notifyMessage(errorMsg, Prompt.ERROR);
        this.getView().setProgressVisibility(false);
    }


    @Override
    public void doUpdate(@NonNull CharSequence newPwd, @NonNull CharSequence oldPwd) {
        // Progress is shown, and the request sent, only when checkInput accepts both passwords.
        if (this.getView().checkInput(newPwd, oldPwd)) {
            this.getView().setProgressVisibility(true);
            // The model receives the new password first and the old one second, the same order the
            // view's check uses.
            updatePwdModel.doUpdate(newPwd.toString(), oldPwd.toString(), this);
        }
    }


    @Override
    protected void onPresenterCreate() {
        this.updatePwdModel = new UpdatePwdModel();
    }
}
