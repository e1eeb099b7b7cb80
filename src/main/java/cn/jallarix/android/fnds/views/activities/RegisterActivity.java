/*
 * Registration screen that collects an account, a mobile number and a password, checks that none
 * is empty, and only then hands them to RegPresenter. As the presenter's view it provides
 * checkInput, onRegisterComplete and notifyMessage. onRegisterComplete shows success and goes back
 * after a short delay, and notifyMessage shows every message as a snackbar that drops in from the
 * top.
 */
package cn.jallarix.android.fnds.views.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.contracts.RegContracts;
import cn.jallarix.android.fnds.presenters.RegPresenter;
import cn.jallarix.android.support.base.BaseActivity;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

public class RegisterActivity extends BaseActivity<RegPresenter>
        implements View.OnClickListener, RegContracts.IRegView {
    private TextInputEditText username;

    private TextInputEditText mobile;

    private TextInputEditText password;
    private Button submitButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void findViews() {
        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionTitleText("注册");

        submitButton = (Button) findViewById(R.id.submit);
        username = (TextInputEditText) findViewById(R.id.account_et);
        mobile = (TextInputEditText) findViewById(R.id.mobile_et);
        password = (TextInputEditText) findViewById(R.id.password_et);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
            case R.id.submit:
                // 用户注册，需要校验参数

                if (checkInput(username.getText(), password.getText(), mobile.getText())) {
                    mPresenter.doReg(username.getText(), password.getText(), mobile.getText());
                }
                break;
        }
    }

    @Override
    public void setProgressVisibility(boolean isVisibility) {

    }

    @Override
    public boolean checkInput(@NonNull CharSequence account, @NonNull CharSequence pass, @NonNull CharSequence phone) {
        // Checks run account, then password, then mobile, and stop at the first empty one. For
        // example, with account "a" and an empty password, only err_password_is_null shows and
        // doReg is not called.
        if (TextUtils.isEmpty(account)) {
            notifyMessage(APP.optString(R.string.err_account_is_null), Prompt.ERROR);
            return false;
        }

        if (TextUtils.isEmpty(pass)) {
            notifyMessage(APP.optString(R.string.err_password_is_null), Prompt.ERROR);
            return false;
        }

        if (TextUtils.isEmpty(phone)) {
            notifyMessage(APP.optString(R.string.err_mobile_is_null), Prompt.ERROR);
            return false;
        }
        return true;
    }

    @Override
    public void onRegisterComplete() {
        notifyMessage("注册成功", Prompt.SUCCESS);

        // The 800 ms delay leaves the success snackbar visible before the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 800);
    }

    @Override
    public void notifyMessage(String message, Prompt prompt) {
        // The prompt type picks the snackbar background, so ERROR and SUCCESS messages look
        // different.
        TSnackbar.make(getRootView(), message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(prompt).show();
    }
}
