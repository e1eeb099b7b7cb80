package cn.jallarix.android.support.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager for a RecyclerView inside a scroll container: the list measures
 * to its full content and leaves scrolling to the container.
 */
public class StaticLinearLayoutManager extends LinearLayoutManager {

    /** Extra room to lay out beyond the height offered, so that every row is laid out and measured. */
    private static final int ALL_ROWS = 1 << 20;

    public StaticLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // A scroll container offers only the height left on screen (API 23+), which would cut
        // the list off after the rows that fit.
        return ALL_ROWS;
    }
}
