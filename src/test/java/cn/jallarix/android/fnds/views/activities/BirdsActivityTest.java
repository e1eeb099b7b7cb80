/*
 * Exercises the bird list screen: the first load, the filter popup, the keyword box and paging by
 * pulling up. The list field is shared state: open sets it, and shows, name and pullUp read it, so
 * open must run first in each test. The filter helpers take the content of the newest popup and
 * switch its ViewPager pages. They click grid items, finding each grid by its item count. What the
 * screen sent is checked through server.lastRequest for the list endpoint, which holds the
 * parameters of the latest call.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.fnds.views.popups.LoginPopupWindow;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: the bird catalogue, its keyword, paging and filter popup. */
@RunWith(RobolectricTestRunner.class)
public class BirdsActivityTest extends ServerTestCase {
    /**
     * The endpoint key under which the test server records list requests.
     */
    private static final String LIST = "app/birds/list";
    /**
     * Set by open and used by the helpers, so it always refers to the activity opened most
     * recently.
     */
    private RecyclerView list;

    private BirdsActivity open(Intent intent, int rows) {
        BirdsActivity activity = Robolectric.buildActivity(BirdsActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        shows(rows);
        return activity;
    }

    private void shows(int rows) {
        // The wait needs three things together: the expected adapter count, at least one laid-out
        // child, and no pending adapter updates. Only then can findViewHolderForAdapterPosition in
        // name return bound holders.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0 && !list.hasPendingAdapterUpdates());
    }

    private String name(int row) {
        // This works only for rows currently laid out; any other row yields a null holder and a
        // NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.bird_name)).getText().toString();
    }

    /** Opens the filter popup and returns its content once its pages are set up. */
    private static View openFilter(BirdsActivity activity) {
        activity.findViewById(R.id.title_bar_right_btn2).performClick();
        // The newest popup window recorded by the application shadow is the filter the click just
        // opened.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The progress bar being hidden is taken as the sign that the filter's pages have finished
        // loading.
        waitFor(() -> content.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return content;
    }

    /** Shows the filter page and clicks an item of its grid (the one with that many items). */
    private static void pick(View filter, int page, int items, int index) {
        ((ViewPager) filter.findViewById(R.id.vp_filter)).setCurrentItem(page, false);
        // Idling lets the pager lay out the page it switched to before the grid search walks its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = grid(filter, items);
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /**
     * Does a depth-first search for the first RecyclerView whose adapter holds exactly `items`
     * entries; several filter pages have grids, and their sizes tell them apart. It returns null
     * when none matches.
     */
    private static RecyclerView grid(View v, int items) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter().getItemCount() == items) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = grid(((ViewGroup) v).getChildAt(i), items);
            if (found != null) return found;
        }
        return null;
    }

