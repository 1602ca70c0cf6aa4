/*
 * Lets a user send feedback text with a chosen category and shows whether unread replies exist. On
 * start, setNoReadMsg asks the server for the unread count and toggles the toolbar's right-hand
 * dot, and tapping that button opens FeedbackActivity. Submitting builds a map with the text, the
 * user id and nickname from preferences, a category code and device details. The map is uploaded
 * through ApiLoader, and the screen closes on success.
 */
package com.prineza.ar.activity.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.prineza.ar.R;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.bean.MessageEvent;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.RxBus;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.CustomizeToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:意见反馈
 */
public class OpinionActivity extends ToolbarActivity {
    private CustomizeToolbar opinionToolbar;
    private EditText opinionEdit;
    private Spinner opinionSpinner;


    @Override
    public int getLayoutId() {
        return R.layout.activity_opinion;
    }

    @Override
    public void initView() {
        opinionToolbar = findViewById(R.id.opinion_toolbar);
        opinionEdit = findViewById(R.id.opinion_edit);
        opinionSpinner = findViewById(R.id.opinion_spinner);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setNoReadMsg();
    }

    @Override
    protected void initListener() {
        opinionToolbar.setToolbarListener(this);
    }

    /**
     * Clears the unread dot here and posts an "Opinion"/false event for other subscribers before
     * opening the feedback list.
     */
    @Override
    protected void onToolbarRightClick() {
        opinionToolbar.showRightRead(false);
        RxBus.getInstance().post(new MessageEvent("Opinion", false));
        startActivity(new Intent(this, FeedbackActivity.class));
    }


    /**
     * Shows the dot only when the reply's first value is above zero; an empty list or zero hides
     * it.
     */
    private void setNoReadMsg() {
        new ApiLoader().getNoReadNumber(new BaseObserver<List<Integer>>() {
            @Override
            public void onNext(List<Integer> integers) {
                super.onNext(integers);
                if (integers.size() > 0 && integers.get(0) > 0) {
                    opinionToolbar.showRightRead(true);
                } else {
                    opinionToolbar.showRightRead(false);
                }
            }
        }, PreferenceUtils.getUserId(this));
    }

    /**
     * 点击事件
     */
    public void opinionClick(View view) {
        switch (view.getId()) {
            case R.id.btn_opinion_submit:
                doSubmit();
                break;
        }
    }

    /**
     * 处理意见提交
     */
    private void doSubmit() {
        // Empty text stops here with a toast and sends nothing. Text made only of spaces is not
        // empty by this test and is sent.
        if (opinionEdit.getText().toString().equals("")) {
            ToastUtils.showShort(OpinionActivity.this, getString(R.string.opinion_edit));
        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("context", opinionEdit.getText().toString());
            param.put("memberId", PreferenceUtils.getUserId(this));
            // Spinner position 0 sends adviceType 1 and position 1 sends 3; any other position
            // adds no adviceType key.
            if (opinionSpinner.getSelectedItemPosition() == 0) {
                param.put("adviceType", 1);
            }
            if (opinionSpinner.getSelectedItemPosition() == 1) {
                param.put("adviceType", 3);
            }
            param.put("nickName", PreferenceUtils.getUserNick(this));
            param.put("phoneSystem", getSDKName());
            param.put("phoneType", Build.MODEL);
            new ApiLoader().uploadOpinion(new BaseObserver<List<Boolean>>() {
                @Override
                public void onNext(List<Boolean> booleans) {
                    super.onNext(booleans);
                    // Any non-empty reply counts as success, whatever its values, and closes the
                    // screen. An empty list keeps the screen open with a failure toast.
                    if (booleans.size() > 0) {
                        ToastUtils.showShort(OpinionActivity.this, getString(R.string.opinion_upload_success));
                        finish();
                    } else {
                        ToastUtils.showShort(OpinionActivity.this, getString(R.string.opinion_upload_failed));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    ToastUtils.showShort(OpinionActivity.this, getString(R.string.opinion_upload_failed));
                }
            }, param);
        }
    }


    /**
     * Maps the running API level to a label sent as phoneSystem; for example, level 27 (O_MR1)
     * gives "Android8.1". Levels outside 24 to 28 fall to the default label.
     */
    private String getSDKName() {
        String name;
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.P:
                name = "Android9.0";
                break;
            case Build.VERSION_CODES.O_MR1:
                name = "Android8.1";
                break;
            case Build.VERSION_CODES.O:
                name = "Android8.0";
                break;
            case Build.VERSION_CODES.N_MR1:
                name = "Android7.1";
                break;
            case Build.VERSION_CODES.N:
                name = "Android7.0";
                break;
            default:
                name = "android7.0";
                break;
        }
        return name;
    }

}
