/*
 * Defines fetching one study article. doGetDetails takes the article id as a string, and the view
 * gets back a single string map or a no-result call.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;

public interface StudyDetailsArticleContracts {

    interface IStudyDetailsArticleView extends BaseView{

        void onGetDetailsCallback(HashMap<String, String> data);

        void noRefreshResult();
    }

    abstract class IStudyDetailsArticlePresenter extends BasePresenter<IStudyDetailsArticleView>{

        public abstract void doGetDetails(String id);
    }
}