    /** Drags the refresh layout's content up past the footer and lets go. */
    private void pullUp(View layout) {
        // The list is first scrolled to its end, so the upward drag goes past the footer instead
        // of scrolling rows.
        list.scrollBy(0, 100000);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the horizontal centre, 80% down the layout. For a height of 1000 the
        // touch points are 800, 760, 200 and 200.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        float[] ys = {y, y - 40, y - 600, y - 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // All four events share one timestamp, with DOWN, two MOVEs and UP in that order.
        for (int i = 0; i < ys.length; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, ys[i], 0));
    }

    @Test
    public void listShowsServerBirdsAndFilterNarrowsIt() {
        BirdsActivity activity = open(new Intent(), 10);
        assertEquals("喜鹊", name(0));

        View filter = openFilter(activity);
        pick(filter, 0, 9, 2); // 红色
        filter.findViewById(R.id.title_bar_right_btn).performClick();
        // The single colour condition narrows the first page of ten rows down to two.
        shows(2);
        assertEquals("家燕", name(0));
        assertEquals("东方白鹳", name(1));
        TextView count = activity.findViewById(R.id.filter_count);
        // The badge counts the chosen conditions, and one colour makes it "1".
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        // add, logged out: the login popup and no screen
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof LoginPopupWindow);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void filterSendsConditionsAsBuiltAndResetListsAllAgain() {
        BirdsActivity activity = open(new Intent(), 10);
        View filter = openFilter(activity);
        pick(filter, 0, 9, 0); // 黑色
        pick(filter, 0, 9, 1); // 白色
        filter.findViewById(R.id.turtledove).performClick(); // 斑鸠大小, index 2
        pick(filter, 2, 10, 5); // 鸣禽
        ((ViewPager) filter.findViewById(R.id.vp_filter)).setCurrentItem(3, false);
        ((ViewGroup) ((ViewGroup) filter.findViewById(R.id.vtl_left)).getChildAt(0)).getChildAt(3).performClick();
        // The click just before this selects the fourth entry in the left column of page 3, so
        // this six-item grid belongs to that part; the feature JSON below shows it as the wing.
        pick(filter, 3, 6, 0); // 翅膀: 有翼斑
        filter.findViewById(R.id.title_bar_right_btn).performClick();
        shows(1);
        assertEquals("喜鹊", name(0));
        Map<String, String> sent = server.lastRequest(LIST);
        // The two colours are joined with "-" in the order they were picked.
        assertEquals("黑色-白色", sent.get("colors"));
        // The body size is sent as its grid index, here 2, as a string.
        assertEquals("2", sent.get("somatotype"));
        assertEquals("鸣禽", sent.get("habitus"));
        // The feature holds every body part as a key, each with an array of chosen labels; only
        // the wing has a label here.
        assertEquals("{\"head\":[],\"neck\":[],\"chest\":[],\"wing\":[\"有翼斑\"],\"waist\":[],\"claw\":[],\"tail\":[]}",
                sent.get("feature"));
        // Two colours, one size, one habitus and one feature add up to the badge value of 5.
        assertEquals("5", ((TextView) activity.findViewById(R.id.filter_count)).getText().toString());

        // reset, then confirm: no condition is left and the whole first page is back
        openFilter(activity);
        // The left title button resets the filter and empties the label strip, which the next
        // assertion checks.
        filter.findViewById(R.id.title_bar_left_btn).performClick();
        assertEquals(0, ((ViewGroup) filter.findViewById(R.id.labels)).getChildCount());
        filter.findViewById(R.id.title_bar_right_btn).performClick();
        shows(10);
        sent = server.lastRequest(LIST);
        // After a reset none of the four condition keys is sent at all, not even with an empty
        // value.
        assertFalse(sent.containsKey("colors") || sent.containsKey("somatotype") || sent.containsKey("habitus")
                || sent.containsKey("feature"));
        // At zero conditions the badge becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.filter_count).getVisibility());
    }

    @Test
    public void keywordClearingAndPagingToTheEnd() {
        // A keyword passed in the extra fills the search box and is sent with the first request,
        // which yields four rows.
        BirdsActivity activity = open(new Intent().putExtra("string_key", "鹭"), 4);
        EditText search = activity.findViewById(R.id.action_search);
        assertEquals("鹭", search.getText().toString());
        assertEquals("鹭", server.lastRequest(LIST).get("keyword"));
        View close = activity.findViewById(R.id.action_search_close);
        assertEquals(View.VISIBLE, close.getVisibility());

        search.setText("鹊");
        // Calling onEditorAction with IME_ACTION_SEARCH stands in for pressing the keyboard's
        // search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shows(1);
        assertEquals("喜鹊", name(0));
        // The close button clears the box and reloads the full first page, and that request has no
        // keyword parameter.
        close.performClick();
        shows(10);
        assertEquals("", search.getText().toString());
        assertNull(server.lastRequest(LIST).get("keyword"));

        View layout = activity.findViewById(R.id.refresh_layout);
        pullUp(layout);
        // Ten rows from page one plus two from page two make twelve.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("2", server.lastRequest(LIST).get("page"));
        // page 3 is empty: the list stays, and the next pull asks page 3 again
        pullUp(layout);
        // The wait needs both the page-3 request and the end of the loading state before the next
        // drag starts.
        waitFor(() -> "3".equals(server.lastRequest(LIST).get("page")) && !((RefreshLayout) layout).isLoading());
        // Clearing the recorded parameters means the following wait can only pass on a new page-3
        // request.
        server.lastRequest(LIST).clear();
        pullUp(layout);
        waitFor(() -> "3".equals(server.lastRequest(LIST).get("page")));
        // The empty page adds nothing, so the list still holds its twelve rows.
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
