/*
 * Requests and releases transient audio focus on the music stream through AudioManager. The same
 * listener must be given to both calls so that the release matches the request.
 */
package com.netease.xcbw;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio focus for AudioRecorder: held while a recording runs.
 */
class Util
{
    /**
     * Returns true only when AudioManager granted the focus.
     */
    static boolean requestAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Requests transient focus, meaning other audio is asked to give way only for a short
        // time. A failed or delayed result returns false.
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    static void abandonAudioFocus(Context context, AudioManager.OnAudioFocusChangeListener listener)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Drops the focus that was requested with this listener.
        audioManager.abandonAudioFocus(listener);
    }
}
