/*
 * Keeps the latest CPU and memory readings, which a TaskGetInfos timer started by the shared
 * instance refreshes every 5 seconds.
 */
package com.netease.xcbw.qa;

import java.util.Timer;

public class DebugTools {

    static public DebugTools instance = new DebugTools();

    private Timer timer = null;
    String memoryStr = "0MB";
    int cpuUsage = 0;

    public DebugTools()
    {
        timer = new Timer();
        timer.schedule(new TaskGetInfos(), 0, 5000);
    }

    public static int GetUsedCPU()
    {
        return instance.cpuUsage;
    }

    public static String GetUsedMemory()
    {
        return instance.memoryStr;
    }

}
