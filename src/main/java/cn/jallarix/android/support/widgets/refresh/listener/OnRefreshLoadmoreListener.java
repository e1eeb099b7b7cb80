package cn.jallarix.android.support.widgets.refresh.listener;

/** Both listeners in one; pass it to setOnRefreshListener and setOnLoadmoreListener. */
public interface OnRefreshLoadmoreListener extends OnRefreshListener, OnLoadmoreListener {
}
