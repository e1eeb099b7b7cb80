/*
 * Collects feedback text and submits it through the presenter after a confirmation dialog. A
 * submit click runs checkInput, which warns on empty text, and then opens the dialog, whose
 * confirm button calls doSubmitFeedback with the current text. setProgressVisibility locks the
 * button and the text box while a request is shown as running. onFeedbackComplete thanks the user
 * and leaves the screen after one second.
 */
package cn.jallarix.android.fnds.views.activities;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.contracts.FeedbackContract;
import cn.jallarix.android.fnds.presenters.FeedbackPresenter;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.widgets.DialogFactory;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

// 意见反馈
public class FeedbackActivity extends BaseActivity<FeedbackPresenter> implements FeedbackContract.IFeedbackView, View.OnClickListener {

    private EditText mFeedBack;
    private View mProgress;
    private Button mSubmit;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void findViews() {
        super.setActionLeftBtn(R.mipmap.ic_back, this);
        super.setActionTitleText(R.string.app_feedback);
        mFeedBack = (EditText) findViewById(R.id.editText);
        mProgress = findViewById(R.id.loading);
        mSubmit = (Button) findViewById(R.id.feedback);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_btn:
                onBackPressed();
                break;
            case R.id.feedback:
                // Only zero-length text is rejected; text made only of spaces passes.
                if (!checkInput(mFeedBack.getText())) {
                    return;
                }
                DialogFactory.promptDialog(this, "提示", "确定提交反馈信息吗？", new DialogFactory.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        // The text is read when the user confirms, not when submit was pressed.
                        mPresenter.doSubmitFeedback(mFeedBack.getText());
                    }
                }).show();
                break;
        }
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        // While loading, the button is not clickable, loses its label, and the text box can't take
        // focus. Hiding the progress restores the label from the string resource.
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSubmit.setClickable(!visible);
        mSubmit.setText(visible ? null : APP.optString(R.string.submit_feedback));
        mFeedBack.setFocusable(!visible);
        mFeedBack.setFocusableInTouchMode(!visible);
    }

    @Override
    public void notifyMessage(String msg, Prompt prompt) {
        TSnackbar.make(getRootView(), msg, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN)
                .setPromptThemBackground(prompt)
                .show();
    }

    @Override
    public boolean checkInput(@NonNull CharSequence content) {
        if (TextUtils.isEmpty(content)) {
            notifyMessage("请输入反馈内容", Prompt.WARNING);
            return false;
        }
        return true;
    }

    @Override
    public void onFeedbackComplete() {
        notifyMessage("感谢您得反馈", Prompt.SUCCESS);
        // The one-second delay keeps the success snackbar on screen before onBackPressed closes
        // the activity; posting through the text box runs the step on the UI thread.
        mFeedBack.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 1000);
    }
}
