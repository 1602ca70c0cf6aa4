/*
 * Renders a sectioned list of HomeSection entries. Headers show the section title and report taps
 * on the header layout as child clicks. Content rows show the wrapped AppActivity. Two ids are
 * reserved: "01" marks a placeholder row for a section with no data, and "0101" marks a built-in
 * item with a fixed name and local cover. Every other item uses its own name, cover and top
 * marker.
 */
package com.prineza.ar.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.bean.AppActivity;
import com.prineza.ar.bean.HomeSection;
import com.prineza.ar.util.StringUtils;

public class SectionAdapter extends BaseSectionQuickAdapter<HomeSection, BaseViewHolder> {
    private Context context;

    public SectionAdapter(Context context, int layoutResId, int sectionHeadResId) {
        // The first layout is for content rows and the second for section headers. The data list
        // starts empty.
        super(layoutResId, sectionHeadResId, null);
        this.context = context;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, HomeSection item) {
        helper.setText(R.id.act_header_name, item.header);
        // Taps on a header reach the adapter's item-child click listener, so the owner can open
        // the matching section.
        helper.addOnClickListener(R.id.act_header_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeSection item) {
        // For content rows, t holds the wrapped activity. It must not be null, because its id is
        // read below.
        AppActivity activity = item.t;
        ImageView imageView = helper.getView(R.id.home_act_cover);
        ImageView chosen = helper.getView(R.id.home_act_chosen);
        TextView actName = helper.getView(R.id.home_act_name);
        // Placeholder and built-in items show no marker; a recycled row may still have one.
        chosen.setVisibility(View.GONE);
        // getaId must not be null. Ids are compared as exact strings, so "01" and "0101" match only
        // those exact values.
        if (activity.getaId().equals("01")) {
            // Placeholder item: no data for this section
            actName.setText(context.getResources().getString(R.string.no_res_data));
            GlideApp.with(context).load(R.drawable.act_cover_default).into(imageView);
        } else if (activity.getaId().equals("0101")) {
            // Built-in air paint activity with a local cover
            actName.setText("空气涂鸦");
            // The built-in item always uses its bundled cover. The default cover appears only
            // while that cover loads.
            GlideApp.with(context).load(R.drawable.act_cover_paint).placeholder(R.drawable.act_cover_default).into(imageView);
        } else {
            // Activities without a background URL get the default cover loaded directly.
            if (!StringUtils.isEmpty(activity.getSummaryBg())) {
                GlideApp.with(context).load(activity.getSummaryBg())
                        .placeholder(R.drawable.act_cover_default).into(imageView);
            } else {
                GlideApp.with(context).load(R.drawable.act_cover_default).into(imageView);
            }

            actName.setText(activity.getaName());

            // Only items flagged as top show the marker.
            if (activity.isTop()) {
                chosen.setVisibility(View.VISIBLE);
            } else {
                chosen.setVisibility(View.GONE);
            }
        }
    }
}
