/*
 * Shows the user's feedback messages in a list: initData attaches a FeedbackAdapter and fetches
 * messages for the stored user id. Results replace the adapter data, while an empty reply or a
 * failure shows a placeholder view instead, carrying either a no-data text or the error's display
 * message.
 */
package com.prineza.ar.activity.user;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prineza.ar.R;
import com.prineza.ar.adapter.FeedbackAdapter;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.bean.FBMessage;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.excption.ApiException;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.widget.CustomizeToolbar;

import java.util.List;

public class FeedbackActivity extends ToolbarActivity {
    private CustomizeToolbar feedbackToolbar;
    private RecyclerView feedbackRecycler;
    private FeedbackAdapter feedbackAdapter;
    private View feedEmptyView;

    @Override
    public void initView() {
        feedbackToolbar = findViewById(R.id.feedback_toolbar);
        feedbackRecycler = findViewById(R.id.feedback_recycler_view);
        // Inflated against the list's parent for layout parameters but not attached; the adapter
        // shows it only once setEmptyView is called.
        feedEmptyView = getLayoutInflater().inflate(R.layout.no_res_view, (ViewGroup) feedbackRecycler.getParent(), false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Reuses an existing adapter if one is already set.
        if (feedbackAdapter == null) {
            feedbackAdapter = new FeedbackAdapter(this, R.layout.feedback_item_view);
        }
        feedbackRecycler.setAdapter(feedbackAdapter);
        getFeedbackMessage();
    }

    @Override
    protected void initListener() {
        feedbackToolbar.setToolbarListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    private void getFeedbackMessage() {
        new ApiLoader().getFBMessage(new BaseObserver<List<FBMessage>>() {
            @Override
            public void onNext(List<FBMessage> fbMessages) {
                super.onNext(fbMessages);
                // An empty list leaves the adapter's data untouched and sets the placeholder's
                // text to the no-data string instead.
                if (fbMessages.size() > 0) {
                    feedbackAdapter.setNewData(fbMessages);
                }else {
                    ((TextView) feedEmptyView.findViewById(R.id.home_no_data_hit)).setText(getString(R.string.no_data));
                    feedbackAdapter.setEmptyView(feedEmptyView);
                }
                // Refreshes after either branch so the new data or the empty view is drawn.
                feedbackAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Failures reuse the same placeholder, replacing its text with the error's display
                // message.
                ApiException apiException = (ApiException) e;
                ((TextView) feedEmptyView.findViewById(R.id.home_no_data_hit)).setText(apiException.getDisplayMessage());
                feedbackAdapter.setEmptyView(feedEmptyView);
            }
        }, PreferenceUtils.getUserId(this));
    }
}
