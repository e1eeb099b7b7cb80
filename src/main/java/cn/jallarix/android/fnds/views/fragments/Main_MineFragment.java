/*
 * Shows the user's part of the main screen: a logged-out panel with a login popup, the stored user
 * name, a bird count, and entries that open other screens. findViews reads APP.isLogin to choose
 * the panel's visibility and the name, and sends every click to onClick. onClick either starts an
 * activity or handles login and logout in place. Logging in goes through a LoginPopupWindow
 * created on first need, whose completion calls back onLoginComplete here, and queryStatistics
 * asks the presenter for counts that come back through onGetCountsCallback. The view fields are
 * set only in findViews, so the other methods depend on it having run.
 */
package cn.jallarix.android.fnds.views.fragments;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.fnds.contracts.MineContracts;
import cn.jallarix.android.fnds.presenters.MinePresenter;
import cn.jallarix.android.fnds.views.activities.AboutActivity;
import cn.jallarix.android.fnds.views.activities.BirdsActivity;
import cn.jallarix.android.fnds.views.activities.FeedbackActivity;
import cn.jallarix.android.fnds.views.activities.ForgetPassActivity;
import cn.jallarix.android.fnds.views.activities.MsgActivity;
import cn.jallarix.android.fnds.views.activities.UserinfoActivity;
import cn.jallarix.android.fnds.views.popups.LoginPopupWindow;
import cn.jallarix.android.support.base.BaseFragment;

import com.trycatch.mysnackbar.Prompt;

public class Main_MineFragment extends BaseFragment<MinePresenter> implements
    MineContracts.IMineView, View.OnClickListener, LoginPopupWindow.OnLoginCompleteListener {

  public static Main_MineFragment newInstance() {
    return new Main_MineFragment();
  }

  @Deprecated
  public Main_MineFragment() {
    super();
  }

  /**
   * Visible only while logged out: findViews and onLoginComplete hide it, and the quit action
   * shows it again.
   */
  private View mLoginPanel;
  /**
   * Null until showLoginView first runs while logged out; after that it is kept and reused, with
   * this fragment registered once as its completion listener.
   */
  private LoginPopupWindow mLoginView;
  private TextView mBirdsCount;

  private TextView username;

  @Override protected void findViews() {

    mLoginPanel = findViewById(R.id.unlogin_panel);
    if (!APP.isLogin()) {
      mLoginPanel.setVisibility(View.VISIBLE);
    } else {
      mLoginPanel.setVisibility(View.GONE);
    }
    findViewById(R.id.login).setOnClickListener(this);
    findViewById(R.id.bird_message).setOnClickListener(this); //识鸟记录

    mBirdsCount = (TextView) findViewById(R.id.birds_count);

    findViewById(R.id.app_userinfo).setOnClickListener(this); //个人信息
    findViewById(R.id.app_feedback).setOnClickListener(this); //意见反馈
    findViewById(R.id.app_about).setOnClickListener(this); //关于app
    findViewById(R.id.quit).setOnClickListener(this); //退出登录

    findViewById(R.id.my_updatepassword).setOnClickListener(this); //修改密码

    findViewById(R.id.my_msg).setOnClickListener(this); //我的消息

    username = (TextView) findViewById(R.id.user_name);

    // When logged out the stored user is not read, and the name view keeps whatever the layout
    // gives it.
    if (APP.isLogin()) {
      username.setText(User.readUser().getName());
    }
  }

  /**
   * Logged out: opens the popup at the bottom of the activity's decor view, so the fragment must
   * be attached. Logged in: there is nothing to log into, so it only hides the panel.
   */
  public void showLoginView() {
    if (!APP.isLogin()) {
      if (mLoginView == null) {
        mLoginView = new LoginPopupWindow(getActivity());
        mLoginView.setOnLoginCompleteListener(this);
      }
      mLoginView.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    } else {
      if (mLoginPanel.getVisibility() != View.GONE) {
        mLoginPanel.setVisibility(View.GONE);
      }
    }
  }

  @Override public void setProgressVisibility(boolean visible) {

  }

  @Override public void notifyMessage(String msg, Prompt prompt) {

  }

  public void queryStatistics() {
    mPresenter.doGetCounts();
  }

  /**
   * Acts only if APP now reports a login. The popup calls this after APP.changeLoginStatus, so the
   * panel and name follow that state.
   */
  @Override public void onLoginComplete() {
    if (APP.isLogin()) {
      mLoginPanel.setVisibility(View.GONE);
      username.setText(User.readUser().getName());
    }
  }

  /**
   * Navigation cases only set intent and share the single startActivity call below. The login and
   * quit cases work in place and leave intent null, so nothing is started for them.
   */
  @Override public void onClick(View v) {
    Intent intent = null;
    switch (v.getId()) {
      case R.id.login: //登录
        showLoginView();
        break;
      case R.id.bird_message: //识鸟记录
        intent = new Intent(getActivity(), BirdsActivity.class);
        break;
      case R.id.app_userinfo: //个人信息
        intent = new Intent(getActivity(), UserinfoActivity.class);
        break;
      case R.id.app_feedback: //意见反馈
        intent = new Intent(getActivity(), FeedbackActivity.class);
        break;
      case R.id.app_about: //关于app
        intent = new Intent(getActivity(), AboutActivity.class);
        break;
      case R.id.quit:
        // After the login is cleared, the shown panel and empty name match the logged-out state,
        // and showLoginView then opens the popup if APP reports logged out.
        APP.quitLogin(); //退出登录
        mLoginPanel.setVisibility(View.VISIBLE);
        username.setText(null);
        showLoginView(); //显示登录页面
        break;
      case R.id.my_updatepassword:
        intent = new Intent(getActivity(), ForgetPassActivity.class);
        break;
      case R.id.my_msg:
        intent = new Intent(getActivity(), MsgActivity.class);
        break;
    }
    if (intent != null) {
      startActivity(intent);
    }
  }

  /**
   * Only the bird count is shown; the other three counts are not used here.
   */
  @Override public void onGetCountsCallback(int birdCount, int dangerCount, int deviceCount, int faultCount) {
    mBirdsCount.setText(String.valueOf(birdCount));
  }

  @Override protected int getLayoutResId() {
    return R.layout.fragment_mine;
  }
}
