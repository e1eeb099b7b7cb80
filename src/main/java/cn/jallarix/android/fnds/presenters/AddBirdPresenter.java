/*
 * Drives the add-bird form by loading the order, family and genus selectors, the parameter
 * pull-downs and a bird's sound through OtherModel, and by submitting the finished record through
 * BirdsModel. Each success callback parses its response into a Radio list or a string and passes
 * it to the view. On failure the view is shown the error, then sent null, or "" for the sound.
 * Replies arrive asynchronously, so each listener checks getView() before use. Both models are
 * created in onPresenterCreate, which must run before any request method.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.AddBirdContracts;
import cn.jallarix.android.fnds.models.BirdsModel;
import cn.jallarix.android.fnds.models.OtherModel;
import cn.jallarix.android.fnds.views.dialogs.RadioDialog.Radio;

import com.trycatch.mysnackbar.Prompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功    能: 添加鸟类Presenter实现
 *
 */
public class AddBirdPresenter extends AddBirdContracts.IAddBirdPresenter {

    private BirdsModel mBirdsModel;
    private OtherModel mOtherModel;

    @Override
    protected void onPresenterCreate() {
        mBirdsModel = new BirdsModel();
        mOtherModel = new OtherModel();
    }

    @Override
    public void doGetBirdOrder() {
        mOtherModel.getPullDownBirdOrder(new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int callbackId) {
                // Bird orders sit under page.list. Because analysisArrayPullDownList returns null
                // for an empty or missing list, the view can receive null on success as well as on
                // failure.
                JSONArray birdOrderList = response.optJSONObject("page").optJSONArray("list");
                List<Radio> list = mOtherModel.analysisArrayPullDownList(birdOrderList);
                if(getView() != null) {
                    getView().onGetBirdOrderCallback(list);
                }
            }

            @Override
            public void onFailure(String message, int callbackId) {
                if(getView() == null) return;
                getView().notifyMessage(message,Prompt.ERROR);
                getView().onGetBirdOrderCallback(null);
            }
        });
    }

    @Override
    public void doGetBirdFamily(String orderId) {
        mOtherModel.getPullDownBirdFamily(orderId, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int callbackId) {
                // Family replies carry their entries in a top-level birdsBranchEntityList rather
                // than under page.
                JSONArray familyList = response.optJSONArray("birdsBranchEntityList");
                List<Radio> list = mOtherModel.analysisArrayPullDownList(familyList);
                if(getView() != null) {
                    getView().onGetBirdFamilyCallback(list);
                }
            }

            @Override
            public void onFailure(String message, int callbackId) {
                if(getView() == null) return;
                getView().notifyMessage(message,Prompt.ERROR);
                getView().onGetBirdFamilyCallback(null);
            }
        });
    }

    @Override
    public void doGetBirdGenus(String familyId) {
        mOtherModel.getPullDownBirdGenus(familyId, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int callbackId) {
                // Genus replies use the same top-level birdsBranchEntityList field as family
                // replies.
                JSONArray genusList = response.optJSONArray("birdsBranchEntityList");
                List<Radio> list = mOtherModel.analysisArrayPullDownList(genusList);
                if(getView() != null) {
                    getView().onGetBirdGenusCallback(list);
                }
            }

            @Override
            public void onFailure(String message, int callbackId) {
                if(getView() == null) return;
                getView().notifyMessage(message,Prompt.ERROR);
                getView().onGetBirdGenusCallback(null);
            }
        });
    }

    @Override
    public void doGetPullDown(String type,int requestCode) {
        mOtherModel.getPullDownParams(type, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int callbackId) {
                // Parameter entries use "parentvalue" as their label instead of "name", so they
                // are parsed inline rather than through OtherModel's helpers. The captured
                // requestCode is passed back so the view knows which pull-down the list fills.
                JSONArray detailsList = response.optJSONObject("page").optJSONArray("list");
                List<Radio> list = null;

                if(detailsList != null && detailsList.length() > 0) {
                    list = new ArrayList<>();
                    for (int i = 0; i < detailsList.length(); i++) {
                        JSONObject listJO = detailsList.optJSONObject(i);
                        Radio radio = new Radio(listJO.optString("parentvalue"),listJO.optString("id"));
                        list.add(radio);
                    }
                }
                if(getView() != null) {
                    getView().onGetPullDownCallback(list,requestCode);
                }
            }

            @Override
            public void onFailure(String message, int callbackId) {
                if(getView() == null) return;
                getView().notifyMessage(message,Prompt.ERROR);
                getView().onGetPullDownCallback(null,requestCode);
            }
        });
    }

    @Override
    public void doGetBirdSound(String birdName) {
        mOtherModel.getPullDownBirdSound(birdName, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int callbackId) {
                // A missing "sound" field yields an empty string, the same value the failure path
                // sends.
                String birdSound = response.optJSONObject("result").optString("sound");
                if(getView() != null) {

                    getView().onGetBirdSoundCallback(birdSound);
                }
            }

            @Override
            public void onFailure(String message, int callbackId) {
                if(getView() == null) return;
                getView().notifyMessage(message,Prompt.ERROR);
                getView().onGetBirdSoundCallback("");
            }
        });
    }

    @Override
    public void doSubmitBird(HashMap<String,Object> params) {

        // A null params map returns early, so progress is never shown and the view gets no submit
        // callback.
        if(params == null) {
            return;
        }

        getView().setProgressVisibility(true);

        mBirdsModel.doSubmitBird(params, new OnHttpCompleteListener() {
            @Override
            public void onSuccess(JSONObject response, int callbackId) {
                // The result is delivered before the progress indicator is hidden, in both the
                // success and the failure path.
                if(getView() == null) return;
                getView().onSubmitBirdCallback(true);
                getView().setProgressVisibility(false);
            }

            @Override
            public void onFailure(String message, int callbackId) {
                if(getView() == null) return;
                getView().notifyMessage(message,Prompt.ERROR);
                getView().onSubmitBirdCallback(false);
                getView().setProgressVisibility(false);
            }
        });
    }
}
