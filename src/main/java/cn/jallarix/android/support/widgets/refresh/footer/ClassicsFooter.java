/*
 * Turns each refresh state into the footer's title text, arrow direction and spinner, using the
 * views and helpers of ClassicsAbstract. Every handled state sets all three at once, so the footer
 * looks the same whichever state came before.
 */
package cn.jallarix.android.support.widgets.refresh.footer;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.jallarix.android.support.widgets.refresh.api.RefreshFooter;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.constant.RefreshState;
import cn.jallarix.android.support.widgets.refresh.internal.ClassicsAbstract;

/**
 * Classic pull-up footer: arrow or progress image and a title.
 */
public class ClassicsFooter extends ClassicsAbstract<ClassicsFooter> implements RefreshFooter {

    public static final String REFRESH_FOOTER_PULLUP = "上拉加载更多";
    public static final String REFRESH_FOOTER_RELEASE = "释放立即加载";
    public static final String REFRESH_FOOTER_LOADING = "正在加载...";
    public static final String REFRESH_FOOTER_FINISH = "加载完成";

    public ClassicsFooter(Context context) {
        super(context);
        // The default arrow drawable points down, so turning it half round makes it point up;
        // turnArrow later rotates around this same base of 180.
        mArrowView.setRotation(180);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState state) {
        // None shares the pull-up look so the footer is ready when the next pull starts; header
        // states reach default and leave the view as it was.
        switch (state) {
            case None:
            case PullUpToLoad:
                mTitleText.setText(REFRESH_FOOTER_PULLUP);
                showImages(true, false);
                turnArrow(false, 180);
                break;
            case ReleaseToLoad:
                mTitleText.setText(REFRESH_FOOTER_RELEASE);
                showImages(true, false);
                turnArrow(true, 180);
                break;
            case Loading:
                mTitleText.setText(REFRESH_FOOTER_LOADING);
                showImages(false, true);
                break;
            case LoadFinish:
                mTitleText.setText(REFRESH_FOOTER_FINISH);
                showImages(false, false);
                break;
            default:
                break;
        }
    }
}
