/*
 * Tests ChannelAASUtils: the entry-check rules from SdkMgr props and the login JSON, request
 * signing, and the parsing of argument arrays into maps. SdkMgr is a shared singleton, so clear
 * nulls every prop these tests set and turns protection off before each test.
 */
package com.drarotia.uno;

import static com.netease.ntunisdk.utils.ChannelAASUtils.*;
import static org.junit.Assert.*;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ChannelAASTest extends UnityTestCase {
    private static final String PROTECTION = "FEATURE_HAS_INTERFACE_PROTECTION";
    private final SdkMgr sdk = SdkMgr.getInst();

    @Before
    public void clear() {
        for (String k : new String[]{"CLOUD_GAME", "CLOUD_GAME_CLIENT_AAS", "JF_LOGIN_AAS_VERSION", "UNISDK_LOGIN_JSON"}) {
            sdk.setPropStr(k, null);
        }
        sdk.setFeature(PROTECTION, false);
    }

    private void login(String json) {
        // The login JSON prop holds Base64 of the UTF-8 JSON, as the code under test decodes it.
        sdk.setPropStr("UNISDK_LOGIN_JSON", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Both checks are expected to agree in every case that calls this.
     */
    private static void enter(boolean expected) {
        assertEquals(expected, shouldCheckEnter());
        assertEquals(expected, shouldClientEnter());
    }

    @Test
    public void entryOutsideV3AndCloudGame() {
        // With no props set, the check is on but client entry is off.
        assertTrue(shouldCheckEnter());
        assertFalse(shouldClientEnter());
        // A CLOUD_GAME value of "2" marks a cloud-game client and turns both off, until
        // CLOUD_GAME_CLIENT_AAS "1" turns the check back on.
        sdk.setPropStr("CLOUD_GAME", "2");
        assertTrue(isCloudGameClient());
        enter(false);
        sdk.setPropStr("CLOUD_GAME_CLIENT_AAS", "1");
        assertTrue(isCloudGameClientAAS());
        assertTrue(shouldCheckEnter());
    }

    /**
     * Under v3, both stay off until the login JSON has self_aas_channel true with a non-empty
     * dashen.black_adult_sign, or has self_aas_channel false. JSON that cannot be parsed yields
     * null and turns them off again.
     */
    @Test
    public void entryUnderV3FromLoginJson() {
        sdk.setPropStr("JF_LOGIN_AAS_VERSION", "v3");
        enter(false);
        login("{\"self_aas_channel\":true,\"dashen\":{\"black_adult_sign\":\"\"}}");
        enter(false);
        login("{\"self_aas_channel\":true}");
        enter(false);
        login("{\"self_aas_channel\":true,\"dashen\":{\"black_adult_sign\":\"s1\"}}");
        assertEquals("s1", getUniSDKLoginJson().optJSONObject("dashen").optString("black_adult_sign"));
        enter(true);
        login("{\"self_aas_channel\":false}");
        enter(true);
        sdk.setPropStr("UNISDK_LOGIN_JSON", "not json!");
        assertNull(getUniSDKLoginJson());
        enter(false);
    }

    @Test
    public void signsRequest() throws Exception {
        // The expected signature is computed independently, as a lowercase hex HMAC-SHA256 over
        // nonce, timestamp and body joined by "\n".
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal("n1\n1700\n{\"a\":1}".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        Map<String, String> h = new HashMap<>();
        assertFalse(isSupportXGasNonceSign());
        addJFGasSign(h, "key", "n1", "1700", "{\"a\":1}");
        // The remove both checks the header and empties the map, so the second call is checked on
        // its own output.
        assertEquals(hex.toString(), h.remove("X-Client-Sign"));
        assertTrue(h.isEmpty());
        // With the protection feature on, the same signature moves to X-Gas-Sign and X-Client-Sign
        // is no longer set.
        sdk.setFeature(PROTECTION, true);
        assertTrue(isSupportXGasNonceSign());
        addJFGasSign(h, "key", "n1", "1700", "{\"a\":1}");
        assertEquals(hex.toString(), h.get("X-Gas-Sign"));
        assertNull(h.get("X-Client-Sign"));
    }

    @Test
    public void argsToMap() {
        assertTrue(stringArgs2Map(null).isEmpty());
        assertTrue(stringArgs2Map(new Object[]{"a", 1, "b"}).isEmpty());
        // Read as pairs: (a,1), (2,3), (a,4), (b,null). The non-String key 2 is skipped, the later
        // "a" wins with 4, and b is kept with a null value, giving 2 entries. A null array and an
        // odd-length array both give an empty map.
        Map<String, Object> m = stringArgs2Map(new Object[]{"a", 1, 2, 3, "a", 4, "b", null});
        assertEquals(2, m.size());
        assertEquals(4, m.get("a"));
        assertTrue(m.containsKey("b"));
    }
}
