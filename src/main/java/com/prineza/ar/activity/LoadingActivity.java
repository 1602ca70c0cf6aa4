/*
 * Splash screen that shows a full-screen image for 2.5 seconds, then asks for the camera, storage
 * and audio permissions. Once any permission result arrives it opens MainActivity and finishes
 * itself, whatever was granted.
 */
package com.prineza.ar.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.prineza.ar.R;
import com.prineza.ar.util.PermissionUtils;

public class LoadingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays content behind hidden navigation and status bars; sticky immersive lets swiped-in
        // bars hide again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ImageView loading = new ImageView(LoadingActivity.this);
        loading.setImageResource(R.drawable.linkon_loading); //设置要显示的图片
        loading.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(loading);
        //创建一个透明度不变的AlphaAnimation,仅用于计时
        Animation alphaAnimation = new AlphaAnimation(0.9f, 0.9f);
        //设置动画持续时间
        alphaAnimation.setDuration(2500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @SuppressLint("CheckResult")
            @Override
            public void onAnimationEnd(Animation animation) {
                // Request code 15001 is not checked in the result callback, and neither are the
                // grants.
                PermissionUtils.requestPermission(LoadingActivity.this, new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 15001);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loading.setAnimation(alphaAnimation);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        this.finish();
    }
}
