/*
 * Defines a paged study list. doRefreshStudy and doLoadMoreStudy take no filter. Each is answered
 * by its own list callback of string maps or a no-result call. The view then hides the loading
 * indicator for that request.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

public interface StudyContracts {

    /**
     * Key strings for study row maps: title, type, image url, read count, id, content, likes and
     * shares.
     */
    String TITLE = "title";
    String TYPE = "type";
    String PIC = "url";
    String READ_COUNT = "readingVolume";
    String ID = "id";
    String CONTENT = "content";
    String PRAISE_COUNT = "likes";
    String SHARE_COUNT = "shareAmount";

    interface IStudyView extends BaseView{

        void onRefreshStudyCallback(List<HashMap<String, String>> data);

        void noRefreshResult();

        void hideRefreshLoading();

        void onLoadMoreStudyCallback(List<HashMap<String, String>> data);

        void noLoadMoreResult();

        void hideLoadMoreLoading();
    }

    abstract class IStudyPresenter extends BasePresenter<IStudyView>{

        public abstract void doRefreshStudy();

        public abstract void doLoadMoreStudy();
    }
}
