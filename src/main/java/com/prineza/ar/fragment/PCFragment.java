/*
 * Shows the personal center screen: the avatar, the nickname, the logout button, an app-version
 * row and a red dot for unread feedback. Each resume checks the server for a newer app version. It
 * logs in again by stored token when the stored register flag is set, and it fetches the unread
 * count when a user id is stored. The version row either installs an APK already in the app's root
 * folder or downloads it first, and onActivityResult retries the install after the unknown-sources
 * prompt. Logging out clears the stored identity and registers a visitor account in its place. An
 * RxBus subscription, opened in initView and closed in onDestroy, toggles the unread dot from
 * events posted by other screens.
 */
package com.prineza.ar.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.activity.user.AboutActivity;
import com.prineza.ar.activity.user.LoginActivity;
import com.prineza.ar.activity.user.OpinionActivity;
import com.prineza.ar.activity.user.ResourceActivity;
import com.prineza.ar.activity.user.UserInfoActivity;
import com.prineza.ar.base.BaseFragment;
import com.prineza.ar.bean.AppInfo;
import com.prineza.ar.bean.MessageEvent;
import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.download.DownListener;
import com.prineza.ar.network.excption.ApiException;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.network.loader.FileLoader;
import com.prineza.ar.util.AppUtils;
import com.prineza.ar.util.FileUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.RxBus;
import com.prineza.ar.util.StringUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.CustomizeDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Every preference, Glide and Intent call uses the fActivity context from BaseFragment, and every
 * server request goes through the one apiLoader built in initData.
 */
public class PCFragment extends BaseFragment {

    private CircleImageView circleImageView;
    private TextView tvInfo;
    private Button btnLogout;
    private LinearLayout llUserInfo;
    private RelativeLayout rlMyAr;
    private RelativeLayout rlAppVersion;
    private RelativeLayout rlAbout;
    private RelativeLayout rlOption;
    /**
     * Set only by a successful token login and cleared on logout; the avatar row opens the profile
     * only while this is non-null and registered.
     */
    private UserInfo userInfo;
    private ApiLoader apiLoader;
    private TextView tvAppVersion;
    private ImageView ivOpinion;
    private TextView tvAppHit;
    /**
     * Latest version record from the server; it is assigned before needUpdate can become true, so
     * the version row can read it whenever needUpdate is true.
     */
    private AppInfo info;
    /**
     * Stays false until a check finds the installed app older than the server version; it gates
     * the version row's click.
     */
    private boolean needUpdate;
    /**
     * Request code handed to AppUtils.installApk along with the APK path.
     */
    private static final int PC_INSTALL = 5002;
    /**
     * Target path of the update APK, built on the version-row click and read again by downFile and
     * onActivityResult.
     */
    String apkPath;
    /**
     * Kept in a field so the registration callback stores the same id that was sent to the server.
     */
    private String uuid;

    public static PCFragment newInstance() {
        return new PCFragment();
    }

    @Override
    public void initView(View view, Bundle save) {
        //注册接收通知
        registerOpinion();

        rlMyAr = view.findViewById(R.id.pc_ar);
        rlAppVersion = view.findViewById(R.id.pc_version);
        rlAbout = view.findViewById(R.id.pc_about);
        rlOption = view.findViewById(R.id.pc_option);
        tvInfo = view.findViewById(R.id.pc_info_tv);
        btnLogout = view.findViewById(R.id.btn_pc_logout);
        circleImageView = view.findViewById(R.id.pc_avatar);
        tvAppVersion = view.findViewById(R.id.pc_app_version);
        tvAppHit = view.findViewById(R.id.pc_version_hit);
        llUserInfo = view.findViewById(R.id.pc_layout);
        ivOpinion = view.findViewById(R.id.pc_option_read);

    }

    @Override
    public void initData() {

        // Every later request in this fragment goes through this loader; onDestroy drops the
        // reference.
        apiLoader = new ApiLoader();
        //获取应用版本号
        tvAppVersion.setText("(" + AppUtils.getVersion(fActivity) + ")");
    }

