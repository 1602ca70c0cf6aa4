/*
 * Lets a signed-in user bind a phone number by requesting a verification code and submitting it
 * with the device identifier and stored token. Clicks go through bindClick, which validates input
 * first and writes problems to the error text view. A successful code request starts a 60-second
 * countdown that disables the code button; the timer is built in initData and cancelled in
 * onDestroy. A successful bind returns the number under BIND_RESULT and finishes.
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
import com.prineza.ar.util.AppUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.StringUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.CustomizeToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BindPhoneActivity extends ToolbarActivity {
    private CustomizeToolbar bindToolbar;
    private EditText etPhone;
    private EditText etVCode;
    private TextView tvBindError;
    private Button btnVCode;

    @Override
    public void initView() {
        bindToolbar = findViewById(R.id.bind_phone_toolbar);
        etPhone = findViewById(R.id.bind_phone_enum);
        etVCode = findViewById(R.id.bind_phone_evcode);
        tvBindError = findViewById(R.id.bind_phone_error);
        btnVCode = findViewById(R.id.bind_phone_vbtn);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initCodeTimer();
    }

    @Override
    protected void initListener() {
        bindToolbar.setToolbarListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    /**
     * Routes both buttons by view id: binding needs a valid phone and code, requesting a code
     * needs only a valid phone, and other ids do nothing.
     */
    public void bindClick(View view) {
        switch (view.getId()) {
            case R.id.bind_phone_btn:
                if (checkPhone() && checkVerCode()) {
                    bindPhone();
                }
                break;
            case R.id.bind_phone_vbtn:
                if (checkPhone()) {
                    getVerCode();
                }
                break;
        }
    }

    /**
     * Clears any old error, then sends phone, device identifier, entered code and token through
     * getParamsHasToken to the bind request.
     */
    private void bindPhone() {
        tvBindError.setText(null);
        Map<String, Object> params = new HashMap<>();
        params.put("username", etPhone.getText().toString());
        params.put("phoneId", AppUtils.getUniqueIdentifier(this));
        params.put("validCode", etVCode.getText().toString());
        params.put("token", PreferenceUtils.getUserToken(this));

        new ApiLoader().bindPhone(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> userInfos) {
                super.onNext(userInfos);
                // An empty result list counts as no success, so the screen stays open and no
                // result is set.
                if (userInfos.size() > 0) {
                    ToastUtils.showShort(BindPhoneActivity.this, getString(R.string.bind_phone_success));
                    Intent intent = new Intent();
                    intent.putExtra("BIND_RESULT", etPhone.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ApiException apiException = (ApiException) e;
                // Only error codes -1 and 3 get a toast here; any other code shows nothing from
                // this method.
                if (apiException.getCode() == -1 || apiException.getCode() == 3) {
                    ToastUtils.showShort(BindPhoneActivity.this, apiException.getDisplayMessage());
                }

            }
        }, ApiLoader.getParamsHasToken(this, params, null, null));
    }

    private boolean checkPhone() {
        if (StringUtils.isEmpty(etPhone.getText().toString())) {
            tvBindError.setText(R.string.register_phone_err1);
            return false;
        }
        // Accepts exactly 11 digits, a three-digit prefix from the listed ranges followed by eight
        // digits, so 13800000000 passes while 12800000000 or a 10-digit entry fails.
        if (!Pattern.matches("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$", etPhone.getText().toString())) {
            tvBindError.setText(R.string.register_phone_err2);
            return false;
        }
        return true;
    }

    private boolean checkVerCode() {
        if (StringUtils.isEmpty(etVCode.getText().toString())) {
            tvBindError.setText(R.string.register_code_err1);
            return false;
        }
        // The code must be exactly four characters long; only the length is checked here, not the
        // characters.
        if (etVCode.getText().toString().length() != 4) {
            tvBindError.setText(R.string.register_code_err4);
            return false;
        }
        return true;
    }

    /**
     * Requests a code for the entered number; the countdown starts only when the reply's first
     * element is true, so an empty list or false leaves the button enabled.
     */
    private void getVerCode() {
        new ApiLoader().getRegisterVerCode(new BaseObserver<List<Boolean>>() {
            @Override
            public void onNext(List<Boolean> booleans) {
                super.onNext(booleans);
                if (booleans.size() > 0 && booleans.get(0)) {
                    vCodeTimer.start();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ApiException apiException = (ApiException) e;
                // Code -1 shows the server's display message in the error view; every other code
                // falls back to a generic code-request failure string.
                if (apiException.getCode() == -1) {
                    tvBindError.setText(apiException.getDisplayMessage());
                } else {
                    tvBindError.setText(R.string.register_code_err3);
                }
            }
        }, etPhone.getText().toString());
    }

    private CountDownTimer vCodeTimer;
    /**
     * Seconds shown on the button; it also sets the timer's length when the timer is built.
     */
    private int countDownTime = 60;

    private void initCodeTimer() {
        if (vCodeTimer == null) {
            // Built only once, so the 60 000 ms total and 1 000 ms interval are fixed at creation
            // and later decrements do not shorten later runs.
            vCodeTimer = new CountDownTimer(1000 * countDownTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Decrements before drawing, so the first tick reads 59s, and the button stays
                    // gray and disabled for the whole run.
                    countDownTime--;
                    btnVCode.setBackground(getDrawable(R.drawable.gray_btn_bg));
                    btnVCode.setText(countDownTime + "s " + getString(R.string.register_v_code));
                    btnVCode.setEnabled(false);
                }

                @Override
                public void onFinish() {
                    // Resets the counter so the next run's label starts again from 60.
                    countDownTime = 60;
                    btnVCode.setEnabled(true);
                    btnVCode.setBackground(getDrawable(R.drawable.blue_btn_bg));
                    btnVCode.setText(R.string.get_ver_code);
                }
            };
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps ticks from updating the button after the activity is destroyed.
        if (vCodeTimer != null) {
            vCodeTimer.cancel();
        }
    }
}
