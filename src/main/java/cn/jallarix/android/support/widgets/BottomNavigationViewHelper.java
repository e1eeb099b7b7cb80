package cn.jallarix.android.support.widgets;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

/**
 * Turns off the shifting look of a BottomNavigationView (support 28): every item keeps its label
 * and its width.
 */
public final class BottomNavigationViewHelper {

    private BottomNavigationViewHelper() {
    }

    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
        if (view.getChildCount() == 0 || !(view.getChildAt(0) instanceof BottomNavigationMenuView)) {
            return;
        }
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (child instanceof BottomNavigationItemView) {
                BottomNavigationItemView item = (BottomNavigationItemView) child;
                item.setShifting(false);
                // Re-applying the checked state makes the item redraw with the new mode.
                item.setChecked(item.getItemData() != null && item.getItemData().isChecked());
            }
        }
    }
}
