package cn.jallarix.android.support.widgets.refresh.api;

import android.support.annotation.ColorRes;

import cn.jallarix.android.support.widgets.refresh.listener.OnLoadmoreListener;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshListener;

/** What callers of a pull-to-refresh layout use. */
public interface RefreshLayout {

    /** Background (first) and text (second) colours for header and footer, as colour resources. */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);

    /** Pull-up to load more; enabled by default. */
    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /**
     * Shows the header in refreshing state and calls the refresh listener on the main looper.
     *
     * @return false when the layout is already refreshing or loading (nothing happens then)
     */
    boolean autoRefresh();

    /** Ends a refresh and hides the header; nothing happens when not refreshing. */
    RefreshLayout finishRefresh();

    /** Ends a load-more and hides the footer; nothing happens when not loading. */
    RefreshLayout finishLoadmore();

    /** Clears the no-more-data state. */
    RefreshLayout resetNoMoreData();

    boolean isRefreshing();

    boolean isLoading();
}
