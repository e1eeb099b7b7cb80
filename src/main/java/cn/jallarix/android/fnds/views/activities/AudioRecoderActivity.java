/*
 * Records a voice clip, plays it back and sends it for recognition. mFlag turns the single option
 * button into a three-state control: 0 starts recording through AudioRecoderUtils, 1 stops it, and
 * 2 plays the saved file with a once-per-second countdown. The recorder's listener moves the state
 * on (onStop to 2, onError back to 0) and reveals the cancel/send panel. Send passes mAudioPath to
 * the presenter, which answers through the view methods with progress, messages and a result
 * popup. destroyPlay releases the player and timer before each playback, on leaving and in
 * onDestroy.
 */
package cn.jallarix.android.fnds.views.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jallarix.android.fnds.R;
import cn.jallarix.android.fnds.app.APP;
import cn.jallarix.android.fnds.contracts.DiscernAudioContracts;
import cn.jallarix.android.fnds.presenters.DiscernAudioPresenter;
import cn.jallarix.android.fnds.views.popups.DiscernResultPopupWindow;
import cn.jallarix.android.support.base.BaseActivity;
import cn.jallarix.android.support.utils.AudioRecoderUtils;
import cn.jallarix.android.support.utils.TimeUtils;

import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecoderActivity extends BaseActivity<DiscernAudioPresenter> implements DiscernAudioContracts.IDiscernAudioView, View.OnClickListener {

    private ImageButton mOption;

    private Button mCancel, mSend;

    private View mBtnPanel;

    private TextView mTime;

    private View mProgressView;

    /**
     * State of the option button: 0 idle, 1 recording, 2 finished recording that can be played;
     * changed both in onClick and in the recorder callbacks.
     */
    private int mFlag = 0;

    private AudioRecoderUtils mAudioRecoderUtils;

    /**
     * Set by the recorder's onStop; null until the first recording finishes.
     */
    private String mAudioPath;

    private MediaPlayer mediaPlayer;

    private DiscernResultPopupWindow mDiscernResult;

    /**
     * Created in onClick on the main thread, so it is bound to the main looper: the timer thread
     * only posts messages, and handleMessage updates mTime on the UI thread.
     */
    private class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // a tick queued before playback was stopped may still arrive
            if (mediaPlayer == null) {
                return;
            }
            // Shows the time left, e.g. a 12000 ms clip at position 4000 ms displays
            // long2String(8000).
            mTime.setText(TimeUtils.long2String(mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()));
        }

    }

    private TimerHandler mHandler;

    private Timer mTimer;

    private TimerTask mTimerTask;

    @Override
    protected void findViews() {
        notifText = (TextView) findViewById(R.id.notifText);
        mProgressView = findViewById(R.id.progress);
        findViewById(R.id.title_bar_right_btn).setOnClickListener(this);

        mTime = (TextView) findViewById(R.id.audio_time);
        mOption = (ImageButton) findViewById(R.id.audio_option);

        mBtnPanel = findViewById(R.id.audio_option_panel);
        mCancel = (Button) findViewById(R.id.audio_cancel);
        mSend = (Button) findViewById(R.id.audio_send);

        mOption.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mSend.setOnClickListener(this);

        initVoice();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_btn:
                // Stops playback and the countdown timer first so they do not outlive the screen.
                destroyPlay();
                super.onBackPressed();
                break;
            case R.id.audio_option:
                if (mFlag == 0) {
                    // From Android 6.0 on, RECORD_AUDIO must be granted at runtime; when it is
                    // missing, this tap only requests it with code 200 and mFlag stays 0, so
                    // recording does not start on this tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(AudioRecoderActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AudioRecoderActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 200);
                    } else {
                        mOption.setImageResource(R.drawable.btn_audio_recoding);
                        this.mFlag = 1;
                        mAudioRecoderUtils.startRecord();
                        mTime.setText("正在录音");
                    }
                } else if (mFlag == 1) {
                    // mFlag stays 1 here; it becomes 2 only when the recorder reports onStop with
                    // the saved path.
                    mAudioRecoderUtils.stopRecord();
                    mTime.setText("停止录音");
                } else if (mFlag == 2) {
                    try {
                        mTime.setText("正在识别");
                        // Releases any earlier player and timer so repeated play taps do not stack
                        // players or tick timers.
                        destroyPlay();
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(mAudioPath);
                        // prepare is synchronous; a missing or unreadable file throws IOException,
                        // handled below.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        mTime.setText(TimeUtils.long2String(mediaPlayer.getDuration()));
                        mHandler = new TimerHandler();
                        // Daemon timer firing immediately and then every 1000 ms, each tick
                        // posting one message to mHandler.
                        mTimer = new Timer(true);
                        mTimerTask = new TimerTask() {
                            public void run() {
                                mHandler.sendMessage(mHandler.obtainMessage());
                            }
                        };
                        mTimer.schedule(mTimerTask, 0, 1000);
                    } catch (IOException ex) {
                        TSnackbar.make(getRootView(), "文件未找到，请重新录音", TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(Prompt.ERROR).show();

                        // Resets to state 0 so the next tap records a new clip.
                        mTime.setText("点击开始录音");
                        mOption.setImageResource(R.drawable.btn_audio_recoder);
                        this.mFlag = 0;
                    }
                }
                break;
            case R.id.audio_cancel:
                // Deletes the recorded file, if any, then stops playback and returns to state 0.
                if (mAudioPath != null) {
                    File file = new File(mAudioPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                destroyPlay();
                mTime.setText("点击开始录音");
                mOption.setImageResource(R.drawable.btn_audio_recoder);
                this.mFlag = 0;
                // Shown again by the next onStop, so send never gets the deleted file.
                mBtnPanel.setVisibility(View.GONE);
                break;
            case R.id.audio_send:
                // The send button sits in mBtnPanel, which only onStop makes visible after setting
                // mAudioPath; mFlag stays 2, so the clip can still be replayed.
                mPresenter.doDiscernAudio(mAudioPath);
                break;
        }
    }

    @Override
    public void setProgressVisibility(boolean visibility) {
        mProgressView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyMessage(String message, Prompt type) {
        notifText.setVisibility(View.VISIBLE);
        notifText.setText(message);
        TSnackbar.make(getRootView(), message, TSnackbar.LENGTH_SHORT, TSnackbar.APPEAR_FROM_TOP_TO_DOWN).setPromptThemBackground(type).show();
    }

    /**
     * Assigned in findViews and used by notifyMessage to keep the last message on screen.
     */
    TextView notifText;

    @Override
    public void onDiscernAudioCallback(String result) {
        // The popup is built once and reused; its messages are routed to this activity's
        // notifyMessage so they show in the same snackbar and text view.
        if (mDiscernResult == null) {
            mDiscernResult = new DiscernResultPopupWindow(this);
            mDiscernResult.setOnNotifyMessageListener(new DiscernResultPopupWindow.OnNotifyMessageListener() {
                @Override
                public void notifyMessage(String message, Prompt type) {
                    AudioRecoderActivity.this.notifyMessage(message, type);
                }
            });
        }
        mDiscernResult.show(getWindow().getDecorView(), result);
    }

    private void initVoice() {
        // Recordings are written under the app root path.
        mAudioRecoderUtils = new AudioRecoderUtils(APP.getRootPath());
        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long time) {
                // Maps loudness to the drawable level, e.g. db 0 gives 3000, db 50 gives 6000, db
                // 100 gives 9000.
                mOption.getDrawable().setLevel((int) (3000 + 6000 * db / 100));
                mTime.setText(TimeUtils.long2String(time));
            }

            @Override
            public void onStop(String path, long time) {
                mTime.setText(TimeUtils.long2String(time));
                mOption.setImageResource(R.drawable.btn_audio_play);
                // Recording is done: the button now plays the clip and the cancel/send panel
                // appears.
                mFlag = 2;
                mAudioPath = path;
                mBtnPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(long error) {
                // Reported when the clip is too short; the state falls back to 0 and no path is
                // stored.
                notifyMessage("录音时间过短", Prompt.WARNING);
                mTime.setText("点击开始录音");
                mOption.setImageResource(R.drawable.btn_audio_recoder);
                mFlag = 0;
            }

        });
    }

    @Override
    protected void onDestroy() {
        if (mAudioRecoderUtils != null) {
            // Cancels any recording still running before the activity goes away.
            mAudioRecoderUtils.cancelRecord();
        }
        destroyPlay();
        super.onDestroy();
    }

    /**
     * Each resource is null-checked and then nulled, so this can run whether or not anything is
     * playing; mHandler is kept, and late ticks are ignored by its null check on mediaPlayer.
     */
    private void destroyPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
            // purge drops the cancelled task from the timer's queue after cancel.
            mTimer.purge();
        }
        mTimerTask = null;
        mTimer = null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_audio_recoder;
    }

}
