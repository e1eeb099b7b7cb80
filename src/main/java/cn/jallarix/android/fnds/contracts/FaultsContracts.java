/*
 * Defines the contract for a paged fault list. The presenter's doRefreshFaults and
 * doLoadMoreFaults take a description filter. The view gets each page as a list of string maps
 * through the callback for that request, or a no-result call. It then hides the loading indicator
 * for the same request.
 */
package cn.jallarix.android.fnds.contracts;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.base.mvp.BaseView;

import java.util.HashMap;
import java.util.List;

public interface FaultsContracts {

    /**
     * Key strings for the fields of each fault row map handed to the view callbacks.
     */
    String ID = "id";
    String UNIT = "units";
    String LINES = "lines";
    String DATE = "recorddate";
    String TITLE = "title";
    String VOLTAGE = "voltages";
    String PIC = "picList";

    interface IFaultsView extends BaseView{

        void onRefreshFaultsCallback(List<HashMap<String, String>> data);

        void noRefreshResult();

        void hideRefreshLoading();

        void onLoadMoreFaultsCallback(List<HashMap<String, String>> data);

        void noLoadMoreResult();

        void hideLoadMoreLoading();
    }

    abstract class IFaultsPresenter extends BasePresenter<IFaultsView>{

        public abstract void doRefreshFaults(String describe);

        public abstract void doLoadMoreFaults(String describe);
    }
}
