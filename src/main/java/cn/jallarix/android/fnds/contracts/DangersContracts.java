/*
 * Defines the danger-list contract: the keys read from each list entry, plus refresh and load-more
 * calls. Each call is answered by a result, a no-result or a hide-loading callback.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

public interface DangersContracts {
    // ID
    String ID = "id";

    // 缩略图
    String PIC = "pic";

    // 标题
    String TITLE = "title";

    // 记录时间
    String DATE = "date";

    // 所属单位
    String UNIT = "units";

    // 电压等级
    String VOLTAGE = "voltages";

    abstract class IDangersPresenter extends BasePresenter<IDangersView> {
        /**
         * The request is a single string, unlike the bird list's map of conditions.
         */
        public abstract void doRefreshDangers(String request);

        /**
         * Takes the same request as the refresh, so results added by load-more match the current
         * query.
         */
        public abstract void doLoadMoreDangers(String request);
    }

    interface IDangersView extends BaseView {
        void onRefreshDangersCallback(List<HashMap<String, String>> dangers);

        void noRefreshResult();

        void hideRefreshLoading();

        void onLoadMoreDangersCallback(List<HashMap<String, String>> dangers);

        void noLoadMoreResult();

        void hideLoadMoreLoading();
    }
}
