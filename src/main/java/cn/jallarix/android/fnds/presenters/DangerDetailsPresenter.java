/*
 * Fetches one danger record by id and turns it into three things for the view: a picture list, a
 * header map of title, voltages, lat and lng, and an ordered list of label/value rows. Each row is
 * either read straight from a key, or made by mapping a coded integer to text through an array
 * resource. The whole reply is parsed before the view is checked. The progress indicator is
 * cleared whether the request succeeds or fails.
 */
package cn.jallarix.android.fnds.presenters;

import android.text.TextUtils;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.DangerDetailsContracts;
import cn.jallarix.android.fnds.models.DangersModel;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DangerDetailsPresenter extends DangerDetailsContracts.IDangerDetailsPresenter implements OnHttpCompleteListener {
    private DangersModel mDangerModel;

    @Override
    protected void onPresenterCreate() {
        mDangerModel = new DangersModel();
    }

    @Override
    public void doGetDetails(String dangerId) {
        mDangerModel.doGetDangerDetails(dangerId, this);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        JSONObject details = response.optJSONObject("hidden");
        // A missing "hidden" object is replaced by an empty one, so every lookup below falls back
        // to its default and the empty-record check later leads to noRefreshResult.
        if (details == null) details = new JSONObject();

        List<String> pictures = JSONUtils.optListStringByKey(details, "hiddenpicList");
        HashMap<String, String> info = JSONUtils.optStringByKeys(details, "title", "voltages", "lat", "lng");

        // Rows are added in the order the view shows them. The fixed rows are always added, while
        // each coded row is added only when its lookup gives text.
        List<HashMap<String, String>> rows = new ArrayList<>();

        rows.add(JSONUtils.optDetailsField(details, "所属网省", "provinces"));
        rows.add(JSONUtils.optDetailsField(details, "运维单位", "units"));
        rows.add(JSONUtils.optDetailsField(details, "线路名称", "lines"));
        rows.add(JSONUtils.optDetailsField(details, "杆塔编号", "towers"));

        // optInt returns 0 when the key is missing or not a number, so an absent code still looks
        // up index 0 of the array.
        String towerType = Utils.getStringFromArrayResources(R.array.tower_type, details.optInt("towerType"));
        if (!TextUtils.isEmpty(towerType)) {
            rows.add(JSONUtils.optDetailsField("杆塔类型", towerType));
        }

        String geographic = Utils.getStringFromArrayResources(R.array.geographic, details.optInt("geographic"));
        if (!TextUtils.isEmpty(geographic)) {
            rows.add(JSONUtils.optDetailsField("地理特征", geographic));
        }

        String arrange = Utils.getStringFromArrayResources(R.array.arrange, details.optInt("arrange"));
        if (!TextUtils.isEmpty(arrange)) {
            rows.add(JSONUtils.optDetailsField("导线排列", arrange));
        }

        String dangerType = Utils.getStringFromArrayResources(R.array.danger_fault_type, details.optInt("dangerType"));
        if (!TextUtils.isEmpty(dangerType)) {
            rows.add(JSONUtils.optDetailsField("隐患类型", dangerType));
        }

        rows.add(JSONUtils.optDetailsField(details, "涉害鸟类", "dangerbirds"));
        rows.add(JSONUtils.optDetailsField(details, "隐患描述", "describes"));
        rows.add(JSONUtils.optDetailsField(details, "备注", "remarks"));
        rows.add(JSONUtils.optDetailsField(details, "录入人", "recorder"));
        rows.add(JSONUtils.optDetailsField(details, "录入时间", "recorddate"));

        if (getView() == null) return;

        // Only an object with no keys at all counts as no result, even though rows were already
        // built from defaults.
        if (details.length() == 0) {
            getView().noRefreshResult();
        } else {
            getView().onGetDetailsCallback(pictures, info, rows);
        }

        getView().setProgressVisibility(false);
    }

    @Override
    public void onFailure(String message, int requestCode) {
        if (getView() == null) return;

        getView().notifyMessage(message, Prompt.ERROR);
        getView().setProgressVisibility(false);
    }
}
