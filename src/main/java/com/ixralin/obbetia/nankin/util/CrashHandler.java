/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the handler that
 * was there before. Each crash is logged, saved to a file named by its time, and then passed on.
 * init must run first, because the file step needs the context that init stores.
 */
package com.ixralin.obbetia.nankin.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理: logs each crash and writes it to files/crash/crash-<time>.log, then hands it on
 * to the handler that was there before (which ends the process), or prints it if there was none.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so a screen passed in is not
        // held for the life of the process.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when already installed stops a second init from storing this handler as its own
        // predecessor, which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        XDLog.xdLogE("crash in " + thread.getName() + ": " + trace);
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            // The name has one-second resolution, so two crashes in the same second share a file
            // and the later one overwrites it. Locale.US keeps the digits ASCII.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            FileWriter writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
            writer.write(trace.toString());
            writer.close();
        } catch (Exception e) {
            XDLog.xdLogE("crash log not written: " + e);
        }
        // The file is written before passing on, so it is on disk before the previous handler
        // takes over.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
