/*
 * Edits the user's nickname: the current name arrives in the CHANGE_USER_INFO extra and fills the
 * input, a clear icon follows edits, and the submit button sends the new name with the stored
 * token. Empty or unchanged names are rejected locally with a message, and a confirmed change
 * returns the new name under CHANGE_NICK_RESULT and finishes.
 */
package com.prineza.ar.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineza.ar.R;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.excption.ApiException;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.StringUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.CustomizeToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeNickActivity extends ToolbarActivity {
    /**
     * Intent extra key the caller uses to pass in the current nickname.
     */
    public static final String CHANGE_USER_INFO = "CHANGE_USER_INFO";

    private CustomizeToolbar nickToolbar;
    private EditText etNickName;
    private ImageView ivClear;
    private TextView tvError;
    /**
     * Original name, kept to refuse a submission that changes nothing; null when the extra is
     * absent.
     */
    private String nickName;

    @Override
    public void initView() {
        nickToolbar = findViewById(R.id.change_nick_toolbar);
        etNickName = findViewById(R.id.change_name_et);
        ivClear = findViewById(R.id.clear_edit_iv);
        tvError = findViewById(R.id.change_nick_error);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        nickName = getIntent().getStringExtra(CHANGE_USER_INFO);
        etNickName.setText(nickName);
    }

    @Override
    protected void initListener() {
        nickToolbar.setToolbarListener(this);
        // Each edit runs beforeTextChanged and then onTextChanged, so the clear icon ends up
        // visible after any change, even one that empties the field.
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ivClear.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ivClear.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_nick;
    }

    /**
     * Dispatches the submit button and the clear icon by view id; clearing empties the field but
     * leaves the icon shown.
     */
    public void nickClick(View view) {
        switch (view.getId()) {
            case R.id.change_name_btn:
                if (checkText()) {
                    changNick();
                }
                break;
            case R.id.clear_edit_iv:
                etNickName.setText(null);
                break;
        }
    }

    private boolean checkText() {
        if(StringUtils.isEmpty(etNickName.getText().toString())){
            tvError.setText(R.string.change_nick_null);
            return false;
        }
        // With no original name only emptiness is checked; otherwise an exact, case-sensitive
        // match is refused, e.g. "abc" against "abc" fails while "Abc" passes.
        if(nickName!=null&&nickName.equals(etNickName.getText().toString())){
            tvError.setText(R.string.change_nick_name);
            return false;
        }
        return true;
    }

    /**
     * Clears the previous error and sends the name with the token through getParamsHasToken.
     */
    private void changNick() {
        tvError.setText(null);
        Map<String, Object> params = new HashMap<>();
        params.put("nickName", etNickName.getText().toString());
        params.put("token", PreferenceUtils.getUserToken(this));

        new ApiLoader().changeNickName(new BaseObserver<List<Boolean>>() {
            @Override
            public void onNext(List<Boolean> booleans) {
                super.onNext(booleans);
                // Succeeds only when the first element is true; an empty list or false leaves the
                // screen open with no feedback.
                if (booleans.size() > 0 && booleans.get(0)) {
                    ToastUtils.showShort(ChangeNickActivity.this, getString(R.string.change_nick_name_success));
                    Intent intent = new Intent();
                    intent.putExtra("CHANGE_NICK_RESULT", etNickName.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ApiException apiException = (ApiException) e;
                // Only codes -1 and 3 raise a toast from here.
                if (apiException.getCode() == -1 || apiException.getCode() == 3) {
                    ToastUtils.showShort(ChangeNickActivity.this, apiException.getDisplayMessage());
                }
            }
        }, ApiLoader.getParamsHasToken(this, params, null, null));
    }
}
