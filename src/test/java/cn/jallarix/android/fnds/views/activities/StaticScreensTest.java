/*
 * Opens the Mine tab's about, user info and messages screens from MainActivity, and the assessment
 * screen from a hand-built intent. For each one it checks the title-bar text and that the left
 * title-bar button finishes the screen. Every entry click is followed at once by
 * getNextStartedActivity, which hands the intent MainActivity just started to openAndGoBack. The
 * messages screen is also checked for its single list row.
 */
package cn.jallarix.android.fnds.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: about, user info and messages from the Mine tab, assessment by intent; each one's back button. */
@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest extends ServerTestCase {

    /**
     * Runs before each test, so MainActivity is always built with a logged-in user.
     */
    @Before public void setUp() {
        TestSupport.logIn();
    }

    /** Opens the screen that the intent names, checks its title and that its back button closes it. */
    private static <T extends Activity> T openAndGoBack(Class<T> type, Intent intent, int title) {
        // The target class is checked before building, so a click that started the wrong screen
        // fails here instead of building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.action_title)).getText().toString());
        activity.findViewById(R.id.title_bar_left_btn).performClick();
        // isFinishing turns true once finish() has been called, so the back button can be checked
        // without a real activity stack.
        assertTrue(activity.isFinishing());
        // The finishing activity is returned so the caller can still inspect its views.
        return activity;
    }

    @Test
    public void mineEntriesAndAssessmentOpenWithTheirTitlesAndGoBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.topViewPager);
        // By default the pager creates only the pages next to the current one, so it is moved to
        // index 3, the Mine page, before that fragment's view is read.
        pager.setCurrentItem(3);
        View mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        mine.findViewById(R.id.app_about).performClick();
        openAndGoBack(AboutActivity.class, shadowOf(main).getNextStartedActivity(), R.string.app_about);
        mine.findViewById(R.id.app_userinfo).performClick();
        openAndGoBack(UserinfoActivity.class, shadowOf(main).getNextStartedActivity(), R.string.app_userinfo);
        mine.findViewById(R.id.my_msg).performClick();
        MsgActivity msg = openAndGoBack(MsgActivity.class, shadowOf(main).getNextStartedActivity(), R.string.app_msg);
        ListView messages = msg.findViewById(R.id.msg_list);
        // The list holds exactly one message, and the row's text equals the adapter item itself,
        // so each item is shown as its own string.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(messages.getAdapter().getItem(0), ((TextView) messages.getAdapter().getView(0, null, messages)
                .findViewById(R.id.msg_item_text)).getText().toString());

        // Assessment has no Mine entry here; its intent is built directly against main.
        openAndGoBack(AssessmentActivity.class, new Intent(main, AssessmentActivity.class), R.string.map_assess);
    }
}
