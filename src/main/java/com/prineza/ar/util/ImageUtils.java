package com.prineza.ar.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {

    /**
     * The bitmap turned by degrees about (px, py); the same bitmap when there is nothing to turn.
     */
    public static Bitmap rotate(Bitmap src, int degrees, float px, float py) {
        if (src == null || degrees % 360 == 0) return src;
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, px, py);
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (rotated != src) src.recycle();
        return rotated;
    }
}
