/*
 * Binds UserRes entries to model rows, each with a cover image and a selection icon. The icon
 * follows the item's isSelect flag. Changing the flag and then refreshing the row is what updates
 * the checkmark. setEdit stores an edit flag on the adapter.
 */
package com.prineza.ar.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.bean.UserRes;

public class RModelAdapter extends BaseQuickAdapter<UserRes, BaseViewHolder> {
    private Context context;
    private boolean isEdit = false;

    public RModelAdapter(Context context, int layoutId) {
        // Starts with no data list. Items are supplied later through the adapter's data methods.
        super(layoutId, null);
        this.context = context;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserRes item) {
        ImageView cover = helper.getView(R.id.user_res_model_cover);
        ImageView select = helper.getView(R.id.user_res_model_select);
        GlideApp.with(context).load(item.getUrImage()).placeholder(R.drawable.model_cover_default).into(cover);

        // Both branches set the icon, so a recycled row never keeps the checkmark of its previous
        // item.
        if (item.isSelect()) {
            select.setImageResource(R.drawable.ic_checked);
        } else {
            select.setImageResource(R.drawable.ic_uncheck);
        }
    }
}
