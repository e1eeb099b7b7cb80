/*
 * Checks the study video screen's player: the URL it is given, its thumbnail, that the URL really
 * serves bytes, and how the back button and pausing affect playback. The order of steps matters.
 * The back button is pressed while the player is fullscreen, so it only leaves fullscreen and does
 * not finish the screen. Only after the controller pauses the activity and the current player is
 * released does onBackPressed finish it.
 */
package cn.jallarix.android.fnds.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.ServerTestCase;
import cn.jallarix.android.fnds.TestSupport;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J18: the study video screen. */
@RunWith(RobolectricTestRunner.class)
public class StudyDetailsVideoActivityTest extends ServerTestCase {

    @Test
    public void playerGetsTheConfiguredVideoBackLeavesFullscreenFirstAndPauseReleases() throws Exception {
        ActivityController<StudyDetailsVideoActivity> controller =
                Robolectric.buildActivity(StudyDetailsVideoActivity.class).setup();
        StudyDetailsVideoActivity activity = controller.get();
        JCVideoPlayerStandard player = activity.findViewById(R.id.videoplayer);
        assertEquals(activity.getString(R.string.url_study_video), player.getUrl());
        assertEquals(R.mipmap.pic4, shadowOf(player.thumbImageView.getDrawable()).getCreatedFromResId());
        // This fetches the URL from the inherited server; InputStream.readAllBytes needs Java 9 or
        // later.
        try (InputStream video = new URL(player.getUrl()).openStream()) {
            assertTrue(video.readAllBytes().length > 0);
        }

        player.startButton.performClick();
        assertSame(player, JCVideoPlayer.getCurrentPlayer());
        player.fullscreenButton.performClick();
        assertEquals(JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, player.getCurrentScreen());
        activity.findViewById(R.id.title_bar_left_btn).performClick();
        // In fullscreen the title-bar back button leaves fullscreen instead of finishing; 0 is the
        // normal screen state the player returns to.
        assertFalse(activity.isFinishing());
        assertEquals(0, player.getCurrentScreen());

        controller.pause();
        // Pausing the activity clears JCVideoPlayer's static current player.
        assertNull(JCVideoPlayer.getCurrentPlayer());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
