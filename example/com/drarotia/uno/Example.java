/*
 * Calls the app's static entry points from one Robolectric test, the way a Unity script would, and
 * prints each return value along with every UnitySendMessage logged under UnityPlayer.TAG. Before
 * printing, show drains the main looper so that work a call posted has run and its messages are
 * logged. A running count makes sure each message is printed once. The sections depend on the
 * activity started first and keep an order of their own: the permission section clicks the dialog
 * before it delivers the result, the crash server starts before LogException, and InitRecordMgr's
 * posted task runs before StartRecord.
 */
package com.drarotia.uno;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.utils.ChannelAASUtils;
import com.netease.tools.EnvSDKManager;
import com.netease.tools.GoogleAdConsentUtil;
import com.netease.tools.LocationServiceUtils;
import com.netease.tools.NotificationsUtils;
import com.netease.tools.PermissionProvider;
import com.netease.tools.Utility;
import com.netease.toolsdk.ccsdk.CCSdkWrapper;
import com.netease.xcbw.AudioRecordMgr;
import com.netease.xcbw.IAudioRecordCallback;
import com.netease.xcbw.qa.DebugTools;
import com.obrezo.uno.appdump.Utils;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: does the game's part and no more. It launches Unity's activity (the stand-in) under
 * Robolectric, then calls the static entry points as the game's C# scripts would, printing each
 * return value and each UnitySendMessage. Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Number of UnityPlayer.TAG log entries already printed; show starts reading the log at this
     * index, so earlier messages are not printed again.
     */
    private int shownMessages = 0;

    /**
     * Idles first, so that tasks posted by the call just made have run and logged their messages.
     * It then prints the entries from shownMessages to the current end. For example, if 3 were
     * printed before and the log now holds 5, it prints entries 3 and 4 and leaves the count at 5.
     */
    private void show(String call, Object result) {
        idle();
        System.out.println(call + " -> " + result);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG).subList(shownMessages, ShadowLog.getLogsForTag(UnityPlayer.TAG).size())) {
            System.out.println("  UnitySendMessage " + item.msg);
            shownMessages++;
        }
    }

    /**
     * Runs the tasks waiting on Robolectric's paused main looper; without it, work posted to the
     * UI thread would never run in this test.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Creates the activity and takes it through create, start and resume, so later calls have
        // a live activity for context, files and UI-thread work.
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);

        // The device and the app.
        show("Utility.GetNetworkInfo()", Utility.GetNetworkInfo());
        show("Utility.GetVersionName()", Utility.GetVersionName());
        // A save followed by a load, to show that the value round-trips through local storage.
        Utility.SaveUUIDToLocal("6f1c2d3e-uuid");
        show("Utility.LoadUUIDFromLocal()", Utility.LoadUUIDFromLocal());
        show("NotificationsUtils.isNotificationEnabled(activity)", NotificationsUtils.isNotificationEnabled(activity));
        show("LocationServiceUtils.isGooglePlayServicesAvailable(activity)", LocationServiceUtils.isGooglePlayServicesAvailable(activity));
        // The CPU figure is read again a second later because it is refreshed in the background
        // rather than computed on each call.
        show("DebugTools.GetUsedCPU()", DebugTools.GetUsedCPU());
        Thread.sleep(1000);
        show("DebugTools.GetUsedCPU() a second later", DebugTools.GetUsedCPU());
        show("DebugTools.GetUsedMemory()", DebugTools.GetUsedMemory());

        // One file copied from the APK's assets.
        String copy = new File(activity.getFilesDir(), "a.txt").getPath();
        // The copy runs asynchronously. The loop polls at most 50 times, 100 ms apart (5 s in
        // all), and stops early at 1 (done) or -1 (failed). It idles each turn so that the task's
        // main-thread steps can run.
        Utility.StartCopyProcess(new String[]{"a.txt"}, new String[]{copy}, false, 0, 0);
        for (int i = 0; i < 50 && Utility.GetCopyFilesProgress() != 1f && Utility.GetCopyFilesProgress() != -1f; i++) {
            Thread.sleep(100);
            idle();
        }
        show("Utility.GetCopyFilesProgress()", Utility.GetCopyFilesProgress());
        show("Utility.GetCopyFilesErrorInfo()", Utility.GetCopyFilesErrorInfo());

        // The camera permission, granted as the system would.
        PermissionProvider.InitializePermissionProvider();
        // Registers the dialog texts for permission id 5: the first prompt, the prompt after a
        // denial, and the prompt that sends the user to settings. The keys are spelled exactly as
        // the provider reads them.
        PermissionProvider.SetupPermissionInfo(5, "{\"initTile\":\"Camera\",\"initContent\":\"For your avatar\",\"initButton\":\"OK\","
                + "\"denyTitle\":\"Camera\",\"denyContent\":\"Needed for your avatar\",\"denyBtnCancel\":\"No\",\"denyBtnRequest\":\"Ask again\","
                + "\"settingTitle\":\"Camera\",\"settingContent\":\"Allow it in settings\",\"settingBtnCancel\":\"No\",\"settingBtnGo\":\"Settings\"}");
        // Results go to the object named PermissionReceiver. The dialog appears only after the
        // looper idles.
        PermissionProvider.RequestPermission(5, "PermissionReceiver");
        idle();
        // Confirms the explanation dialog, after which the provider starts the system permission
        // request for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The permission is granted in the shadow first, so that a later HasPermission check sees
        // it. The result extras then mimic the platform reply, where 0 is PERMISSION_GRANTED.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0}));
        // A null result is passed only to flush the messages sent to PermissionReceiver.
        show("PermissionProvider.RequestPermission(5, PermissionReceiver)", null);
        show("PermissionProvider.HasPermission(5)", PermissionProvider.HasPermission(5));

        // Crash reporting, posted to a server on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            System.out.println("  crash server got: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Replies 200 with -1 as the length, meaning no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Init comes before SetUrl and StartHuntingCrash, and the URL must point at the server
        // started just above.
        Utils.Init("uno", "appkey", "2021.3", "1.15.7774", "release");
        Utils.SetUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
        Utils.StartHuntingCrash();
        Utils.LogException("HandledException", "java.lang.IllegalStateException: example\n\tat Example.run");
        show("Utils.LogException(HandledException, ...)", null);
        // Gives the report time to reach the server before stop(0), which shuts it down without
        // waiting.
        Thread.sleep(1000);
        server.stop(0);
        Utils.MakeNativeCrash();
        // MakeNativeCrash returns nothing, so the last log line under Utils.TAG serves as its
        // result.
        show("Utils.MakeNativeCrash()", ShadowLog.getLogsForTag(Utils.TAG).get(ShadowLog.getLogsForTag(Utils.TAG).size() - 1).msg);

        // One voice message, the callback standing in for the game's AndroidJavaProxy.
        IAudioRecordCallback callback = (IAudioRecordCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAudioRecordCallback.class}, (proxy, method, args) -> {
                    // Every callback method just prints its name and arguments; returning null is
                    // fine because all IAudioRecordCallback methods are void.
                    System.out.println("  callback " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
                    return null;
                });
        // Every media source the player opens reports a 2500 ms duration and a preparation delay
        // of 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2500, 0));
        AudioRecordMgr.InitRecordMgr(60000, callback);
        // show idles the looper, which runs the posted InitRecordMgr task so that the recorder
        // exists before StartRecord uses it.
        show("AudioRecordMgr.InitRecordMgr(60000, callback)", null);
        String voice = new File(activity.getFilesDir(), "voice.amr").getPath();
        show("AudioRecordMgr.StartRecord(voice.amr)", AudioRecordMgr.StartRecord(voice));
        show("AudioRecordMgr.CompleteRecord()", AudioRecordMgr.CompleteRecord());

        // The voice service.
        CCSdkWrapper.__ccSetCallbackModule("CCVoice");
        CCSdkWrapper.__ccStartAudioSvc();
        CCSdkWrapper.__ccControlAudioSvc("{\"cmd\":\"join_room\",\"room\":\"42\"}");
        show("CCSdkWrapper.__ccControlAudioSvc(join_room)", null);
        // Sends the queued data to the callback module as messages.
        CCSdkWrapper.__ccGetJsonData();
        show("CCSdkWrapper.__ccGetJsonData()", null);
        CCSdkWrapper.__ccStopAudioSvc();

        // The SDK layer's AAS entry check and a signed request.
        SdkMgr.getInst().setPropStr("JF_LOGIN_AAS_VERSION", "v3");
        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", android.util.Base64.encodeToString(
                "{\"self_aas_channel\":true,\"dashen\":{\"black_adult_sign\":\"1\"}}".getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP));
        show("ChannelAASUtils.shouldCheckEnter()", ChannelAASUtils.shouldCheckEnter());
        Map<String, String> header = new HashMap<>();
        // Adds a hex HMAC-SHA256, keyed with "secret", over the nonce, timestamp and body joined
        // by newlines, under X-Client-Sign or X-Gas-Sign.
        ChannelAASUtils.addJFGasSign(header, "secret", "nonce1", "1700000000", "{\"uid\":1}");
        show("ChannelAASUtils.addJFGasSign(header, ...)", header);

        // Review and ad consent.
        EnvSDKManager.initSDKInUnity("uno", "keypass", "uno");
        show("EnvSDKManager.reviewNicknameInUnity(Lucky7)", EnvSDKManager.reviewNicknameInUnity("Lucky7"));
        show("EnvSDKManager.reviewNicknameInUnity(CheatMaster)", EnvSDKManager.reviewNicknameInUnity("CheatMaster"));
        GoogleAdConsentUtil.SetConsentStatus(true);
        // The consent status is read back through ConsentInformation to show what
        // SetConsentStatus(true) stored.
        show("GoogleAdConsentUtil.SetConsentStatus(true)", ConsentInformation.getInstance(activity).getConsentStatus());
    }
}
