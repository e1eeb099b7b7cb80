/*
 * Tests the study tab. Its article list shows a header plus pages of ten, and the title bar colour
 * changes once the list is scrolled. Pulling up loads the next page until no page is left, and an
 * article opens with its title and paragraphs. An empty data set shows the no-data view, and an
 * unknown article id is reported in a snackbar. openStudyTab reaches the tab through the bottom
 * navigation, and pullUp fakes the drag that loads more. shows walks the whole view tree for a
 * text, because the no-more prompt is found by its string, not by an id.
 */
package cn.jallarix.android.fnds.views.fragments;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.server.StubServer;
import cn.jallarix.android.fnds.views.activities.MainActivity;
import cn.jallarix.android.fnds.views.activities.StudyDetailsArticleActivity;

import com.trycatch.mysnackbar.TSnackbar;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J17: the study tab's article list (refresh, load more, no more, empty) and an article's details. */
@RunWith(RobolectricTestRunner.class)
public class Main_StudyFragmentTest extends ServerTestCase {

    /**
     * Data folder for the empty-list test's restarted server.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every test starts logged in, so MainActivity opens the tabs.
     */
    @Before public void setUp() {
        TestSupport.logIn();
    }

    /** Starts the app, goes to the study tab and returns its fragment. */
    private static Fragment openStudyTab() {
        // Selecting the study item must move the pager to index 2; the assertion checks that
        // mapping before the fragment at that index is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.navigation_study);
        ViewPager pager = activity.findViewById(R.id.topViewPager);
        assertEquals(2, pager.getCurrentItem());
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
    }

    /** Drags the refresh layout's content up past the footer and lets go. */
    private static void pullUp(View layout) {
        // All four events share one down time, which one gesture's MotionEvents need.
        long t = SystemClock.uptimeMillis();
        // Starting at 80% of the height leaves room for the 600 px drag upward.
        float x = layout.getWidth() / 2f, y = layout.getHeight() * 0.8f;
        // The 40 px move starts the drag, the 600 px move carries it past the footer, and the up
        // at the same y lets go there.
        float[] ys = {y, y - 40, y - 600, y - 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, ys[i], 0));
    }

    /**
     * Depth-first: true at the first TextView whose text equals the given one; views that are
     * neither TextViews nor groups yield false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void listLoadsPagesUntilNoMoreAndArticleOpensWithItsContent() {
        Fragment study = openStudyTab();
        RecyclerView list = study.getView().findViewById(R.id.recycler_view);
        // the header row and the first page of 10, the newest first
        waitFor(() -> list.getAdapter().getItemCount() == 11 && list.getChildCount() > 1);
        assertEquals("涉鸟故障的统计分析", ((TextView) list.getChildAt(1).findViewById(R.id.item_title)).getText().toString());

        // After the scroll the title bar is expected to be the primary colour; the cast assumes
        // its background is a ColorDrawable.
        list.scrollBy(0, 100000);
        assertEquals(ContextCompat.getColor(study.getActivity(), R.color.primary),
                ((ColorDrawable) study.getView().findViewById(R.id.title_bar).getBackground()).getColor());

        View refresh = study.getView().findViewById(R.id.refresh_layout);
        View screen = study.getActivity().getWindow().getDecorView();
        String noMore = study.getString(R.string.prompt_no_has_more);
        pullUp(refresh);
        // The second page adds two articles, for 13 items, and the no-more prompt is not shown
        // yet.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertFalse(shows(screen, noMore));
        // The list is scrolled to the end again so the second pull starts from the bottom.
        list.scrollBy(0, 100000);
        pullUp(refresh);
        waitFor(() -> shows(screen, noMore));
        // The count stays at 13: the pull that found nothing more added no rows.
        assertEquals(13, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        // Row 1's holder exists only after layout, so it is awaited once the list is back at the
        // top.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(study.getActivity()).getNextStartedActivity();
        assertEquals(StudyDetailsArticleActivity.class.getName(), intent.getComponent().getClassName());
        // The article screen is built from the intent the row click started.
        StudyDetailsArticleActivity article = Robolectric.buildActivity(StudyDetailsArticleActivity.class, intent).setup().get();
        TextView title = article.findViewById(R.id.title);
        // Article content loads asynchronously, so a non-empty title marks its arrival.
        waitFor(() -> title.getText().length() > 0);
        assertEquals("涉鸟故障的统计分析", title.getText().toString());
        // The first paragraph is expected to start with a tab character.
        assertEquals("\t涉鸟故障的统计分析是输电线路运维中需要重点关注的内容。",
                ((TextView) article.findViewById(R.id.content_one)).getText().toString());
        assertTrue(((TextView) article.findViewById(R.id.content_two)).getText().toString().contains("本文结合现场案例"));
    }

    @Test
    public void emptyFirstPageShowsNoData() throws Exception {
        // The port is kept so that the restarted server answers where the app sends its requests.
        int port = server.port();
        server.stop();
        Files.writeString(tmp.getRoot().toPath().resolve("users.json"), "[]"); // no articles
        server = StubServer.start(port, tmp.getRoot().toPath());
        Fragment study = openStudyTab();
        View noData = study.getView().findViewById(R.id.recycler_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        // Only the header row remains.
        assertEquals(1, ((RecyclerView) study.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void unknownArticleIsReported() {
        // 999 is not the id of any article the server serves.
        Intent intent = new Intent(APP.getAppContext(), StudyDetailsArticleActivity.class).putExtra("id_key", "999");
        StudyDetailsArticleActivity article = Robolectric.buildActivity(StudyDetailsArticleActivity.class, intent).setup().get();
        // String.valueOf turns a null last text, before any snackbar has shown, into "null", so
        // the wait keeps polling instead of throwing.
        waitFor(() -> "文章不存在".equals(String.valueOf(TSnackbar.getLastShownText())));
        // The title stays empty when the article is not found.
        assertEquals("", ((TextView) article.findViewById(R.id.title)).getText().toString());
    }
}
