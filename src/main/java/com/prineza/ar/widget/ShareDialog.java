package com.prineza.ar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.prineza.ar.R;

/**
 * Asks, after a save, whether to go on to the chosen share app. The message tells whether the
 * file was saved; share and cancel go to the listener, which closes the dialog itself.
 */
public class ShareDialog extends Dialog {

    public interface shareDialogListener {
        void onShare();

        void onCancel();
    }

    private final boolean isSave;
    private shareDialogListener listener;

    public ShareDialog(Context context, int theme, boolean isSave) {
        super(context, theme);
        this.isSave = isSave;
    }

    public void setListener(shareDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_share_dialog);
        ((TextView) findViewById(R.id.widget_share_dialog_message)).setText(
                isSave ? R.string.widget_share_saved : R.string.widget_share_unsaved);
        findViewById(R.id.widget_share_dialog_share).setOnClickListener(v -> {
            if (listener != null) listener.onShare();
        });
        findViewById(R.id.widget_share_dialog_cancel).setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
    }
}
