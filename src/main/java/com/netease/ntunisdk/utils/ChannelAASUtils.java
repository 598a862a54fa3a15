/*
 * Decides from SDK properties whether an AAS enter should run, and also signs request headers and
 * turns argument arrays into maps. shouldCheckEnter and shouldClientEnter share one gate. A
 * cloud-game client goes on only when CLOUD_GAME_CLIENT_AAS is "1". When JF_LOGIN_AAS_VERSION is
 * "v3", the answer comes from the Base64-encoded UNISDK_LOGIN_JSON property, read through
 * getUniSDKLoginJson. Outside v3 the two differ only in their default: true for the check, false
 * for the client. Every method is static and the class keeps no state of its own.
 */
package com.netease.ntunisdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelAASUtils {

    private static final String CLOUD_GAME = "CLOUD_GAME";
    private static final String CLOUD_GAME_CLIENT_AAS = "CLOUD_GAME_CLIENT_AAS";
    private static final String SOURCE_NETEASE = "1";
    private static final String SOURCE_DASHEN = "2";
    private static final String JF_LOGIN_AAS_VERSION = "JF_LOGIN_AAS_VERSION";
    private static final String V3 = "v3";
    private static final String SELF_AAS_CHANNEL = "self_aas_channel";
    private static final String BLACK_ADULT_SIGN = "black_adult_sign";
    private static final String DASHEN = "dashen";

    /**
     * Example: not a cloud client and version "v2" gives true; a cloud client whose
     * CLOUD_GAME_CLIENT_AAS is "2" gives false whatever the version.
     */
    public static boolean shouldCheckEnter() {
        if (isCloudGameClient()) {
            if (!isCloudGameClientAAS()) {
                return false;
            }
        }

        if (isAasVersionV3()) {
            return needAasEnterInV3();
        }
        
        return true;
    }

    /**
     * Same gate as shouldCheckEnter, but it returns false outside v3, so the client side enters
     * only when the v3 login data allows it.
     */
    public static boolean shouldClientEnter() {
        if (isCloudGameClient()) {
            if (!isCloudGameClientAAS()) {
                return false;
            }
        }

        if (isAasVersionV3()) {
            return needAasEnterInV3();
        }

        return false;
    }

    /*** 是否为 JF_LOGIN_AAS_VERSION 为 v3 的登录方式**/
    private static boolean isAasVersionV3() {
        // The comparison is written on the constant, so a missing or null property reads as not v3
        // instead of throwing.
        boolean isVersion = V3.equals(SdkMgr.getInst().getPropStr(JF_LOGIN_AAS_VERSION, ""));
        UniSdkUtils.d("UniSDK SdkChannelAAS", "isAasVersionV3 = " + isVersion);
        return isVersion;
    }

    /***
     * 当 JF_LOGIN_AAS_VERSION 为 v3时，parse valued from UNISDK_LOGIN_JSON
     * 是否需要立即进行aas上报
     **/
    private static boolean needAasEnterInV3() {
        JSONObject loginJson = getUniSDKLoginJson();
        // Missing, undecodable or unparsable login JSON means no enter in v3.
        if (loginJson == null) {
            return false;
        }

        boolean selfAasChannel = loginJson.optBoolean(SELF_AAS_CHANNEL, false);

        // Stays null when the dashen object is absent, and TextUtils.isEmpty treats that the same
        // as an empty sign.
        String blackAdultSign = null;
        JSONObject dashenJson = loginJson.optJSONObject(DASHEN);
        if (dashenJson != null) {
            blackAdultSign = dashenJson.optString(BLACK_ADULT_SIGN);
        }

        UniSdkUtils.d("UniSDK SdkChannelAAS", String.format("selfAasChannel: %s, " +
                "blackAdultSign: %s", selfAasChannel, blackAdultSign));

        // Skips entering only when the channel handles AAS itself and carries no black_adult_sign.
        // For example, self_aas_channel true with no sign gives false, self_aas_channel true with
        // a sign gives true, and self_aas_channel false gives true.
        return !(selfAasChannel && TextUtils.isEmpty(blackAdultSign));
    }

    public static JSONObject getUniSDKLoginJson() {
        String text = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (!TextUtils.isEmpty(text)) {
            try {
                // The property holds Base64 text, which is decoded with the platform default
                // charset before parsing.
                String loginJsonString = new String(Base64.decode(text, Base64.DEFAULT), Charset
                        .defaultCharset());
                if (!TextUtils.isEmpty(loginJsonString)) {
                    return new JSONObject(loginJsonString);
                }
            } catch (Exception e) {
                // Bad Base64 or invalid JSON is only logged and falls through to null, so callers
                // need just a null check.
                UniSdkUtils.d("UniSDK SdkChannelAAS", "getUniSDKLoginJson exception: " +
                        e.getMessage());
            }
        }
        return null;
    }

    /***
     * 本端是否为云游戏客户端
     * */
    public static boolean isCloudGameClient() {
        String value = SdkMgr.getInst().getPropStr(CLOUD_GAME);
        // Either "1" or "2" marks a cloud client; any other value, including an absent one, does
        // not.
        return SOURCE_NETEASE.equals(value) || SOURCE_DASHEN.equals(value);
    }

    /***
     * 本端是否为云游戏客户端且走aas
     * */
    public static boolean isCloudGameClientAAS() {
        String value = SdkMgr.getInst().getPropStr(CLOUD_GAME_CLIENT_AAS);
        // Only "1" turns on AAS for a cloud client.
        return SOURCE_NETEASE.equals(value);
    }

    /***
     * 是否支持X-Gas-Sign新的加密算法
     * */
    public static boolean isSupportXGasNonceSign() {
        // The newer signing is used when the base version string equals "1.8.5" ignoring case, or
        // when the interface-protection feature is present.
        return "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()) || SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION");
    }

    /***
     * 给请求内容添加输入参数签名(X-Gas-Sign或者X-Client-Sign)
     * */
    public static void addJFGasSign(Map<String, String> header, String signSecret,
                                    String nonce, String timestamp, String content) throws Exception {
        // The header map is changed in place. The newer path delegates to
        // ApiRequestUtil.addSecureHeader. The older path computes HMAC-SHA256 over
        // Crypto.getSignSrc(nonce, timestamp, content). Exceptions from either path propagate to
        // the caller.
        if (isSupportXGasNonceSign()) {
            ApiRequestUtil.addSecureHeader(header, signSecret, nonce, timestamp, content, true);
        } else {
            String signSrc = Crypto.getSignSrc(nonce, timestamp, content);
            header.put("X-Client-Sign", Crypto.hmacSHA256Signature(signSecret, signSrc));
        }
    }
    
    /***
     * 字符串参数转换map
     * */
    public static Map<String, Object> stringArgs2Map(Object[] args) {
        Map<String, Object> map = new HashMap<>();
        // Reads args as key/value pairs. A null or odd-length array yields an empty map, which
        // avoids reading past the last index. Pairs whose key is not a String are skipped, and a
        // repeated key keeps its later value. Example: {"a",1,2,"b","a",3} gives {a=3}.
        if (args != null && args.length % 2 == 0) {
            for (int i = 0; i < args.length; i += 2) {
                if (args[i] instanceof String) {
                    map.put((String) args[i], args[i + 1]);
                }
            }
        }
        return map;
    }
}
