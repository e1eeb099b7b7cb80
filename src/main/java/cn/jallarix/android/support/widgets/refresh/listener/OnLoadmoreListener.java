package cn.jallarix.android.support.widgets.refresh.listener;

import android.support.annotation.NonNull;

import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;

/** Called on the main thread when the content is pulled up at its bottom and released. */
public interface OnLoadmoreListener {
    void onLoadmore(@NonNull RefreshLayout refreshLayout);
}
