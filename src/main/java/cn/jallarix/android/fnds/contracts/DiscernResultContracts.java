/*
 * Contract for looking up a recognized bird by name. The answer is a string map, or
 * noRefreshResult when the lookup yields nothing.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.Map;

public interface DiscernResultContracts {
    abstract class IDiscernResultPresenter extends BasePresenter<IDiscernResultView> {
        public abstract void doGetDiscernResult(String birdName);
    }

    interface IDiscernResultView extends BaseView {
        void onGetDiscernResultCallback(Map<String, String> map);

        void noRefreshResult();
    }
}
