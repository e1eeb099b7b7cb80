package cn.jallarix.android.support.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for a RecyclerView inside a scroll container: the list measures
 * to its full content and leaves scrolling to the container.
 */
public class StaticLinearLayoutManager extends LinearLayoutManager {

    public StaticLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
