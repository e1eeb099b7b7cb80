/*
 * Drives the add-danger form: it loads cascading pick lists (provinces, then units, voltages,
 * lines and towers, each keyed by the id passed in) and generic pull-down options through
 * OtherModel, pages a keyword search of birds through BirdsModel, and submits the form through
 * DangersModel. Pick-list and submit requests each get their own anonymous listener, while the
 * bird search uses this presenter as its listener and tells refresh from load-more by request
 * code. Results reach the view only while getView() is non-null, and pick-list failures show an
 * error prompt before handing the view null. mPageIndex is the one piece of state carried between
 * calls.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.AddDangerContracts;
import cn.jallarix.android.fnds.models.BirdsModel;
import cn.jallarix.android.fnds.models.DangersModel;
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

public class AddDangerPresenter
    extends AddDangerContracts.IAddDangerPresenter
    implements OnHttpCompleteListener {
    /**
     * Every do* method dereferences these models, so this must run before any of them; paging
     * starts at page 1.
     */
    @Override
    protected void onPresenterCreate() {
        mDangersModel = new DangersModel();
        mBirdsModel = new BirdsModel();
        mOtherModel = new OtherModel();
        mPageIndex = 1;
    }


    @Override
    public void doGetProvinces() {
        // A separate listener keeps this reply out of the class-level onSuccess, which expects a
        // bird list.
        mOtherModel.getPullDownProvince(new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                //解析省级来展示
                JSONArray PList = response.optJSONObject("page").optJSONArray("list");
                // Provinces, units, voltages and lines all share this page.list parsing; the view
                // receives whatever OtherModel returns.
                List<RadioDialog.Radio> radios = mOtherModel.analysisArrayPullDownList(PList);
                if (getView() != null) getView().onGetProvinceCallback(radios);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                // The callback still fires with null after the prompt, so the picker hears back
                // from every request, success or not.
                getView().onGetProvinceCallback(null);
            }
        });
    }

    @Override
    public void doGetUnits(String provinceId) {
        mOtherModel.getPullDownUnit(provinceId, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                //解析单位来展示
                JSONArray PList = response.optJSONObject("page").optJSONArray("list");
                List<RadioDialog.Radio> radios = mOtherModel.analysisArrayPullDownList(PList);
                if (getView() != null) getView().onGetUnitCallback(radios);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                getView().onGetUnitCallback(null);
            }
        });
    }

    @Override
    public void doGetVoltages(String unitId) {
        mOtherModel.getPullDownVoltage(unitId, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                //解析电压来展示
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

                // Towers carry coordinates, so they are built here as TowerRadio instead of via
                // analysisArrayPullDownList; radios stays null, not empty, when page.list is
                // missing or has no rows.
                List<AddDangerActivity.TowerRadio> radios = null;
                if (PList != null && PList.length() > 0) {
                    radios = new ArrayList<>();
                    for (int i = 0; i < PList.length(); i++) {
                        JSONObject jsonObject = PList.optJSONObject(i);
                        // org.json's optString returns an empty string and optDouble returns NaN
                        // for a missing key, so a tower without coordinates gets NaN latitude and
                        // longitude.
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
        // actionId is final so this listener can capture it and echo it back unchanged, letting
        // the view match the options to the field that asked; type only picks which list is
        // fetched.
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
                        // The first argument comes from parentvalue and the second from id; either
                        // is an empty string when the row lacks that key.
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
        // Refresh always restarts at page 1, whatever page an earlier load-more reached.
        mPageIndex = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // Passing this with ID_REFRESH routes the reply to the class-level onSuccess and
        // onFailure.
        mBirdsModel.doGetBirds(mPageIndex, params, this, ID_REFRESH);
    }

    @Override
    public void doLoadMoreDialogBirds(String keyword) {
        // The index advances before the request; an empty or failed reply moves it back so that
        // page is asked for again. Example: after pages 1 and 2 this requests 3; if page 3 is
        // empty the index returns to 2 and the next call requests 3 again.
        mPageIndex += 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        mBirdsModel.doGetBirds(mPageIndex, params, this, ID_LOAD_MORE);
    }

    @Override
    public void doSubmitDanger(HashMap<String, Object> params) {
        // A null form returns before the progress indicator is shown, so no spinner is left
        // running.
        if (params == null) return;
        getView().setProgressVisibility(true);
        mDangersModel.doSubmitDanger(params, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int requestCode) {
                if (getView() == null) return;
                // In both outcomes the result callback comes before the progress indicator is
                // hidden.
                getView().onSubmitDangerCallback(true);
                getView().setProgressVisibility(false);
            }

            @Override
            public void onFailure(String message, int requestCode) {
                if (getView() == null) return;
                getView().notifyMessage(message, Prompt.ERROR);
                getView().onSubmitDangerCallback(false);
                getView().setProgressVisibility(false);
            }
        });
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // page.list is converted before the view check, so parsing happens even with no view
        // attached.
        List<HashMap<String, String>> birds = JSONUtils
            .convertJSONArrayToListMap(response.optJSONObject("page")
                .optJSONArray("list"));

        if (getView() == null) return;

        // Only ID_REFRESH is tested; every other request code takes the load-more branch.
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
                // Undoes the increment from doLoadMoreDialogBirds, keeping mPageIndex on the last
                // page that returned birds.
                mPageIndex -= 1;
            }
            getView().hideDialogLoadMoreLoading();
        }

    }

    @Override
    public void onFailure(String message, int requestCode) {
        if (getView() == null) return;

        getView().notifyMessage(message, Prompt.ERROR);

        // A failed refresh leaves mPageIndex at 1, while a failed load-more rolls it back; both
        // steps sit after the view check, so with no view the index keeps its advanced value.
        if (ID_REFRESH == requestCode) {
            getView().hideDialogRefreshLoading();
        } else {
            mPageIndex -= 1;
            getView().hideDialogLoadMoreLoading();
        }
    }

    private DangersModel mDangersModel;
    private BirdsModel mBirdsModel;
    private OtherModel mOtherModel;

    /**
     * Current bird-search page: 1 after create or refresh, raised by load-more and lowered again
     * on an empty or failed load-more page.
     */
    private int mPageIndex;
    /**
     * Request codes given to BirdsModel and echoed back to this listener; onSuccess and onFailure
     * compare only against ID_REFRESH.
     */
    private final int ID_REFRESH = -123;
    private final int ID_LOAD_MORE = -122;
}
