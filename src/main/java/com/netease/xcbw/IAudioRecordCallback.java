/*
 * Declares the events AudioRecorder reports to the game: permission, readiness, start, volume,
 * hitting the maximum length, and ending in success, cancel or failure.
 */
package com.netease.xcbw;

/**
 * What AudioRecorder reports to the game. The game implements it (a C# AndroidJavaProxy) and hands
 * it to AudioRecordMgr.InitRecordMgr.
 */
public interface IAudioRecordCallback
{
    void onUpdateRecordPermission(String permission);

    void onRecordReady();

    void onRecordStart(String filePath);

    void onUpdateRecordVolume(float volume);

    void onRecordReachedMaxTime(int maxLength);

    void onRecordSuccess(String result);

    void onRecordCancel();

    void onRecordFail();
}
