/*
 * Drives the bird details screen through Robolectric against the test server. The first test
 * reaches it as a user would: it clicks the first row of the bird list and builds the details
 * activity from the intent that click started. It then checks the names, the picture pager, the
 * field rows, the gallery popup and the sound button. ShadowMediaPlayer has to know the sound URL,
 * and the create listener has to be in place, before any player is made. The second test opens the
 * screen directly with an id the server rejects.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.views.popups.GalleryPopupWindow;

import com.trycatch.mysnackbar.TSnackbar;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J13: a bird's details, its pictures, fields and sound. */
@RunWith(RobolectricTestRunner.class)
public class BirdDetailsActivityTest extends ServerTestCase {


    /**
     * Reads the text of a TextView found under any root view. The popup tests depend on this,
     * because their content is not part of the activity's own view tree. A missing id gives a
     * NullPointerException, and a view that is not a TextView gives a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void birdFromTheListShowsNamesPicturesFieldsAndPlaysItsSound() {
        String sound = APP.optString(R.string.server_path) + "files/sounds/birdsong.wav";
        // ShadowMediaPlayer needs media info registered for a data source before a player can
        // prepare it. This one gets a 1000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The reference lets the listener lambda record the shadow of the newest MediaPlayer,
        // which the assertions near the end read.
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player.set(shadow));

        BirdsActivity birds = Robolectric.buildActivity(BirdsActivity.class).setup().get();
        RecyclerView list = birds.findViewById(R.id.recycler_view);
        // The list is filled asynchronously from the server, so the click waits until a first row
        // exists.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Under Robolectric the click only records the intent, so the details activity is built by
        // hand from that same intent and keeps the id extra.
        Intent started = shadowOf(birds).getNextStartedActivity();
        assertEquals("1", started.getStringExtra("id_key"));
        BirdDetailsActivity activity = Robolectric.buildActivity(BirdDetailsActivity.class, started).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView fields = activity.findViewById(R.id.recycler_view);
        // The wait covers both the header name and all eight field rows, so every assertion below
        // reads bound views.
        waitFor(() -> "喜鹊".equals(text(root, R.id.btn_chinese_name1)) && fields.getChildCount() == 8);
        assertEquals("Oriental Magpie", text(root, R.id.btn_english_name));
        assertEquals("叫声响亮，喳喳连声", text(root, R.id.btn_chinese_name));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_pics)).getAdapter().getCount());
        // The counter reads as the pager position plus one over the picture count: the first of
        // two pictures shows "1/2".
        assertEquals("1/2", text(root, R.id.tv_pic_number));
        assertEquals("1", text(root, R.id.tv_observation_count));
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_no_data).getVisibility());
        assertEquals("雀形目-鸦科-鹊属", text(fields.getChildAt(0), R.id.details_field_content));
        assertEquals("故障类型", text(fields.getChildAt(6), R.id.details_field_name));
        assertEquals("鸟巢类", text(fields.getChildAt(6), R.id.details_field_content));

        // This button opens a gallery popup with its own picture set. Its title "1/1" means one
        // picture, while the pager above holds two.
        activity.findViewById(R.id.btn_geographical_pics).performClick();
        PopupWindow gallery = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(gallery instanceof GalleryPopupWindow && gallery.isShowing());
        assertEquals("1/1", text(gallery.getContentView(), R.id.title_bar_left_btn));

        // first tap prepares the player with the bird's sound, which then plays; a tap while it
        // plays starts it over
        View button = activity.findViewById(R.id.btn_chinese_name);
        button.performClick();
        assertEquals(DataSource.toDataSource(sound), player.get().getDataSource());
        // Idling the main looper runs the prepared callback, and with a delay of 0 that callback
        // moves the player to STARTED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
        // The button has to stay clickable during playback for the second tap to reach the player
        // at all.
        assertTrue(button.isClickable());
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
    }

    @Test
    public void unknownIdShowsNoData() {
        BirdDetailsActivity activity = Robolectric.buildActivity(BirdDetailsActivity.class,
                new Intent().putExtra("id_key", "999")).setup().get();
        View root = activity.getWindow().getDecorView();
        // String.valueOf turns a null last text into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> "鸟类不存在".equals(String.valueOf(TSnackbar.getLastShownText())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_no_data).getVisibility());
        // An empty name field shows that no bird data was bound to the header.
        assertEquals("", text(root, R.id.btn_chinese_name1));
    }
}
