package cn.jallarix.android.support.widgets.refresh.api;

import android.content.Context;
import android.support.annotation.NonNull;

/** Makes the header of every new SmartRefreshLayout that has none of its own. */
public interface DefaultRefreshHeaderCreater {
    @NonNull
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
