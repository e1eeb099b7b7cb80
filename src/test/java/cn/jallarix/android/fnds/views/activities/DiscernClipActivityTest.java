/*
 * Tests the picture recognition flow from the main screen's Discern tab: the storage permission,
 * the file pick, the crop screen, the location dialog, the result popup and the record the test
 * server stores. Each test logs in first. The record count is taken before the cut and passed to
 * TestSupport.newRecord, whose result is the record checked. The location in the upload comes from
 * the static GPS fields when the dialog is accepted.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.fnds.beans.GPS;
import cn.jallarix.android.fnds.beans.User;
import cn.jallarix.android.fnds.views.fragments.Main_DiscernFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** J15: recognise a picture, from the Discern tab to the upload record on the server. */
@RunWith(RobolectricTestRunner.class)
public class DiscernClipActivityTest extends ServerTestCase {
    /**
     * The logged-in user from setUp, whose id the stored record must carry as userid.
     */
    private User user;

    @Before public void setUp() {
        user = TestSupport.logIn();
    }

    /**
     * Writes a 400x300 PNG of one solid colour to the cache dir. The file name is the same each
     * call, so each call overwrites the last file.
     */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bird.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Cuts the picture and answers the location question with the given button. */
    private static void cut(DiscernClipActivity clip, int button) {
        // Cutting asks a location question in an AlertDialog, and the given button constant
        // answers it: positive or negative.
        clip.findViewById(R.id.cut).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
    }

    @Test
    public void pickedPictureIsRecognisedShownAndUploadedWithLocation() throws Exception {
        // The last known fix is picked up by the main screen. The wait on GPS.latitude confirms it
        // arrived before the flow begins.
        TestSupport.giveLastKnownFix(28.2, 112.9, 0f);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> GPS.latitude == 28.2);

        ((ViewPager) main.findViewById(R.id.topViewPager)).setCurrentItem(1);
        // The Discern fragment is found by its type among the attached fragments; get() throws if
        // it is not there.
        Fragment discern = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Main_DiscernFragment).findFirst().get();
        View picButton = discern.getView().findViewById(R.id.item_pic_discern);
        // Without the storage permission the tap only asks for it.
        picButton.performClick();
        // The first tap only requests permissions, and the first one requested is read storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        picButton.performClick();
        ShadowActivity.IntentForResult pick;
        // Start-for-result intents are taken off the queue in order until the content picker
        // appears.
        do { // past the permission requests
            pick = shadowOf(main).getNextStartedActivityForResult();
        } while (!Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        File file = picture();
        // Delivering the picked file's URI makes the main screen start the crop screen with the
        // file path in the string_key extra.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent clipIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(file.getPath(), clipIntent.getStringExtra("string_key"));

        DiscernClipActivity clip = Robolectric.buildActivity(DiscernClipActivity.class, clipIntent).setup().get();
        // The count is taken after the crop screen is built and before the cut.
        int seeded = TestSupport.records(server).length();
        cut(clip, AlertDialog.BUTTON_POSITIVE);
        JSONObject record = TestSupport.newRecord(server, seeded);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View sheet = popup.getContentView();
        TextView name = sheet.findViewById(R.id.title_name);
        // The recognition result fills the sheet asynchronously, so the wait holds until the
        // measures text appears.
        waitFor(() -> ((TextView) sheet.findViewById(R.id.dr_measures)).length() > 0);
        assertFalse(((TextView) sheet.findViewById(R.id.dr_device)).getText().toString().isEmpty());

        // The name shown in the sheet must equal the bird name stored in the upload record.
        assertEquals(name.getText().toString(), record.getString("birdname"));
        assertEquals(28.2, record.getDouble("latitude"), 1e-9);
        assertEquals(112.9, record.getDouble("longitude"), 1e-9);
        assertEquals(user.getId(), record.getString("userid"));
        String url = record.getString("picture");
        // The URL is given as the assertion message, so a failure shows what the server returned.
        assertTrue(url, url.startsWith(server.url() + "files/uploads/"));
        // Removing the server's base URL leaves a path relative to its data dir, and that path
        // must exist as a written file.
        assertTrue(Files.exists(server.dataDir().resolve(url.substring(server.url().length()))));

        sheet.findViewById(R.id.discern_more).performClick();
        Intent details = shadowOf(clip).getNextStartedActivity();
        assertEquals(BirdDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The name view's tag holds the bird id that the more button passes on as id_key.
        assertEquals(name.getTag(), details.getStringExtra("id_key"));
    }

    /**
     * Builds the crop screen directly on a fresh picture, skipping the main screen and the picker.
     */
    private static DiscernClipActivity clipOfPicture() throws Exception {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DiscernClipActivity.class)
                .putExtra("string_key", picture().getPath());
        return Robolectric.buildActivity(DiscernClipActivity.class, it).setup().get();
    }

    @Test
    public void declinedLocationSendsZeroZero() throws Exception {
        // Non-zero GPS values show that the zeros in the record come from declining, not from a
        // missing fix.
        GPS.latitude = 28.2;
        GPS.longitude = 112.9;
        DiscernClipActivity clip = clipOfPicture();
        int seeded = TestSupport.records(server).length();
        cut(clip, AlertDialog.BUTTON_NEGATIVE);
        JSONObject record = TestSupport.newRecord(server, seeded);
        assertEquals(0, record.getDouble("latitude"), 0);
        assertEquals(0, record.getDouble("longitude"), 0);
    }

    @Test
    public void uploadAnswerAfterTheScreenIsGoneIsDropped() throws Exception {
        DiscernClipActivity clip = clipOfPicture();
        cut(clip, AlertDialog.BUTTON_NEGATIVE);
        // Stepping until a popup exists means the cut has been processed before the screen is torn
        // down.
        TestSupport.stepUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        TestSupport.answerAfterDetach(clip, "\"url\"");
    }

    @Test
    public void aFileThatIsNoPictureOpensWithNothingToCrop() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no picture".getBytes("UTF-8"));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes it to null, as a device does
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DiscernClipActivity.class)
                .putExtra("string_key", text.getPath());
        DiscernClipActivity clip = Robolectric.buildActivity(DiscernClipActivity.class, it).setup().get();
        // Decoding the text file yields a BitmapDrawable whose bitmap is null.
        assertNull(((BitmapDrawable) ((ImageView) clip.findViewById(R.id.src_pic)).getDrawable()).getBitmap());
    }
}
