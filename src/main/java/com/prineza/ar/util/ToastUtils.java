package com.prineza.ar.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prineza.ar.R;

/**
 * Toasts from any thread: each one is posted to the main looper.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, String message) {
        if (StringUtils.isEmpty(message)) return;
        final Context appContext = context.getApplicationContext();
        MAIN_HANDLER.post(() -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show());
    }

    /* 下载失败提示, message 为 null 时使用默认文字 */
    public static void showMError(Context context, String message) {
        showShort(context, StringUtils.isEmpty(message)
                ? context.getString(R.string.util_down_failed) : message);
    }
}
