/*
 * Base full-width popup that inflates a layout as its content and calls findViews at the end of
 * the constructor. By default a tap outside the popup or on the content view itself dismisses it.
 * offContentOnClick removes the content tap, and shieldSysBack makes the back key dismiss the
 * popup.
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

public abstract class BasePopupWindow extends PopupWindow {

    private View mContentView;
    private Context mContext;

    protected BasePopupWindow(Context context, @LayoutRes int contentViewId) {
        this.mContext = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mContentView = LayoutInflater.from(context).inflate(contentViewId, null);
        setContentView(mContentView);

        setFocusable(true);
        setTouchable(true);
        // A non-null background lets the outside-touch setting dismiss the popup on older Android
        // versions; transparent keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Lets the content view take focus so the key listener from shieldSysBack receives key
        // events.
        mContentView.setFocusableInTouchMode(true);

        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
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

    protected <T extends View> T findViewById(@IdRes int resId) {
        return (T) getView().findViewById(resId);
    }

    /**
     * 屏蔽系统back键
     */
    public void shieldSysBack() {
        if (mContentView != null) {
            mContentView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // The event action is not checked, so both the press and the release of back
                    // reach here, and returning true consumes them.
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
        mContentView.setOnClickListener(null);
    }

}
