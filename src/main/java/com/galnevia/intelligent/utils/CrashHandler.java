/*
 * Records uncaught exceptions to a log file before the usual crash handling runs. init is called
 * with any Context; it keeps the application context and installs this singleton as the default
 * handler, remembering the previous one. uncaughtException writes the thread name and stack trace,
 * then passes the same thread and throwable on.
 */
package com.galnevia.intelligent.utils;

import android.content.Context;
import android.util.Log;

import com.galnevia.intelligent.comm.DefConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a file in DefConfig.SAVE_LOG_PATH, then hands it on to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defHandler;
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so that an Activity passed in is not held for the life
        // of the process.
        this.context = context.getApplicationContext();
        // Installing twice would make this handler its own previous one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        saveLog(t, e);
        // With no earlier handler, nothing runs after the log is written.
        if (defHandler != null) {
            defHandler.uncaughtException(t, e);
        }
    }

    private void saveLog(Thread t, Throwable e) {
        // Failures while writing are caught and logged, so a failed write does not stop the crash
        // from being passed on.
        try {
            File dir = new File(DefConfig.SAVE_LOG_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            pw.println("thread: " + t.getName());
            e.printStackTrace(pw);
            pw.close();
        } catch (Exception ex) {
            Log.e(TAG, "save log failed", ex);
        }
    }
}
