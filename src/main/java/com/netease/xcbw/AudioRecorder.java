/*
 * Records mono AMR narrowband microphone audio to a file and reports each stage through an
 * IAudioRecordCallback. startRecord takes audio focus, configures and starts a MediaRecorder, and
 * begins a volume poll on a Handler. completeRecord stops the recording and reports the path and
 * length, while cancelRecord discards the file. The recorder's error and info listeners and the
 * focus listener route into these two end paths. Both paths drop the recorder, give up focus and
 * stop the poll. Only one recorder is live at a time, and a new start first cancels the old one
 * without callbacks.
 */
package com.netease.xcbw;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

class AudioRecorder
{
    private MediaRecorder recorder = null;

    private Context context = null;

    // 单位是:毫秒
    private final int MAX_RECORD_LENGTH = 30 * 1000;
    /**
     * This cap in ms is passed to setMaxDuration and reported as the length when the cap is hit. A
     * constructor value of zero or less falls back to 30000.
     */
    private int maxLength = 0;

    private boolean recording = false;

    /**
     * The end paths reset this to "" rather than null, so later checks see an empty path.
     */
    private String curFilePath = null;

    /**
     * True only while the focus taken by startRecord is held, so releaseAudioFocus abandons focus
     * at most once per grant.
     */
    private boolean focused = false;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the volume poll
     * runs on that thread and construction needs a Looper.
     */
    private final Handler mHandler = new Handler();

    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    //for updating mic status
    private int BASE = 1;
    private int SPACE = 300;

