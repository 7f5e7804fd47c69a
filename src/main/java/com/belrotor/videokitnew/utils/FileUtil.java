package com.belrotor.videokitnew.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * A new PNG file in VideoKit/folder, or null when that folder can't be had.
     */
    public static File getNewFile(Context context, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoKit/" + folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
    }
}
