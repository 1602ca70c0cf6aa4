/*
 * Shows the user's resources in two tabs, each a fragment placed in one container. The model
 * fragment is shown first, and the act fragment is created when its tab is first opened. Fragments
 * added to the container are tracked in fragmentList, and switching tabs hides every other tracked
 * fragment before showing the chosen one. After recreation the fragments are taken back from the
 * saved state rather than made again, and onSaveInstanceState stores them for that purpose.
 */
package com.prineza.ar.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.prineza.ar.R;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.fragment.RActFragment;
import com.prineza.ar.fragment.RModelFragment;
import com.prineza.ar.widget.CustomizeToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:用户资源页面
 */
public class ResourceActivity extends ToolbarActivity {
    /**
     * Bundle keys under which onSaveInstanceState stores the fragments and initData reads them
     * back, so both sides must use the same keys.
     */
    private static final String ACT_FRAGMENT_KEY = "RActFragment";
    private static final String MODEL_FRAGMENT_KEY = "RModelFragment";
    private RActFragment actFragment;
    private RModelFragment modelFragment;
    private CustomizeToolbar userResToolbar;
    private Button btnAct;
    private Button btnModel;

    private String current = "RModel";
    /**
     * Holds the fragments added to the container so showFragment can hide all but one.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_res;
    }

    @Override
    public void initView() {
        userResToolbar = findViewById(R.id.user_res_toolbar);
        btnAct = findViewById(R.id.user_res_act);
        btnModel = findViewById(R.id.user_res_model);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // After recreation the fragment manager already holds the fragments, so only the
        // references and the list are rebuilt. The act fragment is null if its tab was never
        // opened, and addToList skips it.
        if (savedInstanceState != null) {
            modelFragment = (RModelFragment) getSupportFragmentManager().getFragment(savedInstanceState, MODEL_FRAGMENT_KEY);
            actFragment = (RActFragment) getSupportFragmentManager().getFragment(savedInstanceState, ACT_FRAGMENT_KEY);
            addToList(modelFragment);
            addToList(actFragment);
        } else {
            initFragment();
        }
    }

    @Override
    public void initListener() {
        userResToolbar.setToolbarListener(this);
    }

    public void resourceClick(View view) {
        switch (view.getId()) {
            case R.id.user_res_model:
                btnModel.setTextColor(getColor(R.color.base_btn_color));
                btnAct.setTextColor(getColor(android.R.color.black));
                btnModel.setBackgroundColor(getColor(R.color.base_bg));
                btnAct.setBackgroundColor(getColor(R.color.white));
                // The fragment is created on first use and added to the container once; later taps
                // only switch which fragment is visible.
                if (modelFragment == null) {
                    modelFragment = new RModelFragment();
                }
                addFragment(modelFragment);
                showFragment(modelFragment);
                break;
            case R.id.user_res_act:
                btnModel.setTextColor(getColor(android.R.color.black));
                btnAct.setTextColor(getColor(R.color.base_btn_color));
                btnModel.setBackgroundColor(getColor(R.color.white));
                btnAct.setBackgroundColor(getColor(R.color.base_bg));
                if (actFragment == null) {
                    actFragment = new RActFragment();
                }
                addFragment(actFragment);
                showFragment(actFragment);
                break;
        }
    }


    private void initFragment() {
        modelFragment = new RModelFragment();
        addFragment(modelFragment);
        showFragment(modelFragment);
    }

    private void addToList(Fragment fragment) {
        if (fragment != null) {
            fragmentList.add(fragment);
        }
    }

    /**
     * isAdded stops the same fragment from being added twice, which would also put it into
     * fragmentList twice.
     */
    private void addFragment(Fragment fragment) {
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.user_res_container, fragment).commit();
            fragmentList.add(fragment);
        }
    }

    /**
     * Each hide and the final show is its own committed transaction. The chosen fragment is shown
     * last so it ends up visible.
     */
    private void showFragment(Fragment fragment) {
        for (Fragment child : fragmentList) {
            if (child != fragment) {
                getSupportFragmentManager().beginTransaction().hide(child).commit();
            }
        }
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the fragments under the keys initData takes them back by; the act fragment
        // exists only once its tab was opened.
        getSupportFragmentManager().putFragment(outState, MODEL_FRAGMENT_KEY, modelFragment);
        if (actFragment != null) {
            getSupportFragmentManager().putFragment(outState, ACT_FRAGMENT_KEY, actFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
