/*
 * Exercises PermissionProvider, the fragment that shows the game's explanation dialogs and asks
 * Android for permissions. The test plays both the player, who clicks dialog buttons, and the
 * system, which answers the fragment's requests. Each request is made from a background thread as
 * Unity's would be, and the main looper is then idled so that the posted dialog appears. Outcomes
 * are read back as UnitySendMessage lines such as "Perm OnGranted 5". The static _instance is
 * cleared before each test so that one test's fragment does not serve the next.
 */
package com.drarotia.uno;

import static android.Manifest.permission.*;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.netease.tools.PermissionProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

public class PermissionTest extends UnityTestCase {
    /**
     * Extra keys of the intent Android uses for a permission request and for its answer; the
     * fragment's requests are read and answered through them.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * Keys of the dialog texts in the order json() takes them. Each key is given itself as its
     * text, so a dialog's title shows which key it came from.
     */
    static final String[] KEYS = {"initTile", "initContent", "initButton", "denyTitle", "denyContent",
            "denyBtnCancel", "denyBtnRequest", "settingTitle", "settingContent", "settingBtnCancel", "settingBtnGo"};

    @Before
    public void freshProvider() throws Exception {
        Field f = PermissionProvider.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Maps the first keys entries of KEYS to themselves; json(2) gives
     * {"initTile":"initTile","initContent":"initContent"}.
     */
    static String json(int keys) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < keys; i++) b.append(i > 0 ? ",\"" : "\"").append(KEYS[i]).append("\":\"").append(KEYS[i]).append('"');
        return b.append('}').toString();
    }

    // Initialize, set the texts and request on Unity's thread, as the game does.
    void request(int code) throws Exception {
        // The thread is joined before idling, so whatever it posted to the main looper is already
        // queued when idle() runs.
        Thread t = new Thread(() -> {
            PermissionProvider.InitializePermissionProvider();
            PermissionProvider.SetupPermissionInfo(code, json(11));
            PermissionProvider.RequestPermission(code, "Perm");
        });
        t.start();
        t.join();
        idle();
    }

    static AlertDialog dialog(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    static void click(String title, int button) {
        dialog(title).getButton(button).performClick();
        idle();
    }

    IntentForResult next(int code) {
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        // The fragment's request code is 10000 plus the game's code, so 10005 for code 5.
        assertEquals(10000 + code, r.requestCode);
        return r;
    }

    // The system's answer to the fragment's permission request.
    void system(int code, String[] perms, int... results) {
        IntentForResult r = next(code);
        assertArrayEquals(perms, r.intent.getStringArrayExtra(NAMES));
        // Results follow the order of perms: 0 is granted and -1 denied, PackageManager's
        // PERMISSION_GRANTED and PERMISSION_DENIED.
        shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, perms).putExtra(RESULTS, results));
        idle();
    }

    void backFromSettings(int code) {
        IntentForResult r = next(code);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, r.intent.getAction());
        assertEquals("package:com.drarotia.uno", r.intent.getDataString());
        // Settings sends back no result, so the return arrives as RESULT_CANCELED with no data;
        // the fragment is expected to check the permission again itself.
        shadowOf(activity).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    void sent(String... messages) {
        assertEquals(Arrays.asList(messages), sentMessages());
    }

    @Test
    public void initializeAttachesOnce() {
        PermissionProvider.InitializePermissionProvider();
        PermissionProvider.InitializePermissionProvider();
        idle();
        PermissionProvider.InitializePermissionProvider();
        idle();
        // Two calls before any idle and one after still attach exactly one fragment, so repeated
        // initialisation must be harmless even while the first add is pending.
        assertEquals(Arrays.asList(PermissionProvider.getInstance()), activity.getFragmentManager().getFragments());
        assertTrue(PermissionProvider.getInstance().isAdded());
    }

    @Test
    public void hasPermission() {
        // Code 5 is tied to CAMERA, 6 to coarse location and 9 to the notification switch; 10 is
        // expected to answer false.
        assertFalse(PermissionProvider.HasPermission(5));
        shadowOf(activity).grantPermissions(CAMERA);
        assertTrue(PermissionProvider.HasPermission(5));
        assertFalse(PermissionProvider.HasPermission(6));
        shadowOf(activity).grantPermissions(ACCESS_COARSE_LOCATION);
        assertTrue(PermissionProvider.HasPermission(6));
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(PermissionProvider.HasPermission(9));
        shadowOf(nm).setNotificationsEnabled(true);
        assertTrue(PermissionProvider.HasPermission(9));
        assertFalse(PermissionProvider.HasPermission(10));
    }

    @Test
    public void firstRequestGranted() throws Exception {
        PermissionProvider.InitializePermissionProvider();
        // This call, made on the main thread with only ten texts, is expected to show no dialog
        // and start no request.
        PermissionProvider.SetupPermissionInfo(5, json(10));
        PermissionProvider.RequestPermission(5, "Perm");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        request(5);
        AlertDialog d = dialog("initTile");
        assertEquals("initContent", shadowOf(d).getMessage().toString());
        assertEquals("initButton", d.getButton(BUTTON_POSITIVE).getText().toString());
        click("initTile", BUTTON_POSITIVE);
        system(5, new String[]{CAMERA}, 0);
        sent("Perm OnGranted 5");
        request(6);
        click("initTile", BUTTON_POSITIVE);
        // Only one of the two location permissions is granted (-1 for fine, 0 for coarse), and
        // code 6 still counts as granted.
        system(6, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, -1, 0);
        sent("Perm OnGranted 5", "Perm OnGranted 6");
    }

    @Test
    public void deniedWithRationale() throws Exception {
        // With a rationale due, a denial leads to the deny dialog: its positive button asks again,
        // and its negative button reports OnDenied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        request(5);
        click("initTile", BUTTON_POSITIVE);
        system(5, new String[]{CAMERA}, -1);
        click("denyTitle", BUTTON_POSITIVE);
        system(5, new String[]{CAMERA}, -1);
        click("denyTitle", BUTTON_NEGATIVE);
        sent("Perm OnDenied 5");
        // The denials above, made while a rationale was due, are expected to leave no neverAsk
        // mark, so a new request starts at the init dialog again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        request(5);
        dialog("initTile");
    }

    @Test
    public void neverAskGoesToSettings() throws Exception {
        request(5);
        click("initTile", BUTTON_POSITIVE);
        system(5, new String[]{CAMERA}, -1);
        // A denial with no rationale due is stored per permission as neverAsk in the
        // uno_permission_reject preferences, and later requests go straight to the settings
        // dialog.
        assertEquals("neverAsk", activity.getSharedPreferences("uno_permission_reject", Context.MODE_PRIVATE).getString(CAMERA, ""));
        click("settingTitle", BUTTON_NEGATIVE);
        sent("Perm OnDenied 5");
        request(5);
        click("settingTitle", BUTTON_POSITIVE);
        // Coming back from settings without the permission reports OnDenied again; after the grant
        // below, the same return reports OnGranted.
        backFromSettings(5);
        sent("Perm OnDenied 5", "Perm OnDenied 5");
        request(5);
        click("settingTitle", BUTTON_POSITIVE);
        shadowOf(activity).grantPermissions(CAMERA);
        backFromSettings(5);
        sent("Perm OnDenied 5", "Perm OnDenied 5", "Perm OnGranted 5");
    }

    @Test
    public void foreignResultCodesIgnored() throws Exception {
        request(5);
        shadowOf(activity).grantPermissions(CAMERA);
        PermissionProvider p = PermissionProvider.getInstance();
        // None of 9999, 10100 and 20005 is the pending 10005, so no message may be sent even
        // though CAMERA is now granted.
        for (int code : new int[]{9999, 10100, 20005}) {
            p.onRequestPermissionsResult(code, new String[]{CAMERA}, new int[]{0});
            p.onActivityResult(code, Activity.RESULT_OK, null);
        }
        idle();
        sent();
    }
}
