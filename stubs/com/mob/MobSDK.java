/*
 * Stand-in for MobSDK (not served by any registry here): keeps the Context that the library's
 * caller hands it with init(Context) and gives it back to the library.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
	private static Context context;

	public static synchronized void init(Context ctx) {
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
	}

	public static synchronized Context getContext() {
		return context;
	}
}
