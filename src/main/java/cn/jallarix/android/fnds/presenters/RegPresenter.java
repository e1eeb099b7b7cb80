/*
 * Registers an account. doReg has the view validate the user name, password and mobile, shows
 * progress and sends them through RegModel. onSuccess reads the code and msg fields itself and
 * treats only Constants.Http.RESPONSE_OK as success. Any other code shows msg as an error message.
 */
package cn.jallarix.android.fnds.presenters;

import android.support.annotation.NonNull;
import android.util.Log;

import cn.jallarix.android.fnds.app.Constants;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.RegContracts;
import cn.jallarix.android.fnds.models.RegModel;

import com.trycatch.mysnackbar.Prompt;

import org.json.JSONObject;

public class RegPresenter extends RegContracts.IRegPresenter implements OnHttpCompleteListener {
    /**
     * Set in onPresenterCreate; doReg uses it directly, so that hook must have run before doReg is
     * called.
     */
    private RegModel regModel;

    @Override
    public void onSuccess(JSONObject response, int option) {
        try {
            // getInt and getString throw when code or msg is missing. The catch below then only
            // logs, and progress stays visible because it is hidden after both reads.
            int code = response.getInt("code");
            String msg = response.getString("msg");
            // Progress is hidden before the branch so both outcomes clear it.
            this.getView().setProgressVisibility(false);
            if (code == Constants.Http.RESPONSE_OK) {
                this.getView().onRegisterComplete();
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
    public void doReg(@NonNull CharSequence userName, @NonNull CharSequence password, @NonNull CharSequence mobile) {
        // Progress is shown, and the request sent, only when checkInput accepts the input.
        if (this.getView().checkInput(userName, password, mobile)) {
            this.getView().setProgressVisibility(true);
            regModel.doReg(userName.toString(), password.toString(), mobile.toString(), this);
        }
    }

    @Override
    protected void onPresenterCreate() {
        this.regModel = new RegModel();
    }
}
