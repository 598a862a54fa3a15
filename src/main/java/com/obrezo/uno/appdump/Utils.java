/*
 * Gives each reporting call a static entry point that posts the work to the current activity's UI
 * thread and forwards it to the CrashHunterBridger singleton. Because runOnUiThread may queue the
 * work, each method can return before the call takes effect. Any exception is only printed and
 * never reaches the caller. Posted calls run in the order they were made, so calling Init first
 * makes it reach the kit first. Loading the class also loads the native library behind the two
 * native adders.
 */
package com.obrezo.uno.appdump;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Utils
{
	public static final String TAG = "Unity";

	/**
	 * Bound to the library loaded in the static block; if no matching native symbol exists, a call
	 * throws UnsatisfiedLinkError.
	 */
	public static native int TestAddInt(int first, int second);
	public static native float TestAddFloat(float first, float second);

	public static void Init(final String projectCode, final String appKey, final String engineVersion, final String resVersion, final String branch)
	{
		// The final parameters are captured by the Runnable, and the calling thread only queues
		// it.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Catching here stops a failing kit call from escaping the UI-thread task; the
				// stack trace is printed and the call is otherwise lost.
				try {
					CrashHunterBridger.getInstance().Init(projectCode,appKey,engineVersion,resVersion,branch);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void SetJavaCrashCallBack()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CrashHunterBridger.getInstance().SetJavaCrashCallBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void SetNativeCrashCallback()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CrashHunterBridger.getInstance().SetNativeCrashCallback();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void SetInfo(final String info)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CrashHunterBridger.getInstance().SetInfo(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void SetRuntimeData(final String userName, final String serverName, final String uid)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CrashHunterBridger.getInstance().SetRuntimeData(userName,serverName,uid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void PostUserInfo(final String uid, final String urs, final String userName, final String serverName)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CrashHunterBridger.getInstance().PostUserInfo(uid,urs,userName,serverName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void SetUrl(final String url)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CrashHunterBridger.getInstance().SetUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void StartHuntingCrash()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CrashHunterBridger.getInstance().StartHuntingCrash();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void LogException(final String errorType, final String stackTrace)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					CrashHunterBridger.getInstance().LogException(errorType,stackTrace);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void MakeNativeCrash()
	{
		// Runs on the caller's thread, not the UI thread; with 1 and 2, the log shows whatever the
		// native adder returns.
		int result = Utils.TestAddInt(1,2);
		Log.d(TAG, "!!! result = " + result);
	}

	// Deliberately throws a NullPointerException
	public  static void MakeJavaException()
	{
		Integer value = null;
		// Unboxing the null Integer for += raises the exception here, and nothing in this method
		// catches it.
		value +=1;
	}

	static {
		// Runs once when the class is first used; if the library cannot be loaded, class setup
		// fails and none of these methods can be called.
		System.loadLibrary("uno");
	}

}
