/*
 * Loads a picture from the file path in the "string_key" extra, scales it and shows it in a
 * ClipImageView for cropping. The cut button opens a dialog, and either answer crops the image,
 * writes it to a fixed cache JPEG and asks the presenter to recognise it, with the answer kept in
 * uploadGPS. When onDiscernImageCallback gets a name, it shows the name in a popup, crops and
 * saves again, and asks for an upload. onUploadImageCallback then sends the uploaded path and the
 * name, with either GPS coordinates or zeros. mBitmap holds the latest crop and is recycled before
 * each new crop and in onDestroy.
 */
package cn.jallarix.android.fnds.views.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.beans.GPS;
import cn.jallarix.android.fnds.contracts.DiscernClipContracts;
import cn.jallarix.android.fnds.presenters.DiscernClipPresenter;
import cn.jallarix.android.fnds.views.popups.DiscernResultPopupWindow;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.utils.DisplayUtils;
import cn.jallarix.android.support.widgets.clip.ClipImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.io.FileOutputStream;

public class DiscernClipActivity extends BaseActivity<DiscernClipPresenter> implements DiscernClipContracts.IDiscernClipView, View.OnClickListener, BDLocationListener{
    private View mProgressView;
    private ClipImageView mImageView;
    /**
     * Built on the first recognition result and reused for later ones.
     */
    private DiscernResultPopupWindow mDiscernResult;
    /**
     * The most recent cropped bitmap; each new crop replaces it after the old one is recycled, so
     * only one crop is held at a time.
     */
    private Bitmap mBitmap;

    /**
     * Set by the dialog buttons and read by onUploadImageCallback to choose between GPS
     * coordinates and zeros.
     */
    private boolean uploadGPS = false;
    /**
     * Name from the last recognition, sent along with the upload info.
     */
    private String mBirdName = "";

    /**
     * Written by onReceiveLocation on each location fix.
     */
    private double longitude = 0;
    private double latitude = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_clip;
    }

    @Override
    protected void findViews() {
        mProgressView = findViewById(R.id.progress);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mImageView = (ClipImageView) findViewById(R.id.src_pic);
        // The picture path comes from the "string_key" extra. An empty or missing path, or a file
        // that can't be decoded, gives a null bitmap.
        mImageView.setImageBitmap(setupBitmap(getIntent().getStringExtra("string_key")));
        findViewById(R.id.cut).setOnClickListener(this);

    }

    // Asks whether the location should be uploaded, then clips and recognises the image
    void showNormalDialog(){
        // Both buttons run the same crop, save and recognise steps; they differ only in the value
        // left in uploadGPS.
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("温馨提示");
        normalDialog.setMessage("您是否上传您的位置信息?");
        normalDialog.setPositiveButton("上传",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mBitmap != null) {
                            mBitmap.recycle();
                            mBitmap = null;
                        }

                        mBitmap = mImageView.clip();
                        // saveBitmap overwrites the same temp file each time and returns an empty
                        // string if writing failed, and that string is still passed to the
                        // presenter.
                        String path = saveBitmap(mBitmap);

                        mPresenter.doDiscernImage(path);
                        uploadGPS = true;
                    }
                });
        normalDialog.setNegativeButton("取消上传",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mBitmap != null) {
                            mBitmap.recycle();
                            mBitmap = null;
                        }

                        mBitmap = mImageView.clip();
                        String path = saveBitmap(mBitmap);

                        mPresenter.doDiscernImage(path);
                        uploadGPS = false;
                    }
                });
        // 显示
        normalDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.cut:
                //裁切后发送
                showNormalDialog();
                break;
        }
    }

    /**
     * Scales both axes by the same factor so the picture keeps its aspect ratio, since nh reduces
     * to nw once h cancels. If getWindowSize()[0] is 1080, the target width is 792, and a
     * 1584x1000 picture gives nw = nh = 0.5 and a 792x500 bitmap.
     */
    private Bitmap setupBitmap(String source) {
        if (!TextUtils.isEmpty(source)) {
            Bitmap bitmap = BitmapFactory.decodeFile(source);
            if (bitmap == null) return null;
            int x = bitmap.getWidth();
            int y = bitmap.getHeight();
            float w = DisplayUtils.getWindowSize()[0] - 288;
            float h = y;
            float nw = w / x;
            float nh = (h * nw) / h;
            Matrix matrix = new Matrix();
            matrix.postScale(nw, nh);     //长和宽放大缩小的比例
            return Bitmap.createBitmap(bitmap, 0, 0, x, y, matrix, true);
        }
        // For an empty path, or a file that is no picture, null is returned.
        return null;
    }


    /**
     * Creates the cache folder under APP.getRootPath() when it is absent and writes the bitmap as
     * a JPEG at quality 80 to discern-temp.jpg, so every call replaces the previous file. Any
     * exception, such as a failed open or write, yields an empty string instead of a path.
     */
    public String saveBitmap(Bitmap bitmap) {
        String path = APP.getRootPath() + "cache/";
        File dirs = new File(path);
        try {
            if (!dirs.exists()) {
                dirs.mkdirs();
            }

            String filePath = path + "discern-temp.jpg";
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();

            return filePath;
        }catch (Exception e){
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the last crop's pixel memory when the screen is destroyed; the isRecycled check
        // skips a bitmap that was already recycled.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        super.onDestroy();
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyMessage(String msg, Prompt prompt) {
        TSnackbar.make(getRootView(), msg, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                .setPromptThemBackground(prompt)
                .show();
    }

    /**
     * Receives the recognised name and shows it in the popup, which forwards its own messages to
     * this activity's snackbar. The image is then cropped again from the view's current crop,
     * saved over the same temp file and handed to doUploadImage, whose result arrives in
     * onUploadImageCallback.
     */
    @Override
    public void onDiscernImageCallback(String bird_name) {
        if (mDiscernResult == null) {
            mDiscernResult = new DiscernResultPopupWindow(this);
            mDiscernResult.setOnNotifyMessageListener(new DiscernResultPopupWindow.OnNotifyMessageListener() {
                @Override
                public void notifyMessage(String msg, Prompt prompt) {
                    DiscernClipActivity.this.notifyMessage(msg,prompt);
                }
            });
        }
        mDiscernResult.show(getWindow().getDecorView(),bird_name);

        mBirdName = bird_name;

        if (mBitmap != null) mBitmap.recycle();
        mBitmap = mImageView.clip();
        String filePath = saveBitmap(mBitmap);

        mPresenter.doUploadImage(filePath);
    }

    @Override
    public void onUploadImageCallback(String original_path) {
        // Coordinates come from the shared GPS values only when the user chose to upload the
        // location; otherwise 0, 0 is sent with the same path and name.
        if (uploadGPS) {
            mPresenter.doUploadInfo(original_path, GPS.longitude, GPS.latitude, mBirdName);
        }else{
            mPresenter.doUploadInfo(original_path, 0, 0, mBirdName);
        }
    }

    /**
     * Keeps the longitude and latitude of the latest fix in this activity's fields.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        longitude = bdLocation.getLongitude();
        latitude = bdLocation.getLatitude();

    }
}
