/*
 * Logs a user in. doLogin asks the view to validate the credentials, shows progress and sends them
 * through UserModel with this presenter as the listener. On success the result object is saved as
 * a User before the view is told. The user is therefore stored even if the view has since
 * detached.
 */
package cn.jallarix.android.fnds.presenters;

import android.support.annotation.NonNull;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.fnds.contracts.LoginContracts;
import cn.jallarix.android.fnds.models.UserModel;

import com.trycatch.mysnackbar.Prompt;

import org.json.JSONObject;

// 登录Presenter
public class LoginPresenter extends LoginContracts.ILoginPresenter implements OnHttpCompleteListener {

    private UserModel mUserModel;

    @Override
    protected void onPresenterCreate() {
        this.mUserModel = new UserModel();
    }

    @Override
    public void doLogin(@NonNull CharSequence usr, @NonNull CharSequence pwd) {
        // If checkInput rejects the input, nothing is sent and progress stays hidden.
        if (this.getView().checkInput(usr, pwd)) {
            this.getView().setProgressVisibility(true);
            this.mUserModel.login(usr.toString(), pwd.toString(), this);
        }
    }

    @Override
    public void onSuccess(JSONObject response, int option) {
        JSONObject result = response.optJSONObject("result");
        // Saving comes before the view check, so a login that completes after the screen closes
        // still stores the user.
        new User(result).save();
        if (this.getView() == null) return;
        this.getView().onLoginComplete();
        this.getView().setProgressVisibility(false);
    }

    @Override
    public void onFailure(String errorMsg, int option) {
        if (this.getView() == null) return;
        this.getView().notifyMessage(errorMsg, Prompt.ERROR);
        this.getView().setProgressVisibility(false);
    }
}
