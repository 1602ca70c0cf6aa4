/*
 * Stand-in for MobTools' ResHelper (not served by any registry here): dp to px, and resource ids
 * looked up by name in the context's package (0 when missing).
 */
package com.mob.tools.utils;

import android.content.Context;

public class ResHelper {

	public static int dipToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int getBitmapRes(Context context, String name) {
		int id = getRes(context, "drawable", name);
		return id > 0 ? id : getRes(context, "mipmap", name);
	}

	public static int getStyleRes(Context context, String name) {
		return getRes(context, "style", name);
	}

	public static int getStringRes(Context context, String name) {
		return getRes(context, "string", name);
	}

	private static int getRes(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
