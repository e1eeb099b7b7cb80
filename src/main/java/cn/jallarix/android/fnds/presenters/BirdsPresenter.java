/*
 * Loads a list of birds one page at a time for a filter map and passes each page to the view,
 * using a single page counter across calls. A refresh sets the counter back to 1, and a load-more
 * increases it before the model is asked. Both pass this presenter as the listener, so the reply
 * comes back through onSuccess or onFailure with the option code that was given. When a load-more
 * fails or returns no rows, the counter is stepped back, so the next load-more asks for the same
 * page again.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.BirdsContracts;
import cn.jallarix.android.fnds.models.BirdsModel;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BirdsPresenter extends BirdsContracts.IBirdsPresenter implements OnHttpCompleteListener {
    private BirdsModel mBirdsModel;
    /**
     * Holds the page last requested. Example: after a refresh and two load-mores it is 3; if the
     * third page is empty it goes back to 2.
     */
    private int mPageIndex;

    @Override
    protected void onPresenterCreate() {
        mBirdsModel = new BirdsModel();
        mPageIndex = 1;
    }

    @Override
    public void doRefreshBirds(HashMap<String, String> filter) {
        mPageIndex = 1;
        mBirdsModel.doGetBirds(mPageIndex, filter, this, OPTION_GET_REFRESH);
    }

    @Override
    public void doLoadMoreBirds(HashMap<String, String> filter) {
        mPageIndex++;
        mBirdsModel.doGetBirds(mPageIndex, filter, this, OPTION_GET_LOADMORE);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // The reply is parsed before the view check, so it is read even when no view remains to
        // show it.
        List<HashMap<String, String>> birds = JSONUtils.convertJSONArrayToListMap(response.optJSONObject("page").optJSONArray("list"));

        // With no view attached nothing else runs, and that includes the page step-back further
        // down.
        if (getView() == null) return;

        // Every code other than OPTION_GET_REFRESH, OPTION_GET_LOADMORE included, takes the
        // load-more branch.
        if (requestCode == OPTION_GET_REFRESH) {
            if (Utils.notEmpty(birds)) {
                getView().onRefreshBirdsCallback(birds);
            } else {
                getView().noRefreshResult();
            }
            getView().hideRefreshLoading();
        } else {
            if (Utils.notEmpty(birds)) {
                getView().onLoadMoreBirdsCallback(birds);
            } else {
                getView().noLoadMoreResult();
                mPageIndex--;
            }
            getView().hideLoadMoreLoading();
        }
    }

    @Override
    public void onFailure(String message, int requestCode) {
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
