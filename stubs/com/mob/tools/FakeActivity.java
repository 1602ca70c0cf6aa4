/*
 * Stand-in for MobTools' FakeActivity (not served by any registry here): a page object shown
 * inside a host activity, PageHostActivity (declared in src/main/AndroidManifest.xml).
 * showForResult starts the host with this page; when the page finishes after setResult, the
 * receiver's onResult gets the result.
 */
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.HashMap;

public class FakeActivity {
	/** Pages waiting for or shown in a host, by the key in the host's intent. */
	private static final HashMap<String, FakeActivity> pages = new HashMap<String, FakeActivity>();
	private static int nextKey;

	private Activity activity;
	private FakeActivity resultReceiver;
	private HashMap<String, Object> result;

	/** Called by the host when the page is shown. */
	public void onCreate() {
	}

	/** The host activity, once the page is shown. */
	public Context getContext() {
		return activity;
	}

	public void requestPortraitOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void requestLandscapeOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/** When true the host keeps its window out of screenshots (FLAG_SECURE). */
	protected boolean disableScreenCapture() {
		return false;
	}

	/** Shows this page in a new host activity; {@code receiver} gets the page's result. */
	public void showForResult(Context context, Intent intent, FakeActivity receiver) {
		resultReceiver = receiver;
		String key;
		synchronized (pages) {
			key = String.valueOf(++nextKey);
			pages.put(key, this);
		}
		Intent i = intent != null ? intent : new Intent();
		i.setClass(context, PageHostActivity.class);
		i.putExtra(PageHostActivity.EXTRA_PAGE, key);
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	/** The result handed to the receiver when this page finishes. */
	public void setResult(HashMap<String, Object> data) {
		result = data;
	}

	/** The receiver's callback with the finished page's result. */
	public void onResult(HashMap<String, Object> data) {
	}

	/** Closes the page and its host. */
	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	static FakeActivity takePage(String key) {
		synchronized (pages) {
			return pages.remove(key);
		}
	}

	void attach(Activity host) {
		activity = host;
	}

	/** The host is finishing: hand the result on, once. */
	void onHostFinish() {
		FakeActivity receiver = resultReceiver;
		resultReceiver = null;
		if (receiver != null && result != null) {
			receiver.onResult(result);
		}
	}
}
