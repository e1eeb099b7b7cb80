/*
 * Pages through the study list. mPageIndex holds the page last requested: refresh resets it to 1,
 * and load-more increments it before asking StudyModel. Both callbacks step it back when a
 * load-more brings nothing or fails, so the next load-more retries the same page. The option sent
 * with each request decides which view callbacks run and which loading indicator is hidden.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.StudyContracts;
import cn.jallarix.android.fnds.models.StudyModel;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 学习 页面 的Presenter
public class StudyPresenter extends StudyContracts.IStudyPresenter implements OnHttpCompleteListener {

    private StudyModel mStudyModel;

    /**
     * Starts at 1 in onPresenterCreate.
     */
    private int mPageIndex;

    @Override
    protected void onPresenterCreate() {
        this.mStudyModel = new StudyModel();
        this.mPageIndex = 1;
    }

    @Override
    public void doRefreshStudy() {
        this.mPageIndex = 1;
        // Both callbacks check only for OPTION_GET_REFRESH, so any other option is treated as a
        // load-more.
        this.mStudyModel.doGetStudyList(mPageIndex, this, OPTION_GET_REFRESH);
    }

    @Override
    public void doLoadMoreStudy() {
        // Incremented before the request so the model receives the next page; for example, 1
        // becomes 2.
        this.mPageIndex++;
        this.mStudyModel.doGetStudyList(mPageIndex, this, OPTION_GET_LOADMORE);
    }

    @Override
    public void onSuccess(JSONObject response, int option) {
        // The response is rewritten by stripHtml and parsed again. A JSONException here is only
        // printed, so neither loading indicator is hidden.
        String json = JSONUtils.stripHtml(response.toString());
        try {
            List<HashMap<String, String>> data = JSONUtils.convertJSONArrayToListMap(new JSONObject(json).optJSONObject("page").optJSONArray("list"));
            if (this.getView() == null) return;
            if (option == OPTION_GET_REFRESH) {
                if (Utils.notEmpty(data)) this.getView().onRefreshStudyCallback(data);
                else this.getView().noRefreshResult();
                this.getView().hideRefreshLoading();
            } else {
                if (Utils.notEmpty(data)) this.getView().onLoadMoreStudyCallback(data);
                else {
                    this.getView().noLoadMoreResult();
                    // For example, after pages 1 and 2 a load-more asks for page 3. If page 3 is
                    // empty, mPageIndex goes back to 2, so the next load-more asks for page 3
                    // again.
                    this.mPageIndex--;
                }
                this.getView().hideLoadMoreLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String errorMsg, int option) {
        if (this.getView() == null) return;
        this.getView().notifyMessage(errorMsg, Prompt.ERROR);
        // A refresh failure leaves mPageIndex alone, since doRefreshStudy already reset it to 1.
        if (OPTION_GET_REFRESH == option) this.getView().hideRefreshLoading();
        else {
            // Only a load-more failure undoes the increment made in doLoadMoreStudy.
            this.mPageIndex--;
            this.getView().hideLoadMoreLoading();
        }
    }
}
