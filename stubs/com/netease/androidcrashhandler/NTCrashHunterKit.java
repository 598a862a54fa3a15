// Replacement for the maker's crash SDK, which no registry serves. It keeps the params, the branch
// and the url; reports go into files/crashhunter and are posted as JSON
// {params..., "branch", "error_type", "file_name", "content"} to the url, off the UI thread; a
// report is deleted once the server answers 2xx, and stays when no url is set. Java crashes are
// caught by a default uncaught-exception handler. Native crash capture is not rebuilt: the so
// params are only kept.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class NTCrashHunterKit {
    private static final String TAG = "NTCrashHunterKit";
    private static NTCrashHunterKit kit;

    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> soParams = new HashMap<>();
    private volatile String branch;
    private volatile String url;
    private volatile File dir;
    private volatile JavaCrashCallBack javaCrashCallBack;

    public static synchronized NTCrashHunterKit sharedKit() {
        if (kit == null) {
            kit = new NTCrashHunterKit();
        }
        return kit;
    }

    public void init(Context context) {
        dir = new File(context.getApplicationContext().getFilesDir(), "crashhunter");
        dir.mkdirs();
    }

    public synchronized void setParam(String key, String value) {
        params.put(key, value);
    }

    public synchronized void setSoParam(String key, String value) {
        soParams.put(key, value);
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        javaCrashCallBack = callBack;
    }

    /** The handler that was there before gets each crash after the report is posted. */
    public void startHuntingCrash() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                if (javaCrashCallBack != null) {
                    javaCrashCallBack.crashCallBack(e);
                }
                StringWriter report = new StringWriter();
                e.printStackTrace(new PrintWriter(report));
                synchronized (NTCrashHunterKit.this) {
                    report.append(new JSONObject(params).toString());
                }
                send(initWithFile("crash_" + System.currentTimeMillis() + ".txt", report.toString(), null), "JAVA_CRASH");
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public NTAssociatedFile initWithFile(String fileName, String content, String extra) {
        File file = new File(dir, fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "initWithFile " + fileName + ": " + e);
        }
        return new NTAssociatedFile(file);
    }

    public void postFile(final NTAssociatedFile file, String extra, final String errorType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(file, errorType);
            }
        }).start();
    }

    private void send(NTAssociatedFile file, String errorType) {
        String target = url;
        if (target == null || target.isEmpty()) {
            Log.w(TAG, "no url, " + file.getFile().getName() + " kept");
            return;
        }
        try {
            JSONObject body;
            synchronized (this) {
                body = new JSONObject(params);
            }
            body.put("branch", branch);
            body.put("error_type", errorType);
            body.put("file_name", file.getFile().getName());
            body.put("content", new String(Files.readAllBytes(file.getFile().toPath()), StandardCharsets.UTF_8));
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            Log.i(TAG, "posted " + file.getFile().getName() + ": " + code);
            if (code / 100 == 2) {
                file.getFile().delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "post " + file.getFile().getName() + ": " + e);
        }
    }
}
