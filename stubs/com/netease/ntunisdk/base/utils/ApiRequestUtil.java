// Replacement for the maker's UniSDK request helper, which no registry serves: the X-Gas-Sign
// header, signed as Crypto says, and with the flag the nonce and timestamp that it was signed with.
package com.netease.ntunisdk.base.utils;

import java.util.Map;

public class ApiRequestUtil {
    public static void addSecureHeader(Map<String, String> header, String secret, String nonce,
                                       String timestamp, String content, boolean flag) throws Exception {
        header.put("X-Gas-Sign", Crypto.hmacSHA256Signature(secret, Crypto.getSignSrc(nonce, timestamp, content)));
        if (flag) {
            header.put("X-Gas-Nonce", nonce);
            header.put("X-Gas-Timestamp", timestamp);
        }
    }
}
