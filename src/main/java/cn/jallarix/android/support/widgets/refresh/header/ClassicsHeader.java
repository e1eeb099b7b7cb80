package cn.jallarix.android.support.widgets.refresh.header;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jallarix.android.support.widgets.refresh.api.RefreshHeader;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.constant.RefreshState;
import cn.jallarix.android.support.widgets.refresh.internal.ClassicsAbstract;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Classic pull-down header: arrow or progress image, a title and optionally the last update time.
 */
public class ClassicsHeader extends ClassicsAbstract<ClassicsHeader> implements RefreshHeader {

    public static final String REFRESH_HEADER_PULLDOWN = "下拉刷新";
    public static final String REFRESH_HEADER_RELEASE = "释放立即刷新";
    public static final String REFRESH_HEADER_REFRESHING = "正在刷新...";
    public static final String REFRESH_HEADER_FINISH = "刷新完成";
    public static final String REFRESH_HEADER_LASTTIME = "上次更新 ";

    private final TextView mLastTimeText;
    private boolean mEnableLastTime = true;
    private Date mLastTime;

    public ClassicsHeader(Context context) {
        super(context);
        mLastTimeText = new TextView(context);
        mLastTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLastTimeText.setTextColor(0xff7c7c7c);
        mLastTimeText.setSingleLine(true);
        mTextPanel.addView(mLastTimeText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showState(RefreshState.None);
    }

    /** Shows the time of the last finished refresh below the title. */
    public ClassicsHeader setEnableLastTime(boolean enable) {
        mEnableLastTime = enable;
        updateLastTime();
        return this;
    }

    @Override
    protected void applyAccentColor(@ColorInt int color) {
        super.applyAccentColor(color);
        mLastTimeText.setTextColor(color & 0x00ffffff | 0xcc000000);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState state) {
        showState(state);
    }

    private void showState(RefreshState state) {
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
            case Refreshing:
                mTitleText.setText(REFRESH_HEADER_REFRESHING);
                showImages(false, true);
                break;
            case RefreshFinish:
                mTitleText.setText(REFRESH_HEADER_FINISH);
                showImages(false, false);
                mLastTime = new Date();
                updateLastTime();
                break;
            default:
                break;
        }
    }

    private void updateLastTime() {
        if (mEnableLastTime && mLastTime != null) {
            mLastTimeText.setText(REFRESH_HEADER_LASTTIME
                    + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(mLastTime));
            mLastTimeText.setVisibility(VISIBLE);
        } else {
            mLastTimeText.setVisibility(GONE);
        }
    }
}
