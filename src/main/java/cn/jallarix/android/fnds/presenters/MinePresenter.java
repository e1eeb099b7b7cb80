/*
 * Fetches four counts for the "mine" page through HomeModel and passes them to the view as the
 * birds, dangers, faults and devices counts.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.MineContracts;
import cn.jallarix.android.fnds.models.HomeModel;

import org.json.JSONObject;

// 我的 页面Presenter
public class MinePresenter extends MineContracts.IMinePresenter implements OnHttpCompleteListener {

    private HomeModel mHomeModel;

    @Override
    protected void onPresenterCreate() {
        this.mHomeModel = new HomeModel();
    }

    @Override
    public void doGetCounts() {
        // No option code is given, and onSuccess does not read one.
        this.mHomeModel.doGetMineCount(this);
    }

    @Override
    public void onSuccess(JSONObject response, int option) {
        JSONObject result = response.optJSONObject("result");
        if (this.getView() == null) return;
        // optInt yields 0 for a missing key, so an absent count shows as zero.
        this.getView().onGetCountsCallback(result.optInt("birdsCount"), result.optInt("dangerCount"),
                result.optInt("faultCount"), result.optInt("deviceCount"));
    }

    @Override
    public void onFailure(String errorMsg, int option) { }
}
