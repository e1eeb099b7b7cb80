/*
 * Loads one study article by id through StudyModel and passes its onlineLearning object to the
 * view as a string map. Before that object is read, the whole response is serialised, rewritten by
 * JSONUtils.stripHtml and parsed again. An empty result is reported through noRefreshResult
 * instead of the details callback.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.StudyDetailsArticleContracts;
import cn.jallarix.android.fnds.models.StudyModel;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 学习文章详情 页面 Presenter
public class StudyDetailsArticlePresenter extends StudyDetailsArticleContracts.IStudyDetailsArticlePresenter implements OnHttpCompleteListener {

    private StudyModel mStudyModel;

    @Override
    protected void onPresenterCreate() {
        this.mStudyModel = new StudyModel();
    }

    @Override
    public void doGetDetails(String articleId) {
        // No progress is shown when the request starts, although the callbacks hide it.
        this.mStudyModel.doGetStudyDetailsArticle(articleId, this);
    }

    @Override
    public void onSuccess(JSONObject response, int option) {
        try {
            // The response is turned into a string, passed through stripHtml and re-parsed. If the
            // result is not valid JSON, the JSONException is only printed, the view gets no
            // callback and progress is not hidden.
            HashMap<String, String> result = JSONUtils.convertJSONObjectToMap(new JSONObject(JSONUtils.stripHtml(response.toString())).optJSONObject("onlineLearning"));
            if (this.getView() == null) return;
            // An empty map is reported as noRefreshResult rather than delivered as empty details.
            if (Utils.isEmpty(result)) this.getView().noRefreshResult();
            else this.getView().onGetDetailsCallback(result);
            this.getView().setProgressVisibility(false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(String errorMsg, int option) {
        if (this.getView() == null) return;
        this.getView().notifyMessage(errorMsg, Prompt.ERROR);
        this.getView().setProgressVisibility(false);
    }
}
