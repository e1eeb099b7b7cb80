/*
 * Tests the home map in MainActivity's first tab. Record markers load from the server and open an
 * info window, and the news marquee opens a message dialog. The refresh button adds device, danger
 * and fault markers, and tapping them opens detail screens. The zoom buttons stay within 4 to 19,
 * the bird button can be toggled, and locate-me centres the map on the last known fix. setUp
 * builds a logged-in MainActivity and keeps its MapView and BaiduMap for every test; titled groups
 * markers by kind, and started consumes started intents. Markers arrive asynchronously, so tests
 * wait for marker counts before tapping.
 */
package cn.jallarix.android.fnds.views.fragments;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.beans.GPS;
import cn.jallarix.android.fnds.views.activities.BirdsActivity;
import cn.jallarix.android.fnds.views.activities.DangerDetailsActivity;
import cn.jallarix.android.fnds.views.activities.FaultDetailsActivity;
import cn.jallarix.android.fnds.views.activities.MainActivity;
import cn.jallarix.android.fnds.views.activities.SearchActivity;
import cn.jallarix.android.support.widgets.MarqueeView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J6: the home map of MainActivity's first tab. */
@RunWith(RobolectricTestRunner.class)
public class Main_HomeFragmentTest extends ServerTestCase {
    /**
     * Rebuilt in setUp for each test; map is the BaiduMap behind map_home, through which markers,
     * the info window and the map status are read.
     */
    private MainActivity activity;
    private MapView mapView;
    private BaiduMap map;

    @Before public void setUp() {
        TestSupport.logIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // the location permission request
        mapView = activity.findViewById(R.id.map_home);
        map = mapView.getMap();
    }

