/*
 * Sets out the feedback flow. The view checks the text with checkInput. The presenter's
 * doSubmitFeedback takes the non-null text, and the view is told through onFeedbackComplete.
 */
package cn.jallarix.android.fnds.contracts;

import android.support.annotation.NonNull;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

public interface FeedbackContract {

    interface IFeedbackView extends BaseView{

        boolean checkInput(@NonNull CharSequence feedback);

        void onFeedbackComplete();
    }

    abstract class IFeedbackPresenter extends BasePresenter<IFeedbackView>{

        public abstract void doSubmitFeedback(@NonNull CharSequence feedback);
    }
}
