package com.prineza.ar.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prineza.ar.R;

/**
 * The share popup: QQ, WeChat and Moments (ids share_qq_view, share_wechat_view, share_cpt_view)
 * and a cancel row. A tap on a target goes to onShareClick with its view; cancel to onCancel.
 */
public class ShareView extends PopupWindow {

    public interface shareClickListener {
        void onShareClick(View view);

        void onCancel();
    }

    private shareClickListener listener;

    public ShareView(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.widget_share_view, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        View content = getContentView();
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
}
