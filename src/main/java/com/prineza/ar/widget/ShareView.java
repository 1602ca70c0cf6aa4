package com.prineza.ar.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prineza.ar.R;

/**
 * The share popup: QQ, WeChat and Moments (ids share_qq_view, share_wechat_view, share_cpt_view)
 * and a cancel row. A tap on a target goes to onShareClick with its view; cancel to onCancel.
 * It hands on to a PopupWindow it holds rather than extending one, so that
 * showAtLocation(findViewById(..), ..) has a single match.
 */
public class ShareView {

    public interface shareClickListener {
        void onShareClick(View view);

        void onCancel();
    }

    private final PopupWindow popup;
    private shareClickListener listener;

    public ShareView(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.widget_share_view, null);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        for (int id : new int[]{R.id.share_qq_view, R.id.share_wechat_view, R.id.share_cpt_view}) {
            content.findViewById(id).setOnClickListener(v -> {
                if (listener != null) listener.onShareClick(v);
            });
        }
        content.findViewById(R.id.widget_share_cancel).setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
    }

    public void setShareClickListener(shareClickListener listener) {
        this.listener = listener;
    }

    public void setBackgroundDrawable(Drawable background) {
        popup.setBackgroundDrawable(background);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popup.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }
}
