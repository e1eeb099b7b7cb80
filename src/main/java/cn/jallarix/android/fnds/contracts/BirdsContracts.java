/*
 * Defines the bird-list contract. It has the keys read from each bird, the condition keys for a
 * search request, and refresh and load-more calls. Each call is answered by a result, a no-result
 * or a hide-loading callback.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

public interface BirdsContracts {
    // 鸟类基本信息
    String ID = "pid";
    /**
     * The display name is taken from the "chineseName" field, the same key the detail contract
     * uses.
     */
    String NAME = "chineseName";
    String PIC = "pic";

    // 鸟类查询条件
    String CONDITION_KEYWORD = "keyword";
    String CONDITION_SOMATOTYPE = "somatotype";
    String CONDITION_COLORS = "colors";
    String CONDITION_HABITUS = "habitus";
    /**
     * The feature condition uses the same key as the detail record's feature field.
     */
    String CONDITION_FEATURE = "feature";

    abstract class IBirdsPresenter extends BasePresenter<IBirdsView> {
        public abstract void doRefreshBirds(HashMap<String, String> request);

        /**
         * Takes the same condition map as the refresh, so results added by load-more match the
         * current filters.
         */
        public abstract void doLoadMoreBirds(HashMap<String, String> request);
    }

    interface IBirdsView extends BaseView {
        void onRefreshBirdsCallback(List<HashMap<String, String>> birds);

        void noRefreshResult();

        void hideRefreshLoading();

        void onLoadMoreBirdsCallback(List<HashMap<String, String>> birds);

        void noLoadMoreResult();

        void hideLoadMoreLoading();
    }
}
