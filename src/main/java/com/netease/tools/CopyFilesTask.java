/*
 * Copies a batch of asset files to destination paths on a background thread and exposes progress
 * and outcome through public fields that callers poll. The task takes two arrays, sources then
 * destinations, matched by index. progress climbs toward 1 as files finish. result holds null on
 * success or an error text, and any error sets progress to -1.
 */
package com.netease.tools;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

class CopyFilesTask extends AsyncTask<String[], Float, String> {
    private boolean _isObb = false;
    private int _mainVersion = 0;
    private int _patchVersion = 0;
    public String result = null;
    public float progress = 0.0f;
    public static final String TAG = "XCBWTools_CopyFiles";

    public CopyFilesTask(boolean isObb, int mainVersion, int patchVersion) {
        _isObb = isObb;
        _mainVersion = mainVersion;
        _patchVersion = patchVersion;
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "Begin copying files task...");
    }

    @Override
    protected String doInBackground(String[]... params) {
        String[] sourceFiles = params[0];
        String[] destFiles = params[1];
        if (sourceFiles == null)
            return "Source files is null!";
        if (destFiles == null)
            return "Dest files is null!";
        if (sourceFiles.length != destFiles.length)
            return "Source files doesn't match dest files";
        int fileCount = sourceFiles.length;
        int processCount = 0;
        for (String sourceFile : sourceFiles) {
            try {
                Utility.CopyFileFromAssetsTo(sourceFile, destFiles[processCount], _isObb, _mainVersion, _patchVersion);
                // Progress is the fraction done after this file; for example, the second of four
                // files publishes 0.5.
                publishProgress((float) (processCount + 1) / fileCount);
            } catch (IOException error) {
                // The first failing copy stops the batch, and files already copied stay in place.
                return error.toString();
            }
            processCount++;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Float... progressValue) {
        progress = progressValue[0];
    }

    @Override
    protected void onPostExecute(final String error) {
        result = error;
        if (error != null) {
            // Argument-check messages count as errors too, so progress -1 flags every failure path
            // for polling code.
            progress = -1.0f;
        }
    }
}