    /**
     * Marker titles serve as a kind tag here; this returns every marker with the given title, in
     * the order getMarkers yields them.
     */
    private List<Marker> titled(String title) {
        List<Marker> list = new ArrayList<>();
        for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) list.add(m);
        return list;
    }

    /**
     * Consumes the next started intent, failing with assertNotNull when nothing was started, and
     * then checks its target class.
     */
    private Intent started(Class<?> cls) {
        Intent it = shadowOf(activity).getNextStartedActivity();
        assertNotNull(it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    @Test
    public void recordMarkersOpenTheirInfoWindowAndNewsOpensItsDialog() {
        assertTrue(new File(APP.getRootPath(), "map_config.json").length() > 0); // the map style, copied from the assets
        // Four record markers come from the server after setup, so the count is awaited instead of
        // read at once.
        waitFor(() -> map.getMarkers().size() == 4);
        Marker first = null;
        // Record markers carry their id under "id" in the extra-info bundle; if none has id 1,
        // first stays null and the next line fails.
        for (Marker m : map.getMarkers()) if (m.getExtraInfo().getInt("id") == 1) first = m;
        // The 1e-9 tolerance expects the stored coordinates 28.228 and 112.939 exactly.
        assertEquals(28.228, first.getPosition().latitude, 1e-9);
        assertEquals(112.939, first.getPosition().longitude, 1e-9);

        // clickMarker returns true when a marker-click listener handled the tap.
        assertTrue(map.clickMarker(first));
        TextView name = activity.findViewById(R.id.p_birdname);
        // The info window fills after its record's details arrive, so the bird name is awaited
        // before the user and date are read.
        waitFor(() -> "喜鹊".contentEquals(name.getText()));
        assertEquals("admin", ((TextView) activity.findViewById(R.id.ps_name)).getText().toString());
        assertEquals("2018-07-10", ((TextView) activity.findViewById(R.id.ps_time)).getText().toString());
        // The info window's view is attached directly to the MapView.
        assertSame(mapView, map.getInfoWindow().getView().getParent());

        name.performClick();
        // Tapping the bird name opens BirdsActivity with the name as the keyword under
        // "string_key".
        assertEquals("喜鹊", started(BirdsActivity.class).getStringExtra("string_key"));
        map.clickMap(new LatLng(28, 112));
        // A tap anywhere on the map closes the info window.
        assertNull(map.getInfoWindow());

        MarqueeView marquee = activity.findViewById(R.id.marquee_view);
        waitFor(() -> marquee.getChildCount() > 0);
        // The first marquee item opens a dialog that shows that news item's content, date and
        // sender.
        marquee.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("本月完成重点线路防鸟装置安装，请各单位做好验收。",
                ((TextView) dialog.findViewById(R.id.msg_content)).getText().toString());
        assertEquals("2018-07-05 09:15:00", ((TextView) dialog.findViewById(R.id.msg_date)).getText().toString());
        assertEquals("admin", ((TextView) dialog.findViewById(R.id.msg_person)).getText().toString());

        // a record's detail that answers after the page is gone is dropped
        map.clickMarker(first);
        // The home fragment is found by type among the activity's fragments; findFirst().get()
        // throws if there is none.
        TestSupport.answerAfterDetach(activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Main_HomeFragment).findFirst().get(), "\"userName\"");
    }

    /** Refresh: device (one with an unknown coordinate skipped), danger and fault markers; taps. */
    @Test
    public void refreshAddsDeviceDangerFaultMarkersAndTheirTapsGoToTheirScreens() {
        View ref = activity.findViewById(R.id.location_ref);
        ref.performClick();
        // While loading, the icon animates and the button is not clickable; both are undone once
        // all markers are in.
        assertNotNull(activity.findViewById(R.id.location_ref_icon).getAnimation());
        assertFalse(ref.isClickable());
        // Each kind must reach three markers before the button's return to clickable is awaited.
        waitFor(() -> titled("marker_devices").size() == 3 && titled("marker_dangers").size() == 3
                && titled("marker_faults").size() == 3);
        waitFor(ref::isClickable);
        assertNull(activity.findViewById(R.id.location_ref_icon).getAnimation());

        // a device marker opens nothing and asks for no record
        map.clickMarker(titled("marker_devices").get(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(map.getInfoWindow());

        for (Marker m : titled("marker_faults")) {
            // Markers are picked by latitude because titles are shared within a kind; the exact
            // double comparison relies on the coordinates being kept as served.
            if (m.getPosition().latitude == 28.158) map.clickMarker(m);
        }
        // The fault at latitude 28.158 carries id 2, and the danger at 30.562 below carries id 3.
        assertEquals("2", started(FaultDetailsActivity.class).getStringExtra("id_key"));
        for (Marker m : titled("marker_dangers")) {
            if (m.getPosition().latitude == 30.562) map.clickMarker(m);
        }
        assertEquals("3", started(DangerDetailsActivity.class).getStringExtra("id_key"));
        // Fault and danger taps open screens directly and leave no info window.
        assertNull(map.getInfoWindow());
    }

    @Test
    public void zoomStaysWithinFourToNineteenAndButtonsWork() {
        View in = activity.findViewById(R.id.location_in), out = activity.findViewById(R.id.location_out);
        // The zoom is read before the first click so that a single step of one level can be
        // checked.
        float zoom = map.getMapStatus().zoom;
        in.performClick();
        assertEquals(zoom + 1, map.getMapStatus().zoom, 0.01);
        // Twenty clicks are more than the range needs, so zooming in stops at 19 and the twenty
        // clicks out then stop at 4.
        for (int i = 0; i < 20; i++) in.performClick();
        assertEquals(19, map.getMapStatus().zoom, 0.01);
        for (int i = 0; i < 20; i++) out.performClick();
        assertEquals(4, map.getMapStatus().zoom, 0.01);

        ImageButton toggle = activity.findViewById(R.id.map_toggle);
        View birds = activity.findViewById(R.id.map_birds);
        // The toggle hides the bird button and switches its own icon to the closed one; a second
        // press restores both.
        toggle.performClick();
        assertEquals(View.GONE, birds.getVisibility());
        assertEquals(R.mipmap.ic_map_close, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(View.VISIBLE, birds.getVisibility());
        assertEquals(R.mipmap.ic_map_open, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        birds.performClick();
        // Each started call consumes one intent, so the next call sees only the search screen's
        // intent.
        started(BirdsActivity.class);
        activity.findViewById(R.id.title_bar_right_btn).performClick();
        started(SearchActivity.class);
    }

    @Test
    public void locateMeSetsLocationCentresMapAndFillsGps() {
        // Supplies a last known fix of 28.21, 112.93 with accuracy 12, so locate-me has a position
        // to use.
        TestSupport.giveLastKnownFix(28.21, 112.93, 12f);

        activity.findViewById(R.id.location_get).performClick();
        // Waits until the map's location data holds the fix's latitude; the same fix must then
        // appear as the map centre and in the static GPS fields.
        waitFor(() -> map.getMyLocationData() != null && map.getMyLocationData().latitude == 28.21);
        assertEquals(112.93, map.getMyLocationData().longitude, 1e-9);
        assertEquals(12f, map.getMyLocationData().accuracy, 0.01);
        assertEquals(28.21, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(112.93, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(28.21, GPS.latitude, 1e-9);
        assertEquals(112.93, GPS.longitude, 1e-9);
    }
}
