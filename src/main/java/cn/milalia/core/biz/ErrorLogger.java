/*
 * A single shared logger that sends warnings and debug text to logcat under one tag; getLog and
 * getInstance return the same object.
 */
package cn.milalia.core.biz;

import android.util.Log;

/**
 * 日志：写到 logcat
 */
public class ErrorLogger {
    private static final String TAG = "milalia";
    private static final ErrorLogger instance = new ErrorLogger();

    public static ErrorLogger getLog() {
        return instance;
    }

    public static ErrorLogger getInstance() {
        return instance;
    }

    public void w(Throwable t) {
        Log.w(TAG, t);
    }

    public void d(String msg) {
        Log.d(TAG, msg);
    }
}
