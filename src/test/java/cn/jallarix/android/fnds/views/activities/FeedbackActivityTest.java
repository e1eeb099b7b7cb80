/*
 * Tests the feedback screen against the feedback.json store in the test server's data dir, with a
 * user logged in first. One test starts the screen from the Mine tab, confirms the dialog, and
 * checks the stored entry and the thank-you snackbar. It also checks that the screen finishes only
 * after a delay. The other test checks that empty input is stopped before any dialog or request.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;

import com.trycatch.mysnackbar.TSnackbar;

import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J19: feedback from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends ServerTestCase {

    @Before public void setUp() {
        TestSupport.logIn();
    }

    /**
     * Reads the whole stored array. The empty-input test expects it to have length 0.
     */
    private JSONArray storedFeedback() throws Exception {
        return new JSONArray(Files.readString(server.dataDir().resolve("feedback.json")));
    }

    @Test
    public void confirmedFeedbackReachesTheServerThenThanksAndGoesBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.topViewPager);
        pager.setCurrentItem(3);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.app_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());

        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText("线路巡视时发现鸟巢");
        activity.findViewById(R.id.feedback).performClick();
        // Only the positive button of the confirmation dialog sends the feedback.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "感谢您得反馈".equals(String.valueOf(TSnackbar.getLastShownText())));
        JSONObject stored = storedFeedback().getJSONObject(0);
        assertEquals("线路巡视时发现鸟巢", stored.getString("fbmessage"));
        // The stored userId must match the user that TestSupport.logIn sets up.
        assertEquals("1", stored.getString("userId"));
        // Right after the snackbar the screen is still open; going back is delayed.
        assertFalse(activity.isFinishing());
        // Advancing the main looper clock by one second runs the delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFeedbackIsRefusedAndNothingIsSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.feedback).performClick();
        assertEquals("请输入反馈内容", String.valueOf(TSnackbar.getLastShownText()));
        // Empty input is refused before any confirmation dialog is created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, storedFeedback().length());
    }
}
