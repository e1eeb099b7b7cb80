package cn.jallarix.android.support.widgets.refresh.listener;

import android.support.annotation.NonNull;

import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;

/** Called on the main thread when a refresh starts (pulled and released, or autoRefresh). */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
