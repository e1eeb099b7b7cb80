package cn.jallarix.android.support.base.mvp;

import com.trycatch.mysnackbar.Prompt;

/**
 * MVP结构中View部分的接口类
 */

public interface BaseView {

    /**
     * 控制进度条显示状态的方法,由子类自定义实现
     *
     * @param show 是否显示进度条
     */
    void setProgressVisibility(boolean show);

    /**
     * 显示 Snackbar 消息通知的方法,由子类实现
     *
     * @param msg Snackbar消息
     * @param type Snackbar消息的类型
     */
    void notifyMessage(String msg, Prompt type);
}
