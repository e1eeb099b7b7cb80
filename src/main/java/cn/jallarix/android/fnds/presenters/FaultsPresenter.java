/*
 * Loads a list of faults one page at a time for a search keyword and passes each page to the view,
 * using a single page counter across calls. A refresh sets the counter back to 1, and a load-more
 * increases it before asking the model. The model replies to this presenter with the option code
 * it was given. A load-more that fails or comes back empty steps the counter back, so the same
 * page is asked for again next time.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.FaultsContracts;
import cn.jallarix.android.fnds.models.FaultsModel;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FaultsPresenter extends FaultsContracts.IFaultsPresenter implements OnHttpCompleteListener {
    private FaultsModel mFaultsModel;
    /**
     * Holds the page last requested. Example: after a refresh and three load-mores it is 4, and a
     * failed fourth load-more brings it back to 3.
     */
    private int mPageIndex;

    @Override
    protected void onPresenterCreate() {
        mFaultsModel = new FaultsModel();
        mPageIndex = 1;
    }

    @Override
    public void doRefreshFaults(String keyword) {
        mPageIndex = 1;
        mFaultsModel.doGetFaults(mPageIndex, keyword, this, OPTION_GET_REFRESH);
    }

    @Override
    public void doLoadMoreFaults(String keyword) {
        mPageIndex++;
        mFaultsModel.doGetFaults(mPageIndex, keyword, this, OPTION_GET_LOADMORE);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // The reply is parsed before the view check, so it is read even if no view is attached.
        List<HashMap<String, String>> faults = JSONUtils.convertJSONArrayToListMap(response.optJSONObject("page").optJSONArray("list"));

        if (getView() == null) return;

        // Every code other than OPTION_GET_REFRESH is handled as a load-more.
        if (requestCode == OPTION_GET_REFRESH) {
            if (Utils.notEmpty(faults)) {
                getView().onRefreshFaultsCallback(faults);
            } else {
                getView().noRefreshResult();
            }
            getView().hideRefreshLoading();
        } else {
            if (Utils.notEmpty(faults)) {
                getView().onLoadMoreFaultsCallback(faults);
            } else {
                getView().noLoadMoreResult();
                // This step-back undoes the increase made in doLoadMoreFaults.
                mPageIndex--;
            }
            getView().hideLoadMoreLoading();
        }
    }

    @Override
    public void onFailure(String message, int requestCode) {
        // When the view is gone, this return also skips the page step-back below.
        if (getView() == null) return;

        getView().notifyMessage(message, Prompt.ERROR);

        if (OPTION_GET_REFRESH == requestCode) {
            getView().hideRefreshLoading();
        } else {
            mPageIndex--;
            getView().hideLoadMoreLoading();
        }
    }
}
