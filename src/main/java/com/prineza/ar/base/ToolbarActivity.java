/*
 * Routes toolbar clicks by view id: the left area closes the activity, the right layout or right
 * icon calls onToolbarRightClick, and the right text calls onToolbarCancelClick. Both hooks do
 * nothing unless a subclass overrides them.
 */
package com.prineza.ar.base;

import android.view.View;

import com.prineza.ar.R;
import com.prineza.ar.widget.CustomizeToolbar;

public class ToolbarActivity extends BaseActivity implements CustomizeToolbar.OnClickListener {

    @Override
    public void onToolbarClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_layout:
                finish();
                break;
            case R.id.toolbar_right_layout:
            case R.id.toolbar_right_iv:
                onToolbarRightClick();
                break;
            case R.id.toolbar_right_tv:
                onToolbarCancelClick();
                break;
            // Any other id, including clicks on the title, is ignored.
            default:
                break;
        }
    }

    protected void onToolbarCancelClick() {
    }

    protected void onToolbarRightClick() {

    }
}
