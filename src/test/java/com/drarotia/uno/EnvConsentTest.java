/*
 * Drives the word-checking calls that EnvSDKManager offers Unity, and the ad-consent helper. Each
 * check returns a JSON string, parsed with org.json, whose code and fields are asserted. Logging
 * under the EnvManager tag is read back through Robolectric's ShadowLog, which UnityTestCase
 * clears before every test. Static state can outlive a single test, so refusedBeforeInit nulls
 * EnvManager's static words field by reflection rather than relying on test order.
 */
package com.drarotia.uno;

import static org.junit.Assert.*;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.netease.environment.EnvManager;
import com.netease.tools.EnvSDKManager;
import com.netease.tools.GoogleAdConsentUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class EnvConsentTest extends UnityTestCase {
    /**
     * A malformed answer throws JSONException here, which fails the calling test.
     */
    private static JSONObject nick(String name) throws Exception {
        return new JSONObject(EnvSDKManager.reviewNicknameInUnity(name));
    }

    @Test
    public void reviewsAfterInit() throws Exception {
        // Logging is turned off first so the passing check below can be shown to leave no
        // EnvManager log entries.
        EnvSDKManager.enableLogInUnity(false);
        EnvSDKManager.initSDKInUnity("uno", "pass", "g1");
        assertEquals(EnvManager.CODE_PASSED, nick("Alice").getInt("code"));
        assertTrue(ShadowLog.getLogsForTag("EnvManager").isEmpty());
        EnvSDKManager.enableLogInUnity(true);
        JSONObject hit = nick("SuperCheater");
        assertEquals(EnvManager.CODE_HIT, hit.getInt("code"));
        // The hit reports the matched word in lower case, "cheat" out of "SuperCheater", so a
        // match is expected inside a longer name and regardless of case.
        assertEquals("cheat", hit.getString("word"));
        assertFalse(ShadowLog.getLogsForTag("EnvManager").isEmpty());
        JSONObject words = new JSONObject(EnvSDKManager.reviewWordsInUnity("no hack, no Scam", "Alice", "g1"));
        assertEquals(EnvManager.CODE_HIT, words.getInt("code"));
        // Each hit, "hack" and "Scam" alike, becomes four asterisks, and the rest of the text,
        // commas and spaces included, is kept as it was.
        assertEquals("no ****, no ****", words.getString("message"));
        // An empty name is refused, not passed.
        assertEquals(EnvManager.CODE_REFUSED, nick("").getInt("code"));
    }

    @Test
    public void refusedBeforeInit() throws Exception {
        Field f = EnvManager.class.getDeclaredField("words");
        f.setAccessible(true);
        // The field is static, so the target object passed is null.
        f.set(null, null);
        assertEquals(EnvManager.CODE_REFUSED, nick("Alice").getInt("code"));
        assertEquals(EnvManager.CODE_REFUSED, new JSONObject(EnvSDKManager.reviewWordsInUnity("hi", "Alice", "g1")).getInt("code"));
    }

    @Test
    public void consentAndUnderAge() {
        // The instance is taken once and read after each helper call; this works because the stub
        // keeps the values in SharedPreferences, not in the object.
        ConsentInformation info = ConsentInformation.getInstance(activity);
        // true is expected to give PERSONALIZED, and false to give UNKNOWN rather than
        // NON_PERSONALIZED.
        GoogleAdConsentUtil.SetConsentStatus(true);
        assertEquals(ConsentStatus.PERSONALIZED, info.getConsentStatus());
        GoogleAdConsentUtil.SetConsentStatus(false);
        assertEquals(ConsentStatus.UNKNOWN, info.getConsentStatus());
        GoogleAdConsentUtil.SetIsUnderAgeOfConsent(true);
        assertTrue(info.isTaggedForUnderAgeOfConsent());
        GoogleAdConsentUtil.SetIsUnderAgeOfConsent(false);
        assertFalse(info.isTaggedForUnderAgeOfConsent());
    }
}
