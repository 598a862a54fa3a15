/*
 * Static bridge that lets Unity code call EnvManager. Initialization hands EnvManager Unity's
 * current activity along with the project, key and game id. The nickname and words reviews log
 * EnvManager's result under the "Unity" tag and then return it unchanged.
 */
package com.netease.tools;

import android.util.Log;

import com.netease.environment.EnvManager;
import com.unity3d.player.UnityPlayer;

public class EnvSDKManager {
    
    public static final String TAG = "Unity";
    
    public static void test() {
        Log.d(TAG, "!!!EnvSDKManager test");
    }
    
    public static void initSDKInUnity(String project, String keyPass, String gameId) {
        Log.d(TAG, "!!!EnvSDKManager initSDK: " + project);
        EnvManager.initSDK(UnityPlayer.currentActivity, project, keyPass, gameId);
    }
    
    public static String reviewNicknameInUnity(String onlyName) {
        String name = EnvManager.reviewNicknameV2(onlyName);
        Log.d(TAG, "!!!EnvSDKManager reviewNickname: " + name);
        return name;
    }
    
    public static String reviewWordsInUnity(String words, String onlyName, String gameId) {
        String result = EnvManager.reviewWordsV2(words, onlyName, gameId);
        Log.d(TAG, "!!!EnvSDKManager reviewWords: " + result);
        return result;
    }
    
    public static void enableLogInUnity(Boolean enable) {
        EnvManager.enableLog(enable);
    }
    
}
