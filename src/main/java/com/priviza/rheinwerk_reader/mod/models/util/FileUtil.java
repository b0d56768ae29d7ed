package com.priviza.rheinwerk_reader.mod.models.util;

import android.content.Context;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The app-private folder for downloaded HTML pages (created when missing), without a trailing
     * separator.
     */
    public static String getFolderHtmlPath(Context context) {
        File folder = new File(context.getFilesDir(), "html");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
