/*
 * Popup like BasePopupWindow that also owns a presenter of type P, taken from
 * CreateUtil.getT(this, 0) and attached first thing in the constructor. It inflates the layout at
 * full width, makes the back key dismiss it from the start, and calls findViews last. No click
 * listener is put on the content, so taps on the content do not dismiss it.
 */
package cn.jallarix.android.support.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.jallarix.android.support.base.mvp.BasePresenter;
import cn.jallarix.android.support.utils.CreateUtil;

public abstract class HttpPopupWindow<P extends BasePresenter> extends PopupWindow {

    protected P mPresenter;
    private View mContentView;
    private Context mContext;

    protected HttpPopupWindow(Context context, @LayoutRes int contentViewId) {
        // This runs before mContext and the content view are set, so attachView receives a window
        // whose getContext and getView still return null.
        mPresenter = CreateUtil.getT(this, 0);
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }

        this.mContext = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mContentView = LayoutInflater.from(context).inflate(contentViewId, null);
        setContentView(mContentView);

        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        mContentView.setFocusableInTouchMode(true);
        // This listener is installed by default here, so shieldSysBack only puts an equivalent
        // listener in its place.
        mContentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        findViews();
    }

    protected abstract void findViews();

    protected Context getContext() {
        return mContext;
    }

    protected View getView() {
        return mContentView;
    }

    /**
     * Unlike BasePopupWindow, this returns a plain View that callers cast themselves.
     */
    protected View findViewById(@IdRes int resId) {
        return getView().findViewById(resId);
    }

    /**
     * 屏蔽系统back键
     */
    public void shieldSysBack() {
        if (mContentView != null) {
            mContentView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 关闭弹窗内容contentview的点击事件
     */
    public void offContentOnClick() {
        // Clears any click listener on the content view; this class sets none itself.
        mContentView.setOnClickListener(null);
    }

}
