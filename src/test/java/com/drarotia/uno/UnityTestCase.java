/*
 * JUnit runs a superclass's @Before before the subclass's own, so every test starts with a fresh
 * UnityPlayerActivity, a cleared log and the keystore provider installed. The helpers then let a
 * test flush the main looper and read what was sent to Unity.
 */
package com.drarotia.uno;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the Robolectric tests: Unity's activity started as the game starts it, so that
 * UnityPlayer.currentActivity is set before a test calls the static entry points, and the device's
 * Android Keystore stood in for. Every test class keeps this one configuration, since libuno loads
 * into one class loader only.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestCase {
    protected UnityPlayerActivity activity;

    @Before
    public void startUnity() {
        ShadowLog.clear();
        // Security.addProvider returns -1 and changes nothing when a provider of that name is
        // already installed, so repeating this for each test installs it only once.
        Security.addProvider(new FakeAndroidKeyStore());
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    }

    /** Runs what was posted to the UI thread. */
    protected static void idle() {
        // Only tasks that are due now run; delayed tasks need idleFor with a duration, as in
        // VoiceRecordTest.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The UnitySendMessage calls so far, each "gameObject method message". */
    protected static List<String> sentMessages() {
        List<String> messages = new ArrayList<>();
        // This relies on each UnitySendMessage being logged under UnityPlayer.TAG. startUnity
        // clears the log, so the list holds only the current test's messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
