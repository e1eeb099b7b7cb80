/*
 * Checks for a newer app version through OtherModel. The view receives the version string, an
 * update flag and the update URL read from the response. Progress is shown in doCheckVersion and
 * hidden by whichever callback runs, provided the view is still attached.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.UpdateContract;
import cn.jallarix.android.fnds.models.OtherModel;

import com.trycatch.mysnackbar.Prompt;

import org.json.JSONObject;

// 版本更新检查Presenter
public class UpdatePresenter extends UpdateContract.IUpdatePresenter implements OnHttpCompleteListener {

    private OtherModel mOtherModel;

    @Override
    protected void onPresenterCreate() {
        this.mOtherModel = new OtherModel();
    }

    @Override
    public void doCheckVersion() {
        this.getView().setProgressVisibility(true);
        this.mOtherModel.checkVersion(this);
    }

    @Override
    public void onSuccess(final JSONObject response, int option) {
        String version = response.optString("android_version");
        // Only the exact value 1 means an update. A missing key makes optInt return 0, which, like
        // any other number, means no update.
        boolean isUpdate = (response.optInt("androidisupdate") == 1);
        // The opt getters return defaults instead of throwing, so a response missing any of these
        // keys still reaches the view.
        String updateURL = response.optString("android_code");
        if (this.getView() != null) {
            this.getView().checkVersionCallback(version, isUpdate, updateURL);
            this.getView().setProgressVisibility(false);
        }
    }

    @Override
    public void onFailure(String errorMsg, int option) {
        if (this.getView() != null) {
            this.getView().notifyMessage(errorMsg, Prompt.ERROR);
            this.getView().setProgressVisibility(false);
        }
    }
}
