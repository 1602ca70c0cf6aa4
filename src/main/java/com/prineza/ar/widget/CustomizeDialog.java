package com.prineza.ar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prineza.ar.R;

/**
 * A confirm dialog: an optional title, a message, a sure button and (unless forced) a cancel
 * button. Sure runs its listener and closes; cancel (button or back) runs its listener and closes.
 * Callers build and show it from worker threads too, so the window itself is made, shown and
 * changed on the main thread; the setters may be called before or after show.
 */
public class CustomizeDialog {

    public interface SureClickListener {
        void onSure();
    }

    public interface CancelClickListener {
        void onCancel();
    }

    private final Context context;
    private final String title;
    private final String message;
    private final boolean force;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SureClickListener sureListener;
    private CancelClickListener cancelListener;
    private String sureText;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private Dialog dialog;

    public CustomizeDialog(Context context, String message) {
        this(context, null, message, false);
    }

    public CustomizeDialog(Context context, String message, SureClickListener sure) {
        this(context, null, message, false);
        sureListener = sure;
    }

    public CustomizeDialog(Context context, String message, SureClickListener sure, CancelClickListener cancel) {
        this(context, null, message, false);
        sureListener = sure;
        cancelListener = cancel;
    }

    public CustomizeDialog(Context context, String title, String content) {
        this(context, title, content, false);
    }

    /** force: no cancel button, the user can only confirm. */
    public CustomizeDialog(Context context, String title, String content, boolean force) {
        this.context = context;
        this.title = title;
        this.message = content;
        this.force = force;
    }

    public void setSureClickListener(SureClickListener listener) {
        sureListener = listener;
    }

    public void setSureText(String text) {
        sureText = text;
        onMain(this::apply);
    }

    public void setCancelable(boolean flag) {
        cancelable = flag;
        onMain(this::apply);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        onMain(this::apply);
    }

    public void show() {
        onMain(() -> {
            if (dialog == null) dialog = build();
            apply();
            dialog.show();
        });
    }

    /** Whether the window is up; call it on the main thread. */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        onMain(() -> {
            if (dialog != null) dialog.dismiss();
        });
    }

    private Dialog build() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.widget_dialog);
        TextView titleView = d.findViewById(R.id.widget_dialog_title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) d.findViewById(R.id.widget_dialog_message)).setText(message);
        View cancel = d.findViewById(R.id.widget_dialog_cancel);
        cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> d.cancel());
        d.setOnCancelListener(x -> {
            if (cancelListener != null) cancelListener.onCancel();
        });
        d.findViewById(R.id.widget_dialog_sure).setOnClickListener(v -> {
            d.dismiss();
            if (sureListener != null) sureListener.onSure();
        });
        return d;
    }

    private void apply() {
        if (dialog == null) return;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (sureText != null) ((TextView) dialog.findViewById(R.id.widget_dialog_sure)).setText(sureText);
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run();
        else mainHandler.post(action);
    }
}
