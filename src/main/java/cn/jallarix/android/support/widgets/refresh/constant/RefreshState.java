package cn.jallarix.android.support.widgets.refresh.constant;

/**
 * States a refresh layout goes through; headers and footers show text for them.
 * RefreshFinish and LoadFinish are only shown while the header or footer slides away.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    PullUpToLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish
}
