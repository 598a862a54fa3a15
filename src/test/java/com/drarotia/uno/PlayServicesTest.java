/*
 * Checks NotificationsUtils against Robolectric's notification switch, and checks that the
 * location permission prompt, started from a background thread, ends without starting an activity
 * or logging under its tag when Google Play Services are reported unavailable.
 */
package com.drarotia.uno;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;

import com.netease.tools.LocationServiceUtils;
import com.netease.tools.NotificationsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PlayServicesTest extends UnityTestCase {
    @Test
    public void notificationSwitch() {
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(NotificationsUtils.isNotificationEnabled(activity));
        shadowOf(nm).setNotificationsEnabled(true);
        assertTrue(NotificationsUtils.isNotificationEnabled(activity));
    }

    @Test
    public void locationPromptEndsWithoutPlayServices() throws Exception {
        assertFalse(LocationServiceUtils.isGooglePlayServicesAvailable(activity));
        // Run off the main thread as Unity would run it; the prompt is expected to post work to
        // the main looper, which the next assert finds still queued.
        Thread t = new Thread(LocationServiceUtils::CheckAndPromptPermission);
        t.start();
        t.join();
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle();
        // The posted work has run by now and has started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // no exception logged: the answer is a status (SERVICE_INVALID), not a missing manifest value
        assertTrue(ShadowLog.getLogsForTag(LocationServiceUtils.TAG).isEmpty());
    }
}
