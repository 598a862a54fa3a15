// Part of the replacement for the maker's crash SDK (see NTCrashHunterKit): a report file.
package com.netease.androidcrashhandler.other;

import java.io.File;

public class NTAssociatedFile {
    private final File file;

    public NTAssociatedFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
