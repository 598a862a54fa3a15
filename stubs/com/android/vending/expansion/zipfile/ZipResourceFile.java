// Replacement for Google's APK-expansion zip library (see APKExpansionSupport): the expansion
// files merged, the first added (the patch) winning.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final List<ZipFile> zipFiles = new ArrayList<>();

    void addZip(File file) throws IOException {
        if (file.exists()) {
            zipFiles.add(new ZipFile(file));
        }
    }

    /** Null when no expansion file holds the entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zipFile : zipFiles) {
            ZipEntry entry = zipFile.getEntry(assetPath);
            if (entry != null) {
                return zipFile.getInputStream(entry);
            }
        }
        return null;
    }
}
