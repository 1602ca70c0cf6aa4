/*
 * Changes the bound phone number: the old number comes in the OLD_PHONE extra, a verification code
 * is requested with only the stored token, and the new number plus code are submitted with that
 * token. checkChange validates before submitting and writes the first problem it finds to the
 * error view, while request failures appear as toasts. A successful code request starts a
 * 60-second countdown built in initData and cancelled in onDestroy, and a successful change
 * returns the new number under CHANGE_PHONE_RESULT and finishes.
 */
package com.prineza.ar.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prineza.ar.R;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.bean.UserInfo;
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
import java.util.regex.Pattern;

public class ChangePhoneActivity extends ToolbarActivity {
    public static final String OLD_PHONE = "OLD_PHONE";

    private CustomizeToolbar changPhoneToolbar;
    private EditText etVCode;
    private EditText etPhone;
    private TextView tvChangeError;
    private Button btnVCode;
    /**
     * Number the user is leaving, used to refuse resubmitting the same one.
     */
    private String strOldPhone;
    private CountDownTimer vCodeTimer;
    /**
     * Seconds shown on the code button; read once for the timer's 60 000 ms length when the timer
     * is built.
     */
    private int countDownTime = 60;

    @Override
    public void initView() {
        changPhoneToolbar = findViewById(R.id.change_phone_toolbar);
        etVCode = findViewById(R.id.change_phone_vcode);
        etPhone = findViewById(R.id.change_phone_num);
        tvChangeError = findViewById(R.id.change_phone_error);
        btnVCode = findViewById(R.id.change_phone_vbtn);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        strOldPhone = getIntent().getStringExtra(OLD_PHONE);
        initCodeTimer();
    }

    @Override
    protected void initListener() {
        changPhoneToolbar.setToolbarListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    /**
     * The code button skips validation because the request carries only the token, not the typed
     * number.
     */
    public void changePhoneClick(View v) {
        switch (v.getId()) {
            case R.id.change_phone_btn:
                if (checkChange()) {
                    changePhone();
                }
                break;
            case R.id.change_phone_vbtn:
                getChangeVerCode();
                break;
        }
    }

    /**
     * Sends the new number, the code and the token; an empty result list leaves the screen open
     * with no message.
     */
    private void changePhone() {
        Map<String, Object> params = new HashMap<>();
        params.put("username", etPhone.getText().toString());
        params.put("validCode", etVCode.getText().toString());
        params.put("token", PreferenceUtils.getUserToken(this));

        new ApiLoader().changePhone(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> userInfos) {
                super.onNext(userInfos);
                if (userInfos.size() > 0) {
                    ToastUtils.showShort(ChangePhoneActivity.this, getString(R.string.bind_phone_success));
                    Intent intent = new Intent();
                    intent.putExtra("CHANGE_PHONE_RESULT", etPhone.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ApiException apiException = (ApiException) e;
                // Only codes -1 and 3 produce a toast here.
                if (apiException.getCode() == -1 || apiException.getCode() == 3) {
                    ToastUtils.showShort(ChangePhoneActivity.this, apiException.getDisplayMessage());
                }

            }
        }, ApiLoader.getParamsHasToken(this, params, null, null));
    }

    private void getChangeVerCode() {
        // Builds the request parameters from the token alone, passed as a key and value with no
        // base map.
        Map<String, Object> params = ApiLoader.getParamsHasToken(this, null, "token", PreferenceUtils.getUserToken(this));

        new ApiLoader().getChangePhoneVerCode(new BaseObserver<List<String>>() {
            @Override
            public void onNext(List<String> strings) {
                super.onNext(strings);
                // Any non-empty reply starts the countdown; the element values are not inspected.
                if (strings.size() > 0) {
                    vCodeTimer.start();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ApiException apiException = (ApiException) e;
                // Code -1 shows the server's message; any other code shows a generic failure
                // string.
                if (apiException.getCode() == -1) {
                    ToastUtils.showShort(ChangePhoneActivity.this, apiException.getDisplayMessage());
                } else {
                    ToastUtils.showShort(ChangePhoneActivity.this, getString(R.string.register_code_err3));
                }
            }
        }, params);
    }

    private void initCodeTimer() {
        if (vCodeTimer == null) {
            vCodeTimer = new CountDownTimer(1000 * countDownTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Decrements before drawing, so the first tick shows 59s; the button stays
                    // gray and disabled until onFinish restores it and resets the count to 60.
                    countDownTime--;
                    btnVCode.setBackground(getDrawable(R.drawable.gray_btn_bg));
                    btnVCode.setText(countDownTime + "s " + getString(R.string.register_v_code));
                    btnVCode.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    countDownTime = 60;
                    btnVCode.setEnabled(true);
                    btnVCode.setBackground(getDrawable(R.drawable.blue_btn_bg));
                    btnVCode.setText(R.string.get_ver_code);
                }
            };
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: code present, code exactly four
     * characters, number present, number differs from the old one, then number format.
     */
    private boolean checkChange() {
        if (StringUtils.isEmpty(etVCode.getText().toString())) {
            tvChangeError.setText(R.string.register_code_err1);
            return false;
        }
        if (etVCode.getText().toString().length() != 4) {
            tvChangeError.setText(R.string.register_code_err4);
            return false;
        }
        if (StringUtils.isEmpty(etPhone.getText().toString())) {
            tvChangeError.setText(R.string.register_phone_err1);
            return false;
        }
        // An exact match with the old number is refused before the format is checked.
        if (strOldPhone.equals(etPhone.getText().toString())) {
            tvChangeError.setText(R.string.register_phone_err3);
            return false;
        }
        // Requires 11 digits: a listed three-digit prefix, such as 139 or 166, followed by eight
        // more digits.
        if (!Pattern.matches("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$", etPhone.getText().toString())) {
            tvChangeError.setText(R.string.register_phone_err2);
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from touching the button after destruction.
        if (vCodeTimer != null) {
            vCodeTimer.cancel();
        }
    }
}
