/*
 * Empties a photo folder by deleting the plain files at its top level.
 */
package com.norraro.job.common.util;

import java.io.File;

public final class ImageTools {

    private ImageTools() {
    }

    /** Deletes every file directly inside dirPath; the folder itself stays. */
    public static void deleteAllPhoto(String dirPath) {
        // A null path, a missing folder or a path to a file all give a null list and an early
        // return.
        File[] files = dirPath == null ? null : new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders fail this test, so they and their contents are kept.
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
