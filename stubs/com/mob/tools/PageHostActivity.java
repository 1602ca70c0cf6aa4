/*
 * Stand-in for MobTools' page host (not served by any registry here): the activity that shows
 * one FakeActivity page, named by EXTRA_PAGE in its intent.
 */
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class PageHostActivity extends Activity {
	static final String EXTRA_PAGE = "fake_activity_page";
	private FakeActivity page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = FakeActivity.takePage(getIntent().getStringExtra(EXTRA_PAGE));
		if (page == null) {
			// the page is gone (e.g. the process was restarted): nothing to show
			super.finish();
			return;
		}
		page.attach(this);
		if (page.disableScreenCapture()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		page.onCreate();
	}

	@Override
	public void onBackPressed() {
		if (page != null) {
			page.finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (page != null) {
			page.onHostFinish();
		}
	}
}
