package com.allavio.esc.utils;

import android.content.Context;

import com.allavio.esc.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtil {
    /**
     * Writes data to fileName in the app's external files folder named folder (no permission
     * needed), appended or replacing the file, with a line end after it when newLine is set.
     */
    public static boolean writeFileToSDCard(Context context, byte[] data, String folder, String fileName,
                                            boolean append, boolean newLine) {
        File dir = context == null ? null : context.getExternalFilesDir(folder);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName), append)) {
            out.write(data);
            if (newLine) {
                out.write('\n');
            }
            return true;
        } catch (IOException e) {
            Log.e("writeFileToSDCard error->" + e.getMessage());
            return false;
        }
    }
}
