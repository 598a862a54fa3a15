/*
 * Tests Utility's asset copy, from the APK assets or from OBB expansion zips, along with its
 * progress and error reporting. Each test starts with no copy task, and AsyncTask work runs
 * inline, so a single idle completes a copy.
 */
package com.drarotia.uno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.netease.tools.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CopyFilesTest extends UnityTestCase {
    @Before
    public void noTask() {
        // Clears the static task so that the status of an earlier copy cannot leak into the "No
        // Copy Task!" case.
        Utility.CopyTask = null;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Copies each source to files/c0, c1 and so on, and asserts success: no error and progress of
     * exactly 1.
     */
    private String[] copy(boolean obb, String... src) {
        String[] dst = new String[src.length];
        for (int i = 0; i < src.length; i++) dst[i] = new File(activity.getFilesDir(), "c" + i).getPath();
        Utility.StartCopyProcess(src, dst, obb, 0, 0);
        idle();
        assertNull(Utility.GetCopyFilesErrorInfo());
        assertEquals(1f, Utility.GetCopyFilesProgress(), 0);
        return dst;
    }

    private static String read(String f) throws Exception {
        return Files.readString(Path.of(f));
    }

    /**
     * Writes an OBB zip named kind.157774.com.drarotia.uno.obb under external storage. The
     * arguments alternate between entry name and text, and each entry is stored under "assets/".
     */
    private void obb(String kind, String... nameText) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.drarotia.uno");
        dir.mkdirs();
        File f = new File(dir, kind + ".157774.com.drarotia.uno.obb");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < nameText.length; i += 2) {
                z.putNextEntry(new ZipEntry("assets/" + nameText[i]));
                z.write(nameText[i + 1].getBytes());
            }
        }
    }

    @Test
    public void copiesAssets() throws Exception {
        String[] d = copy(false, "a.txt", "b.txt");
        assertEquals(read("src/test/assets/a.txt"), read(d[0]));
        assertEquals(read("src/test/assets/b.txt"), read(d[1]));
    }

    /**
     * When a name is in both zips, the patch copy wins ("x"); names missing from the patch fall
     * back to main ("y").
     */
    @Test
    public void copiesFromObbPatchFirst() throws Exception {
        obb("main", "x", "main x", "y", "main y");
        obb("patch", "x", "patch x");
        String[] d = copy(true, "x", "y");
        assertEquals("patch x", read(d[0]));
        assertEquals("main y", read(d[1]));
    }

    @Test
    public void errors() {
        // Before any copy starts, progress is -1 and the error text says there is no task.
        assertEquals(-1f, Utility.GetCopyFilesProgress(), 0);
        assertEquals("No Copy Task!", Utility.GetCopyFilesErrorInfo());
        // One source with no destination is rejected as a mismatch, which leaves progress at -1.
        Utility.StartCopyProcess(new String[] {"a.txt"}, new String[0], false, 1, 1);
        idle();
        assertEquals("Source files doesn't match dest files", Utility.GetCopyFilesErrorInfo());
        assertEquals(-1f, Utility.GetCopyFilesProgress(), 0);
    }
}
