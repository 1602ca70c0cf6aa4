/*
 * Lets the banner library build one ImageView per page and fills it through Glide from the item's
 * image URL, showing a default cover until the image loads.
 */
package com.prineza.ar.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ms.banner.holder.BannerViewHolder;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.bean.CBanner;

/**
 * One page of the home banner: the banner's image, cropped to fill the page.
 */
public class CustomViewHolder implements BannerViewHolder<CBanner> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // onBind loads into this field, so it relies on createView having run first on the same
        // holder.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void onBind(Context context, int position, CBanner data) {
        GlideApp.with(context).load(data.getImgUrl()).placeholder(R.drawable.act_cover_default).into(imageView);
    }
}
