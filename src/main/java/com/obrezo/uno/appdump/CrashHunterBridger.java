/*
 * Wraps a crash-reporting kit's shared instance behind one lazily created object, so callers set
 * up reporting through a few fixed calls. Init is the only method that hands the kit the current
 * Unity activity, along with the project, key, version and branch values. The other methods add
 * parameters, callbacks or a report URL, start hunting, or post a text file built from a stack
 * trace. Every setting is held by the kit, not here.
 */
package com.obrezo.uno.appdump;

import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHunterBridger
{
	public static final String TAG = "Unity";

	/**
	 * Created on the first getInstance call and kept for the process; Utils reaches it only from
	 * the UI thread.
	 */
	private static CrashHunterBridger _instance;

	private CrashHunterBridger() {};

	public static CrashHunterBridger getInstance()
	{
		if (CrashHunterBridger._instance == null)
			CrashHunterBridger._instance = new CrashHunterBridger();
		return CrashHunterBridger._instance;
	}

    public void Init(String projectCode, String appKey, String engineVersion, String resVersion, String branch)
    {
        NTCrashHunterKit.sharedKit().init(UnityPlayer.currentActivity);
        NTCrashHunterKit.sharedKit().setParam("project",projectCode);
        NTCrashHunterKit.sharedKit().setParam("appkey",appKey);
        NTCrashHunterKit.sharedKit().setParam("engine_version", engineVersion);
        NTCrashHunterKit.sharedKit().setParam("res_version", resVersion);
        NTCrashHunterKit.sharedKit().setBranch(branch);
    }

    public void SetJavaCrashCallBack()
    {
        NTCrashHunterKit.sharedKit().setJavaCrashCallBack(new JavaCrashCallBack() {

            @Override
            public void crashCallBack(Throwable e) {
            }
        });
    }

    public void SetNativeCrashCallback()
    {
        // Both values are passed to the kit by name, pointing it at a native library file and a
        // function name inside it.
        NTCrashHunterKit.sharedKit().setSoParam("callback_so_path", "libhello-jni.so");
        NTCrashHunterKit.sharedKit().setSoParam("callback_method_name", "callback");
    }

    public void SetInfo(String info)
    {
        // Accepts 1 to 256 characters: a 256-character string is posted, while a 257-character one
        // is logged and dropped.
        if (info == null || info.equals("") || info.length() > 256)
        {
            Log.e(TAG, "!!! SetInfo info is invalid, skip");
            return;
        }
        NTCrashHunterKit.sharedKit().setParam("info",info);
    }

    public void SetRuntimeData(String userName, String serverName, String uid)
    {
        NTCrashHunterKit.sharedKit().setParam("username",userName);
        NTCrashHunterKit.sharedKit().setParam("server_name",serverName);
        NTCrashHunterKit.sharedKit().setParam("uid",uid);
    }

    public void SetUrl(String url)
    {
        NTCrashHunterKit.sharedKit().setUrl(url);
    }

    public void StartHuntingCrash()
    {
        NTCrashHunterKit.sharedKit().startHuntingCrash();
    }

    public void LogException(String errorType, String stackTrace)
    {
        // Names the file from local time to the second, giving 14 digits plus .txt, so two calls
        // within the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
        String fileName = dateFormat.format(new Date())+".txt";
        // The stack trace becomes the file's contents, and errorType is sent along with the post.
        NTAssociatedFile file = NTCrashHunterKit.sharedKit().initWithFile(fileName,stackTrace,null);
        NTCrashHunterKit.sharedKit().postFile(file,null,errorType);

    }

    public void PostUserInfo(String uid, String urs, String userName, String serverName)
    {
        // Writes the same uid, username and server_name keys as SetRuntimeData, plus urs.
        NTCrashHunterKit.sharedKit().setParam("uid",uid);
        NTCrashHunterKit.sharedKit().setParam("urs",urs);
        NTCrashHunterKit.sharedKit().setParam("username",userName);
        NTCrashHunterKit.sharedKit().setParam("server_name",serverName);
    }
}
