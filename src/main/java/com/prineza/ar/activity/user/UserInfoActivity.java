/*
 * Shows the signed-in user's avatar, nick and phone number from a UserInfo passed in the launching
 * Intent, and reloads them from the server on pull-to-refresh. initView must run before initData,
 * because initData fills the views that initView looks up. Taps on the nick or phone rows open
 * child screens for a result. onActivityResult writes each returned value into both the shared
 * userInfo and its label, so later taps start from the updated data.
 */
package com.prineza.ar.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.excption.ApiException;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.CustomizeToolbar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.regex.Pattern;

public class UserInfoActivity extends ToolbarActivity {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int CHANGE_NICK = 1000;
    public static final int BIND_PHONE = 1001;
    public static final int CHANGE_PHONE = 1002;
    /**
     * Extra keys that onActivityResult reads from the returned Intent, one per request code.
     */
    public static final String CHANGE_NICK_RESULT = "CHANGE_NICK_RESULT";
    public static final String BIND_RESULT = "BIND_RESULT";
    public static final String CHANGE_PHONE_RESULT = "CHANGE_PHONE_RESULT";
    /**
     * Key of the Serializable UserInfo extra this screen is started with.
     */
    public static final String USER_INFO = "USER_INFO";

    /**
     * Read by setUserInfo, infoClick, changeOrBindPhone and onActivityResult. It is replaced
     * wholesale when a refresh returns data.
     */
    private UserInfo userInfo;

    private SmartRefreshLayout userInfoRefresh;
    private CustomizeToolbar userInfoToolbar;
    private CircleImageView ivUserAvator;
    private TextView tvUserName;
    private TextView tvBindPhone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView() {
        userInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO);
        userInfoToolbar = findViewById(R.id.user_info_toolbar);
        ivUserAvator = findViewById(R.id.user_info_avatar);
        tvUserName = findViewById(R.id.user_info_name);
        tvBindPhone = findViewById(R.id.user_info_bind);
        userInfoRefresh = findViewById(R.id.user_info_refresh);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // setUserInfo reads userInfo without a null check, so the launching Intent must carry a
        // UserInfo under USER_INFO.
        userInfo = (UserInfo) getIntent().getSerializableExtra(USER_INFO);
        setUserInfo();
        // Only pull-down refresh is used. Paging up for more is turned off.
        userInfoRefresh.setEnableLoadmore(false);
    }

    /**
     * Requests the user list with the stored token as a parameter and keeps only the first entry.
     * An empty list leaves the current userInfo and labels unchanged.
     */
    private void getUserInfo() {
        new ApiLoader().getUserInfo(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> infos) {
                super.onNext(infos);
                if (infos.size() > 0) {
                    userInfo = infos.get(0);
                    setUserInfo();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showShort(UserInfoActivity.this, ((ApiException) e).getDisplayMessage());
            }
        }, ApiLoader.getParamsHasToken(this, null, "token",
                PreferenceUtils.getUserToken(this)));
    }

    private void setUserInfo() {
        // Until the avatar loads, and when it cannot load, the default unlogged-in avatar is
        // shown.
        GlideApp.with(this).load(userInfo.getHeadUrl())
                .placeholder(R.drawable.avatar_unlogin_default).into(ivUserAvator);
        tvUserName.setText(userInfo.getNick());

        // Only show the phone number if it looks like a valid mobile number
        String phoneReg = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$";
        // For example, 13912345678 matches: 139 fits 13[0-9] and 12345678 fills \d{8}. The
        // ten-digit 1391234567 does not match.
        String phoneNum = userInfo.getPhone();
        // When there is no number or it does not match, the label keeps the text it already has.
        if (phoneNum != null && Pattern.matches(phoneReg, phoneNum))
            tvBindPhone.setText(userInfo.getPhone());
    }

    @Override
    public void initListener() {
        userInfoToolbar.setToolbarListener(this);
        // finishRefresh is called right after the request is started, without waiting for onNext
        // or onError.
        userInfoRefresh.setOnRefreshListener(refreshLayout -> {
            getUserInfo();
            refreshLayout.finishRefresh();
        });
    }

    /**
     * Dispatches on the id of the tapped row. A tap on the avatar row does nothing.
     */
    public void infoClick(View view) {
        switch (view.getId()) {
            case R.id.user_info_avatar_layout:
                break;
            case R.id.user_info_name_layout:
                Intent intent = new Intent(this, ChangeNickActivity.class);
                // The current nick goes under the key CHANGE_USER_INFO, so the edit screen can
                // start from it.
                intent.putExtra("CHANGE_USER_INFO", userInfo.getNick());
                startActivityForResult(intent, CHANGE_NICK);
                break;
            case R.id.user_info_bind_layout:
                changeOrBindPhone();
                break;
            default:
                break;
        }
    }

    private void changeOrBindPhone() {
        // Uses the same pattern as setUserInfo. A matching number counts as bound and leads to the
        // change screen. A null user, no number or a non-matching number leads to binding.
        String phoneReg = "^((13[0-9])|(14[5,7])|(15[0-3,5-9])|(17[0,3,5-8])|(18[0-9])|166|198|199|(147))\\d{8}$";
        if (userInfo != null && userInfo.getPhone() != null && Pattern.matches(phoneReg, userInfo.getPhone())) {
            Intent intent = new Intent(this, ChangePhoneActivity.class);
            // The child screen receives the number being replaced under OLD_PHONE.
            intent.putExtra("OLD_PHONE", userInfo.getPhone());
            startActivityForResult(intent, CHANGE_PHONE);
        } else {
            startActivityForResult(new Intent(this, BindPhoneActivity.class), BIND_PHONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // userInfo is updated along with the labels, so a later tap sends the new nick or phone.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHANGE_NICK:
                    // data is read without a null check, so every RESULT_OK reply must carry an
                    // Intent.
                    userInfo.setNick(data.getStringExtra(CHANGE_NICK_RESULT));
                    tvUserName.setText(data.getStringExtra(CHANGE_NICK_RESULT));
                    break;
                case BIND_PHONE:
                    userInfo.setPhone(data.getStringExtra(BIND_RESULT));
                    tvBindPhone.setText(data.getStringExtra(BIND_RESULT));
                    break;
                case CHANGE_PHONE:
                    userInfo.setPhone(data.getStringExtra(CHANGE_PHONE_RESULT));
                    tvBindPhone.setText(data.getStringExtra(CHANGE_PHONE_RESULT));
                    break;
                default:
                    break;
            }
        }
        // Runs after the local handling for every request code and result, not just RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
