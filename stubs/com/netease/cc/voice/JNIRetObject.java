// Part of the stand-in for the CC voice engine (see CCVoiceEngine): a return code and its text.
package com.netease.cc.voice;

public class JNIRetObject {
    public int retVal;
    public String result;

    public JNIRetObject(int retVal, String result) {
        this.retVal = retVal;
        this.result = result;
    }
}
