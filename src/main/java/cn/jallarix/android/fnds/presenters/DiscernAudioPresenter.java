/*
 * Runs a chain of requests for one audio file: recognition first, then an upload of the file, then
 * a post of the uploaded file's info. The fields audioPath, species and pathUrl carry values from
 * one asynchronous reply to the next. The request code tells onSuccess which step has finished.
 */
package cn.jallarix.android.fnds.presenters;

import cn.jallarix.android.fnds.app.http.OnHttpCompleteListener;
import cn.jallarix.android.fnds.contracts.DiscernAudioContracts;
import cn.jallarix.android.fnds.models.DiscernModel;

import com.trycatch.mysnackbar.Prompt;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscernAudioPresenter extends DiscernAudioContracts.IDiscernAudioPresenter implements OnHttpCompleteListener {
    private DiscernModel mDiscernModel;
    private String pathUrl="";
    private String audioPath;
    /**
     * Set from the recognition reply before the upload starts, because the upload reply reads it.
     * It holds "" when nothing was recognised.
     */
    private String species = "";
    @Override
    protected void onPresenterCreate() {
        mDiscernModel = new DiscernModel();
    }

    @Override
    public void doDiscernAudio(String audioPath) {
        getView().setProgressVisibility(true);
        // The recognition reply starts the upload, and the upload reply posts the info with the
        // uploaded path and the species.
        this.audioPath = audioPath;
        mDiscernModel.doDiscernAudio(audioPath, this);//调用音频识别
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {
        if(requestCode==1){
         try {
            if (getView() != null) getView().notifyMessage("上传音频成功", Prompt.SUCCESS);
             pathUrl = response.getString("url");
             // The coordinates are sent as 0 and 0. A reply without "url" throws here and is
             // caught, so the success message has already been shown but no info is posted.
             mDiscernModel.doUploadImageInfo(pathUrl, 0, 0, this.species, this);  //识别完成后再上传该音频信息
        }catch (Exception e){
            e.printStackTrace();
        }
        }else if(requestCode!=2){
            String species = null;
            JSONArray jsonArray = response.optJSONArray("classes");
            // optString gives "" for a first entry without "name", so species stays null only when
            // "classes" is missing or empty.
            if (jsonArray != null && jsonArray.length() > 0)
                species = jsonArray.optJSONObject(0).optString("name");

            if (getView() == null) return;

            this.species = species == null ? "" : species;
            // The upload starts whether or not a species was found.
            mDiscernModel.doUploadImage(audioPath, this);//上传音频，成功后返回音频路径
            if (species == null) {
                getView().notifyMessage("识别失败！未找到结果", Prompt.WARNING);
            } else {
                getView().onDiscernAudioCallback(species);
            }
        }
        // Progress is hidden after every reply, including the recognition reply that has just
        // started the upload.
        if (getView() != null) getView().setProgressVisibility(false);
    }

    @Override
    public void onFailure(String message, int requestCode) {
        if (getView() == null) return;
        if (requestCode==1){
            // An upload failure shows this message and then the plain message below as well.
            getView().notifyMessage("上传音频失败"+message, Prompt.ERROR);
        }

        getView().notifyMessage(message, Prompt.ERROR);
        getView().setProgressVisibility(false);
    }
}
