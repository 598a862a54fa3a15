// Replacement for Google's APK-expansion zip library, which no registry serves, over
// java.util.zip: main.<mainVersion>.<package>.obb and patch.<patchVersion>.<package>.obb from the
// app's OBB folder on external storage, Android/obb/<package>, those that exist.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        String packageName = ctx.getPackageName();
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        // With no expansion file this returns an empty ZipResourceFile, where Google's library
        // returns null.
        ZipResourceFile file = new ZipResourceFile();
        file.addZip(new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb"));
        file.addZip(new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
        return file;
    }
}
