// Stand-in for PictureSelector 2.x: com.luck.picture.lib.tools.PictureFileUtils.
// Not the library's code; written from the app's callers only. The stand-in keeps its copied,
// compressed and cropped files in one cache folder, which deleteCacheDirFile empties.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {
    /** The picker's cache folder (created if missing). */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "picture_selector");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Deletes the files the picker left in its cache folder. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }
}
