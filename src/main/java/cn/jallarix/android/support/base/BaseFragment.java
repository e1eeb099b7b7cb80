/*
 * Base fragment that inflates the subclass layout and then, in onActivityCreated, takes a
 * presenter of type P from CreateUtil.getT(this, 0), attaches this fragment to it when it is
 * non-null, finds root_view and calls findViews. The presenter is detached in onDestroy, not when
 * the view is destroyed. View lookups go through the fragment's current view, so they work only
 * between onCreateView and the view's destruction.
 */
package cn.jallarix.android.support.base;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.utils.CreateUtil;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment {
    private TextView mActionTitle;
    private ViewGroup mRootView;
    protected P mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs each time onActivityCreated does, so a view rebuilt from the back stack gets a
        // newly obtained presenter in mPresenter.
        mPresenter = CreateUtil.getT(this, 0);
        if (mPresenter != null) {
               mPresenter.attachView(this);
        }

        // A view made again (back from the back stack) has its own title, looked up anew.
        mActionTitle = null;
        View view = findViewById(R.id.root_view);
        if (view != null && view instanceof ViewGroup) {
            mRootView = (ViewGroup) view;
        }
        findViews();
    }

    protected abstract int getLayoutResId();

    protected <T extends View> T findViewById(@IdRes int resId) {
        // getView() is null before onCreateView returns, so calling this earlier throws
        // NullPointerException; the cast to T is unchecked, so a wrong type fails where the caller
        // assigns the result.
        return (T) getView().findViewById(resId);
    }

    protected abstract void findViews();

    /**
     * Returns null when the layout has no ViewGroup with id root_view, unlike
     * BaseActivity.getRootView, which throws.
     */
    protected ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * The left button's visibility is left as laid out, while the right-side helpers force
     * VISIBLE.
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
     * Casts the shared right view to Button, so it fits a layout whose title_bar_right_btn is a
     * Button, while setActionRightBtn needs an ImageButton.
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
            // Cached after the first lookup in this view. A missing action_title makes setText
            // throw NullPointerException.
            mActionTitle = findViewById(R.id.action_title);
        }
        mActionTitle.setText(text);
    }

    /**
     * 额外添加id为action_title的TextView才有效
     */
    public void setActionTitleText(@StringRes int resId) {
        if (mActionTitle == null) {
            mActionTitle = findViewById(R.id.action_title);
        }
        mActionTitle.setText(resId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDettach();
        }
    }
}