    /**
     * Every focus change, including a gain, cancels the current recording, fires onRecordCancel
     * and gives up focus.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener(){
        public void onAudioFocusChange(int focusChange) {
            switch(focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                {
                    cancelRecord(true, true);
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS:
                {
                    cancelRecord(true, true);
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                {
                    cancelRecord(true, true);
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                {
                    cancelRecord(true, true);
                    break;
                }
                default:
                {
                    cancelRecord(true, true);
                    break;
                }
            }
        }
    };

    private IAudioRecordCallback callback = null;

    /**
     * The failure is reported first. The cancel then runs without a second callback, and it
     * deletes the partial file and frees focus.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {


            if(callback != null)
            {
                callback.onRecordFail();
            }

            cancelRecord(false, true);
        }
    };

    /**
     * Any info event ends the recording. At max duration the cap is reported and the recording
     * completes using the cap as its length. Any other event completes without saving, so
     * onRecordSuccess receives "noSaveFileCondition".
     */
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
            {
                if(callback != null)
                {
                    callback.onRecordReachedMaxTime(maxLength);
                }

                completeRecord(true, true);
            }
            else
            {
                completeRecord(false, true);
            }
        }
    };

    public AudioRecorder(Context context, int maxRecordLength, IAudioRecordCallback callback)
    {
        this.context = context;
        this.maxLength = maxRecordLength <= 0 ? MAX_RECORD_LENGTH : maxRecordLength;
        this.callback = callback;
    }

    /**
     * It only reports "Permitted" and performs no permission check itself.
     */
    public void InitRecordMgr()
    {
        if(callback != null)
        {
            callback.onUpdateRecordPermission("Permitted");
        }
    }

    /**
     * With no recorder, the file and the cancel callback are left untouched and false is returned.
     * Focus is still released if asked, and the poll is stopped. Otherwise the recorder is dropped
     * even if reset or release throws, and true means both succeeded. The partial file is deleted
     * before onRecordCancel.
     */
    public boolean cancelRecord(boolean needInvokeCallback, boolean needAbandonFocus)
    {
        boolean result = false;

        recording = false;

        if (recorder != null)
        {
            try
            {
                recorder.reset();
                recorder.release();

                result = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                recorder = null;
            }

            if (curFilePath != null)
            {
                File file = new File(curFilePath);
                if (file.exists())
                {
                    file.delete();
                }
            }
            curFilePath = "";

            if (callback != null && needInvokeCallback)
            {
                callback.onRecordCancel();
            }
        }

        if (needAbandonFocus)
        {
            releaseAudioFocus();
        }

        // Removes any pending poll, so no volume updates arrive after cancelling.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);

        return result;
    }

    /**
     * Reports "path,seconds" through onRecordSuccess. For example, 30000 ms gives "path,30.0".
     * Without a file, or when needSaveFile is false, it reports "noSaveFileCondition". When stop
     * fails, the file is deleted and onRecordFail is reported. Focus and the volume timer are
     * always released.
     */
    public boolean completeRecord(boolean isReachedMaxRecordTime, boolean needSaveFile)
    {
        boolean result = false;

        if (recorder != null)
        {
            try
            {
                // stop() can throw if nothing was captured. The finally block still releases and
                // clears the recorder and the recording flag.
                recorder.stop();

                result = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                recorder.release();
                recorder = null;
                recording = false;
            }

            if (!result && curFilePath != null)
            {
                new File(curFilePath).delete();
            }

            if (callback != null)
            {
                String callBackText = "noSaveFileCondition";
                if (!result)
                {
                    callback.onRecordFail();
                }
                else if ((!needSaveFile) || curFilePath == null || curFilePath.length() <= 0)
                {
                    callback.onRecordSuccess(callBackText);
                }
                else
                {
                    File file = new File(curFilePath);
                    // Uses the cap when the max was reached, otherwise the file is decoded for its
                    // length. If that decode fails, the length is 0 and the report reads
                    // "path,0.0".
                    long recordTime = isReachedMaxRecordTime ? maxLength : getAudioDuration();
                    callBackText = String.format("%s,%s", file.getPath(), String
                            .valueOf((float) recordTime / 1000));
                    callback.onRecordSuccess(callBackText);
                }
            }

            curFilePath = "";
        }

        releaseAudioFocus();
        mHandler.removeCallbacks(mUpdateMicStatusTimer);

        return result;
    }

    /**
     * Any existing recorder is cancelled silently while keeping focus, then focus is requested
     * again. Without focus nothing is created, no callback fires, and false is returned.
     */
    public boolean startRecord(String filePath)
    {
        boolean success = false;

        if (recorder != null)
        {
            cancelRecord(false, false);
        }

        focused = Util.requestAudioFocus(context, mOnAudioFocusChangeListener);
        if (!focused)
        {
            return false;
        }

        recorder = new MediaRecorder();

        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

        // MediaRecorder requires setAudioSource before setOutputFormat, and setAudioEncoder after
        // it. Moving these calls makes the later setters throw.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(5900);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setMaxDuration(maxLength);

        recorder.setOutputFile(filePath);

        curFilePath = filePath;

        try{
            // onRecordReady fires between prepare and start. If either one throws, the recorder
            // and focus are released, the file is deleted and onRecordFail fires, so the callback
            // may see ready followed by fail.
            recorder.prepare();

            if (callback != null)
            {
                callback.onRecordReady();
            }

            recorder.start();

            if (callback != null)
            {
                callback.onRecordStart(curFilePath);
            }
            // Sends a first volume report at once. The poll then reschedules itself every SPACE ms
            // until the recorder is null.
            updateMicStatus();
            recording = true;
            success = true;
        }
        catch(Exception e){
            e.printStackTrace();
            recorder.release();
            recorder = null;
            releaseAudioFocus();

            File file = new File(curFilePath);
            if (file.exists())
            {
                file.delete();
            }

            if (callback !=null)
            {
                callback.onRecordFail();
            }
        }

        return success;
    }

    /**
     * Opens the finished file with MediaPlayer to read its length in ms. Any failure leaves 0, and
     * the player is always released.
     */
    private long getAudioDuration() {
        long duration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(curFilePath);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();

            mediaPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }

    private void releaseAudioFocus()
    {
        if (focused)
        {
            Util.abandonAudioFocus(context, mOnAudioFocusChangeListener);
            focused = false;
        }
    }

    /**
     * The peak amplitude is converted to decibels and divided by 100. With BASE 1, a peak of 1000
     * gives 60 dB and is reported as 0.6, and the 16-bit peak 32767 gives about 90.3 dB, reported
     * as 0.903. A ratio of 1 or less reports 0.
     */
    private void updateMicStatus() {
        double ratio = 0;
        double db = 0;// 分贝
        double volume = 0;//百分比
        if (recorder != null) {
            try {
                ratio = (double) recorder.getMaxAmplitude() / BASE;
            } catch ( Exception e ) {
                e.printStackTrace();
                ratio = 0;
            }
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
                volume = db / 100;
            }

            if (callback != null) {
                callback.onUpdateRecordVolume((float) volume);
            }

            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }
}
