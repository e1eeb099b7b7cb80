/*
 * Maps each refresh state to the header's title text, arrow direction and spinner through the
 * helpers of ClassicsAbstract. The arrow rests at rotation 0, pointing down, and turns to 180 once
 * letting go would start a refresh.
 */
package cn.jallarix.android.support.widgets.refresh.header;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.jallarix.android.support.widgets.refresh.api.RefreshHeader;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.constant.RefreshState;
import cn.jallarix.android.support.widgets.refresh.internal.ClassicsAbstract;

/**
 * Classic pull-down header: arrow or progress image and a title.
 */
public class ClassicsHeader extends ClassicsAbstract<ClassicsHeader> implements RefreshHeader {

    public static final String REFRESH_HEADER_PULLDOWN = "下拉刷新";
    public static final String REFRESH_HEADER_RELEASE = "释放立即刷新";
    public static final String REFRESH_HEADER_REFRESHING = "正在刷新...";
    public static final String REFRESH_HEADER_FINISH = "刷新完成";

    public ClassicsHeader(Context context) {
        super(context);
    }

    /** The header shows no last-update time; the app only ever turns it off. */
    public ClassicsHeader setEnableLastTime(boolean enable) {
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState state) {
        // None shares the pull-down look, so after a finished refresh has slid away the next pull
        // shows the right text; footer states reach default and change nothing.
        switch (state) {
            case None:
            case PullDownToRefresh:
                mTitleText.setText(REFRESH_HEADER_PULLDOWN);
                showImages(true, false);
                turnArrow(false, 0);
                break;
            case ReleaseToRefresh:
                mTitleText.setText(REFRESH_HEADER_RELEASE);
                showImages(true, false);
                turnArrow(true, 0);
                break;
            // Showing the progress image hides the arrow; the spin starts only if it was not
            // already running, so a repeated Refreshing state does not restart it.
            case Refreshing:
                mTitleText.setText(REFRESH_HEADER_REFRESHING);
                showImages(false, true);
                break;
            case RefreshFinish:
                mTitleText.setText(REFRESH_HEADER_FINISH);
                // Both images are hidden here, so only the finished text shows while the header
                // slides away.
                showImages(false, false);
                break;
            default:
                break;
        }
    }
}
