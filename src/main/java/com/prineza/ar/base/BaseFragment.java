/*
 * Base fragment that inflates the layout from getLayoutId, then calls initView, initData and
 * initListener before returning the view, so all three run on each onCreateView. The host activity
 * is cached in onAttach and used for permission checks, the dialog and the package name. Camera
 * permission mirrors the activity version but uses the fragment's own requestPermissions and
 * startActivityForResult, so results come back to this fragment. The first ask uses code 1101, a
 * re-ask from the dialog uses 1102, and the settings screen returns with 1101.
 */
package com.prineza.ar.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prineza.ar.R;
import com.prineza.ar.util.PermissionUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.widget.CustomizeDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by the permission methods; it is null until the fragment is
     * attached.
     */
    public Activity fActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.fActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no zero check here as in BaseActivity, so getLayoutId must return a real layout
        // resource.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        initData();
        initListener();
        return view;
    }

    public abstract int getLayoutId();

    public abstract void initView(View view, Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initListener();

    /**
     * Empty default so subclasses can register this fragment as a click listener and override only
     * what they need.
     */
    @Override
    public void onClick(View v) {
    }

    protected boolean checkPermission() {
        boolean hasPermission = PermissionUtils.hasPermission(fActivity, Manifest.permission.CAMERA);
        if (hasPermission) return true;
        // Uses the fragment's rationale check, which answers for the host activity's permission
        // state.
        boolean shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
        // The flag is false before the first ask too, so the system prompt is shown once; after
        // that a false flag means asking is refused for good and the dialog leads to settings.
        if (shouldShow || !PreferenceUtils.cameraAsked(fActivity)) {
            PreferenceUtils.setCameraAsked(fActivity);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1101);
        } else {
            getPermission();
        }
        return false;
    }

    protected boolean shouldRequestPermissionAgain() {
        boolean hasPermission = PermissionUtils.hasPermission(fActivity, Manifest.permission.CAMERA);
        if (hasPermission) return false;
        getPermission();
        return true;
    }

    protected void getPermission() {
        final CustomizeDialog dialog = new CustomizeDialog(fActivity, getString(R.string.scan_camera),
                () -> {
                    boolean shouldShow = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    if (shouldShow) {
                        // Code 1102 separates a re-ask from the dialog from the first ask made
                        // with 1101.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1102);
                    } else {
                        //权限被拒绝且不再询问时，打开应用的权限设置界面
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name makes the settings screen
                        // open on this app's details page.
                        Uri uri = Uri.fromParts("package", fActivity.getPackageName(), null);
                        intent.setData(uri);
                        // Started from the fragment so that the return with code 1101 reaches this
                        // fragment's onActivityResult.
                        startActivityForResult(intent, 1101);
                    }
                });
        dialog.show();

    }
}
