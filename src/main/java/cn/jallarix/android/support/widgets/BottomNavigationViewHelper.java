package cn.jallarix.android.support.widgets;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Turns off the shifting look of a BottomNavigationView (support 28): every item keeps its label
 * and its width. With labels always shown, the menu view no longer shifts its items.
 */
public final class BottomNavigationViewHelper {

    private BottomNavigationViewHelper() {
    }

    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }
}
