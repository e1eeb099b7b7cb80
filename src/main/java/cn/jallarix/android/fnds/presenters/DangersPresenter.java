/*
 * Loads a list of dangers one page at a time for a search keyword and passes each page to the
 * view, using a single page counter across calls. A refresh sets the counter back to 1, and a
 * load-more increases it before asking the model. The reply returns here with the option code that
 * was sent. An empty load-more page or a failed load-more steps the counter back, so the next
 * attempt asks for the same page again.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.DangersContracts;
import cn.jallarix.android.fnds.models.DangersModel;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DangersPresenter extends DangersContracts.IDangersPresenter implements OnHttpCompleteListener {
    private DangersModel mDangersModel;
    /**
     * Holds the page last requested. Example: refresh gives 1, and one load-more gives 2; if page
     * 2 comes back empty, the counter returns to 1.
     */
    private int mPageIndex;

    @Override
    protected void onPresenterCreate() {
        mDangersModel = new DangersModel();
        mPageIndex = 1;
    }

    @Override
    public void doRefreshDangers(String keyword) {
        mPageIndex = 1;
        mDangersModel.doGetDangers(mPageIndex, keyword, this, OPTION_GET_REFRESH);
    }

    @Override
    public void doLoadMoreDangers(String keyword) {
        mPageIndex++;
        mDangersModel.doGetDangers(mPageIndex, keyword, this, OPTION_GET_LOADMORE);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // The reply is parsed before the view check, so a reply that arrives after the view is
        // gone is still read.
        List<HashMap<String, String>> dangers = JSONUtils.convertJSONArrayToListMap(response.optJSONObject("page").optJSONArray("list"));

        if (getView() == null) return;

        // Every code other than OPTION_GET_REFRESH is handled as a load-more.
        if (requestCode == OPTION_GET_REFRESH) {
            if (Utils.notEmpty(dangers)) {
                getView().onRefreshDangersCallback(dangers);
            } else {
                getView().noRefreshResult();
            }
            getView().hideRefreshLoading();
        } else {
            if (Utils.notEmpty(dangers)) {
                getView().onLoadMoreDangersCallback(dangers);
            } else {
                getView().noLoadMoreResult();
                // This step-back undoes the increase made in doLoadMoreDangers.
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