    @Override
    public void initListener() {
        // Makes this fragment the click handler for the five rows and the logout button; onClick
        // tells them apart by view id.
        setListener(rlMyAr, rlOption, rlAbout, rlAppVersion, llUserInfo, btnLogout);

        rlMyAr.setOnClickListener(this);
        rlOption.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //检查应用状态
        checkApkUpdate();

        // A token alone is not enough: the stored register flag must also be true, so the avatar
        // and nickname are refreshed only for registered accounts.
        if (!StringUtils.isEmpty(PreferenceUtils.getUserToken(fActivity)) && PreferenceUtils
                .getRegister
                        (fActivity)) {
            doLogin();
        }

        // The unread count is requested by user id, which both visitor registration and logout
        // write.
        if (!StringUtils.isEmpty(PreferenceUtils.getUserId(fActivity))) {
            //获取未读消息数量
            getNoReadMessage();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pc;
    }

    private void setListener(View... v) {
        for (View view : v) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pc_logout:
                //退出登录
                logoutCurrent();
                break;
            case R.id.pc_ar:
                startActivity(new Intent(fActivity, ResourceActivity.class));
                break;
            case R.id.pc_about:
                startActivity(new Intent(fActivity, AboutActivity.class));
                break;
            case R.id.pc_option:
                //调整到意见反馈
                startActivity(new Intent(fActivity, OpinionActivity.class));
                break;
            case R.id.pc_layout:
                // Registered users go to their profile; anyone else, including one whose login
                // reply has not yet arrived, goes to the login screen.
                if (userInfo != null && userInfo.getIsRegister()) {
                    seeUserInfo();
                    return;
                }
                //跳转至登录
                startActivity(new Intent(fActivity, LoginActivity.class));
                break;
            case R.id.pc_version:
                // Does nothing until checkApkUpdate has found a newer version.
                if (needUpdate) {
                    // The name is the new version with its dots removed, appended straight to the
                    // root path, so version 2.1.0 becomes root + "210.apk".
                    apkPath = FileUtils.getRootPath(fActivity) + info.getNewVersion()
                            .replace(".", "") + ".apk";
                    // An APK already downloaded for this version is installed without downloading
                    // it again.
                    if (FileUtils.isFileExists(apkPath)) {
                        //安装APK
                        AppUtils.installApk(fActivity, apkPath, PC_INSTALL);
                    } else {
                        // Before a fresh download, files ending in .zip are cleared from the same
                        // root folder.
                        FileUtils.deleteFilesInDirWithFilter(FileUtils.getFileByPath(FileUtils
                                .getRootPath(fActivity)), ".zip");
                        //下载APK
                        downFile(fActivity, info.getUrl());
                    }
                }
                break;

            default:
                break;
        }

    }

