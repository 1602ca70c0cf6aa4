/*
 * Stand-in for MobTools' DeviceHelper (not served by any registry here): the device's model and
 * manufacturer from android.os.Build.
 */
package com.mob.tools.utils;

import android.content.Context;
import android.os.Build;

public class DeviceHelper {
	private static final DeviceHelper instance = new DeviceHelper();

	public static DeviceHelper getInstance(Context context) {
		return instance;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}
}
