/*
 * Binds AppActivity items to list rows, one row per item. Each row shows the activity name, a
 * cover and a marker. The cover comes from the summary background URL or the default drawable. The
 * marker is visible only for items flagged as top.
 */
package com.prineza.ar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.bean.AppActivity;
import com.prineza.ar.util.StringUtils;

public class ExtendAdapter extends BaseQuickAdapter<AppActivity, BaseViewHolder> {
    private Context context;

    public ExtendAdapter(Context context, int layoutId) {
        // Starts with no data list. Items reach the adapter later through the list library's data
        // methods.
        super(layoutId, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, AppActivity item) {
        helper.setText(R.id.home_act_name, item.getaName());
        ImageView imageView = helper.getView(R.id.home_act_cover);
        ImageView chosen = helper.getView(R.id.home_act_chosen);

        // With no background URL, the default cover is loaded as the image itself, not just as a
        // placeholder.
        if (!StringUtils.isEmpty(item.getSummaryBg())) {
            GlideApp.with(context).load(item.getSummaryBg())
                    .placeholder(R.drawable.act_cover_default).into(imageView);
        } else {
            GlideApp.with(context).load(R.drawable.act_cover_default).into(imageView);
        }

        // Visibility is set in both branches because a recycled row may still show the marker from
        // its previous item.
        if (item.isTop()) {
            chosen.setVisibility(View.VISIBLE);
        } else {
            chosen.setVisibility(View.GONE);
        }
    }
}
