/*
 * Checks that the main screen's bottom navigation and its four-page ViewPager stay in step, and
 * that the news marquee fills from the server. It also checks that a logged-out user choosing the
 * study tab lands on Mine. The second test logs in and checks that Home's title survives a visit
 * to Mine and back.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.support.widgets.MarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher screen, its four tabs and the news bar. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestCase {

    @Test
    public void startShowsFourTabsNewsAndLeadsLoggedOutUserToMine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        ViewPager pager = activity.findViewById(R.id.topViewPager);
        Menu menu = navigation.getMenu();
        // The menu and the pager must both hold four entries, so each item maps to one page.
        assertEquals(4, menu.size());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(R.id.navigation_home, menu.getItem(0).getItemId());
        assertEquals(R.id.navigation_mine, menu.getItem(3).getItemId());

        MarqueeView marquee = activity.findViewById(R.id.marquee_view);
        // The marquee is filled asynchronously, so the test waits for its first child before
        // reading it.
        waitFor(() -> marquee.getChildCount() > 0);
        assertEquals("本月完成重点线路防鸟装置安装，请各单位做好验收。",
                ((TextView) marquee.getChildAt(0)).getText().toString());

        // While logged out, choosing study ends on page 3 with Mine selected.
        navigation.setSelectedItemId(R.id.navigation_study);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.id.navigation_mine, navigation.getSelectedItemId());
        navigation.setSelectedItemId(R.id.navigation_home); // already on Mine
        // The selection stays on Mine even though Home was chosen.
        assertEquals(R.id.navigation_mine, navigation.getSelectedItemId());
        pager.setCurrentItem(1);
        // Changing the page also moves the navigation selection: page 1 selects Discern.
        assertEquals(R.id.navigation_discern, navigation.getSelectedItemId());
    }

    @Test
    public void homeKeepsItsTitleAfterMineAndBack() {
        TestSupport.logIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigationView);
        ViewPager pager = activity.findViewById(R.id.topViewPager);
        navigation.setSelectedItemId(R.id.navigation_mine);
        navigation.setSelectedItemId(R.id.navigation_home);
        assertEquals(0, pager.getCurrentItem());
        // The title is read from the view of the fragment for page 0.
        TextView title = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.action_title);
        assertEquals("首页", title.getText().toString());
    }
}
