/*
 * Copies one asset byte for byte into the files directory and replaces any earlier file of that
 * name.
 */
package com.ixralin.obbetia.nankin.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 中的文件复制到应用的 files 目录 (getFilesDir()/name), so that the copy shipped with
 * this version is the one opened.
 */
public class CopyFileFromAssets {

    /**
     * Errors are only logged, never thrown, so the caller cannot tell from the call whether the
     * copy exists or is complete.
     */
    public static void copy(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            InputStream in = context.getAssets().open(name);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of stream, which ends the loop. Each write uses only
                // count bytes, so a short last read adds no stale buffer bytes.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            XDLog.xdLogE("copy " + name + " failed: " + e);
        }
    }
}
