/*
 * Bottom popup, 80% of the window tall, that shows the recognition result for one bird name.
 * show(anchor, name) clears the earlier result, sets the name, asks the presenter for details and
 * opens the popup. The presenter answers through onGetDiscernResultCallback and the progress and
 * empty-state methods. The callback stores the result's pid as the title view's tag, and the
 * details button opens BirdDetailsActivity only once that tag is set. Messages go to an optional
 * listener, and the inherited show methods only pass through to the superclass.
 */
package cn.jallarix.android.fnds.views.popups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.contracts.DiscernResultContracts;
import cn.jallarix.android.fnds.presenters.DiscernResultPresenter;
import cn.jallarix.android.fnds.views.activities.BirdDetailsActivity;
import cn.jallarix.android.support.base.HttpPopupWindow;
import cn.jallarix.android.support.utils.DisplayUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.trycatch.mysnackbar.Prompt;

import java.io.File;
import java.util.Map;

public class DiscernResultPopupWindow extends HttpPopupWindow<DiscernResultPresenter> implements
    DiscernResultContracts.IDiscernResultView, View.OnClickListener {

  /**
   * Optional; when it is null, notifyMessage drops the message.
   */
  private OnNotifyMessageListener mNotifyMessageListener;
  private TextView mTitleName;
  private ImageView mImageView;
  private TextView mFaultType;
  private TextView mFeature;
  private TextView mMeasures;
  private View mLoadingView;
  private View mNoResultTv;

  public DiscernResultPopupWindow(Context context) {
    super(context, R.layout.popup_discern_result);
    setAnimationStyle(R.style.PopAnimStyle);
    shieldSysBack();
    offContentOnClick();
    // The cast truncates: a 2000-pixel window gives a 1600-pixel popup, and a 1999-pixel window
    // gives 1599.
    setHeight((int) (DisplayUtils.getWindowHeight() * 0.8));
    setClippingEnabled(false);
  }

  @Override protected void findViews() {
    findViewById(R.id.btn_back).setOnClickListener(this);
    mTitleName = (TextView) findViewById(R.id.title_name);
    mImageView = (ImageView) findViewById(R.id.bird_pic);
    mFaultType = (TextView) findViewById(R.id.dr_fault_type);
    mFeature = (TextView) findViewById(R.id.dr_device);
    mMeasures = (TextView) findViewById(R.id.dr_measures);
    findViewById(R.id.discern_more).setOnClickListener(this);
    mLoadingView = findViewById(R.id.loading);
    mNoResultTv = findViewById(R.id.recycler_no_data);

  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back: //退出返回
        dismiss();
        break;
      case R.id.discern_more: //展开详情
        // The tag is null between show and the result callback, so a tap while loading, or after a
        // request that never answers, does nothing.
        if (mTitleName.getTag() != null) {
          Intent intent = new Intent(getContext(), BirdDetailsActivity.class);
          intent.putExtra("id_key", mTitleName.getTag().toString());
          getContext().startActivity(intent);
        }
        break;
    }
  }

  public void setImage(String path){
    File imageFile = new File(path);
    // A missing file leaves the current image as it is. If the file exists but cannot be decoded,
    // decodeFile returns null and the image view is cleared.
    if(imageFile.exists()){
      Bitmap bitmap = BitmapFactory.decodeFile(path);
      mImageView.setImageBitmap(bitmap);
    }

  }

  public void setImage(int imageId){
    mImageView.setImageResource(imageId);
  }

  @Override public void setProgressVisibility(boolean visible) {
    mLoadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override public void notifyMessage(String msg, Prompt prompt) {
    if (mNotifyMessageListener != null) {
      mNotifyMessageListener.notifyMessage(msg, prompt);
    }
  }

  @Override public void noRefreshResult() {
    mNoResultTv.setVisibility(View.VISIBLE);
  }

  /**
   * A key missing from the map sets null text, and the picture is loaded from the server only when
   * "pic" is non-empty.
   */
  @Override public void onGetDiscernResultCallback(Map<String, String> result) {
    setupImage(mImageView, result.get("pic"));
    mTitleName.setText(result.get("chineseName"));
    mFaultType.setText(result.get("faultType"));
    mFeature.setText(result.get("feature"));
    mMeasures.setText(result.get("measures"));
    // This pid is the id the details button passes on as "id_key".
    mTitleName.setTag(result.get("pid"));
  }

  public void setOnNotifyMessageListener(OnNotifyMessageListener listener) {
    mNotifyMessageListener = listener;
  }

  public interface OnNotifyMessageListener {
    void notifyMessage(String msg, Prompt prompt);
  }

  /**
   * Turns each backslash into a forward slash and puts the server_path string in front, so
   * "img\a.jpg" becomes server_path + "img/a.jpg". A null or empty path loads nothing and leaves
   * the image as it was.
   */
  protected void setupImage(ImageView iv, String path) {
    if (!TextUtils.isEmpty(path)) {
      ImageLoader.getInstance()
          .displayImage(APP.optString(R.string.server_path) + path.replaceAll("\\\\", "/"), iv);
    }
  }

  /**
   * Use this instead of the generic show methods. It clears the empty state and the earlier
   * result, shows the name at once, then requests the full result.
   */
  public void show(View anchor, String name){
    mNoResultTv.setVisibility(View.GONE);
    mTitleName.setText(name);
    // The earlier result's fields and details link go until this one's answer comes.
    mTitleName.setTag(null);
    mFaultType.setText(null);
    mFeature.setText(null);
    mMeasures.setText(null);
    mPresenter.doGetDiscernResult(name);
    // The popup opens after the request has been issued, at the bottom with no offset.
    super.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
  }

  /**
   * These overrides only delegate. Calling them shows the popup without clearing the fields or
   * requesting a result.
   */
  @Deprecated @Override public void showAsDropDown(View anchor) {
    super.showAsDropDown(anchor);
  }

  @Deprecated @Override public void showAsDropDown(View anchor, int xoff, int yoff) {
    super.showAsDropDown(anchor, xoff, yoff);
  }

  @Deprecated @Override public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
    super.showAsDropDown(anchor, xoff, yoff, gravity);
  }

  @Deprecated @Override public void showAtLocation(View parent, int gravity, int x, int y) {
    super.showAtLocation(parent, gravity, x, y);
  }
}
