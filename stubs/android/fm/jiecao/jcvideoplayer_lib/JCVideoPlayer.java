// Stand-in for the JCVideoPlayer library's base player: a FrameLayout around Android's VideoView.
// setUp keeps the url and screen type; startVideo plays the url (hiding the thumbnail of the
// standard player); startFullscreen moves the player over the activity's content until backPress()
// or exitFullscreen() puts it back. One player plays at a time; releaseAllVideos() stops it.
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

public abstract class JCVideoPlayer extends FrameLayout {
    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    private static JCVideoPlayer sCurrent;
    private static JCVideoPlayer sFullscreen;

    protected final VideoView videoView;
    protected String url;
    protected int currentScreen = SCREEN_LAYOUT_NORMAL;
    protected int currentState = CURRENT_STATE_NORMAL;

    private int mScreenBeforeFullscreen;
    private ViewGroup mOldParent;
    private int mOldIndex;
    private ViewGroup.LayoutParams mOldParams;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (currentState == CURRENT_STATE_PREPARING) setState(CURRENT_STATE_PLAYING);
            }
        });
        // At the end, or on an error (handled here, so VideoView shows no dialog of its own), the
        // player shows its thumbnail again and the next start plays from the beginning.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(CURRENT_STATE_NORMAL);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(CURRENT_STATE_NORMAL);
                return true;
            }
        });
    }

    /** objects[0], when given, is the title. Returns false when the url is empty. */
    public boolean setUp(String url, int screen, Object... objects) {
        if (url == null || url.isEmpty()) return false;
        this.url = url;
        this.currentScreen = screen;
        return true;
    }

    public String getUrl() {
        return url;
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    /** Plays the url, releasing any other player first. */
    public void startVideo() {
        if (sCurrent != null && sCurrent != this) sCurrent.release();
        sCurrent = this;
        if (currentState == CURRENT_STATE_PAUSE) {
            videoView.start();
            setState(CURRENT_STATE_PLAYING);
            return;
        }
        setState(CURRENT_STATE_PREPARING);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public void pauseVideo() {
        videoView.pause();
        setState(CURRENT_STATE_PAUSE);
    }

    /** Stops playback and shows the player as before it started. */
    public void release() {
        videoView.stopPlayback();
        setState(CURRENT_STATE_NORMAL);
        if (sCurrent == this) sCurrent = null;
    }

    public void startFullscreen() {
        ViewGroup content = findActivity(getContext()).findViewById(android.R.id.content);
        int position = videoView.getCurrentPosition();
        mOldParent = (ViewGroup) getParent();
        mOldIndex = mOldParent.indexOfChild(this);
        mOldParams = getLayoutParams();
        mScreenBeforeFullscreen = currentScreen;
        mOldParent.removeView(this);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        sFullscreen = this;
        resumeAt(position);
    }

    public void exitFullscreen() {
        int position = videoView.getCurrentPosition();
        ((ViewGroup) getParent()).removeView(this);
        mOldParent.addView(this, mOldIndex, mOldParams);
        currentScreen = mScreenBeforeFullscreen;
        sFullscreen = null;
        mOldParent = null;
        resumeAt(position);
    }

    /** Re-parenting recreates the video surface, so playback is picked up where it was. */
    private void resumeAt(int position) {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PREPARING) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    protected void setState(int state) {
        currentState = state;
        onStateChanged(state);
    }

    /** Lets a subclass update its controls. */
    protected void onStateChanged(int state) {
    }

    /** Leaves fullscreen if a player is in it: returns true then, false otherwise. */
    public static boolean backPress() {
        if (sFullscreen != null) {
            sFullscreen.exitFullscreen();
            return true;
        }
        return false;
    }

    /** Leaves fullscreen and stops the playing player. */
    public static void releaseAllVideos() {
        if (sFullscreen != null) sFullscreen.exitFullscreen();
        if (sCurrent != null) sCurrent.release();
    }

    /** The player playing (or preparing/paused) now, or null. */
    public static JCVideoPlayer getCurrentPlayer() {
        return sCurrent;
    }
}
