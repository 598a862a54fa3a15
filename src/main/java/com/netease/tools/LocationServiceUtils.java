/*
 * Asks Google Play services whether the device's location settings meet a high-accuracy request
 * and, when they don't and the failure can be resolved, shows the system dialog to change them.
 * CheckAndPromptPermission is the entry point. It moves to the UI thread, checks that Play
 * services is available, then runs the internal settings check. Results arrive asynchronously on
 * listeners bound to the current Unity activity. The dialog's outcome goes to that activity's
 * onActivityResult, tagged with REQUEST_CHECK_SETTINGS.
 */
package com.netease.tools;

import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.unity3d.player.UnityPlayer;

public class LocationServiceUtils {

    public static final String TAG = "Unity";
    /**
     * Request code passed to startResolutionForResult, so the activity can tell this dialog's
     * result apart from others.
     */
    public static final int REQUEST_CHECK_SETTINGS = 89757;

    public static void CheckAndPromptPermission() {
        // The method returns at once with no result; the availability check and settings request
        // run later on the activity's UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isGooglePlayServiceAvaliable = isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
                if (isGooglePlayServiceAvaliable)
                    CheckAndPromptPermissionInternal();
            }
        });
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // Only ConnectionResult.SUCCESS counts. Missing, outdated or disabled services return
            // false, and a thrown exception is logged and also yields false.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "!!! isGooglePlayServicesAvailable e: " + e);
        }
        return false;
    }

    private static void CheckAndPromptPermissionInternal() {
        LocationRequest locationRequest = new LocationRequest();
        // Only the priority is set, so the check asks just whether high-accuracy location can be
        // met.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(UnityPlayer.currentActivity);
        settingsClient
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(UnityPlayer.currentActivity, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {
                        // 表示定位设备已打开，且满足请求条件，
                        // 程序可直接执行定位请求。
                        Log.d(TAG, "!!! HIGH_ACCURACY Location services");
                    }
                })
                .addOnFailureListener(UnityPlayer.currentActivity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // 定位设备并未打开或并未进行相应的设置，
                        // 故需要弹窗提示用户进行设置。
                        Log.d(TAG, "!!! LOW_ACCURACY Location services");
                        // Failures the user cannot resolve end here, with only the log line above.
                        if (!(e instanceof ResolvableApiException)) {
                            return;
                        }
                        // 调用系统的接口的定位服务对话框，会根据引起的类型进行相关的设置
                        ResolvableApiException apiException = (ResolvableApiException) e;
                        try {
                            // Shows the system settings dialog; the user's choice returns through
                            // the activity, not to this class.
                            apiException.startResolutionForResult(UnityPlayer.currentActivity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException t) {
                            // A failure to launch the dialog is only printed, and nothing is
                            // reported back.
                            t.printStackTrace();
                        }
                    }
                });
    }

}
