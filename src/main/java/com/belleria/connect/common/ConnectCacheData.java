package com.belleria.connect.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Responsibility: Manage Common data, such as folder
 * <p><p>
 */
public class ConnectCacheData {

    private static final String Tag = "ConnectCacheData";

    private static final String Folder = "temp";
    /**
     * To get cache folder path
     *
     * @return external path or cache path
     */
    public static File getFileCachePath(Context context) {

        // External cache is chosen when storage is mounted or built in (not removable); otherwise
        // the internal app cache is used. Both paths end in the "temp" subfolder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            return new File(context.getExternalCacheDir(), Folder);
        }

        return new File(context.getCacheDir(), Folder);
    }

    /**
     * Clean all temp files
     */
    public static void cleanCache(Context context){

        File folder = getFileCachePath(context);
        // listFiles returns null if the folder does not exist or is not a directory. Only direct
        // children are deleted, and each delete result is ignored.
        File[] files = folder.listFiles();

        if(files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
