/*
 * Full-screen login form shown as a popup. The login button checks that account and password are
 * non-empty, then passes them to the presenter. The presenter reports back through
 * setProgressVisibility, notifyMessage and onLoginComplete. On success the app's login status is
 * changed, the popup is dismissed, and an optional listener is told last. Every dismiss empties
 * the inputs and the error text, so each opening starts blank, and the register button opens the
 * registration screen.
 */
package cn.jallarix.android.fnds.views.popups;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.contracts.LoginContracts;
import cn.jallarix.android.fnds.presenters.LoginPresenter;
import cn.jallarix.android.fnds.views.activities.RegisterActivity;
import cn.jallarix.android.support.base.HttpPopupWindow;

import com.trycatch.mysnackbar.Prompt;

public class LoginPopupWindow extends HttpPopupWindow<LoginPresenter>
    implements View.OnClickListener, LoginContracts.ILoginView {
  private TextInputLayout mAccountWrapper, mPasswordWrapper;
  private TextInputEditText mAccount, mPassword;
  /**
   * Inline error line; every message given to notifyMessage lands here.
   */
  private TextView mErrPrompt;
  private Button mLogin;
  private OnLoginCompleteListener mOnLoginCompleteListener;
  private View mProgress;

  public LoginPopupWindow(Context context) {
    super(context, R.layout.popup_login);
    setAnimationStyle(R.style.PopAnimStyle);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setClippingEnabled(false);
  }

  @Override protected void findViews() {
    findViewById(R.id.title_bar_right_btn).setOnClickListener(this);

    mAccountWrapper = (TextInputLayout) findViewById(R.id.account_wrapper);
    mPasswordWrapper = (TextInputLayout) findViewById(R.id.password_wrapper);
    mAccount = (TextInputEditText) findViewById(R.id.account_et);
    mPassword = (TextInputEditText) findViewById(R.id.password_et);
    mErrPrompt = (TextView) findViewById(R.id.err_prompt);
    mProgress = findViewById(R.id.loading);
    mLogin = (Button) findViewById(R.id.login);
    mLogin.setOnClickListener(this);
    findViewById(R.id.register).setOnClickListener(this);

    findViewById(R.id.login_wxchat).setOnClickListener(this);
    findViewById(R.id.login_qq).setOnClickListener(this);
    findViewById(R.id.login_weibo).setOnClickListener(this);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.title_bar_right_btn:
        dismiss();
        break;
      case R.id.login:
        // The old error is cleared first, so after this tap only a new validation or presenter
        // message is shown.
        mErrPrompt.setText(null);
        if (checkInput(mAccount.getText(), mPassword.getText())) {
          mPresenter.doLogin(mAccount.getText(), mPassword.getText());
        }
        break;
      case R.id.register:
        getContext().startActivity(new Intent(getContext(), RegisterActivity.class));
        break;
    }
  }

  /**
   * While loading, the button cannot be clicked and loses its label so the spinner stands alone,
   * and both fields lose focus so the input cannot change during the request. Passing false
   * restores all of it.
   */
  @Override public void setProgressVisibility(boolean visible) {
    mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    mLogin.setClickable(!visible);
    mLogin.setText(visible ? null : APP.optString(R.string.login_btn));
    mAccount.setFocusable(!visible);
    mAccount.setFocusableInTouchMode(!visible);
    mPassword.setFocusable(!visible);
    mPassword.setFocusableInTouchMode(!visible);
  }

  @Override public void notifyMessage(String msg, Prompt prompt) {
    // The prompt type is not used; only the text is shown.
    mErrPrompt.setText(msg);
  }

  /**
   * The account is checked before the password, so with both empty only the account message
   * appears. Returns true only when both have text.
   */
  @Override public boolean checkInput(@NonNull CharSequence account, @NonNull CharSequence password) {
    if (TextUtils.isEmpty(account)) {
      notifyMessage(APP.optString(R.string.err_account_is_null), Prompt.ERROR);
      return false;
    }

    if (TextUtils.isEmpty(password)) {
      notifyMessage(APP.optString(R.string.err_password_is_null), Prompt.ERROR);
      return false;
    }

    return true;
  }

  @Override public void onLoginComplete() {
    // changeLoginStatus runs before dismiss and the listener, so anything the listener reads from
    // APP reflects that change.
    APP.changeLoginStatus();
    dismiss();
    if (mOnLoginCompleteListener != null) {
      mOnLoginCompleteListener.onLoginComplete();
    }
  }

  @Override public void dismiss() {
    super.dismiss();
    // The null checks let this run even when the views have not been looked up yet.
    if (mAccount != null) {
      mAccount.setText(null);
    }
    if (mPassword != null) {
      mPassword.setText(null);
    }
    if (mErrPrompt != null) {
      mErrPrompt.setText(null);
    }
  }

  public interface OnLoginCompleteListener {
    void onLoginComplete();
  }

  public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
    mOnLoginCompleteListener = listener;
  }
}
