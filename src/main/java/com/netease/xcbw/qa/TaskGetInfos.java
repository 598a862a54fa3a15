/*
 * A timer task that samples this process's private dirty memory and the CPU figures from the top
 * command, then stores both in DebugTools.instance. It runs on the Timer's thread, so the getters
 * return whatever the last run wrote.
 */
package com.netease.xcbw.qa;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimerTask;

class TaskGetInfos extends TimerTask {

    /**
     * Strips labels, commas and percent signs from top's first line and collapses repeated spaces.
     * It then sums the first, second and fourth numbers. For example, "User 5%, System 3%, IOW 0%,
     * IRQ 1%" becomes "5 3 0 1" and gives 5+3+1 = 9. A non-numeric token or fewer than four
     * numbers throws.
     */
    private int getCpuUsage() throws Exception{
        String tempFormatted = executeTop();
        tempFormatted = tempFormatted.replaceAll(",", "");
        tempFormatted = tempFormatted.replaceAll("User", "");
        tempFormatted = tempFormatted.replaceAll("System", "");
        tempFormatted = tempFormatted.replaceAll("IOW", "");
        tempFormatted = tempFormatted.replaceAll("IRQ", "");
        tempFormatted = tempFormatted.replaceAll("%", "");
        for (int i = 0; i < 10; i++)
        {
            tempFormatted = tempFormatted.replaceAll("  ", " ");
        }
        tempFormatted = tempFormatted.trim();
        String[] toks = tempFormatted.split(" ");

        int[] values = new int[toks.length];
        for (int i = 0; i < toks.length; i++)
        {
            toks[i] = toks[i].trim();
            values[i] = Integer.parseInt(toks[i]);
        }

        return  values[0] + values[1]+ values[3];

    }


    /**
     * Returns the first non-empty output line of a single top run, or null when it prints none.
     */
    private String executeTop() {
        java.lang.Process p = null;
        BufferedReader in = null;
        String returnString = null;
        try {
            p = Runtime.getRuntime().exec("top -n 1");
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while (returnString == null || returnString.contentEquals("")) {
                returnString = in.readLine();
                if (returnString == null) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.e("executeTop", "error in getting first line of top");
            e.printStackTrace();
        } finally {
            try {
                in.close();
                // The top process is destroyed once the first line is read, without waiting for it
                // to finish.
                p.destroy();
            } catch (IOException e) {
                Log.e("executeTop",
                        "error in closing and destroying top process");
                e.printStackTrace();
            }
        }
        return returnString;
    }


    private String getMemory(){

        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        // getProcessMemoryInfo returns one entry per pid in the array, and only this process is
        // asked for.
        int[] myPid = {android.os.Process.myPid()};
        //获得当前进程的内存信息
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(myPid);

        if (memoryInfo == null || memoryInfo.length == 0){
            return "0MB";
        }

        // The total is in kB and is divided by 1024 with integer division. So 153600 kB gives
        // "150MB", and anything under 1024 kB shows "0MB".
        Debug.MemoryInfo pidMemoryInfo = memoryInfo[0];
        //pidMemoryInfo.getTotalPrivateDirty()得到的是大K。
        return pidMemoryInfo.getTotalPrivateDirty()/1024 + "MB";

    }

    @Override
    public void run() {
        // Memory is stored first and is not wrapped. Any CPU failure, including a null top line
        // that breaks replaceAll, stores -1.
        DebugTools.instance.memoryStr = getMemory();
        try {
            DebugTools.instance.cpuUsage = getCpuUsage();
        } catch (Exception ex) {
            DebugTools.instance.cpuUsage = -1;
        }
    }
}
