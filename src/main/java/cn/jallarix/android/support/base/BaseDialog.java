/*
 * Base dialog in the AppDialogTheme style that inflates a given layout as its content and then
 * calls findViews so subclasses can bind their views.
 */
package cn.jallarix.android.support.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.support.utils.DisplayUtils;

public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(@NonNull Context context, @LayoutRes int layoutId) {
        super(context, R.style.AppDialogTheme);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // 添加并设置对话框宽度
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (DisplayUtils.getWindowSize()[0] * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is 60% of the first value from DisplayUtils.getWindowSize(), cut to an int:
        // 1080 gives 648.
        setContentView(view, params);

        // findViews runs inside the constructor chain, before a subclass's own field initializers
        // and constructor body have run.
        findViews();
    }

    public BaseDialog(@NonNull Context context, @LayoutRes int layoutId, @Nullable ViewGroup.LayoutParams params) {
        super(context, R.style.AppDialogTheme);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // 添加并设置对话框宽度
        setContentView(view, params);

        findViews();
    }

    protected abstract void findViews();

    /**
     * Casts the constructor's context, so it throws ClassCastException when the dialog was built
     * with a non-Activity context.
     */
    public Activity getActivity() {
        return (Activity) mContext;
    }
}
