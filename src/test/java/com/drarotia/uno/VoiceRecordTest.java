/*
 * Drives AudioRecordMgr's static start, complete and cancel calls and checks the callbacks they
 * make, recorded in order as strings in calls. Time on the main looper is moved forward with
 * idleFor, so timed steps such as volume updates and completion run when the test says.
 * MediaPlayer info registered for the file supplies the length reported on success. Where a
 * failure or a limit must be forced, the test reaches the private static recorder field, and the
 * MediaRecorder inside it, by reflection.
 */
package com.drarotia.uno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;

import com.netease.xcbw.AudioRecordMgr;
import com.netease.xcbw.IAudioRecordCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class VoiceRecordTest extends UnityTestCase {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; the callback
     * appends to it in call order.
     */
    private final List<String> calls = new ArrayList<>();
    private String path;
    private ShadowAudioManager audio;

    @Before
    public void init() {
        path = new File(activity.getFilesDir(), "v.amr").getPath();
        audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // 4000 is the longest recording in milliseconds, as cancelFocusChangeAndMaxDuration reads
        // back from the MediaRecorder.
        AudioRecordMgr.InitRecordMgr(4000, new IAudioRecordCallback() {
            public void onUpdateRecordPermission(String p) { calls.add(p); }
            public void onRecordReady() { calls.add("ready"); }
            public void onRecordStart(String f) { calls.add("start " + f); }
            public void onUpdateRecordVolume(float v) { calls.add("volume " + v); }
            public void onRecordReachedMaxTime(int m) { calls.add("max " + m); }
            public void onRecordSuccess(String r) { calls.add("success " + r); }
            public void onRecordCancel() { calls.add("cancel"); }
            public void onRecordFail() { calls.add("fail"); }
        });
        // Init is expected to report "Permitted" to the callback, which is why every expected list
        // begins with it; idle runs anything init posted to the main looper.
        idle();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void recordStartsAndCompletes() {
        // A 2500 ms MediaInfo makes the finished file read as 2.5 seconds, which shows up in the
        // success message as ",2.5".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2500, 0));
        assertTrue(AudioRecordMgr.StartRecord(path));
        // 300 ms of recording is expected to give the two "volume 0.0" entries in the list below.
        idleFor(300);
        assertTrue(AudioRecordMgr.CompleteRecord());
        idleFor(900);
        assertEquals(List.of("Permitted", "ready", "start " + path, "volume 0.0", "volume 0.0", "success " + path + ",2.5"), calls);
        // The listener abandoned on completion must be the same one requested at start.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void failedStopReleasesDeletesAndReportsFailure() throws Exception {
        assertTrue(AudioRecordMgr.StartRecord(path));
        assertTrue(new File(path).createNewFile());
        boolean[] released = {false};
        // recorder is a static field, hence the null target; the object it holds wraps the
        // MediaRecorder in a field that is also named recorder.
        Object rec = get(null, AudioRecordMgr.class, "recorder");
        Field f = rec.getClass().getDeclaredField("recorder");
        f.setAccessible(true);
        // This replacement's stop throws, which forces the failure path. That path must still
        // release the recorder, delete the partial file and end with "fail".
        f.set(rec, new MediaRecorder() {
            public void stop() { throw new RuntimeException("stop failed"); }
            public void release() { released[0] = true; }
        });
        assertFalse(AudioRecordMgr.CompleteRecord());
        assertTrue(released[0]);
        assertFalse(new File(path).exists());
        assertEquals("fail", calls.get(calls.size() - 1));
    }

    @Test
    public void refusedFocusOrNoRecordingReturnsFalse() {
        // With focus refused, start returns false and nothing follows "Permitted"; complete and
        // cancel then find no recording and also return false.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(AudioRecordMgr.StartRecord(path));
        assertFalse(AudioRecordMgr.CompleteRecord());
        assertFalse(AudioRecordMgr.CancelRecord());
        assertEquals(List.of("Permitted"), calls);
    }

    @Test
    public void cancelFocusChangeAndMaxDuration() throws Exception {
        assertTrue(AudioRecordMgr.StartRecord(path));
        assertTrue(new File(path).createNewFile());
        // Losing audio focus mid-recording cancels it: the file is deleted and the first "cancel"
        // is reported.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(new File(path).exists());
        assertTrue(AudioRecordMgr.StartRecord(path));
        assertTrue(AudioRecordMgr.CancelRecord());
        assertTrue(AudioRecordMgr.StartRecord(path));
        Object rec = get(null, AudioRecordMgr.class, "recorder");
        MediaRecorder m = (MediaRecorder) get(rec, rec.getClass(), "recorder");
        // The 4000 given to InitRecordMgr reaches setMaxDuration.
        assertEquals(4000, shadowOf(m).getMaxDuration());
        // Reaching the limit is expected to report "max 4000" and then end as a success with a
        // length of 4.0 seconds.
        shadowOf(m).getInfoListener().onInfo(m, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        // The ready, start and volume entries repeat with each start and depend on timing, so they
        // are dropped before comparing.
        calls.removeIf(c -> c.startsWith("volume") || c.startsWith("ready") || c.startsWith("start"));
        assertEquals(List.of("Permitted", "cancel", "cancel", "max 4000", "success " + path + ",4.0"), calls);
    }
}
