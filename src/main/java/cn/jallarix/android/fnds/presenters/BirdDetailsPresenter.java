/*
 * Loads one bird's record through BirdsModel and turns it into what the details screen shows: two
 * picture URL lists, a map of header fields and an ordered list of label/value rows. The presenter
 * is its own listener for this single request, and both onSuccess and onFailure end by hiding the
 * progress indicator.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.BirdDetailsContracts;
import cn.jallarix.android.fnds.models.BirdsModel;
import cn.jallarix.android.support.utils.JSONUtils;

import com.trycatch.mysnackbar.Prompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BirdDetailsPresenter
    extends BirdDetailsContracts.IBirdDetailsPresenter
    implements OnHttpCompleteListener {
    @Override
    protected void onPresenterCreate() {
        mBirdsModel = new BirdsModel();
    }

    @Override
    public void doGetDetails(String birdsId) {
        // The reply returns to this presenter's onSuccess or onFailure; no request code is passed
        // or checked.
        mBirdsModel.doGetBirdDetails(birdsId, this);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        JSONObject detailsJson = response.optJSONObject("birds");
        // A missing birds object is replaced by an empty one so every opt call below still runs,
        // and its length of zero later selects the empty state.
        if (detailsJson == null) detailsJson = new JSONObject();

        List<String> birdsRealPicUrl = JSONUtils.optListStringByKey(detailsJson, "picList");
        HashMap<String,String> birdsRecord = JSONUtils.optStringByKeys(detailsJson, "chineseName",
            "sound", "englishName", "remarks", "observationCount", "url");
        List<String> geographicalPicUrl = JSONUtils.optListStringByKey(detailsJson, "geographicalPics");
        List<HashMap<String, String>> detailsRecords = new ArrayList<>();

        // The classification row joins three fields with hyphens; missing fields become empty
        // strings, so a bird with none of them yields "--".
        detailsRecords.add(JSONUtils.optDetailsField("物种分类", detailsJson.optString("birdsHeadName")
                + "-" + detailsJson.optString("familyName") + "-"
                + detailsJson.optString("belongName")));
        detailsRecords.add(JSONUtils.optDetailsField(detailsJson, "俗称名", "trivialName"));
        detailsRecords.add(JSONUtils.optDetailsField(detailsJson, "保护等级", "protection"));
        detailsRecords.add(JSONUtils.optDetailsField(detailsJson, "生活习性", "habitus"));

        HashMap<String,String> morphologyRow = new HashMap<>();
        morphologyRow.put("key", "形态特征");
        // The two optDetailsValue results are joined end to end with no separator between them.
        morphologyRow.put("val", JSONUtils.optDetailsValue(detailsJson, "color")+JSONUtils.optDetailsValue(detailsJson, "feature"));
        detailsRecords.add(morphologyRow);

        HashMap<String,String> distributionRow = new HashMap<>();
        distributionRow.put("key", "分布区域");
        // Same pattern for the distribution row, built from peculiarity then scope.
        distributionRow.put("val", JSONUtils.optDetailsValue(detailsJson, "peculiarity")+JSONUtils.optDetailsValue(detailsJson, "scope"));
        detailsRecords.add(distributionRow);

        detailsRecords.add(JSONUtils.optDetailsField(detailsJson, "故障类型", "faultType"));
        detailsRecords.add(JSONUtils.optDetailsField(detailsJson, "防鸟措施", "measures"));

        if (getView() == null) return;

        // The empty state is shown only for an empty bird; the rows above are always there.
        if (detailsJson.length() == 0) {
            getView().noRefreshResult();
        } else {
            getView().onGetDetailsCallback(birdsRealPicUrl, birdsRecord,
                geographicalPicUrl, detailsRecords);
        }
        getView().setProgressVisibility(false);
    }

    @Override
    public void onFailure(String message, int requestCode) {
        // Failure only reports the message and hides progress; the view gets no details or
        // empty-state call.
        if (getView() == null) return;
        getView().notifyMessage(message, Prompt.ERROR);
        getView().setProgressVisibility(false);
    }

    private BirdsModel mBirdsModel;
}
