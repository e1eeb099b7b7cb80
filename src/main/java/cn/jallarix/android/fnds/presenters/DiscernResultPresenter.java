/*
 * Looks up a bird by its recognised name and passes the view a flat map of its fields, with the
 * first picture, if there is one, under "pic". The progress shown when the lookup starts is
 * cleared after either kind of reply. A failure also reports no result, so the view shows the same
 * empty state as it does for a missing bird.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.DiscernResultContracts;
import cn.jallarix.android.fnds.models.DiscernModel;
import cn.jallarix.android.support.utils.JSONUtils;
import cn.jallarix.android.support.utils.Utils;

import com.trycatch.mysnackbar.Prompt;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DiscernResultPresenter extends DiscernResultContracts.IDiscernResultPresenter implements OnHttpCompleteListener {
    private DiscernModel mDiscernModel;

    @Override
    protected void onPresenterCreate() {
        mDiscernModel = new DiscernModel();
    }

    @Override
    public void doGetDiscernResult(String keyword) {
        getView().setProgressVisibility(true);
        mDiscernModel.doGetBirdByName(keyword, this);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        JSONObject item = response.optJSONObject("birds");
        // A missing "birds" object becomes an empty one, so the map fills with empty strings and
        // the length check below reports no result.
        if (item == null) item = new JSONObject();

        HashMap<String, String> discernResult = new HashMap<>();

        // optString gives "" for a missing key, so these five keys are always in the map; an empty
        // bird is told by the object itself.
        discernResult.put("pid", item.optString("pid"));
        discernResult.put("chineseName", item.optString("chineseName"));
        discernResult.put("faultType", item.optString("faultType"));
        discernResult.put("feature", item.optString("feature"));
        discernResult.put("measures", item.optString("measures"));

        List<String> pics = JSONUtils.optListStringByKey(item, "picList");
        if (Utils.notEmpty(pics)) {
            // Only the first picture is kept. With no pictures, the map has no "pic" key at all.
            discernResult.put("pic", pics.get(0));
        }

        if (getView() == null) return;

        // An empty object means the name matched nothing. An object that holds only keys not read
        // above still counts as found.
        if (item.length() == 0) {
            getView().noRefreshResult();
        } else {
            getView().onGetDiscernResultCallback(discernResult);
        }

        getView().setProgressVisibility(false);
    }

    @Override
    public void onFailure(String message, int requestCode) {
        if (getView() == null) return;

        getView().noRefreshResult();
        getView().notifyMessage(message, Prompt.ERROR);
        getView().setProgressVisibility(false);
    }
}
