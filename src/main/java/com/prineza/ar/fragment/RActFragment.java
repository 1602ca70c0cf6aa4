/*
 * Lists user resources read from the local database in a RecyclerView and lets a child view in
 * each row delete that entry. initData reads the rows with a DBReadTask and either fills the
 * adapter or shows an empty view. initListener attaches the delete handler, which runs a
 * DBDeleteTask and changes the list only once the delete succeeds. One inflated empty view is
 * reused for both the no-data message and the try-refresh message.
 */
package com.prineza.ar.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prineza.ar.R;
import com.prineza.ar.adapter.RActAdapter;
import com.prineza.ar.base.BaseFragment;
import com.prineza.ar.bean.UserRes;
import com.prineza.ar.db.DBDeleteTask;
import com.prineza.ar.db.DBReadTask;
import com.prineza.ar.listener.OnDeleteListener;
import com.prineza.ar.listener.OnReadListener;
import com.prineza.ar.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RActFragment extends BaseFragment{

    private RecyclerView raRecyclerView;
    TextView noDataHit;
    View noDataView;
    RActAdapter raAdapter;

    @Override
    public void initView(View view, Bundle save) {
        raRecyclerView = view.findViewById(R.id.user_res_recycle);

        // Inflated with the list's parent only for layout parameters and not attached; the adapter
        // shows it when it sets it as the empty view.
        noDataView = getLayoutInflater().inflate(R.layout.no_res_view, (ViewGroup)
                raRecyclerView.getParent(), false);
        noDataHit = noDataView.findViewById(R.id.home_no_data_hit);

    }

    @Override
    public void initData() {
        // The adapter is created once; a repeat call reuses it along with its data and listener.
        if (raAdapter == null) {
            raAdapter = new RActAdapter(fActivity, R.layout.res_act_item_view);
        }

        raRecyclerView.setLayoutManager(new LinearLayoutManager(fActivity));
        // The read task is given the string "2" and reports back through OnReadListener, either
        // with the list or with an error message.
        raRecyclerView.setAdapter(raAdapter);

        //读取资源
        new DBReadTask(fActivity, "2", new OnReadListener() {
            @Override
            public void onFinish(List<UserRes> userResList) {

                setDataView(userResList);
            }

            @Override
            public void onFailed(String error) {

                setRefreshView(error);
            }
        }) .execute();
    }

    @Override
    public void initListener() {
        // This needs raAdapter from initData. A child click deletes only that row's resource from
        // the database.
        raAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            List<UserRes> dels = new ArrayList<>();
            dels.add(raAdapter.getData().get(position));

            new DBDeleteTask(fActivity, dels, new OnDeleteListener() {
                @Override
                public void onDelete() {
                    // The row leaves the list only after the database delete succeeds; removeAll
                    // matches it by equality.
                    raAdapter.getData().removeAll(dels);
                    //提示没有数据
                    if (raAdapter.getData().size() <= 0) {
                        noDataHit.setText(R.string.no_act_res_data);
                        raAdapter.setEmptyView(noDataView);
                    }
                    raAdapter.notifyDataSetChanged();
                    ToastUtils.showShort(fActivity, fActivity.getString(R.string.delete_success));
                }

                @Override
                public void onFailed(String error) {
                    // On failure the list stays as it is and the error text is appended to the
                    // failure message.
                    ToastUtils.showShort(fActivity, fActivity.getString(R.string.delete_failed)+error);
                }
            }).execute();

        });

    }

    private void setDataView(List<UserRes> resList) {
        // An empty result shows the empty view instead of replacing the adapter data.
        if (resList.size() <= 0) {
            noDataHit.setText(fActivity.getString(R.string.no_act_res_data));
            raAdapter.setEmptyView(noDataView);
        } else {
            raAdapter.setNewData(resList);
        }

    }

    /**
     * When the read fails, the error is shown in a toast and the empty view asks the user to
     * refresh.
     */
    private void setRefreshView(String errorMessage) {
        ToastUtils.showShort(fActivity, errorMessage);
        noDataHit.setText(fActivity.getString(R.string.try_refresh));
        raAdapter.setEmptyView(noDataView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_res;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
