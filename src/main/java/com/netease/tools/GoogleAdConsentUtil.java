/*
 * Static hooks for Unity that write ad-consent flags into the consent library's ConsentInformation
 * for the current Unity activity. SetConsentStatus maps agreement to PERSONALIZED and refusal to
 * UNKNOWN. SetIsUnderAgeOfConsent passes its flag straight to the under-age tag. Both methods log
 * the choice first.
 */
package com.netease.tools;

import android.app.Activity;
import android.util.Log;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.unity3d.player.UnityPlayer;

public class GoogleAdConsentUtil {

    public static final String TAG = "Unity";

    public static void SetConsentStatus(boolean isYesConsent) {
        final Activity activity = UnityPlayer.currentActivity;
        
        if (isYesConsent) {
            Log("!!! SetConsentStatus agreed setConsentStatus(ConsentStatus.PERSONALIZED)");
            ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
        } else {
            Log("!!! SetConsentStatus NOT agreed setConsentStatus(ConsentStatus.UNKNOWN)");
            // Refusal resets the status to UNKNOWN rather than setting a non-personalized status.
            ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.UNKNOWN);
        }
    }
    
    public static void SetIsUnderAgeOfConsent(boolean isUnderAgeOfConsent) {
        final Activity activity = UnityPlayer.currentActivity;
        
        if (isUnderAgeOfConsent) {
            Log("!!! SetIsUnderAgeOfConsent underAge setTagForUnderAgeOfConsent(true)");
            ConsentInformation.getInstance(activity).setTagForUnderAgeOfConsent(true);
        } else {
            Log("!!! SetIsUnderAgeOfConsent NOT underAge setTagForUnderAgeOfConsent(false)");
            ConsentInformation.getInstance(activity).setTagForUnderAgeOfConsent(false);
        }
    }
    
    /**
     * Shared debug logger under the "Unity" tag; inside it, Log.d still resolves to the Android
     * Log class, not to this method.
     */
    public static void Log(String log) {
        Log.d(TAG, log);
    }

}
