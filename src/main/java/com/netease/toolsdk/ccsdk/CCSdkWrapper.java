/*
 * Static entry points, called from Unity scripts, that start, stop and control a voice engine and
 * pass its results back to Unity. Every result is wrapped as JSON holding callType, code and data.
 * It is sent with UnitySendMessage to the OnCCCallback method of the game object registered
 * through __ccSetCallbackModule. The start and stop flags alternate, so neither engine call
 * repeats until the other one has run.
 */
package com.netease.toolsdk.ccsdk;

import android.util.Log;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class CCSdkWrapper {

    /**
     * Start sets hasStart and clears hasClose, and stop does the reverse. Both begin false, so a
     * stop before any start still calls CloseCCMini, while a second start in a row returns early.
     */
    private static boolean hasStart = false;
    private static boolean hasClose = false;
    /**
     * This is the target object name for UnitySendMessage. It stays "NULL" until
     * __ccSetCallbackModule runs, so register the object before any data or control call.
     */
    private static String __ccGameObject = "NULL";
    private static final String ccWrapTag = "CCSdkWrapper";
    private static final String controlCallback = "ControlCallback";
    private static final String getJsonDataCallback = "GetJsonDataCallback";
    private static final String __ccCallBackFun = "OnCCCallback";

    public static void __ccStartAudioSvc(){
        if(hasStart){
            Log.i(ccWrapTag,"StartAudioSvc sdk has Start!!!!");
            return;
        }
        hasStart = true;
        hasClose = false;

        CCVoiceEngine.StartCCMini(UnityPlayer.currentActivity,false);
    }

    public static void __ccStopAudioSvc(){
        if(hasClose){
            Log.i(ccWrapTag,"CloseAudioSvc sdk has Close!!!!");
            return;
        }

        hasStart = false;
        hasClose = true;

        CCVoiceEngine.CloseCCMini();
    }

    public static void __ccSetCallbackModule(String gameObject){
        __ccGameObject = gameObject;
    }

    /**
     * Drains queued engine data. Each non-empty result is sent as a GetJsonDataCallback message
     * and the engine is polled again. An empty result or any exception ends the loop, for example
     * a null result failing on length().
     */
    public static void __ccGetJsonData(){
        JNIRetObject retObj = CCVoiceEngine.GetJsonData();
        while (true){
            try{
                if(retObj.result.length() > 0){
                    Log.i(ccWrapTag,"GetJsonData "+retObj.result);
                    String callbackMsg = ConstructCallbackMsg(getJsonDataCallback,retObj.retVal,retObj.result);
                    UnityPlayer.UnitySendMessage(__ccGameObject,__ccCallBackFun,callbackMsg);
                    retObj = CCVoiceEngine.GetJsonData();
                }else{
                    break;
                }
            }catch (Exception e){
                break;
            }
        }
    }

    public static void __ccControlAudioSvc(String data){
        // The second argument to ControlMini is fixed at 1. The engine's code and text are
        // reported at once as a ControlCallback message.
        JNIRetObject retObject = CCVoiceEngine.ControlMini(data, 1);
        String callbackMsg = ConstructCallbackMsg(controlCallback,retObject.retVal,retObject.result);
        UnityPlayer.UnitySendMessage(__ccGameObject,__ccCallBackFun,callbackMsg);
    }

    /**
     * Builds the JSON message, for example ("ControlCallback", 0, "ok") gives an object with
     * callType ControlCallback, code 0 and data ok. If building fails, the exception text is
     * returned in its place, so callers always get a string.
     */
    private static String ConstructCallbackMsg(String callType,int code,String data){
        String msg;
        JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("callType",callType);
            jsonObject.put("code",code);
            jsonObject.put("data",data);
            msg = jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
            msg = e.toString();
        }

        return  msg;
    }
}
