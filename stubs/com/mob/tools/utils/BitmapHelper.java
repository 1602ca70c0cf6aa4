/*
 * Stand-in for MobTools' BitmapHelper (not served by any registry here): crop by edge amounts,
 * the all-black test, and a box blur over a scaled-down copy that returns a mutable bitmap.
 */
package com.mob.tools.utils;

import android.graphics.Bitmap;

public class BitmapHelper {

	/** Cuts the given amounts off the left, top, right and bottom edges. */
	public static Bitmap cropBitmap(Bitmap src, int left, int top, int right, int bottom) {
		return Bitmap.createBitmap(src, left, top,
				src.getWidth() - left - right, src.getHeight() - top - bottom);
	}

	/** True when every pixel's colour (alpha left out) is black. */
	public static boolean isBlackBitmap(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		int[] px = new int[w * h];
		bm.getPixels(px, 0, w, 0, 0, w, h);
		for (int p : px) {
			if ((p & 0x00FFFFFF) != 0) {
				return false;
			}
		}
		return true;
	}

	/** Scales down by {@code scale}, box-blurs each row then each column by {@code radius}. */
	public static Bitmap blur(Bitmap src, int radius, int scale) {
		int w = Math.max(1, src.getWidth() / scale);
		int h = Math.max(1, src.getHeight() / scale);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		int[] px = new int[w * h];
		small.getPixels(px, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxBlur(px, tmp, w, h, radius, 1, w);
		boxBlur(tmp, px, h, w, radius, w, 1);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Averages each pixel of every line over [i - r, i + r] (clamped to the line). A line has
	 * {@code len} pixels {@code step} apart; lines start {@code lineStep} apart.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				int from = Math.max(0, i - r);
				int to = Math.min(len - 1, i + r);
				long a = 0, rd = 0, g = 0, b = 0;
				for (int k = from; k <= to; k++) {
					int p = in[base + k * step];
					a += p >>> 24;
					rd += (p >> 16) & 0xFF;
					g += (p >> 8) & 0xFF;
					b += p & 0xFF;
				}
				int n = to - from + 1;
				out[base + i * step] = (int) (a / n) << 24 | (int) (rd / n) << 16
						| (int) (g / n) << 8 | (int) (b / n);
			}
		}
	}
}
