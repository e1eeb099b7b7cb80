/*
 * Wraps three separate requests to the recognition model: image recognition, image upload and
 * image info upload. Each request shows progress before it starts. All the replies come back to
 * this one listener and are told apart by their request code. The upload reply passes the returned
 * url to the view, and the recognition reply passes on the first class name.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.DiscernClipContracts;
import cn.jallarix.android.fnds.models.DiscernModel;

import com.trycatch.mysnackbar.Prompt;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscernClipPresenter extends DiscernClipContracts.IDiscernClipPresenter implements OnHttpCompleteListener {
    private DiscernModel mDiscernModel;

    @Override
    protected void onPresenterCreate() {
        mDiscernModel = new DiscernModel();
    }
    @Override
    public void doDiscernImage(String imagePath) {
        getView().setProgressVisibility(true);
        mDiscernModel.doDiscernImage(imagePath, this);
    }

    @Override
    public void doUploadImage(String imagePath) {
        getView().setProgressVisibility(true);
        mDiscernModel.doUploadImage(imagePath, this);
    }

    @Override
    public void doUploadInfo(String path,double lng,double lat,String birdName) {
        getView().setProgressVisibility(true);
        mDiscernModel.doUploadImageInfo(path,lng,lat, birdName,this);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        // 1: image upload, 2: image info upload, otherwise: recognition result
        if(requestCode==1){
            try {
                // A reply without "url" throws and is caught, so the view gets no upload callback,
                // but progress is still hidden below.
                getView().onUploadImageCallback(response.getString("url"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(requestCode!=2){
            String species = null;
            JSONArray jsonArray = response.optJSONArray("classes");
            if (jsonArray != null && jsonArray.length() > 0)
                species = jsonArray.optJSONObject(0).optString("name");

            if (getView() == null) return;

            if (species == null) {
                getView().notifyMessage("识别失败！未找到结果", Prompt.WARNING);
            } else {
                getView().onDiscernImageCallback(species);
            }
        }
        // Every success code reaches this line; a reply that arrives after the view is gone ends here.
        if (getView() == null) return;
        getView().setProgressVisibility(false);

    }

    @Override
    public void onFailure(String message, int requestCode) {
        if (getView() == null) return;

        getView().notifyMessage(message, Prompt.ERROR);
        getView().setProgressVisibility(false);
    }
}
