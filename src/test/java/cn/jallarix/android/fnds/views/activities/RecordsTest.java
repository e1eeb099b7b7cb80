/*
 * Covers the fault and danger lists, their detail screens and the location map screen against the
 * test server. The list tests use the keyword box through IME search actions, and they page by
 * pulling up with synthetic touch events. The detail tests go through next, which checks the class
 * of the last started activity and builds it from the same intent. The static helpers read rows by
 * child position, so the rows must be laid out first. The location test provides a last known fix
 * and checks the map's marker, zoom and camera target.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.support.widgets.refresh.SmartRefreshLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.trycatch.mysnackbar.TSnackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J8, J10: the fault and danger lists, their details, gallery and the location screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends ServerTestCase {

    /**
     * Uses the child index among laid-out rows, not the adapter position.
     */
    static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_title)).getText().toString();
    }

    /**
     * Formats a field row as "name: content", the form the detail assertions compare against.
     */
    static String row(RecyclerView fields, int i) {
        View r = fields.getChildAt(i);
        return ((TextView) r.findViewById(R.id.details_field_name)).getText() + ": "
                + ((TextView) r.findViewById(R.id.details_field_content)).getText();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The started screen, which must be `type`, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is checked for its target class and then reused, so its extras reach the
        // built activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the point the location button passes in parcelable_key; the location screen itself
     * is not built.
     */
    static LatLng locationShown(Activity details) {
        details.findViewById(R.id.btn_location).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra("parcelable_key");
    }

    @Test
    public void keywordNarrowsTheListAndRowShowsDetailsGalleryAndLocation() {
        FaultsActivity activity = Robolectric.buildActivity(FaultsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("220kV洞庭线", title(list, 0));
        EditText search = activity.findViewById(R.id.action_search);
        search.setText("长沙供电公司"); // a unit, as the hint offers
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A unit keyword leaves two of the three rows, and a species keyword leaves one.
        waitFor(() -> list.getChildCount() == 2);
        search.setText("白鹭");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        FaultDetailsActivity details = next(activity, FaultDetailsActivity.class);
        RecyclerView fields = details.findViewById(R.id.recycler_view);
        // The fault details have sixteen field rows, and the assertions below pick rows 7, 10 and
        // 12 by position.
        waitFor(() -> fields.getChildCount() == 16);
        assertEquals("星城Ⅰ线 #001", text(details, R.id.tv_title));
        assertEquals("500kV", text(details, R.id.tv_voltage));
        assertEquals("故障类型: 鸟粪类", row(fields, 7));
        assertEquals("鸟害等级: 一般鸟粪类故障", row(fields, 10));
        assertEquals("故障描述: 白鹭在横担停歇，鸟粪造成绝缘子串闪络跳闸。", row(fields, 12));

        ViewPager pager = details.findViewById(R.id.vp_pics);
        assertEquals("1/2", text(details, R.id.tv_pic_number));
        pager.setCurrentItem(1);
        assertEquals("2/2", text(details, R.id.tv_pic_number));
        // Tapping a picture opens the gallery in its own window. It is found among the window
        // manager's views as a view that is not the screen's decor view and holds a vp_pics pager.
        // Its counter "2/2" shows it opened at the tapped picture.
        pager.getChildAt(1).performClick();
        View gallery = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(details.getWindowManager())).getViews())
            if (v != details.getWindow().getDecorView() && v.findViewById(R.id.vp_pics) != null) gallery = v;
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.title_bar_left_btn)).getText().toString());

        LatLng point = locationShown(details);
        // These are the coordinates the screen sends for the selected fault.
        assertEquals(28.234, point.latitude, 1e-9);
        assertEquals(112.945, point.longitude, 1e-9);
    }

    @Test
    public void pullUpAtTheEndEmptyResultAndAddWhileLoggedOut() {
        FaultsActivity activity = Robolectric.buildActivity(FaultsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        waitFor(() -> list.getChildCount() == 3);
        // page 2 is empty: "no more", and the next pull-up asks for page 2 again
        for (int i = 0; i < 2; i++) {
            // Each pass presses at y=400, moves up in steps of 50 from 350 to 100 (six moves) and
            // releases at 100, a 300 px drag upward.
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
            for (int y = 350; y >= 100; y -= 50)
                refresh.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10, y, 0));
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 10, 100, 0));
            // Clearing the page parameter after each request makes the second pass wait for a new
            // page-2 request.
            waitFor(() -> "2".equals(server.lastRequest("app/faults/list").get("page")));
            server.lastRequest("app/faults/list").clear();
            // Waiting until loading ends keeps one pull from overlapping the next.
            waitFor(() -> !refresh.isLoading());
        }
        // The no-more prompt shows in the design library's snackbar text view, looked up by its
        // id.
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.prompt_no_has_more), text(activity, android.support.design.R.id.snackbar_text));
        // The empty page adds no rows, so the count stays at three.
        assertEquals(3, list.getAdapter().getItemCount());

        EditText search = activity.findViewById(R.id.action_search);
        View noData = activity.findViewById(R.id.recycler_no_data);
        search.setText("无此记录");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match shows the no-data view, and closing the search hides it and
        // brings back all three rows.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.action_search_close).performClick();
        waitFor(() -> noData.getVisibility() == View.GONE && list.getChildCount() == 3);

        activity.findViewById(R.id.title_bar_right_btn).performClick();
        // Adding while logged out starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownIdShowsTheServersRefusal() {
        FaultDetailsActivity activity = Robolectric.buildActivity(FaultDetailsActivity.class,
                new Intent().putExtra("id_key", "99")).setup().get();
        waitFor(() -> "故障记录不存在".equals(String.valueOf(TSnackbar.getLastShownText())));
        // With no record loaded, the location button starts nothing.
        activity.findViewById(R.id.btn_location).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void keywordPassedInFiltersAndRowShowsDetailsAndLocation() {
        Intent start = new Intent().putExtra("string_key", "白鹭");
        DangersActivity activity = Robolectric.buildActivity(DangersActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        // The keyword from string_key is shown in the search box and filters the list to one row.
        assertEquals("白鹭", text(activity, R.id.action_search));
        assertEquals("220kV洞庭线 #002", title(list, 0));
        list.getChildAt(0).performClick();

        DangerDetailsActivity details = next(activity, DangerDetailsActivity.class);
        RecyclerView fields = details.findViewById(R.id.recycler_view);
        // The danger details have thirteen field rows, fewer than the sixteen for a fault.
        waitFor(() -> fields.getChildCount() == 13);
        assertEquals("洞庭线 #002", text(details, R.id.tv_title));
        assertEquals("隐患类型: 鸟粪类", row(fields, 7));
        assertEquals("涉害鸟类: 白鹭-池鹭", row(fields, 8));
        assertEquals(113.11, locationShown(details).longitude, 1e-9);
    }

    @Test
    public void showsThePointZoomsLocatesAndRecentres() {
        LatLng tower = new LatLng(28.234, 112.945);
        // The fix lies away from the tower, so the asserts below can tell a recentre on the user
        // from one on the tower.
        TestSupport.giveLastKnownFix(28.3001, 112.7002, 0f);
        Intent start = new Intent().putExtra("parcelable_key", tower);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, start).setup().get();
        BaiduMap map = ((MapView) activity.findViewById(R.id.map_location)).getMap();
        // The wait needs both the tower marker and the user's location data.
        waitFor(() -> map.getMarkers().size() == 1 && map.getMyLocationData() != null);
        assertEquals(tower.latitude, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // the first fix does not move the camera off the tower
        assertEquals(tower.latitude, map.getMapStatus().target.latitude, 1e-9);

        float zoom = map.getMapStatus().zoom;
        activity.findViewById(R.id.location_in).performClick();
        // Zooming in once and out twice ends one level below the start, for example 15 → 16 → 15 →
        // 14.
        assertEquals(zoom + 1, map.getMapStatus().zoom, 1e-6);
        activity.findViewById(R.id.location_out).performClick();
        activity.findViewById(R.id.location_out).performClick();
        assertEquals(zoom - 1, map.getMapStatus().zoom, 1e-6);

        MyLocationData me = map.getMyLocationData();
        assertEquals(28.3001, me.latitude, 1e-9);
        assertEquals(112.7002, me.longitude, 1e-9);
        activity.findViewById(R.id.location_get).performClick();
        // The locate button moves the camera to the user's fix; the wait compares the latitude
        // exactly.
        waitFor(() -> map.getMapStatus().target.latitude == 28.3001);
        assertEquals(112.7002, map.getMapStatus().target.longitude, 1e-9);
        // The tower button moves the camera back to the tower's point.
        activity.findViewById(R.id.location_tower).performClick();
        assertEquals(tower.longitude, map.getMapStatus().target.longitude, 1e-9);
    }
}
