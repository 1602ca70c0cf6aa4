/*
 * Hosts the app's two bottom-tab screens, a home fragment and a PC fragment, and switches between
 * them by hiding every other fragment and showing the chosen one; the navigation bar also launches
 * the AR activity. On creation it subscribes to RxBus opinion events and a prompt broadcast,
 * registers a visitor account when no token is stored, and asks the server for the newest app
 * version. The update result is kept in info and apkPath, which the dialogs, the download callback
 * and onActivityResult all read to choose between downloading, installing and showing a
 * non-cancelable update prompt again. onResume refreshes the unread-message marker, and onDestroy
 * releases the receiver, the bus subscriptions and any open dialog.
 */
package com.prineza.ar.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.prineza.ar.R;
import com.prineza.ar.base.BaseActivity;
import com.prineza.ar.bean.AppInfo;
import com.prineza.ar.bean.MessageEvent;
import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.fragment.HomeFragment;
import com.prineza.ar.fragment.PCFragment;
import com.prineza.ar.listener.InstallListener;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.download.DownListener;
import com.prineza.ar.network.excption.ApiException;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.network.loader.FileLoader;
import com.prineza.ar.receiver.PromptReceiver;
import com.prineza.ar.util.AppUtils;
import com.prineza.ar.util.FileUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.RxBus;
import com.prineza.ar.util.StringUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.CustomizeDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements InstallListener {
    private ImageView ivHome;
    private ImageView ivPC;
    private ImageView ivRead;//阅读意见
    /*存储Fragment的List*/
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * Both tab fragments are created lazily and survive recreation through the two saved-state
     * keys below; pcFragment stays null until its tab is first opened.
     */
    private HomeFragment homeFragment;
    private PCFragment pcFragment;
    /**
     * Holds only the most recently built update dialog; each show method replaces the reference,
     * so onDestroy can dismiss only that one.
     */
    private CustomizeDialog dialog;
    private PromptReceiver promptReceiver;//打开应用提示
    /**
     * First entry of the update-check response, null until that response arrives; the dialogs and
     * onActivityResult read it.
     */
    private AppInfo info;
    public static final int MAIN_INSTALL=5001;//应用安装界面标识
    /**
     * Local path the new APK is downloaded to and installed from, derived from the server version
     * in checkApkUpdate.
     */
    private String apkPath;

    private long exitTime = 0;//退出时间间隔
    /**
     * Visitor identifier sent to the server; it is persisted only after registration returns at
     * least one user.
     */
    private String uuid;

    private static final String HOME_FRAGMENT_KEY = "HomeFragment";
    private static final String PC_FRAGMENT_KEY = "PCFragment";

    @Override
    public void initView() {
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ivHome = findViewById(R.id.navbar_home_image);
        ivPC = findViewById(R.id.navbar_pc_image);
        ivRead = findViewById(R.id.main_pc_read);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Both listeners are set up before any fragment exists, and both are released in
        // onDestroy.
        registerOpinion();
        registerReceiver();

        //页面意外销毁，重新加载Fragment
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already re-attached these fragments, so
            // they are only put in the list and not added again; a fragment that was never saved
            // comes back null and addToList skips it.
            homeFragment = (HomeFragment) getSupportFragmentManager().getFragment(savedInstanceState, HOME_FRAGMENT_KEY);
            pcFragment = (PCFragment) getSupportFragmentManager().getFragment(savedInstanceState, PC_FRAGMENT_KEY);
            addToList(homeFragment);
            addToList(pcFragment);
        } else {
            initFragment();
        }

        if (StringUtils.isEmpty(PreferenceUtils.getUserToken(this))) {//没有token时注册访客
            registerVisitor();
        }
        // Runs on every initData, including after recreation, so the update check can repeat each
        // time the activity is rebuilt.
        checkApkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread count needs a stored user id, which exists only once visitor registration or
        // a login has saved one.
        if (!StringUtils.isEmpty(PreferenceUtils.getUserId(MainActivity.this))){
            getNoReadMessage();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only fragments that were actually created are saved, matching the null handling on
        // restore.
        if (homeFragment != null) {
            getSupportFragmentManager().putFragment(outState, HOME_FRAGMENT_KEY, homeFragment);
        }
        if (pcFragment != null) {
            getSupportFragmentManager().putFragment(outState, PC_FRAGMENT_KEY, pcFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化首页Fragment
     */
    private void initFragment(){
    	// Only the home tab is built at start; the PC tab is created on first tap in mainClick.
    	homeFragment = HomeFragment.newInstance();
        addFragment(homeFragment);
        showFragment(homeFragment);
    }


    /*添加到Fragment的存储List*/
    private void addToList(Fragment fragment) {
        if (fragment != null) {
            fragmentList.add(fragment);
        }
    }

    /*添加Fragment*/
    private void addFragment(Fragment fragment) {
        // The isAdded guard keeps repeated tab taps from adding a fragment twice, and because the
        // list is appended only here or on restore, each fragment appears in it once.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, fragment).commit();
            fragmentList.add(fragment);
        }
    }

    /*展示Fragment*/
    private void showFragment(Fragment fragment) {
        /*隐藏其他Fragment*/
        for (Fragment fragmentNew : fragmentList) {
            // Every other listed fragment is hidden in its own transaction before the target is
            // shown, so only the target stays visible.
            if (fragmentNew != fragment) {
                getSupportFragmentManager().beginTransaction().hide(fragmentNew).commit();
            }
        }
        /*展示Fragment*/
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    public void mainClick(View view) {
        switch (view.getId()) {
            case R.id.navbar_ar:
                // When the permission check fails, the AR screen is opened later from the
                // permission and activity result callbacks once shouldRequestPermissionAgain
                // reports nothing left to ask.
                if (checkPermission(this)) {
                    start2ArModel();
                }
                break;
            case R.id.navbar_home:
                ivHome.setImageDrawable(getDrawable(R.drawable.icon_nav_home_pres));
                ivPC.setImageDrawable(getDrawable(R.drawable.icon_nav_pc));
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                addFragment(homeFragment);
                showFragment(homeFragment);
                break;
            case R.id.navbar_pc:
                ivHome.setImageDrawable(getDrawable(R.drawable.icon_nav_home));
                ivPC.setImageDrawable(getDrawable(R.drawable.icon_nav_pc_pres));
                if (pcFragment == null) {
                    pcFragment = PCFragment.newInstance();
                }
                addFragment(pcFragment);
                showFragment(pcFragment);
                break;
            default:
                break;
        }
    }

    private void checkApkUpdate() {
        new ApiLoader().checkAppUpdate(new BaseObserver<List<AppInfo>>() {
            @Override
            public void onNext(List<AppInfo> appInfos) {
                super.onNext(appInfos);

                // Only the first entry is used; an empty list or a null first entry leaves info
                // and apkPath unchanged and no dialog appears.
                if (appInfos.size() > 0 && appInfos.get(0) != null) {
                    info = appInfos.get(0);
                    // The version's dots are dropped to name the file, so version 1.2.3 gives root
                    // path + "123.apk"; this lets a finished earlier download be found again.
                    apkPath = FileUtils.getRootPath(MainActivity.this) + info.getNewVersion().replace(".", "") + ".apk";//应用文件，判断是否下载
                    // Negated check means the server version is newer than the installed one; an
                    // equal or older server version does nothing.
                    if (!AppUtils.isNewestApp(info.getNewVersion(), AppUtils.getVersion(MainActivity.this))) {//高于当前版本
                        // An existing file goes straight to the install prompts in doUpdate;
                        // otherwise the user is first asked to download.
                        if (FileUtils.isFileExists(apkPath)) {//有未安装的安装包
                            doUpdate();
                        } else {
                            showDGDialog();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void downFile(Context context, String url, final String path) {
        // The progress dialog cannot be dismissed by the user; only the finish or failure callback
        // closes it.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(getString(R.string.app_down));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        new FileLoader().downloadFile(url, path, new DownListener() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish() {
                // Dismissing and starting the installer are posted to the UI thread so they run
                // there whichever thread reports completion.
                runOnUiThread(() -> {
                    dialog.dismiss();
                    AppUtils.installApk(MainActivity.this, path,MAIN_INSTALL);

                });

            }

            @Override
            public void onFailed(Exception e) {
                dialog.dismiss();
                ToastUtils.showMError(MainActivity.this, e.getMessage());

            }

        });
    }

    private void doUpdate() {
        // A forced upgrade shows the server text, an installed version below the minimum shows a
        // fixed low-version message, and both are non-cancelable; any other newer version gets a
        // cancelable install prompt.
        if (info.isUpgrade()) {
            showUpGrateDialog(info.getContent());
        } else if (!AppUtils.isNewestApp(info.getMinVersion(), AppUtils.getVersion(this))) {
            showUpGrateDialog(getString(R.string.update_app_low));
        } else {
            showUpdateDialog();
        }


    }
    private void showUpGrateDialog(String content) {
        dialog = new CustomizeDialog(this, getString(R.string.app_update_hit), content,true);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setSureText(getString(R.string.install));
        dialog.setSureClickListener(() -> AppUtils.installApk(this, apkPath,MAIN_INSTALL));
    }
    /**版本对话框是否提醒
     *
     */
    private void showDGDialog() {
        // Same rule as doUpdate: forced or below-minimum versions get a non-cancelable download
        // prompt, others a cancelable one.
        if (info.isUpgrade() || !AppUtils.isNewestApp(info.getMinVersion(), AppUtils.getVersion(this))) {
            dialog = new CustomizeDialog(this, getString(R.string.app_update_hit), info.getContent() ,true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog = new CustomizeDialog(this, getString(R.string.app_update_hit), info.getContent());
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
        dialog.setSureText(getString(R.string.down_update));
        // Confirming downloads to apkPath, and downFile then opens the installer with MAIN_INSTALL
        // as request code.
        dialog.setSureClickListener(() -> downFile(this, info.getUrl(), apkPath));

    }

    private void showUpdateDialog() {
        dialog = new CustomizeDialog(this, getString(R.string.app_update_hit), info.getContent());
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setSureText(getString(R.string.install));
        dialog.setSureClickListener(() -> AppUtils.installApk(this, apkPath,MAIN_INSTALL));
    }

    private void registerVisitor() {
        // A stored UUID is reused so the same visitor is registered again; a new identifier is
        // made only when none is stored.
        uuid = PreferenceUtils.getUUID(this);
        if (StringUtils.isEmpty(uuid)) {
            uuid = AppUtils.getUniqueIdentifier(MainActivity.this);
        }
        new ApiLoader().registerVisitor(new BaseObserver<List<UserInfo>>() {
            @Override
            public void onNext(List<UserInfo> userInfoLists) {
                super.onNext(userInfoLists);
                // Token, id, nick and register flag come from the first user; once the token is
                // saved, initData no longer registers a visitor.
                if (userInfoLists.size() > 0) {
                    PreferenceUtils.setUuid(MainActivity.this, uuid);
                    PreferenceUtils.setUserToken(MainActivity.this, userInfoLists.get(0).getToken());
                    PreferenceUtils.setUserId(MainActivity.this, userInfoLists.get(0).getId());
                    PreferenceUtils.setUserNick(MainActivity.this, userInfoLists.get(0).getNick());
                    PreferenceUtils.setRegister(MainActivity.this, userInfoLists.get(0).getIsRegister());
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showShort(MainActivity.this, ((ApiException) e).getDisplayMessage());

            }
        }, uuid);
    }

    /**
     * start to AR Activity
     */
    private void start2ArModel(){
        Intent intent = new Intent(this, UnityArActivity.class);
        intent.putExtra("SCENE_ID", "1");
        startActivity(intent);
    }

    // 获取未读消息数
    private void getNoReadMessage() {
        new ApiLoader().getNoReadNumber(new BaseObserver<List<Integer>>() {
            @Override
            public void onNext(List<Integer> noReadCounts) {
                super.onNext(noReadCounts);
                // The marker shows only when the first count is above zero; an empty list or a
                // zero count hides it.
                if (noReadCounts.size() > 0 && noReadCounts.get(0) > 0) {
                    ivRead.setVisibility(View.VISIBLE);
                } else {
                    ivRead.setVisibility(View.GONE);
                }
            }
        }, PreferenceUtils.getUserId(this));
    }

    /**
     * 事件监听
     */
    private void registerOpinion(){
        Disposable disposable =RxBus.getInstance().register(MessageEvent.class, (MessageEvent event) -> {
            // Only events addressed to "Opinion" are handled; their message is read as a boolean
            // that shows or hides the unread marker.
            if (event.getReceiver().equals("Opinion")){
                boolean isOpinion= (boolean)event.getMessage();
                if (isOpinion){
                    ivRead.setVisibility(View.VISIBLE);
                }else {
                    ivRead.setVisibility(View.GONE);
                }

            }

        });
        // The subscription is tied to this activity so unSubscribe(this) in onDestroy can release
        // it.
        RxBus.getInstance().addSubscription(this,disposable);
    }

    /**
     * 动态注册广播
     */
    private void registerReceiver() {
        // The null check keeps the receiver from being registered twice.
        if (promptReceiver == null) {
            promptReceiver = new PromptReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.prineza.ar.prompt");
            registerReceiver(promptReceiver, filter);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1101 is handled the same way here and in onActivityResult, so the AR screen
        // opens after either callback once nothing is left to request.
        if (requestCode == 1101 && !shouldRequestPermissionAgain(this)) {
            start2ArModel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1101) {
            if (!shouldRequestPermissionAgain(this)) {
                start2ArModel();
            }
        }
        else if(requestCode ==AppUtils.REQUEST_UNKNOWN_SOURCES){
            //解析权限后判断
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and newer the app may install packages only after the user has
                // allowed unknown sources; if still refused, forced and below-minimum updates show
                // the non-cancelable prompt again, while optional updates are dropped.
                if(getPackageManager().canRequestPackageInstalls()) {
                    AppUtils.startInstall(MainActivity.this,apkPath,MAIN_INSTALL);

                } else {
                    if (info.isUpgrade()) {
                        showUpGrateDialog(info.getContent());
                    } else if (!AppUtils.isNewestApp(info.getMinVersion(), AppUtils.getVersion(this))) {
                        showUpGrateDialog(getString(R.string.update_app_low));
                    }
                }
            } else {
                //直接安装
                AppUtils.startInstall(MainActivity.this,apkPath,MAIN_INSTALL);

            }
        }
        else if(requestCode ==MAIN_INSTALL){
            // Returning from the installer while this activity is still alive reopens the
            // non-cancelable prompt for forced or below-minimum updates; an optional update needs
            // no further prompt.
            if (info.isUpgrade()) {
                showUpGrateDialog(info.getContent());
            } else if (!AppUtils.isNewestApp(info.getMinVersion(), AppUtils.getVersion(this))) {
                showUpGrateDialog(getString(R.string.update_app_low));
            }
        }
    }

    /**
     * 拦截返回键，双击退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // With presses at 10000 ms and 11500 ms the gap is 1500, within 2000, so the process
            // exits; a second press at 12500 ms instead shows the notice again and restarts the
            // window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {//System.currentTimeMillis()无论何时调用，肯定大于2000
                ToastUtils.showShort(this, getString(R.string.logout_notice));
                exitTime = System.currentTimeMillis();  // 更新exitTime
            } else {
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single registration made in registerReceiver.
        if (promptReceiver != null) {
            unregisterReceiver(promptReceiver);
        }
        RxBus.getInstance().unSubscribe(this);

        // The dialog is dismissed here so its window is not left attached after the activity is
        // destroyed.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void install(String content) {

    }
    @Override
    public void onUpdate(String content) {
    }

    @Override
    public void unInstall(String content) {

    }

}
