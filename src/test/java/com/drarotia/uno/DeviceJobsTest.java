/*
 * Tests Utility's device queries and jobs against Robolectric shadows, along with DebugTools'
 * background figures. The jobs covered are network and carrier, storage, saved settings,
 * clipboard, pictures, notch detection, notifications, version and country. Each test sets up the
 * shadow state first and then checks what Utility returns, so the expected numbers come straight
 * from that state.
 */
package com.drarotia.uno;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.telephony.TelephonyManager;

import com.netease.tools.Utility;
import com.netease.xcbw.qa.DebugTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

public class DeviceJobsTest extends UnityTestCase {
    private Context app() {
        return activity.getApplicationContext();
    }

    /**
     * Sets a connected NetworkInfo for the type, or removes it when up is false.
     */
    private void net(int type, boolean up) {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(type, up ? ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void networkAndCarrier() {
        TelephonyManager tm = app().getSystemService(TelephonyManager.class);
        net(TYPE_WIFI, true);
        net(TYPE_MOBILE, true);
        // With Wi-Fi up, both calls return 1, whatever the state of mobile.
        assertEquals(1, Utility.GetNetworkInfo());
        assertEquals(1, Utility.GetDetailNetworkInfo());
        net(TYPE_WIFI, false);
        assertEquals(2, Utility.GetNetworkInfo());
        // Pairs of network type and expected value from GetDetailNetworkInfo, checked with only
        // mobile up.
        int[] typeWant = {NETWORK_TYPE_UNKNOWN, 0, NETWORK_TYPE_EDGE, 3, NETWORK_TYPE_HSPA, 4, NETWORK_TYPE_LTE, 5, NETWORK_TYPE_NR, 2};
        for (int i = 0; i < typeWant.length; i += 2) {
            shadowOf(tm).setNetworkType(typeWant[i]);
            assertEquals(typeWant[i + 1], Utility.GetDetailNetworkInfo());
        }
        net(TYPE_MOBILE, false);
        // With no network at all, both calls return 0.
        assertEquals(0, Utility.GetNetworkInfo());
        assertEquals(0, Utility.GetDetailNetworkInfo());
        shadowOf(tm).setNetworkOperatorName("Carrier X");
        assertEquals("Carrier X", Utility.GetCarrierName());
    }

    @Test
    public void storage() {
        File ext = Environment.getExternalStorageDirectory();
        // ShadowStatFs uses 4096-byte blocks, so 2560 available blocks are 10 MiB internally and
        // 5120 are 20 MiB externally.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 9999, 9000, 2560);
        ShadowStatFs.registerStats(ext, 9999, 9000, 5120);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertFalse(Utility.IsInstalledOnSdCard());
        assertEquals(10, Utility.GetFreeDiskSpace());
        // Setting FLAG_EXTERNAL_STORAGE on the app marks it as installed on external storage.
        // GetFreeDiskSpace then reports the external 20, while GetFreeDiskSpace_Internal stays at
        // 10.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertTrue(Utility.IsInstalledOnSdCard());
        assertEquals(20, Utility.GetFreeDiskSpace());
        assertEquals(10, Utility.GetFreeDiskSpace_Internal());
        assertEquals(ext.getAbsolutePath(), Utility.GetAbosolutePath());
        assertEquals(activity.getFilesDir().getPath(), Utility.GetInternalPath());
    }

    @Test
    public void unoConfig() {
        // Before anything is saved, the app-open record reads as "NO".
        assertEquals("NO", Utility.LoadAppOpenRecord());
        Utility.SaveUUIDToLocal("u");
        Utility.SaveAppOpenRecord("YES");
        Utility.SaveJVTokenToLocal("jt");
        Utility.SaveFBTokenToLocal("ft");
        Utility.SaveLastLoginChannelToLocal("ch");
        Utility.SaveLastJVAccountNameToLocal("nm");
        Utility.SaveLastJVAccountPwdToLocal("p.w");
        Utility.SaveBirthdayToLocal("bd");
        assertEquals("u YES jt ft ch nm p.w bd", String.join(" ", Utility.LoadUUIDFromLocal(), Utility.LoadAppOpenRecord(),
                Utility.LoadJVTokenFromLocal(), Utility.LoadFBTokenFromLocal(), Utility.LoadLastLoginChannelFromLocal(),
                Utility.LoadLastJVAccountNameFromLocal(), Utility.LoadLastJVAccountPwdFromLocal(), Utility.LoadBirthdayFromLocal()));
        // The password round-trips through the getters, but the "unoConfig" preferences do not
        // hold it as plain text under JVAccountPwd.
        assertFalse(app().getSharedPreferences("unoConfig", Context.MODE_PRIVATE).getString("JVAccountPwd", "").contains("p.w"));
    }

    @Test
    public void clipboard() {
        Utility.CopyTextToClipboard("copied");
        assertEquals("copied", app().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void pictures() throws Exception {
        Utility.RefreshPicture("/sdcard/p.jpg");
        // RefreshPicture broadcasts a media-scanner request carrying the file: URI of the path.
        Intent scan = shadowOf((android.app.Application) app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file:///sdcard/p.jpg", scan.getDataString());
        File png = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentResolver cr = activity.getContentResolver();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // Output for the inserted row is captured by registering a stream at the MediaStore image
        // URI with id 1.
        shadowOf(cr).registerOutputStream(Uri.parse(Images.Media.EXTERNAL_CONTENT_URI + "/1"), jpg);
        Utility.SaveToPictureNew(png.getPath(), "n.jpg", "dir");
        ContentValues v = shadowOf(cr).getInsertStatements().get(0).getContentValues();
        // The row gets the given display name, the MIME type image/jpeg and the relative path
        // Pictures/<dir>.
        assertEquals("n.jpg image/jpeg Pictures/dir", v.get(Images.Media.DISPLAY_NAME) + " "
                + v.get(Images.Media.MIME_TYPE) + " " + v.get(Images.Media.RELATIVE_PATH));
        byte[] b = jpg.toByteArray();
        // The written bytes must start with FF D8, the JPEG start-of-image marker, so the PNG was
        // re-encoded.
        assertTrue(b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8);
    }

    @Test
    public void notch() {
        assertFalse(Utility.IsSureNotch());
        // The system property counts only when it is "1" and the manufacturer string matches.
        // Another maker or null gives false.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(Utility.IsManufactoryNotch("Xiaomi Inc"));
        assertFalse(Utility.IsManufactoryNotch("Nokia"));
        assertFalse(Utility.IsManufactoryNotch(null));
        ShadowSystemProperties.override("ro.miui.notch", "0");
        assertFalse(Utility.IsManufactoryNotch("Xiaomi Inc"));
        // The other manufacturer string is checked through a package-manager system feature
        // instead of the property.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(Utility.IsManufactoryNotch("OPPO"));
    }

    @Test
    public void clearNotifications() {
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        nm.notify(1, new Notification.Builder(activity, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        assertEquals(1, shadowOf(nm).size());
        Utility.ClearAllNotificatoins();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void versionAndCountry() {
        assertEquals(157774, Utility.GetVersionCode());
        assertEquals("1.15.7774", Utility.GetVersionName());
        // Non-zero values pass through unchanged, and 0 falls back to the app's version code.
        assertEquals(7, Utility.SafeFormatVersion(7));
        assertEquals(157774, Utility.SafeFormatVersion(0));
        // The country code comes from the default locale; this changes it for the rest of the JVM.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("FR", Utility.GetNativeCountryCode());
    }

    @Test
    public void cpuAndMemoryAfterTimerRun() throws Exception {
        // Sets sentinel values (-2 and null) on the singleton by reflection, so that the loop can
        // tell when the background timer has written fresh ones.
        Field cpu = DebugTools.class.getDeclaredField("cpuUsage"), mem = DebugTools.class.getDeclaredField("memoryStr");
        cpu.setAccessible(true);
        mem.setAccessible(true);
        cpu.setInt(DebugTools.instance, -2);
        mem.set(DebugTools.instance, null);
        // Polls up to 70 times at 100 ms (7 s) until both values have been replaced.
        for (int i = 0; i < 70 && (DebugTools.GetUsedCPU() == -2 || DebugTools.GetUsedMemory() == null); i++) Thread.sleep(100);
        assertTrue(DebugTools.GetUsedCPU() >= 0 && DebugTools.GetUsedCPU() <= 100);
        // Memory is reported as whole megabytes followed by "MB", for example "123MB".
        assertTrue(DebugTools.GetUsedMemory().matches("\\d+MB"));
    }
}
