/*
 * Sends the user's feedback text through OtherModel and reports the outcome to the view. The
 * presenter is its own HTTP listener: doSubmitFeedback shows progress, and onSuccess or onFailure
 * hides it again.
 */
package cn.jallarix.android.fnds.presenters;

import android.support.annotation.NonNull;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.FeedbackContract;
import cn.jallarix.android.fnds.models.OtherModel;

import com.trycatch.mysnackbar.Prompt;

import org.json.JSONObject;

// 反馈 / 留言Presenter
public class FeedbackPresenter extends FeedbackContract.IFeedbackPresenter implements OnHttpCompleteListener {

    /**
     * Created in onPresenterCreate, so doSubmitFeedback depends on that hook having run first.
     */
    private OtherModel mOtherModel;

    @Override
    protected void onPresenterCreate() {
        this.mOtherModel = new OtherModel();
    }

    @Override
    public void doSubmitFeedback(@NonNull CharSequence content) {
        this.getView().setProgressVisibility(true);
        // Neither callback reads the option argument, so this presenter handles exactly one kind
        // of request.
        this.mOtherModel.submitFeedback(content.toString(), null, this);
    }

    @Override
    public void onSuccess(final JSONObject response, int option) {
        // The view may have detached while the request was running, so the callbacks stop without
        // touching it.
        if (this.getView() == null) return;
        this.getView().onFeedbackComplete();
        this.getView().setProgressVisibility(false);

    }

    @Override
    public void onFailure(String errorMsg, int option) {
        if (this.getView() == null) return;
        this.getView().notifyMessage(errorMsg, Prompt.ERROR);
        this.getView().setProgressVisibility(false);
    }
}
