/*
 * Shows one study article whose id arrives as "id_key". An automatic refresh on open asks the
 * presenter for the details, and the presenter answers through the view methods here.
 * onGetDetailsCallback fills the title, date, picture, two text paragraphs and the read, like and
 * share counts. noRefreshResult shows the empty view, and setProgressVisibility(false) ends the
 * refresh.
 */
package cn.jallarix.android.fnds.views.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.contracts.StudyDetailsArticleContracts;
import cn.jallarix.android.fnds.presenters.StudyDetailsArticlePresenter;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.util.HashMap;

public class StudyDetailsArticleActivity extends BaseActivity<StudyDetailsArticlePresenter> implements
    StudyDetailsArticleContracts.IStudyDetailsArticleView, View.OnClickListener, OnRefreshListener {
  private RefreshLayout mRefreshLayout;
  private TextView mTitle, mDate, mContent1, mImageName, mContent2, mRead, mPraise, mShare;
  private ImageView mImage;
  private View mNoResultTv;
  private String mStudyId;

  @Override protected int getLayoutResId() {
    return R.layout.activity_study_details_article;
  }

  @Override protected void findViews() {
    // Read before autoRefresh at the end of this method so that onRefresh has the id; a missing
    // extra leaves it null.
    mStudyId = getIntent().getStringExtra("id_key");
    super.setActionLeftBtn(R.mipmap.ic_back, this);
    super.setActionTitleText(R.string.navigation_study);
    mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
    mRefreshLayout.setOnRefreshListener(this);
    mRefreshLayout.setEnableLoadmore(false);
    // 数据展示
    mTitle = (TextView) findViewById(R.id.title);
    mDate = (TextView) findViewById(R.id.date);
    mContent1 = (TextView) findViewById(R.id.content_one);
    mImage = (ImageView) findViewById(R.id.pic);
    mImageName = (TextView) findViewById(R.id.pic_name);
    mContent2 = (TextView) findViewById(R.id.content_two);
    mRead = (TextView) findViewById(R.id.read);
    mPraise = (TextView) findViewById(R.id.praise);
    mShare = (TextView) findViewById(R.id.share);
    mNoResultTv = findViewById(R.id.recycler_no_data);
    // auto refresh
    mRefreshLayout.autoRefresh();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.title_bar_left_btn:
        onBackPressed();
        break;
      default:
        break;
    }
  }

  @Override public void onRefresh(RefreshLayout refreshLayout) {
    mPresenter.doGetDetails(mStudyId);
  }

  @Override public void setProgressVisibility(boolean visible) {
    // Only a request to hide, while a refresh is running, has any effect; a request to show does
    // nothing here.
    if (!visible && mRefreshLayout.isRefreshing()) {
      mRefreshLayout.finishRefresh();
      mRefreshLayout.resetNoMoreData();
    }
  }

  @Override public void notifyMessage(String message, Prompt prompt) {
    TSnackbar.make(getRootView(), message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
        .setPromptThemBackground(prompt).show();
  }

  @Override public void noRefreshResult() {
    mNoResultTv.setVisibility(View.VISIBLE);
  }

  @Override public void onGetDetailsCallback(HashMap<String, String> detail) {
    // A later successful load hides the empty view left by an earlier failed one.
    if (mNoResultTv.getVisibility() == View.VISIBLE) mNoResultTv.setVisibility(View.GONE);
    mTitle.setText(detail.get("title"));
    mDate.setText(detail.get("modifytime"));
    setupImage(mImage, detail.get("url"));
    mImageName.setText(detail.get("type"));
    String content = detail.get("content");
    // 以第一个句号为界分成两段
    String content1 = content.substring(0, content.indexOf("。") + 1);
    String content2 = content.substring(content.indexOf("。") + 1);
    // A leading tab indents each paragraph.
    mContent1.setText("\t" + content1);
    mContent2.setText("\t" + content2);
    mRead.setText(detail.get("readingVolume"));
    mPraise.setText(detail.get("likes"));
    mShare.setText(detail.get("shareAmount"));
  }

  private void setupImage(ImageView picture, String path) {
    // An empty or null path leaves the image view untouched. Otherwise backslashes in the path
    // become slashes before it is appended to the server path.
    if (!TextUtils.isEmpty(path)) {
      ImageLoader.getInstance().displayImage(
          APP.optString(R.string.server_path) + path.replaceAll("\\\\", "/"), picture);
    }
  }
}
