// Stand-in for the CC voice engine, a native SDK that talks to its voice servers; neither is
// rebuilt. A start opens a new session with an empty queue. While started, ControlMini takes the
// game's JSON command {"cmd": name, ...} and answers retVal 0 with {"cmd": name, "type": type};
// what the engine reports about it, {"event": name, "status": "done", "params": command}, waits in
// a queue that GetJsonData hands out one entry at a time, then an empty result. Not started:
// ERR_NOT_STARTED; a command that is not JSON: ERR_BAD_COMMAND. Both queue nothing.
package com.netease.cc.voice;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Queue;

public class CCVoiceEngine {
    public static final int ERR_NOT_STARTED = -1;
    public static final int ERR_BAD_COMMAND = -2;

    private static boolean started = false;
    private static final Queue<String> reports = new ArrayDeque<>();

    public static synchronized void StartCCMini(Activity activity, boolean flag) {
        started = true;
        reports.clear();
    }

    public static synchronized void CloseCCMini() {
        started = false;
        reports.clear();
    }

    public static synchronized JNIRetObject ControlMini(String data, int type) {
        if (!started) {
            return new JNIRetObject(ERR_NOT_STARTED, "not started");
        }
        try {
            JSONObject command = new JSONObject(data);
            String name = command.optString("cmd");
            reports.add(new JSONObject().put("event", name).put("status", "done").put("params", command).toString());
            return new JNIRetObject(0, new JSONObject().put("cmd", name).put("type", type).toString());
        } catch (JSONException e) {
            return new JNIRetObject(ERR_BAD_COMMAND, e.getMessage());
        }
    }

    public static synchronized JNIRetObject GetJsonData() {
        String report = reports.poll();
        return new JNIRetObject(0, report == null ? "" : report);
    }
}
