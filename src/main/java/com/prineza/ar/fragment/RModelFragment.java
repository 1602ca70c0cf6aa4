/*
 * Shows the user's saved model resources in a four-column grid and lets the user pick several of
 * them to delete. initData loads the list through DBReadTask, then shows either the grid or the
 * no-data view. Each click flips an item's select flag, and the delete button's label and enabled
 * state follow the number of flagged items. Deleting hands the flagged items to DBDeleteTask and
 * removes them from the adapter on success, while onPause clears every flag. Selection lives only
 * on the UserRes objects in the adapter's list, which all these methods share.
 */
package com.prineza.ar.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prineza.ar.R;
import com.prineza.ar.adapter.RModelAdapter;
import com.prineza.ar.base.BaseFragment;
import com.prineza.ar.bean.UserRes;
import com.prineza.ar.db.DBDeleteTask;
import com.prineza.ar.db.DBReadTask;
import com.prineza.ar.listener.OnDeleteListener;
import com.prineza.ar.listener.OnReadListener;
import com.prineza.ar.util.ConvertUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.GridDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RModelFragment extends BaseFragment {
    private static final String TAG = "RModelFragment";
    private GridLayoutManager rmLayoutManager;
    private RecyclerView rmRecycleView;
    private RModelAdapter rmAdapter;

    private TextView tvNoData;
    private View noDataView;
    private Button btnDelete;
    /**
     * Value that selectAll writes onto every item; nothing in this class changes it from false.
     */
    private boolean isSelectAll = false;



    @Override
    public void initView(View view, Bundle savedInstanceState) {
        rmRecycleView = view.findViewById(R.id.user_res_recycle);
        btnDelete = view.findViewById(R.id.user_res_delete_btn);
        btnDelete.setVisibility(View.VISIBLE);
        tvNoData = view.findViewById(R.id.home_no_data_hit);
        noDataView = view.findViewById(R.id.user_res_no_data);
        tvNoData = view.findViewById(R.id.home_no_data_hit);
    }

    @Override
    public void initData() {
        tvNoData.setText(getString(R.string.no_model_res_data));
        // The adapter is built once and reused if initData runs again.
        if (null == rmAdapter) {
            rmAdapter = new RModelAdapter(fActivity, R.layout.res_model_item);
        }
        // Four columns, with 20dp horizontal and vertical gaps converted to pixels for this
        // device.
        rmLayoutManager = new GridLayoutManager(fActivity, 4);
        rmRecycleView.setLayoutManager(rmLayoutManager);
        rmRecycleView.addItemDecoration(new GridDividerItemDecoration(fActivity, ConvertUtils.dp2px(fActivity, 20), ConvertUtils.dp2px(fActivity, 20), true));
        rmRecycleView.setAdapter(rmAdapter);
        btnDelete.setText(getString(R.string.delete) + "(0)");
        // A successful read goes to setDataView; a failure goes to setRefreshView, which swaps the
        // no-model text for the retry hint.
        new DBReadTask(fActivity, "1", new OnReadListener() {
            @Override
            public void onFinish(List<UserRes> list) {
                setDataView(list);
            }

            @Override
            public void onFailed(String msg) {
                setRefreshView(msg);
            }
        }).execute();
    }

    @Override
    public void initListener() {
        // The isEnabled check means a delete only starts while selectItem last counted at least
        // one selected item.
        btnDelete.setOnClickListener((view) -> {
            if(btnDelete.isEnabled()) {
                deleteModels();
            }
        });
        // Relies on initData having already created rmAdapter, or this call throws a
        // NullPointerException.
        rmAdapter.setOnItemClickListener((adapter, view, position) -> {
            selectItem(position);
        });
    }



    /**
     * Clears every flag and resets the count to zero, so returning to the screen shows no stale
     * selection and the button starts disabled.
     */
    @Override
    public void onPause() {
        super.onPause();
        List<UserRes> data = rmAdapter.getData();
        for(UserRes userRes : data) {
            userRes.setSelect(false);
        }
        rmAdapter.notifyDataSetChanged();
        btnDelete.setEnabled(false);
        btnDelete.setText(getString(R.string.delete) + "(0)");
    }

    /**
     * Collects the items selected at click time into a list of this delete's own and hands it to
     * the delete task; its callback removes exactly this list from the adapter data.
     */
    private void deleteModels() {
        List<UserRes> dels = new ArrayList<>();
        List<UserRes> data = rmAdapter.getData();
        for(UserRes userRes : data) {
            if(userRes.isSelect()) {
                dels.add(userRes);
            }
        }
        new DBDeleteTask(fActivity, dels, new OnDeleteListener() {
            @Override
            public void onDelete() {
                // Removes only the snapshot taken in dels. For example, 5 items with 2 selected
                // leave 3, the button is disabled, and its label reads "(0)".
                rmAdapter.getData().removeAll(dels);
                rmAdapter.notifyDataSetChanged();
                setDataView(rmAdapter.getData());
                ToastUtils.showShort(fActivity, fActivity.getString(R.string.delete_success));
                btnDelete.setEnabled(false);
                btnDelete.setText(fActivity.getString(R.string.delete) + "(0)");
            }

            @Override
            public void onFailed(String msg) {
                // The flags and the button are left as they were, so the same selection can be
                // deleted again.
                ToastUtils.showShort(fActivity, fActivity.getString(R.string.delete_failed) + msg);
            }
        }).execute();
    }

    /**
     * An empty list only swaps visibility and leaves the adapter's data as it is; a non-empty list
     * replaces that data through setNewData. A null list would throw on size().
     */
    private void setDataView(List<UserRes> list){
        if (list.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
            rmRecycleView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            rmRecycleView.setVisibility(View.VISIBLE);
            rmAdapter.setNewData(list);
        }
    }

    private void setRefreshView(String msg){
        ToastUtils.showShort(fActivity, msg);
        rmRecycleView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        tvNoData.setText(fActivity.getString(R.string.try_refresh));
    }


    /**
     * Returns early when there is no adapter, and it never updates the delete button's label or
     * enabled state.
     */
    private void selectAll(){
        if (null == rmAdapter) {
            return;
        }
        int size = rmAdapter.getData().size();
        ArrayList<UserRes> data = (ArrayList<UserRes>) rmAdapter.getData();
        for (int i = 0; i < size; i++) {
            UserRes userRes = data.get(i);
            userRes.setSelect(isSelectAll);
        }
        rmAdapter.notifyDataSetChanged();
    }


    /**
     * Recounts the whole list after each toggle instead of keeping a running total. For example,
     * with A and B selected, clicking C gives a count of 3 and an enabled button; clicking C again
     * gives 2.
     */
    private void selectItem(int position) {
        UserRes userRes = rmAdapter.getData().get(position);
        userRes.setSelect(!userRes.isSelect());
        // Redraws only the clicked cell.
        rmAdapter.notifyItemChanged(position);
        int selectedCount = 0;
        List<UserRes> data = rmAdapter.getData();
        for (UserRes res : data) {
            if (res.isSelect()) {
                selectedCount++;
            }
        }
        btnDelete.setEnabled(selectedCount > 0);
        btnDelete.setText(getString(R.string.delete) + "(" + selectedCount + ")");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_res;
    }

}
