package com.prineza.ar.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class ConvertUtils {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The viewfinder: the screen less the given margins (left, top, right, bottom, in dp).
     */
    public static Rect createCenterRect(Context context, Rect marginsDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Rect(dp2px(context, marginsDp.left),
                dp2px(context, marginsDp.top),
                metrics.widthPixels - dp2px(context, marginsDp.right),
                metrics.heightPixels - dp2px(context, marginsDp.bottom));
    }
}
