// Part of the replacement for the maker's crash SDK (see NTCrashHunterKit): told of each Java
// crash before its report is written.
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    void crashCallBack(Throwable e);
}
