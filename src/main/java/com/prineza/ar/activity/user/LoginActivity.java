/*
 * Signs a user in either with a phone number and a four-character SMS code or through QQ or WeChat
 * authorization. On success it saves the returned token, register flag, id and nickname in
 * preferences and closes the screen. loginClick checks input, writes problems into tvLoginError
 * and then calls ApiLoader; the get-code button also starts a 60-second countdown that keeps it
 * disabled until the countdown ends. Third-party authorization starts in getAuthorize, and the
 * platform callbacks pack their outcome into a Message for handleMessage. handleMessage dismisses
 * the progress dialog and, on success, builds a profile map and posts it to the matching login
 * endpoint. All three login paths share handleLoginResult and handleLoginException.
 */
package com.prineza.ar.activity.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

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
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Description:登陆界面
 */
public class LoginActivity extends ToolbarActivity implements PlatformActionListener, Handler.Callback {
    /**
     * Value of msg.what on every message this screen builds; the outcome itself travels in arg1: 1
     * completed, 2 failed, 3 cancelled.
     */
    private static final int MSG_ACTION_CCALLBACK = 0;
    private CustomizeToolbar loginToolbar;
    private EditText etPhone;
    private EditText etVCode;
    private TextView tvLoginError;
    /**
     * Holds the most recently shown authorization dialog so handleMessage can dismiss it.
     */
    private ProgressDialog authorizeDialog;
    private Button btnVCode;

    private CountDownTimer vCodeTimer;
    /**
     * Seconds shown on the code button. onTick lowers it before display, so the first tick shows
     * 59, and onFinish sets it back to 60 for the next request.
     */
    private int countDownTime = 60;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    public void initView() {
        loginToolbar = findViewById(R.id.login_toolbar);
        etPhone = findViewById(R.id.login_input_account);
        etVCode = findViewById(R.id.login_vcode);
        btnVCode = findViewById(R.id.login_vbtn);
        tvLoginError = findViewById(R.id.login_error);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The timer is only built here; getVerCode starts it after the server confirms the code
        // was sent.
        initCodeTimer();
    }

    @Override
    public void initListener() {
        loginToolbar.setToolbarListener(this);
    }

