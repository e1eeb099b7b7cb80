/*
 * Base screen that inflates the subclass layout, takes a presenter of type P from
 * CreateUtil.getT(this, 0), attaches this activity to it when that is non-null, and detaches it in
 * onDestroy. After setContentView it keeps the root_view ViewGroup, if there is one, and then
 * calls findViews, so subclasses look up views only once the layout exists. The title-bar helpers
 * look up fixed ids on each call, except the title TextView, which is kept in mActionTitle after
 * the first use.
 */
package cn.jallarix.android.support.base;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.utils.CreateUtil;

public abstract class BaseActivity<P extends BasePresenter> extends AppCompatActivity {
    private TextView mActionTitle;
    private ViewGroup mRootView;
    protected P mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // A null result leaves mPresenter null, and the checks here and in onDestroy then skip the
        // presenter calls.
        mPresenter = CreateUtil.getT(this, 0);
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }

        View view = findViewById(R.id.root_view);
        if (view != null && view instanceof ViewGroup) {
            mRootView = (ViewGroup) view;
        }
        findViews();
    }

    protected abstract int getLayoutResId();

    protected abstract void findViews();

    /**
     * Throws instead of returning null when the layout had no ViewGroup with id root_view, so
     * callers never receive null from this method.
     */
    protected ViewGroup getRootView() {
        if (mRootView == null) {
            throw new NullPointerException("You have to add id " + "\"root_view\"" + " to your root layout");
        }
        return mRootView;
    }

    /**
     * Unlike the right-side helpers, this leaves the button's visibility as the layout sets it;
     * the view must be an ImageButton or the cast throws ClassCastException.
     */
    protected void setActionLeftBtn(@DrawableRes int resId, View.OnClickListener l) {
        View btn_left = findViewById(R.id.title_bar_left_btn);
        if (btn_left != null) {
            ImageButton imageButton = (ImageButton) btn_left;
            imageButton.setImageResource(resId);
            imageButton.setOnClickListener(l);
        }
    }

    protected void setActionRightBtn(@DrawableRes int resId, View.OnClickListener l) {
        View btn_right = findViewById(R.id.title_bar_right_btn);
        if (btn_right != null) {
            ImageButton imageButton = (ImageButton) btn_right;
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setImageResource(resId);
            imageButton.setOnClickListener(l);
        }
    }

    /**
     * Uses the same title_bar_right_btn id as setActionRightBtn but casts to Button; ImageButton
     * is not a Button, so a layout's right view suits only one of the two methods.
     */
    protected void setActionRightText(@StringRes int resId, View.OnClickListener l) {
        View btn_right = findViewById(R.id.title_bar_right_btn);
        if (btn_right != null) {
            Button button = (Button) btn_right;
            button.setVisibility(View.VISIBLE);
            button.setText(resId);
            button.setOnClickListener(l);
        }
    }

    public void setActionTitleText(@Nullable CharSequence text) {
        if (mActionTitle == null) {
            mActionTitle = (TextView) findViewById(R.id.action_title);
        }
        mActionTitle.setText(text);
    }

    /**
     * 额外添加id为action_title的TextView才有效
     */
    public void setActionTitleText(@StringRes int resId) {
        if (mActionTitle == null) {
            mActionTitle = (TextView) findViewById(R.id.action_title);
        }
        mActionTitle.setText(resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDettach();
        }
    }

}
