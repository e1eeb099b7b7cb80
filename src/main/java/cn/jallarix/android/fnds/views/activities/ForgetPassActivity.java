/*
 * Collects an old and a new password and hands both to UpdatePwdPresenter when submit is tapped,
 * with the activity acting as the presenter's view. The rest is driven through the view methods.
 * checkInput reports the first empty field, and onComplete shows success and closes the screen.
 * Both show their text through notifyMessage as a snackbar that drops in from the top.
 */
package cn.jallarix.android.fnds.views.activities;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.contracts.UpdatePwdContracts;
import cn.jallarix.android.fnds.presenters.UpdatePwdPresenter;
import cn.jallarix.android.support.base.BaseActivity;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

public class ForgetPassActivity extends BaseActivity<UpdatePwdPresenter> implements View.OnClickListener, UpdatePwdContracts.IUpdatePwdView {


    TextInputEditText oldpassWord;
    TextInputEditText newpassWord;
    Button updateSubmit;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forget_pass;
    }

    @Override
    protected void findViews() {
        // The back button uses this activity as its listener too, so onClick tells it apart from
        // submit by view id.
        super.setActionLeftBtn(R.mipmap.ic_back,this);
        super.setActionTitleText(R.string.forget_pass);
        oldpassWord = (TextInputEditText) findViewById(R.id.password_old);
        newpassWord = (TextInputEditText) findViewById(R.id.password_et);
        updateSubmit = (Button) findViewById(R.id.submit);
        updateSubmit.setOnClickListener(this);
    }

    @Override
    public void setProgressVisibility(boolean isVisibility) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
            case R.id.submit:
                // The new password goes first and the old one second, matching the parameter order
                // of checkInput; the activity does not call checkInput itself here.
                mPresenter.doUpdate(newpassWord.getText(),oldpassWord.getText());
                break;

        }
    }

    @Override
    public boolean checkInput(@NonNull CharSequence password, @NonNull CharSequence oldpassword) {
        // The new password is checked before the old one, so with both fields empty only the
        // new-password error shows and false is returned.
        if(TextUtils.isEmpty(password)){
            notifyMessage(APP.optString(R.string.error_newpassword_is_null), Prompt.ERROR);
            return false;
        }

        if(TextUtils.isEmpty(oldpassword)){
            notifyMessage(APP.optString(R.string.error_oldpassword_is_null), Prompt.ERROR);
            return false;
        }

        return true;
    }

    @Override
    public void onComplete() {
        notifyMessage("修改成功", Prompt.SUCCESS);

        // Going back waits 800 ms, so the success snackbar is visible before the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 800);
    }

    @Override
    public void notifyMessage(String message, Prompt prompt) {
        TSnackbar.make(getRootView(), message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(prompt).show();
    }
}