    /**
     * Shared click handler for the login, get-code, QQ and WeChat buttons. Because &&
     * short-circuits, the code field is checked only after the phone passes, so at most one error
     * message shows. The error text is cleared before a request goes out.
     */
    public void loginClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                if (checkPhone() && checkInfo()) {
                    tvLoginError.setText(null);
                    loginBySMS();
                }
                break;
            case R.id.login_vbtn:
                if (checkPhone()) {
                    tvLoginError.setText(null);
                    getVerCode();
                }
                break;
            // QQ and WeChat need no input checks; getAuthorize takes 1 for QQ and 2 for WeChat.
            case R.id.login_by_qq:
                getAuthorize(1);
                break;
            case R.id.login_by_wechat:
                getAuthorize(2);
                break;
        }
    }

    /**
     * Creates a new dialog on every call and keeps only the latest one in authorizeDialog. A null
     * or empty message leaves the dialog without text.
     */
    private void showAuthorizeDialog(String msg) {
        authorizeDialog = new ProgressDialog(this);
        if (!TextUtils.isEmpty(msg)) {
            authorizeDialog.setMessage(msg);
        }
        authorizeDialog.show();
    }

    private void hideAuthorizeDialog() {
        if (authorizeDialog != null) {
            authorizeDialog.dismiss();
        }
    }

    /**
     * Starts third-party authorization for loginType 1 (QQ) or 2 (WeChat). Any other value gets no
     * platform and returns without starting anything.
     */
    private void getAuthorize(int loginType) {
        Platform platform = null;
        switch (loginType) {
            case 1:
                platform = ShareSDK.getPlatform(QQ.NAME);
                showAuthorizeDialog(getString(R.string.login_authorize_qq));
                break;
            case 2:
                platform = ShareSDK.getPlatform(Wechat.NAME);
                showAuthorizeDialog(getString(R.string.login_authorize_wechat));
                break;
        }
        if (platform == null) {
            return;
        }
        // Drops an existing valid authorization so the user goes through a fresh one instead of
        // reusing stored credentials.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        // The listener is set before showUser so that this activity's onComplete, onError or
        // onCancel receives the outcome.
        platform.setPlatformActionListener(this);
        platform.SSOSetting(false);
        platform.showUser(null);
    }


    /**
     * Posts the QQ profile map; a reply goes through the same result and error handlers as the SMS
     * and WeChat paths.
     */
    private void loginByQQ(Map<String, Object> map) {
        new ApiLoader().loginByQQ(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> userInfoList) {
                super.onNext(userInfoList);
                handleLoginResult(userInfoList);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                handleLoginException((ApiException) e);
            }
        }, map);
    }

    private void loginByWeChat(Map<String, Object> map) {
        new ApiLoader().loginByWeChat(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> userInfoList) {
                super.onNext(userInfoList);
                handleLoginResult(userInfoList);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                handleLoginException((ApiException) e);
            }
        }, map);
    }

    /**
     * 初始化倒数验证码获取定时器
     */
    private void initCodeTimer() {
        if (vCodeTimer == null) {
            // Runs 60 seconds in 1-second ticks. Each tick greys out and disables the button and
            // shows the seconds left; onFinish restores the blue, enabled get-code state.
            vCodeTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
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
     * 验证手机号
     */
    private boolean checkPhone() {
        if (StringUtils.isEmpty(etPhone.getText().toString())) {
            tvLoginError.setText(R.string.register_phone_err1);
            return false;
        }
        // Accepts exactly eleven digits: a three-digit prefix from the listed groups followed by
        // eight more. For example, 13 followed by nine digits passes, while a ten-digit number
        // fails with register_phone_err2.
        if (!Pattern.matches("^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$",
                etPhone.getText().toString())) {
            tvLoginError.setText(R.string.register_phone_err2);
            return false;
        }
        return true;
    }


    /**
     * 验证输入
     */
    private boolean checkInfo() {
        if (StringUtils.isEmpty(etVCode.getText().toString())) {
            tvLoginError.setText(R.string.register_code_err1);
            return false;
        }
        // The code must be exactly four characters; "123" or "12345" shows register_code_err4 and
        // blocks the request.
        if (etVCode.getText().toString().length() != 4) {
            tvLoginError.setText(R.string.register_code_err4);
            return false;
        }
        return true;
    }

    private void loginBySMS() {
        Map<String, Object> map = new HashMap<>();
        map.put("username", etPhone.getText().toString());
        map.put("validCode", etVCode.getText().toString());
        // The device identifier is sent along with the phone number and code.
        map.put("phoneId", AppUtils.getUniqueIdentifier(LoginActivity.this));
        new ApiLoader().loginBySMS(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> userInfos) {
                super.onNext(userInfos);
                handleLoginResult(userInfos);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                handleLoginException((ApiException) e);
            }
        }, map);
    }


    private Map<String, Object> getQQInfo(Platform platform) {
        Map<String, Object> map = new HashMap<>();
        map.put("nickname", platform.getDb().getUserName());
        map.put("headimgurl", platform.getDb().getUserIcon());
        map.put("unionid", platform.getDb().getUserId());
        // "m" maps to 1 and any other gender value maps to 0.
        map.put("sex", platform.getDb().getUserGender().equals("m") ? 1 : 0);
        map.put("province", platform.getDb().get("province"));
        map.put("city", platform.getDb().get("city"));
        return map;
    }


    private Map<String, Object> getWeChatInfo(Platform platform) {
        Map<String, Object> map = new HashMap<>();
        map.put("nickname", platform.getDb().getUserName());
        map.put("headimgurl", platform.getDb().getUserIcon());
        map.put("unionid", platform.getDb().getUserId());
        String sex = platform.getDb().getUserGender();
        // A missing gender is sent as 1; otherwise "m" gives 1 and anything else gives 0.
        if (sex != null) {
            map.put("sex", sex.equals("m") ? 1 : 0);
        } else {
            map.put("sex", 1);
        }
        map.put("province", platform.getDb().get("province"));
        map.put("city", platform.getDb().get("city"));
        // Unlike the QQ map, this one also sends country.
        map.put("country", platform.getDb().get("country"));
        return map;
    }


    /**
     * Only the first UserInfo is used. An empty list stores nothing and leaves the screen open,
     * and the screen closes only after all four values are saved.
     */
    private void handleLoginResult(List<UserInfo> userInfoList) {
        if (userInfoList.size() > 0) {
            UserInfo userInfo = userInfoList.get(0);
            PreferenceUtils.setUserToken(LoginActivity.this, userInfo.getToken());
            PreferenceUtils.setRegister(LoginActivity.this, userInfo.getIsRegister());
            PreferenceUtils.setUserId(LoginActivity.this, userInfo.getId());
            PreferenceUtils.setUserNick(LoginActivity.this, userInfo.getNick());
            finish();
        }
    }


    private void handleLoginException(ApiException exception) {
        // Code -1 carries a server message, which is shown after the login-failed text. Every
        // other code shows the generic failure text only.
        if (exception.getCode() == -1) {
            ToastUtils.showShort(LoginActivity.this, getString(R.string.login_failed) + "：" + exception.getDisplayMessage());
        } else {
            ToastUtils.showShort(LoginActivity.this, getString(R.string.login_failed));
        }
    }


    /**
     * 获取手机验证码
     */
    private void getVerCode() {
        new ApiLoader().getRegisterVerCode(new BaseObserver<List<Boolean>>() {
            @Override
            public void onNext(List<Boolean> booleans) {
                super.onNext(booleans);
                // The countdown starts only when the reply's first element is true. An empty list
                // or false leaves the button enabled.
                if (booleans.size() > 0 && booleans.get(0)) {
                    vCodeTimer.start();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ApiException exception = (ApiException) e;
                // Errors go to tvLoginError rather than a toast. Code -1 shows the server's
                // message; other codes show a generic one.
                if (exception.getCode() == -1) {
                    tvLoginError.setText(exception.getDisplayMessage());
                } else {
                    tvLoginError.setText(R.string.register_code_err3);
                }
            }
        }, etPhone.getText().toString());
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // The platform itself goes in obj so handleMessage can read its name and auth state.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Clears the failed authorization so the next attempt starts fresh. A missing WeChat or QQ
        // app gets its own message; anything else gets a generic one.
        platform.removeAccount(true);
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        if (throwable instanceof WechatClientNotExistException) {
            msg.obj = getString(R.string.login_authorize_no_wechat);
        } else if (throwable instanceof QQClientNotExistException) {
            msg.obj = getString(R.string.login_authorize_no_qq);
        } else {
            msg.obj = getString(R.string.login_authorize_failed);
        }
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The dialog is dismissed for every outcome, before branching on arg1.
        hideAuthorizeDialog();
        switch (msg.arg1) {
            case 1:
                Platform platform = (Platform) msg.obj;
                // Login goes ahead only while the authorization is valid. The platform name picks
                // which profile map and endpoint are used, and a platform matching neither name is
                // ignored.
                if (platform.isAuthValid()) {
                    if (platform.getName().equals(Wechat.NAME)) {
                        loginByWeChat(getWeChatInfo(platform));
                    } else if (platform.getName().equals(QQ.NAME)) {
                        loginByQQ(getQQInfo(platform));
                    }
                }
                break;
            case 2:
                ToastUtils.showShort(LoginActivity.this, (String) msg.obj);
                break;
            case 3:
                ToastUtils.showShort(LoginActivity.this, getString(R.string.login_authorize_cancle));
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep this closed screen and update its views.
        vCodeTimer.cancel();
    }
}
