/*
 * Shows a horizontal pager that displays one image at a time from the image paths passed in the
 * launching intent, opens at the passed position, and keeps a "current/total" counter in the
 * toolbar. initData fills the adapter and scrolls to the start image, then attaches a
 * PagerSnapHelper whose overridden snap callbacks rewrite the counter whenever a fling or a slow
 * drag settles on an image.
 */
package com.prineza.ar.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prineza.ar.R;
import com.prineza.ar.adapter.ImageAdapter;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.widget.CustomizeToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览Activity
 */
public class PhotoPreviewActivity extends ToolbarActivity {
    private RecyclerView photoView;
    private CustomizeToolbar preViewToolbar;
    private ImageAdapter photoAdapter;
    private List<String> imageList = new ArrayList<>();
    private int currentPosition;

    public static final String IMAGE_NAME = "IMAGE_NAME";
    public static final String IMAGE_POSITION = "IMAGE_POSITION";

    @Override
    public void initView() {
        preViewToolbar = findViewById(R.id.photo_preview_toolbar);
        photoView = findViewById(R.id.photo_preview);

    }

    @Override
    public int getLayoutId() {
        return R.layout.actvity_photo_preview;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The position extra defaults to 0, which opens on the first image.
        imageList = getIntent().getStringArrayListExtra(IMAGE_NAME);
        currentPosition = getIntent().getIntExtra(IMAGE_POSITION, 0);
        if (photoAdapter == null) {
            photoAdapter = new ImageAdapter(this,R.layout.photo_pre_view);
        }
        photoAdapter.setNewData(imageList);
        photoView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoView.setAdapter(photoAdapter);
        // The counter is 1-based: position 2 in a list of five shows "3/5".
        preViewToolbar.setCenterText((currentPosition+1)+"/"+imageList.size());

        ((LinearLayoutManager)photoView.getLayoutManager())
                .scrollToPositionWithOffset(currentPosition, 0);



        PagerSnapHelper snapHelper = new PagerSnapHelper() {//pagerSnapHelper监听小屏幕位置
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                //返回的是显示的item数-1
                int displayPosition;
                // The display is clamped to the list size, so with five images a target of 4 shows
                // "5/5" and any target at or past 5 still shows "5/5".
                if (targetSnapPosition >= imageList.size()) {
                    displayPosition = imageList.size();
                } else {
                    displayPosition = targetSnapPosition + 1;
                }
                preViewToolbar.setCenterText(displayPosition+"/"+imageList.size());
                return targetSnapPosition;
            }

            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                // A slow drag snaps here, without a fling, so the counter follows the snapped image.
                View snapView = super.findSnapView(layoutManager);
                if (snapView != null) {
                    preViewToolbar.setCenterText((layoutManager.getPosition(snapView) + 1) + "/" + imageList.size());
                }
                return snapView;
            }

        };
        // Attaching makes the helper snap each scroll to a single image and call both overrides
        // above.
        snapHelper.attachToRecyclerView(photoView);
    }

    @Override
    protected void initListener() {
       preViewToolbar.setToolbarListener(this);
    }
}
