/*
 * Tests CCSdkWrapper's voice service through the Unity messages that UnityTestCase captures, each
 * in the form "object method json". Before each test, reset sets the wrapper's private static
 * flags and target object back by reflection and closes the engine. Without that, state from one
 * test would carry into the next, because everything is static.
 */
package com.drarotia.uno;

import static org.junit.Assert.assertEquals;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.toolsdk.ccsdk.CCSdkWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

public class CCVoiceTest extends UnityTestCase {
    @Before
    public void reset() throws Exception {
        set("hasStart", false);
        set("hasClose", false);
        set("__ccGameObject", "NULL");
        CCVoiceEngine.CloseCCMini();
    }

    /**
     * Writes a private static field, so the target object passed to Field.set is null.
     */
    private static void set(String name, Object value) throws Exception {
        Field f = CCSdkWrapper.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static JSONObject msg(int i, String object) throws Exception {
        // The limit of 3 splits only on the first two spaces, so spaces inside the JSON payload
        // stay intact.
        String[] parts = sentMessages().get(i).split(" ", 3);
        assertEquals(object + " OnCCCallback", parts[0] + " " + parts[1]);
        return new JSONObject(parts[2]);
    }

    /**
     * Messages 0 and 1 are the control replies for join and mute. Draining adds message 2, a
     * GetJsonData reply carrying the join params, and message 3, which holds the mute event.
     */
    @Test
    public void startControlDrainStop() throws Exception {
        CCSdkWrapper.__ccSetCallbackModule("Voice");
        CCSdkWrapper.__ccStartAudioSvc();
        CCSdkWrapper.__ccControlAudioSvc("{\"cmd\":\"join\",\"room\":7}");
        CCSdkWrapper.__ccControlAudioSvc("{\"cmd\":\"mute\"}");
        JSONObject m = msg(0, "Voice");
        assertEquals("ControlCallback", m.getString("callType"));
        assertEquals(0, m.getInt("code"));
        assertEquals("join", new JSONObject(m.getString("data")).getString("cmd"));
        CCSdkWrapper.__ccGetJsonData();
        List<String> sent = sentMessages();
        assertEquals(4, sent.size());
        m = msg(2, "Voice");
        assertEquals("GetJsonDataCallback", m.getString("callType"));
        assertEquals(7, new JSONObject(m.getString("data")).getJSONObject("params").getInt("room"));
        assertEquals("mute", new JSONObject(msg(3, "Voice").getString("data")).getString("event"));
        CCSdkWrapper.__ccStopAudioSvc();
    }

    @Test
    public void errorsAndRepeatedStart() throws Exception {
        // With no callback module set, the error is addressed to the object "NULL".
        CCSdkWrapper.__ccControlAudioSvc("{\"cmd\":\"join\"}");
        assertEquals(CCVoiceEngine.ERR_NOT_STARTED, msg(0, "NULL").getInt("code"));
        CCSdkWrapper.__ccSetCallbackModule("Voice");
        CCSdkWrapper.__ccStartAudioSvc();
        CCSdkWrapper.__ccControlAudioSvc("{\"cmd\":\"join\"}");
        CCSdkWrapper.__ccStartAudioSvc();
        CCSdkWrapper.__ccGetJsonData();
        // Three messages: the early error, the control reply and one drain reply. So the two start
        // calls together sent nothing.
        assertEquals(3, sentMessages().size());
        CCSdkWrapper.__ccStopAudioSvc();
        CCSdkWrapper.__ccControlAudioSvc("{\"cmd\":\"join\"}");
        CCSdkWrapper.__ccGetJsonData();
        // After stop, only the control call answers, with ERR_NOT_STARTED at index 3; the drain
        // sends nothing.
        assertEquals(4, sentMessages().size());
        assertEquals(CCVoiceEngine.ERR_NOT_STARTED, msg(3, "Voice").getInt("code"));
    }
}
