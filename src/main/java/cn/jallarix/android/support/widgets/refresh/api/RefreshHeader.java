package cn.jallarix.android.support.widgets.refresh.api;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

import cn.jallarix.android.support.widgets.refresh.constant.RefreshState;
import cn.jallarix.android.support.widgets.refresh.constant.SpinnerStyle;

/** The view shown above the content while pulling down and refreshing. */
public interface RefreshHeader {
    @NonNull
    View getView();

    @NonNull
    SpinnerStyle getSpinnerStyle();

    /** colors[0] is the background, colors[1] the text colour. */
    void setPrimaryColors(@ColorInt int... colors);

    void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState state);
}
