/*
 * Tests AudioRecoderActivity under Robolectric: recording a sound, playing it, sending it for
 * recognition and storing it as a record on the test server. start builds the activity and grants
 * the microphone; record taps the option button twice around two seconds of looper time, then
 * writes chosen bytes to the path the activity keeps in mAudioPath. The same option button then
 * plays the recording and audio_send sends it, and results are checked through the popup, the
 * notice text and the server's records. setUp logs in before each test.
 */
package cn.jallarix.android.fnds.views.activities;

import static cn.jallarix.android.fnds.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.views.fragments.Main_DiscernFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** J16: recognise a recorded sound, from the Discern tab to the upload record on the server. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecoderActivityTest extends ServerTestCase {
    /**
     * Set by start and read by record and the tests.
     */
    private AudioRecoderActivity activity;
    private TextView time;

    @Before public void setUp() {
        TestSupport.logIn();
    }

    /**
     * A null intent builds the activity directly, as the tests that do not start from MainActivity
     * do; the microphone is granted after setup, so a test can still deny it.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(AudioRecoderActivity.class, intent).setup().get();
        time = activity.findViewById(R.id.audio_time);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Records two seconds and stops; MediaRecorder writes nothing under Robolectric, so the given
     * bytes are put at the recording's path. Returns that file.
     */
    private File record(byte[] sound) throws Exception {
        // The first tap starts recording and shows the recording text, two seconds of looper time
        // pass, and the second tap stops it and shows the option panel.
        activity.findViewById(R.id.audio_option).performClick();
        assertEquals("正在录音", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.audio_option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_option_panel).getVisibility());
        // The path is read by reflection from mAudioPath, so renaming that field breaks this
        // helper; the file must sit directly in APP's root path.
        File file = new File((String) ReflectionHelpers.getField(activity, "mAudioPath"));
        assertEquals(new File(APP.getRootPath()), file.getParentFile());
        Files.write(file.toPath(), sound);
        return file;
    }

    @Test
    public void recordingIsPlayedSentRecognisedAndUploaded() throws Exception {
        // Starts from MainActivity so the recording screen is opened by the Discern tab's entry;
        // pager page 1 holds that tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.topViewPager)).setCurrentItem(1);
        Fragment discern = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Main_DiscernFragment).findFirst().get();
        discern.getView().findViewById(R.id.item_audio_discern).performClick();
        start(shadowOf(main).getNextStartedActivity());

        File sound = record("bird song".getBytes("UTF-8"));
        assertEquals("00:02", time.getText().toString());
        // ShadowMediaPlayer needs media info for the path before it plays; a 3000 ms length makes
        // the time read 00:03 after the next tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.findViewById(R.id.audio_option).performClick();
        assertEquals("00:03", time.getText().toString());

        // The record count before sending lets newRecord find the record this send adds.
        int seeded = TestSupport.records(server).length();
        activity.findViewById(R.id.audio_send).performClick();
        JSONObject record = TestSupport.newRecord(server, seeded);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView name = popup.getContentView().findViewById(R.id.title_name);
        // The popup's title shows the recognised name, which must match the stored record's
        // birdname.
        assertEquals(name.getText().toString(), record.getString("birdname"));
        String url = record.getString("picture");
        // The uploaded file lies under files/uploads/ on the server and holds exactly the recorded
        // bytes.
        assertTrue(url, url.startsWith(server.url() + "files/uploads/"));
        assertEquals("bird song", new String(Files.readAllBytes(
                server.dataDir().resolve(url.substring(server.url().length()))), "UTF-8"));
    }

    @Test
    public void cancelDeletesRecordingAndEmptySoundFindsNoClass() throws Exception {
        start(null);
        // The option button asks for the microphone first when it is not granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With the microphone denied, the tap only requests RECORD_AUDIO instead of recording.
        activity.findViewById(R.id.audio_option).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        File first = record("take one".getBytes("UTF-8"));
        // Cancel deletes the recording file, hides the option panel and resets the time text.
        activity.findViewById(R.id.audio_cancel).performClick();
        assertFalse(first.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.audio_option_panel).getVisibility());
        assertEquals("点击开始录音", time.getText().toString());

        // A zero-byte recording makes recognition find no class and its upload be refused.
        record(new byte[0]);
        activity.findViewById(R.id.audio_send).performClick();
        // The upload of the empty file is refused next and its message replaces this one, so the
        // main looper runs one task at a time here.
        TextView message = activity.findViewById(R.id.notifText);
        TestSupport.stepUntil(() -> "识别失败！未找到结果".equals(message.getText().toString()));
        // A failed recognition shows no result popup.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // the refusal that answers after the screen is gone is dropped
        TestSupport.answerAfterDetach(activity, "上传的文件为空");
    }

    @Test
    public void soundIsStillPostedWhenItsUploadAnswersAfterTheScreenIsGone() throws Exception {
        start(null);
        record("late song".getBytes("UTF-8"));
        int seeded = TestSupport.records(server).length();
        activity.findViewById(R.id.audio_send).performClick();
        // The looper is stepped until the result popup exists, then the upload's answer is held
        // until the activity is gone.
        TestSupport.stepUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        TestSupport.answerAfterDetach(activity, "\"url\"");
        // The record is still added on the server although the screen was gone when the upload
        // answered.
        TestSupport.newRecord(server, seeded);
    }
}
