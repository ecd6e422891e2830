/*
 * Returns a named subdirectory, creating it and any missing parents. It uses app-specific external
 * storage when that is mounted and falls back to the internal files directory.
 */
package com.minovex.color.utils.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return true;
        }
        return false;
    }

    public static File getStorageDir(Context context, String dir) {
        String path = null;
        if (isExternalStorageMounted()) {
            try {
                // getExternalFilesDir can return null, and calling getPath on null throws. The
                // catch leaves path null, so the internal directory is used.
                path = context.getExternalFilesDir("").getPath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (path == null) {
            path = context.getFilesDir().getPath();
        }

        File storageDir = new File(path, dir);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return storageDir;
    }

}
