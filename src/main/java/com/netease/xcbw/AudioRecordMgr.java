/*
 * Forwards Unity's static voice-message calls to one shared AudioRecorder. InitRecordMgr builds
 * that recorder on the UI thread, and the other calls use it directly, so they expect that posted
 * task to have run.
 */
package com.netease.xcbw;

import com.unity3d.player.UnityPlayer;

/**
 * Static entry points for Unity's voice messages, over one AudioRecorder.
 */
public class AudioRecordMgr
{
    /**
     * Volatile because it is written by the UI-thread task and read on whatever thread the game
     * calls from.
     */
    private static volatile AudioRecorder recorder = null;

    /**
     * Posted to the UI thread, since AudioRecorder builds its Handler on the thread that makes
     * it. Posted tasks run in call order, so it must be called before StartRecord.
     */
    public static void InitRecordMgr(final int maxRecordLength, final IAudioRecordCallback callback)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                recorder = new AudioRecorder(UnityPlayer.currentActivity, maxRecordLength, callback);
                recorder.InitRecordMgr();
            }
        });
    }

    public static boolean StartRecord(String filePath)
    {
        // Returns whatever AudioRecorder reports for the start.
        return recorder.startRecord(filePath);
    }

    public static boolean CompleteRecord()
    {
        return recorder.completeRecord(false, true);
    }

    public static boolean CancelRecord()
    {
        return recorder.cancelRecord(true, true);
    }
}
