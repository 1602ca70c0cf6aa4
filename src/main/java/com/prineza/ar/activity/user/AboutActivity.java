/*
 * Shows an about screen locked to portrait: getLayoutId supplies the layout, initView fixes the
 * orientation and finds the toolbar, and initListener hands the toolbar's events to the activity
 * itself.
 */
package com.prineza.ar.activity.user;

import android.content.pm.ActivityInfo;

import com.prineza.ar.R;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.widget.CustomizeToolbar;

public class AboutActivity extends ToolbarActivity {
    private CustomizeToolbar aboutToolbar;

    @Override
    public void initView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        aboutToolbar=findViewById(R.id.toolbar_about);
    }

    @Override
    protected void initListener() {
        aboutToolbar.setToolbarListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activty_about;
    }
}
