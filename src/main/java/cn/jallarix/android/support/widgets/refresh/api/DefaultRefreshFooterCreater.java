package cn.jallarix.android.support.widgets.refresh.api;

import android.content.Context;
import android.support.annotation.NonNull;

/** Makes the footer of every new SmartRefreshLayout that has none of its own. */
public interface DefaultRefreshFooterCreater {
    @NonNull
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
