package cn.jallarix.android.support.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;

/**
 * Records from the microphone with MediaRecorder (AAC in an MPEG-4 container, ".m4a") into a new
 * file under the folder given to the constructor. While recording, the listener gets the loudness
 * and the elapsed time every 100 ms; stopRecord ends with onStop and the file's path, or with
 * onError when the recording is shorter than one second or failed. Every callback runs on the main
 * thread, so it may touch views; onStop and onError are posted there, so they run just after the
 * call that caused them returns.
 *
 * Needs the RECORD_AUDIO permission and a writable folder.
 */
public class AudioRecoderUtils {

    /**
     * Recordings shorter than this, in milliseconds, are thrown away with onError.
     */
    private static final long MIN_RECORD_TIME = 1000;
    /**
     * Interval between two onUpdate calls, in milliseconds.
     */
    private static final long UPDATE_INTERVAL = 100;

    private final String mFolderPath;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MediaRecorder mMediaRecorder;
    private String mFilePath;
    private long mStartTime;
    private OnAudioStatusUpdateListener mListener;

    private final Runnable mUpdateStatus = new Runnable() {
        @Override
        public void run() {
            updateStatus();
        }
    };

    /**
     * @param folderPath folder for the recordings, ending with "/"; created when missing
     */
    public AudioRecoderUtils(String folderPath) {
        mFolderPath = folderPath;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Starts a new recording into "&lt;folder&gt;&lt;current time in ms&gt;.m4a". Does nothing
     * while a recording is running. If the recorder can't start (no permission, no microphone,
     * folder not writable), the file is removed and onError(0) follows.
     */
    public void startRecord() {
        if (mMediaRecorder != null) {
            return;
        }
        new File(mFolderPath).mkdirs();
        mFilePath = mFolderPath + System.currentTimeMillis() + ".m4a";

        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(96000);
            recorder.setOutputFile(mFilePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // IOException from prepare, IllegalStateException or RuntimeException from start.
            LogUtils.e("startRecord failed: " + e.getMessage());
            recorder.release();
            deleteFile(mFilePath);
            mFilePath = null;
            postError(0);
            return;
        }
        mMediaRecorder = recorder;
        mStartTime = SystemClock.elapsedRealtime();
        mHandler.post(mUpdateStatus);
    }

    /**
     * Ends the running recording. A recording of at least one second ends with
     * onStop(path, length in ms); a shorter one, or one the recorder could not finish, is deleted
     * and ends with onError(length in ms). Does nothing when no recording is running.
     */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        long time = SystemClock.elapsedRealtime() - mStartTime;
        boolean finished = releaseRecorder();
        String path = mFilePath;
        mFilePath = null;

        if (finished && time >= MIN_RECORD_TIME) {
            postStop(path, time);
        } else {
            deleteFile(path);
            postError(time);
        }
    }

    /**
     * Ends the running recording and deletes its file. No callback follows, not even one already
     * posted by stopRecord. Safe to call at any time, e.g. when the screen closes.
     */
    public void cancelRecord() {
        // Also drops an onStop or onError that was posted but has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaRecorder != null) {
            releaseRecorder();
        }
        deleteFile(mFilePath);
        mFilePath = null;
    }

    /**
     * Stops and frees the recorder and the status updates.
     *
     * @return false when stop failed, which MediaRecorder does when no audio was written yet
     */
    private boolean releaseRecorder() {
        mHandler.removeCallbacks(mUpdateStatus);
        boolean finished = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            finished = false;
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        return finished;
    }

    /**
     * The end callbacks are posted, not called directly, so they run after the caller's own code
     * (e.g. a click handler that sets its own text after startRecord or stopRecord) and have the
     * last word on the screen.
     */
    private void postStop(final String path, final long time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStop(path, time);
            }
        });
    }

    private void postError(final long time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(time);
            }
        });
    }

    /** Loudness in dB over an amplitude of 1: getMaxAmplitude tops out at 32767, about 90 dB. */
    private void updateStatus() {
        int amplitude = mMediaRecorder.getMaxAmplitude();
        double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
        mListener.onUpdate(db, SystemClock.elapsedRealtime() - mStartTime);
        mHandler.postDelayed(mUpdateStatus, UPDATE_INTERVAL);
    }

    private static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public interface OnAudioStatusUpdateListener {
        /**
         * Called every 100 ms while recording.
         *
         * @param db   loudness since the last call, 0 for silence to about 90 for the loudest
         * @param time milliseconds since the recording started
         */
        void onUpdate(double db, long time);

        /**
         * The recording finished.
         *
         * @param path path of the recorded file: the constructor's folder plus its name
         * @param time length of the recording in milliseconds
         */
        void onStop(String path, long time);

        /**
         * The recording was too short or failed; its file has been deleted.
         *
         * @param error the recording's length in milliseconds (0 when it could not start)
         */
        void onError(long error);
    }
}
