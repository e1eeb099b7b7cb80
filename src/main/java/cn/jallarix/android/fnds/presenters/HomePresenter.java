/*
 * Loads home-screen data: news pages, location lists for birds, dangers, faults and devices, the
 * map list and one map's detail, each from its own model. Every request passes this presenter as
 * the listener along with a negative option code. onSuccess uses that code to choose how to parse
 * the JSON and which view callback to fire. All requests except news show progress first, and
 * every path through the callbacks except a successful news load hides it again.
 */
package cn.jallarix.android.fnds.presenters;

import android.util.Log;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.beans.MapDetail;
import cn.jallarix.android.fnds.contracts.HomeContracts;
import cn.jallarix.android.fnds.models.BirdsModel;
import cn.jallarix.android.fnds.models.DangersModel;
import cn.jallarix.android.fnds.models.DevicesModel;
import cn.jallarix.android.fnds.models.FaultsModel;
import cn.jallarix.android.fnds.models.HomeModel;
import cn.jallarix.android.fnds.models.MapModel;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

// 主页面Presenter
public class HomePresenter extends HomeContracts.IHomePresenter implements OnHttpCompleteListener {

    /**
     * Each request is tagged with one of these codes so the shared onSuccess can tell the
     * responses apart, so the codes must stay distinct.
     */
    private static final int OPTION_GET_NEWS = -1;
    private static final int OPTION_GET_BIRDS = -2;
    private static final int OPTION_GET_DANGERS = -3;
    private static final int OPTION_GET_FAULTS = -4;
    private static final int OPTION_GET_DEVICES = -5;
    private static final int OPTION_GET_MAPS = -6;
    private static final int OPTION_GET_MAPS_DETAIL = -7;

    private HomeModel mHomeModel;
    private BirdsModel mBirdsModel;
    private DangersModel mDangersModel;
    private FaultsModel mFaultModel;
    private DevicesModel mDevicesModel;
    private MapModel mapModel;

    @Override
    protected void onPresenterCreate() {
        this.mHomeModel = new HomeModel();
        this.mBirdsModel = new BirdsModel();
        this.mDangersModel = new DangersModel();
        this.mFaultModel = new FaultsModel();
        this.mDevicesModel = new DevicesModel();
        this.mapModel = new MapModel();
    }

    @Override
    public void doGetNews(int currentPage) {
        // News loads without showing progress, which is why onSuccess skips hiding progress for
        // this option.
        this.mHomeModel.doGetNews(currentPage, this, OPTION_GET_NEWS);
    }

    @Override
    public void doGetBirds(int status) {
        this.getView().setProgressVisibility(true);
        this.mBirdsModel.doGetBirdsLocation(status, this, OPTION_GET_BIRDS);
    }

    @Override
    public void doGetDangers(int status) {
        this.getView().setProgressVisibility(true);
        this.mDangersModel.doGetDangersLocation(status, this, OPTION_GET_DANGERS);
    }

    @Override
    public void doGetFaults(int status) {
        this.getView().setProgressVisibility(true);
        this.mFaultModel.doGetFaultsLocation(status, this, OPTION_GET_FAULTS);
    }

    @Override
    public void doGetDevices(int status) {
        this.getView().setProgressVisibility(true);
        this.mDevicesModel.doGetDevicesLocation(status, this, OPTION_GET_DEVICES);
    }

    @Override
    public void doGetMapList() {
        this.getView().setProgressVisibility(true);
        // getMapList takes the option code before the listener, unlike the other model calls.
        this.mapModel.getMapList(OPTION_GET_MAPS, this);
    }

    @Override
    public void doGetMapDetail(int mapId) {
        this.getView().setProgressVisibility(true);
        this.mapModel.getMapDetail(mapId, this, OPTION_GET_MAPS_DETAIL);
    }

    @Override
    public void onSuccess(final JSONObject response, int option) {
        List<HashMap<String, String>> list;
        // News responses nest their rows under page.list, while every other list response keeps
        // its array directly under result.
        if (option == OPTION_GET_NEWS) list = JSONUtils.convertJSONArrayToListMap(response.optJSONObject("page").optJSONArray("list"));
        else {
            // A map detail is a single object rather than a list. It is wrapped in MapDetail,
            // delivered, and the method returns before the list dispatch below.
            if(option==OPTION_GET_MAPS_DETAIL){
                JSONObject result = response.optJSONObject("result");
                MapDetail mapDetail=new MapDetail(result);
                Log.i("666", "onSuccess: "+result.toString());
                if (this.getView() == null) return;
                this.getView().onGetMapDetailCallback(mapDetail);
                this.getView().setProgressVisibility(false);
                return;
            }
            else list = JSONUtils.convertJSONArrayToListMap(response.optJSONArray("result"));
        }

        // Parsing above has already run; only delivery is skipped when the view has detached.
        if (this.getView() == null) return;

        // 新闻列表即使为空也回调，其余列表只在非空时回调
        if (option == OPTION_GET_NEWS || Utils.notEmpty(list)) {
            // For example, a birds response whose result is an empty array skips this switch, so
            // onGetBirdsCallback is not called and only progress is hidden.
            switch (option) {
                case OPTION_GET_NEWS:
                    this.getView().onGetNewsCallback(list);
                    break;
                case OPTION_GET_BIRDS:
                    this.getView().onGetBirdsCallback(list);
                    break;
                case OPTION_GET_DANGERS:
                    this.getView().onGetDangersCallback(list);
                    break;
                case OPTION_GET_FAULTS:
                    this.getView().onGetFaultsCallback(list);
                    break;
                case OPTION_GET_DEVICES:
                    this.getView().onGetDevicesCallback(list);
                    break;
                case OPTION_GET_MAPS:
                    this.getView().onGetMapListCallback(list);
                    break;
                // An unrecognised code delivers nothing.
                default:
                    break;
            }
        }
        // For example, OPTION_GET_MAPS with an empty list still reaches this line and hides
        // progress, while news never touches it here.
        if (option != OPTION_GET_NEWS) this.getView().setProgressVisibility(false);
    }

    @Override
    public void onFailure(String errorMsg, int option) {
        // Failure handling is the same for every option, so a failed news load also calls
        // setProgressVisibility(false).
        if (this.getView() == null) return;
        this.getView().notifyMessage(errorMsg, Prompt.ERROR);
        this.getView().setProgressVisibility(false);
    }
}
