/*
 * Binds image URL strings to image rows. An empty string loads the default drawable directly. Any
 * other string is loaded as a URL, with that drawable as the placeholder.
 */
package com.prineza.ar.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;

public class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Context context;

    public ImageAdapter(Context context, int layoutId) {
        super(layoutId);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.pre_photo_cover);

        // item.equals is called on the item, so items must not be null. Only the exact empty
        // string counts as empty, so a blank " " is still treated as a URL.
        if (!item.equals("")) {
            GlideApp.with(context).load(item).placeholder(R.drawable.cd_imap_default).into(imageView);
        } else {
            GlideApp.with(context).load(R.drawable.cd_imap_default).into(imageView);
        }
    }
}
