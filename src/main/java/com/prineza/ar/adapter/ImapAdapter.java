/*
 * Binds image URL strings to rows of the imap item layout. An empty string shows the default
 * drawable directly. Any other string is loaded as a URL, with the same drawable as the
 * placeholder.
 */
package com.prineza.ar.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;

public class ImapAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Context context;

    public ImapAdapter(Context context, int layoutId) {
        super(layoutId);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.imap_item_cover);

        // Items must not be null, since equals is called on them. Only the exact empty string
        // takes the default branch.
        if (!item.equals("")) {
            GlideApp.with(context).load(item)
                    .placeholder(R.drawable.cd_imap_default).into(imageView);
        } else {
            GlideApp.with(context).load(R.drawable.cd_imap_default).into(imageView);
        }
    }
}
