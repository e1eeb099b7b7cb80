/*
 * Fetches one bird-fault record by id and builds the same three outputs as the danger details
 * presenter: pictures, a header map, and an ordered list of label/value rows. It reads the
 * "birdfault" object, whose coded keys are spelled differently from the danger record, such as
 * "towertypes" and "faulttypes". It also adds rows for insulatorChain, coincidences and harmLevel.
 * Parsing finishes before the view check, and progress is cleared whether the request succeeds or
 * fails.
 */
package cn.jallarix.android.fnds.presenters;

import android.text.TextUtils;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.FaultDetailsContracts;
import cn.jallarix.android.fnds.models.FaultsModel;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FaultDetailsPresenter extends FaultDetailsContracts.IFaultDetailsPresenter implements OnHttpCompleteListener {
    private FaultsModel mFaultModel;

    @Override
    protected void onPresenterCreate() {
        mFaultModel = new FaultsModel();
    }

    @Override
    public void doGetDetails(String faultId) {
        mFaultModel.doGetFaultDetails(faultId, this);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        JSONObject details = response.optJSONObject("birdfault");
        // A missing "birdfault" object becomes an empty one, so the lookups use their defaults and
        // the view later gets noRefreshResult.
        if (details == null) details = new JSONObject();

        List<String> pictures = JSONUtils.optListStringByKey(details, "faultpicList");
        HashMap<String, String> info = JSONUtils.optStringByKeys(details, "title", "voltages", "lat", "lng");

        // Rows are added in display order. Fixed rows are always added, and coded rows only when
        // their text is non-empty.
        List<HashMap<String, String>> rows = new ArrayList<>();

        rows.add(JSONUtils.optDetailsField(details, "所属网省", "provinces"));
        rows.add(JSONUtils.optDetailsField(details, "运维单位", "units"));
        rows.add(JSONUtils.optDetailsField(details, "线路名称", "lines"));
        rows.add(JSONUtils.optDetailsField(details, "杆塔编号", "towers"));

        // optInt gives 0 for a missing or non-numeric key, so each absent code looks up index 0.
        // The row is added only when that lookup returns text.
        String towerType = Utils.getStringFromArrayResources(R.array.tower_type, details.optInt("towertypes"));
        if (!TextUtils.isEmpty(towerType)) {
            rows.add(JSONUtils.optDetailsField("杆塔类型", towerType));
        }

        String geographic = Utils.getStringFromArrayResources(R.array.geographic, details.optInt("geographics"));
        if (!TextUtils.isEmpty(geographic)) {
            rows.add(JSONUtils.optDetailsField("地理特征", geographic));
        }

        String arrange = Utils.getStringFromArrayResources(R.array.arrange, details.optInt("arrange"));
        if (!TextUtils.isEmpty(arrange)) {
            rows.add(JSONUtils.optDetailsField("导线排列", arrange));
        }

        // faultType is used for its own row and again for the harm-level row further down.
        String faultType = Utils.getStringFromArrayResources(R.array.danger_fault_type, details.optInt("faulttypes"));
        if (!TextUtils.isEmpty(faultType)) {
            rows.add(JSONUtils.optDetailsField("故障类型", faultType));
        }

        String insulatorChain = Utils.getStringFromArrayResources(R.array.insulator_chain, details.optInt("insulatorChain"));
        if (!TextUtils.isEmpty(insulatorChain)) {
            rows.add(JSONUtils.optDetailsField("绝缘子串", insulatorChain));
        }

        String coincidences = Utils.getStringFromArrayResources(R.array.doublication, details.optInt("coincidences"));
        if (!TextUtils.isEmpty(coincidences)) {
            rows.add(JSONUtils.optDetailsField("重合状况", coincidences));
        }

        String harmLevel = Utils.getStringFromArrayResources(R.array.harm_level, details.optInt("harmLevel"));
        // The harm-level row needs both texts. Its value joins harm level, fault type and "故障", so
        // texts A and B give "AB故障".
        if (!TextUtils.isEmpty(faultType) && !TextUtils.isEmpty(harmLevel)) {
            rows.add(JSONUtils.optDetailsField("鸟害等级", harmLevel + faultType + "故障"));
        }

        rows.add(JSONUtils.optDetailsField(details, "涉害鸟类", "faultBirds"));
        rows.add(JSONUtils.optDetailsField(details, "故障描述", "describe"));
        rows.add(JSONUtils.optDetailsField(details, "备注", "remarks"));
        rows.add(JSONUtils.optDetailsField(details, "录入人", "recorder"));
        rows.add(JSONUtils.optDetailsField(details, "录入时间", "recorddate"));

        if (getView() == null) return;

        // Only a record with no keys at all counts as no result, even though the rows above were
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
