// Replacement for the maker's UniSDK signing helper, which no registry serves. The text to sign is
// nonce, timestamp and content joined by "\n"; the signature is HMAC-SHA256 of its UTF-8 bytes
// with the secret's UTF-8 bytes as key, encoded as lower-case hex.
package com.netease.ntunisdk.base.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    public static String getSignSrc(String nonce, String timestamp, String content) {
        return nonce + "\n" + timestamp + "\n" + content;
    }

    public static String hmacSHA256Signature(String secret, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(src.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
