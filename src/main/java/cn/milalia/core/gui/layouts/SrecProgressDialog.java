/*
 * Builds in code a horizontal row for a progress dialog's content: a spinner beside a white
 * message text, vertically centred on a padded, translucent black background.
 */
package cn.milalia.core.gui.layouts;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.milalia.core.gui.UiHelper;

/**
 * 进度对话框内容：转圈进度条和提示文字（id 为 2，见 UiHelper.setDialogMessage）
 */
public class SrecProgressDialog extends LinearLayout {

    public SrecProgressDialog(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = UiHelper.scaleDp(20);
        setPadding(pad, pad, pad, pad);
        // The alpha byte 0xCC is 204 of 255, about 80% opaque.
        setBackgroundColor(0xCC000000);

        ProgressBar spinner = new ProgressBar(context);
        addView(spinner, new LayoutParams(UiHelper.scaleDp(40), UiHelper.scaleDp(40)));

        TextView message = new TextView(context);
        // The text is set later by looking the view up by this id, so the id must not change.
        message.setId(2);
        message.setTextColor(Color.WHITE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin keeps the text from touching the spinner.
        lp.leftMargin = UiHelper.scaleDp(12);
        addView(message, lp);
    }
}
