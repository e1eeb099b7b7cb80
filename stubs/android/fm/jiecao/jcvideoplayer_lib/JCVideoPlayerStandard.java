// Stand-in for the JCVideoPlayer library's standard player: the base player (a VideoView) with a
// thumbnail ImageView shown until playback starts, a title (setUp's objects[0]), a start/pause
// button and a fullscreen button.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {
    public ImageView thumbImageView;
    public TextView titleTextView;
    public ImageView startButton;
    public ImageView fullscreenButton;

    /**
     * Unlike the library's standard player, which inflates its controls from a layout that also
     * holds a seek bar, time labels and a loading indicator, this stub builds in code only a
     * thumbnail, a title, a start/pause button and a fullscreen button.
     */
    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        titleTextView.setPadding(pad, pad, pad, pad);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        OnClickListener play = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PREPARING) pauseVideo();
                else startVideo();
            }
        };
        startButton.setOnClickListener(play);
        thumbImageView.setOnClickListener(play);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreen == SCREEN_WINDOW_FULLSCREEN) exitFullscreen();
                else startFullscreen();
            }
        });
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        if (!super.setUp(url, screen, objects)) return false;
        titleTextView.setText(objects.length > 0 ? String.valueOf(objects[0]) : "");
        return true;
    }

    @Override
    protected void onStateChanged(int state) {
        boolean active = state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PREPARING;
        boolean started = active || state == CURRENT_STATE_PAUSE;
        thumbImageView.setVisibility(started ? View.GONE : View.VISIBLE);
        startButton.setImageResource(active ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
