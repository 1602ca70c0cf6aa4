/*
 * Binds UserRes entries to rows showing a cover, a name and a size. Each row's delete button is
 * registered for child clicks, so deletion is handled by whoever listens on the adapter, not by
 * the row itself. setEdit stores an edit flag on the adapter.
 */
package com.prineza.ar.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.bean.UserRes;

public class RActAdapter extends BaseQuickAdapter<UserRes, BaseViewHolder> {
    private Context context;
    private boolean isEdit = false;

    public RActAdapter(Context context, int layoutId) {
        super(layoutId);
        this.context = context;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserRes item) {
        ImageView imageView = helper.getView(R.id.user_res_act_cover);
        // The default activity cover is shown until the resource image loads, and stays if the
        // load fails.
        GlideApp.with(context).load(item.getUrImage()).placeholder(R.drawable.act_cover_default).into(imageView);
        helper.setText(R.id.user_res_act_name, item.getUrName());
        // The size is shown as is with an M suffix. For example, 12 becomes "12M". No unit
        // conversion happens here.
        helper.setText(R.id.user_res_act_size, item.getUrSize() + "M");
        // Taps on the delete button go to the adapter's item-child click listener, which receives
        // the position of the row.
        helper.addOnClickListener(R.id.user_res_act_delete);
    }
}