    private void seeUserInfo() {

        // Hands the current UserInfo to the profile screen as a Serializable extra under the key
        // USER_INFO.
        Intent intent = new Intent(fActivity, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("USER_INFO", userInfo);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    private void doLogin() {

        // Sends the stored token and, on success, takes the first user in the reply as the current
        // user.
        apiLoader.loginByToken(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> userInfoList) {
                super.onNext(userInfoList);

                // An empty reply leaves both the screen and the stored state untouched.
                if (userInfoList.size() > 0) {
                    userInfo = userInfoList.get(0);
                    //保存用户令牌
                    PreferenceUtils.setUserToken(fActivity, userInfo.getToken());
                    // The screen may be gone by the time the reply comes; Glide refuses a destroyed one.
                    if (!fActivity.isDestroyed()) GlideApp.with(fActivity).load(userInfo.getHeadUrl()).placeholder(R.drawable
                            .avatar_login_default).into(circleImageView);
                    // The stored register flag follows the server, so a non-registered reply stops
                    // the next resume from logging in again.
                    PreferenceUtils.setRegister(fActivity, userInfo.getIsRegister());

                    // The logout button and the nickname appear only for registered users;
                    // otherwise the default text stays.
                    if (userInfo.getIsRegister()) {
                        btnLogout.setVisibility(View.VISIBLE);
                        tvInfo.setText(userInfo.getNick());
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure is treated as an invalid token: the token is cleared, so later
                // resumes skip this login until a new token is stored.
                super.onError(e);
                //获取用户信息不成功
                tvInfo.setText(R.string.login_register);
                //删除用户令牌
                PreferenceUtils.setUserToken(fActivity, null);
                if (!fActivity.isDestroyed()) GlideApp.with(fActivity).load(R.drawable.avatar_unlogin_default).into
                        (circleImageView);
                // Only code -1 is shown to the user; any other failure just resets the view.
                ApiException exception = (ApiException) e;
                if (exception.getCode() == -1) {
                    ToastUtils.showShort(fActivity, exception.getDisplayMessage());
                }

            }
        }, ApiLoader.getParamsHasToken(fActivity, null, "token", PreferenceUtils
                .getUserToken(fActivity)));
    }


    private void logoutCurrent() {
        //弹出对话框
        CustomizeDialog dialog = new CustomizeDialog(fActivity, getString(R.string
                .user_logout));
        // The sign-out request is sent only from the confirm button of this dialog.
        dialog.setSureClickListener(new CustomizeDialog.SureClickListener() {
            @Override
            public void onSure() {
                apiLoader.signOut(new BaseObserver<List<Boolean>>() {
                    @Override
                    public void onNext(List<Boolean> booleans) {
                        super.onNext(booleans);

                        // Local state is cleared only when the first flag in the reply is true; an
                        // empty or false reply leaves the user logged in.
                        if (booleans.size() > 0) {
                            // Token, register flag, id and nickname are cleared before a visitor
                            // account is requested, so the visitor's values take their place.
                            if (booleans.get(0)) {
                                //清除用户令牌
                                PreferenceUtils.setUserToken(fActivity, null);
                                //清除注册状态
                                PreferenceUtils.setRegister(fActivity, false);
                                //清除用户ID
                                PreferenceUtils.setUserId(fActivity, "");
                                PreferenceUtils.setUserNick(fActivity, "");
                                //清除信息
                                GlideApp.with(fActivity).load(R.drawable.avatar_unlogin_default)
                                        .into(circleImageView);
                                tvInfo.setText(R.string.login_register);
                                btnLogout.setVisibility(View.GONE);
                                // With userInfo null, the avatar row opens the login screen again.
                                userInfo = null;

                                //切换为访客模式
                                registerVisitor();

                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the server's message is shown and every stored value stays as
                        // it was.
                        ApiException exception = (ApiException) e;
                        ToastUtils.showShort(fActivity, exception.getDisplayMessage());
                    }
                }, ApiLoader.getParamsHasToken(fActivity, null, "token", PreferenceUtils
                        .getUserToken(fActivity)));
            }
        });
        dialog.show();
    }

    private void checkApkUpdate() {

        // Compares the first server record's version with the installed one. needUpdate and the
        // hint text change only in onNext.
        apiLoader.checkAppUpdate(new BaseObserver<List<AppInfo>>() {
            @Override
            public void onNext(List<AppInfo> appInfos) {
                super.onNext(appInfos);

                // A missing or null first record leaves needUpdate and the hint unchanged.
                if (appInfos.size() > 0 && appInfos.get(0) != null) {
                    info = appInfos.get(0);
                    boolean isNewest = AppUtils.isNewestApp(info.getNewVersion(), AppUtils
                            .getVersion(fActivity));
                    if (!isNewest) {
                        //有新版本号
                        needUpdate = true;
                        tvAppHit.setText(fActivity.getString(R.string.app_update_hit));
                        tvAppHit.setTextColor(fActivity.getResources().getColor(R.color.base_btn_color));
                    } else {
                        needUpdate = false;
                        tvAppHit.setText(fActivity.getString(R.string.pc_app_hit));
                    }
                }

            }
        });
    }

    private void getNoReadMessage() {

        // Asks for the unread feedback count of the stored user id.
        apiLoader.getNoReadNumber(new BaseObserver<List<Integer>>() {
            @Override
            public void onNext(List<Integer> integers) {
                super.onNext(integers);

                // The dot shows only when the first count is above zero; an empty list or a zero
                // count hides it.
                if (integers.size() > 0 && integers.get(0) > 0) {
                    ivOpinion.setVisibility(View.VISIBLE);
                } else {
                    ivOpinion.setVisibility(View.GONE);
                }


            }
        }, PreferenceUtils.getUserId(fActivity));
    }

    private void registerOpinion() {
        // Only events whose receiver is Opinion are handled; their message is read as a boolean
        // that shows or hides the unread dot.
        Disposable disposable = RxBus.getInstance().register(MessageEvent.class, messageEvent -> {
            if (messageEvent.getReceiver().equals("Opinion")) {
                if ((boolean) messageEvent.getMessage()) {
                    ivOpinion.setVisibility(View.VISIBLE);
                } else {
                    ivOpinion.setVisibility(View.GONE);
                }
            }

        });
        // Stored under this class as the key, so onDestroy can release it with unSubscribe.
        RxBus.getInstance().addSubscription(PCFragment.class, disposable);
    }

    /**
     * Downloads url into apkPath, which the version row sets beforehand, behind a progress dialog
     * that cannot be dismissed, and installs the file when the download finishes.
     */
    protected void downFile(Context context, String url) {

        // Any older file at the target path is removed before the new download starts.
        if (FileUtils.isFileExists(apkPath)) {
            FileUtils.deleteDir(apkPath);
        }
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(getString(R.string.app_down));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        new FileLoader().downloadFile(url, apkPath, new DownListener() {

            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish() {
                //安装
                fActivity.runOnUiThread(() -> {

                    dialog.dismiss();
                    AppUtils.installApk(fActivity, apkPath, PC_INSTALL);
                });

            }

            @Override
            public void onFailed(Exception e) {
                fActivity.runOnUiThread(() -> {
                    dialog.dismiss();
                    ToastUtils.showMError(fActivity, e.getMessage());
                });

            }
        });
    }

    /**
     * 注册访客用户
     */
    private void registerVisitor() {
        // Reuses the stored UUID, or gets one from AppUtils when none is stored, and registers it
        // as a visitor.
        uuid = PreferenceUtils.getUUID(fActivity);
        if (StringUtils.isEmpty(uuid)) {
            uuid = AppUtils.getUniqueIdentifier(fActivity);
        }
        new ApiLoader().registerVisitor(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> userInfoList) {
                super.onNext(userInfoList);
                // The UUID is saved only after the server accepts it, together with the visitor's
                // token, id, nickname and register flag.
                if (userInfoList.size() > 0) {
                    //保存UUID
                    PreferenceUtils.setUuid(fActivity, uuid);
                    //保存用户令牌
                    PreferenceUtils.setUserToken(fActivity, userInfoList.get(0).getToken());
                    //保存用户id
                    PreferenceUtils.setUserId(fActivity, userInfoList.get(0).getId());
                    PreferenceUtils.setUserNick(fActivity, userInfoList.get(0).getNick());
                    //保存注册状态
                    PreferenceUtils.setRegister(fActivity, userInfoList.get(0).getIsRegister());

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure nothing is stored, so the next visitor registration has no saved UUID
                // and gets one from AppUtils again.
                ApiException exception = (ApiException) e;
                ToastUtils.showShort(fActivity, exception.getDisplayMessage());
            }
        }, uuid);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the return from the unknown-sources permission screen and starts the install of
        // the APK at apkPath.
        if (requestCode == AppUtils.REQUEST_UNKNOWN_SOURCES) {

            //执行APK安装
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8.0 and later the install starts only if the permission was actually
                // granted; on earlier versions it starts right away.
                if (fActivity.getPackageManager().canRequestPackageInstalls()) {
                    //开启安装
                    AppUtils.startInstall(fActivity, apkPath, requestCode);
                }
            } else {
                //开启安装
                AppUtils.startInstall(fActivity, apkPath, requestCode);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the loader reference and the RxBus subscription opened in registerOpinion.
        if (apiLoader != null) {
            apiLoader = null;
        }
        RxBus.getInstance().unSubscribe(PCFragment.class);
    }
}
