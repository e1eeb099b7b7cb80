/*
 * Defines the profile counts exchange. doGetCounts takes no arguments, and the view receives the
 * bird, danger, device and fault totals as four ints.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

public interface MineContracts {

    interface IMineView extends BaseView{

        void onGetCountsCallback(int birdCount, int dangerCount, int deviceCount, int faultCount);
    }

    abstract class IMinePresenter extends BasePresenter<IMineView>{

        public abstract void doGetCounts();
    }
}
