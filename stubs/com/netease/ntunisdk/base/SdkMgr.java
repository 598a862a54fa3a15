// Replacement for the maker's UniSDK core, which no registry serves: it holds the properties and
// features that the SDK and the game set. Its base version is BASE_VERSION, "1.0.0".
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SdkMgr {
    public static final String BASE_VERSION = "1.0.0";

    private static final SdkMgr inst = new SdkMgr();

    private final Map<String, String> props = new HashMap<>();
    private final Set<String> features = new HashSet<>();

    public static SdkMgr getInst() {
        return inst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    public synchronized void setPropStr(String key, String value) {
        props.put(key, value);
    }

    /** Null when the property was never set. */
    public synchronized String getPropStr(String key) {
        return props.get(key);
    }

    public synchronized String getPropStr(String key, String defaultValue) {
        return props.containsKey(key) ? props.get(key) : defaultValue;
    }

    public synchronized void setFeature(String name, boolean on) {
        if (on) {
            features.add(name);
        } else {
            features.remove(name);
        }
    }

    public synchronized boolean hasFeature(String name) {
        return features.contains(name);
    }
}
