/*
 * Locks the screen to portrait, hides the system bars with a transparent status bar, keeps the
 * screen on, then runs a fixed setup order: content view when a layout id is given, then initView,
 * initData and initListener. Subclasses override those hooks, and views exist by the time initView
 * runs because setContentView comes first. Camera permission follows one path: checkPermission
 * shows the system prompt when it may, otherwise getPermission shows a dialog that asks again or
 * opens the app's permission settings, always with request code 1101. The same window flags are
 * applied again whenever focus returns.
 */
package com.prineza.ar.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.prineza.ar.R;
import com.prineza.ar.util.PermissionUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.widget.CustomizeDialog;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //隐藏虚拟按键
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A zero id skips setContentView, so a subclass that keeps the default must build or set
        // its content itself; getLayoutId is called twice here, so it should return the same value
        // each time.
        if (getLayoutId() != 0) setContentView(getLayoutId());
        initView();
        initData(savedInstanceState);
        initListener();
    }

    /**
     * Default of 0 means no layout; subclasses return a layout resource id to have it set before
     * initView.
     */
    public int getLayoutId() {
        return 0;
    }

    public void initView() {

    }

    public void initData(Bundle savedInstanceState) {

    }

    protected void initListener() {

    }

    /**
     * Returns true only when the camera is already granted; on false the outcome arrives later
     * through the permission result or the settings screen, both with code 1101.
     */
    protected boolean checkPermission(Activity activity) {
        boolean hasPermission = PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA);
        if (hasPermission) return true;
        boolean shouldShow = PermissionUtils.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA);
        // The flag is false before the first ask too, so the system prompt is shown once; after
        // that a false flag means asking is refused for good and the dialog leads to settings.
        if (shouldShow || !PreferenceUtils.cameraAsked(activity)) {
            // Recorded before the request so that a later false rationale flag is read as a
            // permanent refusal and not as a first ask.
            PreferenceUtils.setCameraAsked(activity);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1101);
        } else {
            getPermission(activity);
        }
        return false;
    }

    /**
     * Inverse sense to checkPermission: false when granted, true after showing the explanation
     * dialog.
     */
    protected boolean shouldRequestPermissionAgain(Activity activity) {
        boolean hasPermission = PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA);
        if (hasPermission) return false;
        getPermission(activity);
        return true;
    }

    /**
     * The rationale flag is read again inside the confirm callback, so the choice between asking
     * again and opening settings reflects the state at the moment the user confirms.
     */
    protected void getPermission(final Activity activity) {
        final CustomizeDialog dialog = new CustomizeDialog(activity, getString(R.string.scan_camera),
                () -> {
                    boolean shouldShow = PermissionUtils.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CAMERA);
                    if (shouldShow) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1101);
                    } else {
                        //权限被拒绝且不再询问时，打开应用的权限设置界面
                        PermissionUtils.launchPermission(activity, 1101);
                    }
                });
        dialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on gaining focus, so the full-screen flags and keep-screen-on are restored after a
        // dialog or another window has taken focus.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
