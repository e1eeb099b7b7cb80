/*
 * Drives SearchActivity through its keyword box against the inherited server, checking the fault,
 * danger and bird result sections, where their rows lead, the "more" links, the close button and
 * the no-result prompt. The search helper types a keyword and then fires the search editor action,
 * so every search takes the path a keyboard's search key would. Results arrive asynchronously, so
 * each check on a list first waits with waitFor. Each test assigns the activity field before
 * calling any helper, because all three helpers read it.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J7: the search of faults, dangers and birds, opened from the home tab's search button. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ServerTestCase {
    /**
     * Set at the start of each test; search, nextStarted and visibility all read it, so calling
     * any of them first throws a NullPointerException.
     */
    private SearchActivity activity;

    /**
     * Setting the text alone is not what the test relies on: sending IME_ACTION_SEARCH afterwards
     * runs the field's editor-action handling, as a soft keyboard's search key would.
     */
    private void search(String keyword) {
        EditText input = activity.findViewById(R.id.action_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * getNextStartedActivity removes the oldest recorded intent, so each call consumes one click's
     * intent; if nothing was started it returns null and it.getComponent() fails with a
     * NullPointerException.
     */
    private Intent nextStarted(Class<?> cls) {
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    /**
     * Returns the raw View constant for any view found by id, for example View.GONE for a hidden
     * panel.
     */
    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void keywordFillsEachSectionFromServerAndRowOpensDetails() {
        TestSupport.logIn();
        // The search screen is reached the way a user reaches it, from the home tab's title-bar
        // right button, so the intent under test is the one MainActivity builds.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.title_bar_right_btn).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        // setup() runs create, start and resume, so the input box is ready when search is called.
        activity = Robolectric.buildActivity(SearchActivity.class, it).setup().get();

        search("喜鹊");
        RecyclerView faults = activity.findViewById(R.id.rv_fault);
        RecyclerView dangers = activity.findViewById(R.id.rv_danger);
        RecyclerView birds = activity.findViewById(R.id.rv_bird);
        // All three lists must show one row before any text is read; waiting on them one at a time
        // could read a list that is still empty.
        waitFor(() -> faults.getChildCount() == 1 && dangers.getChildCount() == 1
                && birds.getChildCount() == 1);
        assertEquals("喜鹊在横担筑巢，巢材搭接导致相间短路。",
                ((TextView) faults.getChildAt(0).findViewById(R.id.search_name)).getText().toString());
        assertEquals("杆塔横担上发现两处鸟巢，距带电体较近。",
                ((TextView) dangers.getChildAt(0).findViewById(R.id.search_name)).getText().toString());
        assertEquals("喜鹊", ((TextView) birds.getChildAt(0).findViewById(R.id.search_name)).getText().toString());
        // With one row per section the fault "more" panel stays hidden, and the prompt stays
        // hidden because there are results.
        assertEquals(View.GONE, visibility(R.id.fault_more_panel));
        assertEquals(View.GONE, visibility(R.id.mark_prompt));

        faults.getChildAt(0).performClick();
        // Row clicks pass the record id as a string under "id_key": this fault row is id 2, and
        // the danger and bird rows are id 1.
        assertEquals("2", nextStarted(FaultDetailsActivity.class).getStringExtra("id_key"));
        dangers.getChildAt(0).performClick();
        assertEquals("1", nextStarted(DangerDetailsActivity.class).getStringExtra("id_key"));
        birds.getChildAt(0).performClick();
        assertEquals("1", nextStarted(BirdDetailsActivity.class).getStringExtra("id_key"));
    }

    @Test
    public void emptyKeywordFullSectionsMoreLinksCloseAndNoResult() {
        // Built with no intent and no login, unlike the first test.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        TextView prompt = activity.findViewById(R.id.mark_prompt);

        // An empty keyword starts no search.
        search("");
        // isRefreshing staying false shows that no load started, and the close button stays hidden
        // because the box is empty.
        assertFalse(refresh.isRefreshing());
        assertEquals(View.GONE, visibility(R.id.action_search_close));

        // "线" is in the title of every seeded fault and danger and of no bird: both sections are
        // full (three rows), so their "more" links show and pass the keyword on.
        search("线");
        waitFor(() -> visibility(R.id.fault_more_panel) == View.VISIBLE);
        // The count is read from the adapter rather than from laid-out children, so rows scrolled
        // off screen still count.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_fault)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(R.id.danger_more_panel));
        // No bird matches, so the whole bird panel is hidden instead of being shown empty.
        assertEquals(View.GONE, visibility(R.id.panel_bird));
        activity.findViewById(R.id.tv_search_more_fault).performClick();
        // The "more" links pass the keyword under "string_key", not a record id.
        assertEquals("线", nextStarted(FaultsActivity.class).getStringExtra("string_key"));
        activity.findViewById(R.id.tv_search_more_danger).performClick();
        assertEquals("线", nextStarted(DangersActivity.class).getStringExtra("string_key"));

        // Close resets the screen.
        activity.findViewById(R.id.action_search_close).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.action_search)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.panel_fault));
        assertEquals(View.GONE, visibility(R.id.panel_danger));
        assertEquals(View.GONE, visibility(R.id.action_search_close));
        // After a close the prompt is back to the search hint.
        assertEquals(activity.getString(R.string.search_hint), prompt.getText().toString());

        // A keyword matching nothing shows search_no_result.
        search("不存在的关键字");
        // The prompt stays hidden while there are results, so its becoming visible marks the end
        // of the failed search.
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.search_no_result), prompt.getText().toString());
        assertEquals(View.GONE, visibility(R.id.panel_fault));
    }
}
