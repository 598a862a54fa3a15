// Replacement for the maker's review SDK, which no registry serves (its rules come from its
// server): initSDK loads the short word list WORDS that this file holds as data, and each review
// checks the text against it. Answers are JSON: {"code": CODE_PASSED | CODE_HIT | CODE_REFUSED},
// with "word" (the first listed word hit) on a hit, and from reviewWordsV2 also "message", the text
// with every hit masked by '*'. A review before initSDK, or of an empty text, is refused.
package com.netease.environment;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnvManager {
    public static final int CODE_PASSED = 200;
    public static final int CODE_HIT = 201;
    public static final int CODE_REFUSED = 400;
    private static final String TAG = "EnvManager";
    private static final String[] WORDS = {"cheat", "hack", "scam", "bot", "admin"};

    private static String[] words = null;
    private static boolean logEnabled = false;

    public static void initSDK(Activity activity, String project, String keyPass, String gameId) {
        words = WORDS;
        log("initSDK " + project + " " + gameId);
    }

    public static String reviewNicknameV2(String name) {
        return review(name, false);
    }

    public static String reviewWordsV2(String words, String onlyName, String gameId) {
        return review(words, true);
    }

    public static void enableLog(Boolean enable) {
        logEnabled = Boolean.TRUE.equals(enable);
    }

    private static String review(String text, boolean mask) {
        JSONObject result = new JSONObject();
        try {
            if (words == null || text == null || text.isEmpty()) {
                result.put("code", CODE_REFUSED);
            } else {
                String hit = null;
                String masked = text;
                for (String word : words) {
                    Matcher matcher = Pattern.compile(Pattern.quote(word), Pattern.CASE_INSENSITIVE).matcher(masked);
                    if (matcher.find()) {
                        if (hit == null) {
                            hit = word;
                        }
                        masked = matcher.replaceAll(new String(new char[word.length()]).replace('\0', '*'));
                    }
                }
                result.put("code", hit == null ? CODE_PASSED : CODE_HIT);
                if (hit != null) {
                    result.put("word", hit);
                }
                if (mask) {
                    result.put("message", masked);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        log("review " + text + ": " + result);
        return result.toString();
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }
}
