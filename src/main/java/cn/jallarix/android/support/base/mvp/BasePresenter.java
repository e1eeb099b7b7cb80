package cn.jallarix.android.support.base.mvp;

import java.lang.ref.WeakReference;

/**
 * MVP结构中Presenter部分的抽象类
 *
 * @param <V>  关联 View
 */

public abstract class BasePresenter<V> {

    protected final static int OPTION_GET_LOADMORE = -122;
    protected final static int OPTION_GET_REFRESH = -123;

    /**
     * Held weakly so the presenter does not keep a finished View alive, which means getView() can
     * return null at any time.
     */
    private WeakReference<V> mViewRef;

    /**
     * View 与 Presenter 建立关联的方法
     *
     * @param view View
     */
    public void attachView(V view) {
        this.mViewRef = new WeakReference<>(view);
        // Runs after the reference is set, so onPresenterCreate can already use getView().
        onPresenterCreate();
    }

    /**
     * Presenter 创建时调用的方法,具体逻辑由子类 Presenter 实现
     */
    protected abstract void onPresenterCreate();

    /**
     * 返回绑定的 View, 当 View 已取消了绑定时返回 null
     *
     * @return V
     */
    public V getView() {
        return this.isAttach() ? mViewRef.get() : null;
    }

    /**
     * 检查绑定的 View 状态是否正常
     *
     * @return 当 View 为空或被异常清除时返回 false
     */
    public boolean isAttach() {
        return this.mViewRef != null && mViewRef.get() != null;
    }

    /**
     * Presenter 生命周期结束时的调用方法
     */
    public void onDettach() {
        // A second call does nothing because the reference is already null.
        if (mViewRef != null) {
            this.mViewRef.clear();
            this.mViewRef = null;
        }
    }
}
