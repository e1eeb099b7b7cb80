/*
 * Drives the add-fault form: it fetches cascading pick lists (the province list, then units for a
 * province id, voltages for a unit id, lines for a voltage id and towers for a line id) and typed
 * pull-down options via OtherModel, pages a keyword bird search via BirdsModel, and sends the
 * finished form via FaultsModel. Pick-list and submit replies go to per-request anonymous
 * listeners; bird-search replies come back to this presenter and are told apart by request code.
 * Each callback checks getView() for null before touching the view, and mPageIndex is the only
 * state shared across calls.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.AddFaultContracts;
import cn.jallarix.android.fnds.models.BirdsModel;
import cn.jallarix.android.fnds.models.FaultsModel;
import cn.jallarix.android.fnds.models.OtherModel;
import cn.jallarix.android.fnds.views.activities.AddDangerActivity;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFaultPresenter
    extends AddFaultContracts.IAddFaultPresenter
    implements OnHttpCompleteListener {
    /**
     * The models are created here and used by every do* method, so this has to run first; the bird
     * search begins at page 1.
     */
    @Override
    protected void onPresenterCreate() {
        mFaultsModel = new FaultsModel();
        mBirdsModel = new BirdsModel();
        mOtherModel = new OtherModel();
        mPageIndex = 1;
    }

    @Override
    public void doGetUnits(String provinceId) {
        // Each pick-list request gets its own listener, so its reply never reaches the
        // presenter-level onSuccess that parses birds.
        mOtherModel.getPullDownUnit(provinceId, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                //解析单位来展示
                JSONArray PList = response.optJSONObject("page").optJSONArray("list");


                // page.list rows become radio options through OtherModel; the same parsing serves
                // provinces, voltages and lines.
                List<RadioDialog.Radio> radios = mOtherModel.analysisArrayPullDownList(PList);
                if (getView() != null) getView().onGetUnitCallback(radios);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                // null after the error prompt tells the view the unit request ended without a
                // list.
                getView().onGetUnitCallback(null);
            }
        });
    }

    @Override
    public void doGetProvinces() {
        mOtherModel.getPullDownProvince(new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                //解析省级来展示
                JSONArray PList = response.optJSONObject("page").optJSONArray("list");
                List<RadioDialog.Radio> radios = mOtherModel.analysisArrayPullDownList(PList);
                if (getView() != null) getView().onGetProvinceCallback(radios);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                getView().onGetProvinceCallback(null);
            }
        });
    }

    @Override
    public void doGetVoltages(String unitId) {
        mOtherModel.getPullDownVoltage(unitId, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                //解析 电压 来展示
                JSONArray PList = response.optJSONObject("page").optJSONArray("list");

                List<RadioDialog.Radio> radios = mOtherModel.analysisArrayPullDownList(PList);

                if (getView() != null) getView().onGetVoltageCallback(radios);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                getView().onGetVoltageCallback(null);
            }
        });
    }

    @Override
    public void doGetLines(String voltageId) {
        mOtherModel.getPullDownLines(voltageId, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                //解析线路来展示
                JSONArray PList = response.optJSONObject("page").optJSONArray("list");

                List<RadioDialog.Radio> radios = mOtherModel.analysisArrayPullDownList(PList);

                if (getView() != null) getView().onGetLineCallback(radios);

            }


            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                getView().onGetLineCallback(null);

            }
        });

    }

    @Override
    public void doGetTowers(String lineId) {
        mOtherModel.getPullDownTowers(lineId, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                //解析杆塔来展示
                JSONArray PList = response.optJSONObject("page").optJSONArray("list");

                // Unlike the other levels, tower rows keep their latitude and longitude, so they
                // are built by hand; null, not an empty list, is passed when page.list is absent
                // or has no rows.
                List<AddDangerActivity.TowerRadio> radios = null;
                if (PList != null && PList.length() > 0) {
                    radios = new ArrayList<>();
                    for (int i = 0; i < PList.length(); i++) {
                        JSONObject jsonObject = PList.optJSONObject(i);
                        // For a missing key org.json gives an empty string from optString and NaN
                        // from optDouble, so a tower lacking coordinates carries NaN.
                        radios.add(new AddDangerActivity.TowerRadio(
                            jsonObject.optString("name")
                            , jsonObject.optString("id")
                            , jsonObject.optDouble("latitude")
                            , jsonObject.optDouble("longitude")
                        ));
                    }
                }

                if (getView() != null) getView().onGetTowerCallback(radios);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                getView().onGetTowerCallback(null);

            }
        });
    }

    @Override
    public void doGetPullDown(String type, final int actionId) {
        // actionId is captured (hence final) and returned untouched with the options so the view
        // can tell which field requested them.
        mOtherModel.getPullDownParams(type, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                //解析返回来的下拉
                JSONArray PList = response.optJSONObject("page").optJSONArray("list");
                List<RadioDialog.Radio> radios = null;
                if (PList != null && PList.length() > 0) {
                    radios = new ArrayList<>();
                    for (int i = 0; i < PList.length(); i++) {
                        JSONObject jsonObject = PList.optJSONObject(i);
                        // parentvalue fills the first constructor argument and id the second;
                        // absent keys become empty strings.
                        radios.add(new RadioDialog.Radio(
                            jsonObject.optString("parentvalue")
                            , jsonObject.optString("id")
                        ));
                    }
                }
                if (getView() != null)
                    getView().onGetPullDownCallback(radios, actionId);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                getView().onGetPullDownCallback(null, actionId);
            }
        });
    }

    @Override
    public void doRefreshDialogBirds(String keyword) {
        // Resetting to page 1 makes a new keyword start from the top of the results.
        mPageIndex = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        mBirdsModel.doGetBirds(mPageIndex, params, this, ID_REFRESH);
    }

    @Override
    public void doLoadMoreDialogBirds(String keyword) {
        // The page number is raised before asking; the callbacks lower it again when the page is
        // empty or fails. Example: on page 4, load-more requests 5; a failure puts the index back
        // to 4, so the next load-more requests 5 again.
        mPageIndex += 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // ID_LOAD_MORE sends the reply to the load-more branch of the class-level callbacks.
        mBirdsModel.doGetBirds(mPageIndex, params, this, ID_LOAD_MORE);
    }

    @Override
    public void doSubmitFault(HashMap<String, Object> params) {
        // A null form is dropped before the progress indicator appears, so there is nothing to
        // hide.
        if (params == null) return;
        getView().setProgressVisibility(true);
        mFaultsModel.doSubmitFault(params, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                if (getView() == null) return;
                // true or false reports the outcome; the progress indicator is hidden only after
                // that callback.
                getView().onSubmitFaultCallback(true);
                getView().setProgressVisibility(false);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                getView().onSubmitFaultCallback(false);
                getView().setProgressVisibility(false);
            }
        });
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // Conversion runs before the view check, so the list is built even when there is no view
        // to receive it.
        List<HashMap<String, String>> birds = JSONUtils
            .convertJSONArrayToListMap(response.optJSONObject("page")
                .optJSONArray("list"));

        if (getView() == null) return;

        // Request codes other than ID_REFRESH, not just ID_LOAD_MORE, fall into the load-more
        // branch.
        if (requestCode == ID_REFRESH) {
            if (Utils.notEmpty(birds)) {
                getView().onRefreshDialogBirdsCallback(birds);
            } else {
                getView().noDialogRefreshResult();
            }
            getView().hideDialogRefreshLoading();
        } else {
            if (Utils.notEmpty(birds)) {
                getView().onLoadMoreDialogBirdsCallback(birds);
            } else {
                getView().noDialogLoadMoreResult();
                // An empty page rolls back the increment from doLoadMoreDialogBirds so the index
                // names the last page that held birds.
                mPageIndex -= 1;
            }
            getView().hideDialogLoadMoreLoading();
        }

    }

    @Override
    public void onFailure(String message, int requestCode) {
        if (getView() == null) return;

        getView().notifyMessage(message, Prompt.ERROR);

        // Only a load-more failure changes mPageIndex; a refresh already set it to 1. With no view
        // the method returns before this, so a load-more index stays raised.
        if (ID_REFRESH == requestCode) {
            getView().hideDialogRefreshLoading();
        } else {
            mPageIndex -= 1;
            getView().hideDialogLoadMoreLoading();
        }
    }

    private FaultsModel mFaultsModel;
    private BirdsModel mBirdsModel;
    private OtherModel mOtherModel;

    /**
     * Bird-search page: reset to 1 by create and refresh, raised by load-more, lowered after an
     * empty or failed load-more.
     */
    private int mPageIndex;
    /**
     * Codes passed to doGetBirds and echoed back to onSuccess and onFailure; only ID_REFRESH is
     * compared, so ID_LOAD_MORE just has to differ from it.
     */
    private final int ID_REFRESH = -123;
    private final int ID_LOAD_MORE = -122;
}
