/*
 * Scans for an ARCore augmented image and acts once a target is tracked. For resource type "2" it
 * fetches QR info and plays the result on this screen; for other types it opens UnityArActivity.
 * The scene's update listener calls onUpdateFrame on each frame, and the isScan flag makes sure
 * only the first tracked target acts. A result plays either as a video through the shared caching
 * proxy, or as an image or GIF with optional audio from a MediaPlayer, whose prepared listener
 * sets the GIF loop count. onPause saves the playback position, onResume uses it with showGif and
 * isComplete to restore the right view, and onDestroy releases the players and the snapshot
 * bitmap.
 */
package com.prineza.ar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.ar.core.AugmentedImage;
import com.google.ar.core.Frame;
import com.google.ar.core.TrackingState;
import com.google.ar.sceneform.FrameTime;
import com.prineza.ar.ArApplication;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.base.BaseActivity;
import com.prineza.ar.bean.AppActivity;
import com.prineza.ar.bean.ArAct;
import com.prineza.ar.fragment.ARCoreImageFragment;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.ConvertUtils;
import com.prineza.ar.util.HttpUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.StringUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.ViewFinder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * @description: 简单扫描Activity
 */


public class ARCoreGraphicActivity extends BaseActivity {


    /**
     * Intent extra keys read in initData: RESOURCE_ACT holds a serializable AppActivity and
     * RESOURCE_IMAGE a list of target images handed to the fragment.
     */
    public static final String RESOURCE_ACT = "RESOURCE_ACT";
    public static final String RESOURCE_IMAGE = "RESOURCE_IMAGE";

    /**
     * Type string from the intent; "2" plays the QR result here, and any other value opens
     * UnityArActivity.
     */
    public static final String RESOURCE_TYPE = "RESOURCE_TYPE";

    private AppActivity appActivity;
    private ImageView graphicResultIView;
    private VideoView graphicResultVView;
    private String resourceType;

    /**
     * Volatile because worker threads started in playVideo write it while onResume and onDestroy
     * read it on the main thread.
     */
    private volatile Bitmap videoBitmap;

    private ViewFinder graphicScanView;

    /**
     * Replaced by the intent's list in initData.
     */
    private ArrayList<String> graphicImages = new ArrayList<>();

    private ARCoreImageFragment arCoreImageFragment;

    /**
     * Created on the first playAudio call and reused after that; released only in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Set only when Glide delivers a GIF, so it stays null for still images, and every start and
     * stop checks for that.
     */
    private GifDrawable gifDrawable;

    /**
     * The GIF's frame delays summed in milliseconds, or 0 when they could not be read. The audio's
     * prepared listener divides its length by this.
     */
    private int gifDuration;

    /**
     * Set only by the video completion listener; onResume then shows the saved last frame instead
     * of resuming playback.
     */
    private boolean isComplete = false;

    /**
     * This holds the playback position in milliseconds, saved in onPause. Zero with no image result
     * shown means nothing has played yet, so onResume shows the scan view again.
     */
    private int playbackPosition;

    /**
     * Set when the QR result takes the image path or is reported missing; while true, onResume
     * does not bring back the scan view.
     */
    private boolean showGif = false;

    private ConstraintLayout graphicLoadingView;

    /**
     * Keeps the original URL, not the proxy URL, so the completion snapshot reads frames from the
     * source.
     */
    private String mVideoUrl;

    /**
     * Stays true until a target is tracked. The delayed tip change checks it, and frames that go on
     * tracking the target while it is false are ignored.
     */
    private boolean isScan = true;


    @Override
    public int getLayoutId() {
        return R.layout.activity_graphic_image;
    }

    @Override
    public void initView() {

        arCoreImageFragment = (ARCoreImageFragment) getSupportFragmentManager().findFragmentById(R.id.arcore_graphic_image_fragment);
        graphicScanView = findViewById(R.id.arcore_graphic_scan_view);
        graphicResultVView = findViewById(R.id.arcore_graphic_video_view);
        graphicResultIView = findViewById(R.id.arcore_graphic_image_view);
        graphicLoadingView = findViewById(R.id.arcore_graphic_video_loading);

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();
        resourceType = intent.getStringExtra(RESOURCE_TYPE);
        appActivity = (AppActivity) intent.getSerializableExtra(RESOURCE_ACT);
        graphicImages = intent.getStringArrayListExtra(RESOURCE_IMAGE);
        arCoreImageFragment.setGraphicImages(graphicImages);

        graphicScanView.setStrTip(getString(com.prineza.ar.R.string.scan_tips_normal));
        graphicScanView.setCenterRect(ConvertUtils.createCenterRect(this, new Rect(50, 190, 50, 190)));

        // After 15000 ms the tip switches to the follow-up text, but only while no target has been
        // tracked and the view still exists.
        new Handler().postDelayed(() -> {
            if (isScan && graphicScanView != null) {
                graphicScanView.setStrTip(getString(com.prineza.ar.R.string.scan_tips_after));
            }
        }, 15000);

    }

    @Override
    protected void initListener() {

        // Runs once per rendered scene frame on the UI thread, so onUpdateFrame must stay cheap.
        arCoreImageFragment.getArSceneView().getScene().addOnUpdateListener(frameTime -> {
            onUpdateFrame(frameTime);
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // A nonzero position means something was playing when the screen paused.
        if (playbackPosition != 0) {
            if (showGif) {
                graphicResultIView.setVisibility(View.VISIBLE);
                graphicResultVView.setVisibility(View.GONE);
                if (isComplete) {
                    if (gifDrawable != null) {
                        gifDrawable.stop();
                    }
                } else {
                    if (gifDrawable != null) {
                        gifDrawable.start();
                    }
                    // The audio resumes at the saved millisecond and the GIF restarts alongside
                    // it.
                    mediaPlayer.seekTo(playbackPosition);
                    mediaPlayer.start();
                }
            } else {
                if (isComplete) {
                    graphicResultIView.setVisibility(View.VISIBLE);
                    graphicResultIView.setImageBitmap(videoBitmap);
                    graphicResultVView.setVisibility(View.GONE);
                } else {
                    graphicResultVView.setVisibility(View.VISIBLE);
                    // This replaces the prepared listener from playVideo, so when the view
                    // prepares again it seeks to the saved position and starts, and it does not
                    // touch the loading overlay.
                    graphicResultVView.setOnPreparedListener(mp -> {
                        graphicResultVView.seekTo(playbackPosition);
                        graphicResultVView.start();
                    });
                }
            }
        } else if (!showGif) {
            isScan = true;
            graphicScanView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Puts back the normal tip text, replacing the 15-second follow-up text.
        graphicScanView.setStrTip(getString(com.prineza.ar.R.string.scan_tips_normal));

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playbackPosition = mediaPlayer.getCurrentPosition();
        }

        // The audio position is saved first; a video that is still playing and not finished then
        // overwrites it, so only one position is kept.
        if (graphicResultVView != null && graphicResultVView.isPlaying() && !isComplete) {
            graphicResultVView.pause();
            playbackPosition = graphicResultVView.getCurrentPosition();
        }

    }

    private void playImage(String imageUrl, String musicUrl) {

        graphicResultIView.setVisibility(View.VISIBLE);
        graphicResultVView.setVisibility(View.GONE);

        // An empty URL leaves the image view visible but empty, and no audio plays.
        if (!StringUtils.isEmpty(imageUrl)) {
            GlideApp.with(this)
                    .load(imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so Glide still puts the drawable into the
                        // view itself.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            try {
                                if (resource instanceof GifDrawable) {

                                    int duration = 0;
                                    gifDrawable = (GifDrawable) resource;

                                    // Reads the GIF decoder through Glide's internal fields
                                    // frameLoader and then gifDecoder to add up the frame delays;
                                    // for example, 10 frames of 300 ms give 3000. If any field is
                                    // missing, duration stays 0.
                                    Drawable.ConstantState constantState = resource.getConstantState();
                                    if (constantState != null) {
                                        Object frameLoader = getValue(constantState, "frameLoader");
                                        if (frameLoader != null) {
                                            Object gifDecoder = getValue(frameLoader, "gifDecoder");
                                            if (gifDecoder != null && gifDecoder instanceof GifDecoder) {
                                                GifDecoder decoder = (GifDecoder) gifDecoder;
                                                for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                                                    duration += decoder.getDelay(i);
                                                }
                                            }
                                        }
                                    }

                                    if (StringUtils.isEmpty(musicUrl)) {
                                        // With no audio, the GIF plays a single time.
                                        gifDrawable.setLoopCount(1);
                                    } else {
                                        // The GIF loops until the audio is prepared; the audio's
                                        // prepared listener then sets the loop count.
                                        gifDuration = duration;
                                    }
                                }

                                // Audio plays for a still image as well as for a GIF.
                                if (!StringUtils.isEmpty(musicUrl)) {
                                    playAudio(musicUrl);
                                }
                            } catch (Exception e) {
                                // Any failure, including the reflection, is only logged; the image
                                // still shows because the method returns false.
                                e.printStackTrace();
                            }
                            return false;

                        }
                    })
                    .into(graphicResultIView);
        }

    }

    private void playAudio(String musicUrl) {

        try {

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setDataSource(musicUrl);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once, and playback begins in the prepared listener.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> {
                // This loops the GIF long enough to cover the audio. For example, 10000 ms of audio
                // with a 3000 ms GIF cycle gives 10000 / 3000 + 1 = 4 loops. With no cycle read,
                // the GIF loops until the audio ends.
                if (gifDrawable != null && gifDuration > 0) {
                    gifDrawable.setLoopCount(mp.getDuration() / gifDuration + 1);
                }
                mediaPlayer.start();
            });
            // When the audio ends the GIF stops too, so picture and sound finish together.
            mediaPlayer.setOnCompletionListener(mp -> {

                if (gifDrawable != null) {
                    gifDrawable.stop();
                }

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }

            });
        } catch (IOException e) {
            // An IOException from setDataSource is logged and no audio plays.
            e.printStackTrace();
        }

    }

    private void playVideo(String videoUrl) {

        mVideoUrl = videoUrl;

        // The loading overlay stays up until the prepared listener hides it.
        graphicLoadingView.setVisibility(View.VISIBLE);

        graphicResultVView.setVisibility(View.VISIBLE);

        // The video is played through the shared caching proxy's local URL instead of straight
        // from the source URL.
        String proxyUrl = getProxy().getProxyUrl(videoUrl);

        graphicResultVView.setVideoPath(proxyUrl);
        // A top z-order and a transparent surface format draw the video surface above the window,
        // including the AR view.
        graphicResultVView.setZOrderOnTop(true);
        graphicResultVView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        graphicResultVView.setOnPreparedListener(mp -> {
            graphicLoadingView.setVisibility(View.GONE);
            graphicResultVView.start();
        });

        // This takes a snapshot at the current position before playback starts, on a worker thread
        // because it reads the remote video. The completion listener replaces it with the last
        // frame.
        new Thread(() -> videoBitmap = getCurrentVideoBitmap(videoUrl, graphicResultVView)).start();

        // Returning false lets VideoView go on with its own error handling after the toast.
        graphicResultVView.setOnErrorListener((mp, what, extra) -> {

            ToastUtils.showShort(ARCoreGraphicActivity.this, getString(R.string.no_video_resource));

            return false;
        });

        graphicResultVView.setOnCompletionListener(mp -> {
            isComplete = true;
            // Saving the end position makes onResume take its completed branch; the new snapshot
            // taken at that position replaces the earlier one.
            playbackPosition = graphicResultVView.getCurrentPosition();
            new Thread(() -> videoBitmap = getCurrentVideoBitmap(mVideoUrl, graphicResultVView)).start();
        });
    }

    private HttpProxyCacheServer getProxy() {
        return ArApplication.getProxy(ARCoreGraphicActivity.this);
    }

    /**
     * Walks from the instance's class up toward Object and returns the first declared field with
     * that name, made accessible. It returns null for a null instance, an empty name or no match,
     * and it swallows each class's lookup failure so the search can go on.
     */
    private Object getValue(Object instance, String fieldName) throws Exception {
        Field field;
        if (instance == null) {
            return null;
        }
        if (StringUtils.isEmpty(fieldName)) {
            return null;
        }
        Class<?> cls = instance.getClass();
        for (; cls != Object.class; cls = cls.getSuperclass()) {
            try {
                field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(instance);
            } catch (Exception e) {
                //当前类没有该字段，继续查找父类
            }
        }
        return null;
    }


    /**
     * Takes a frame from the URL at the VideoView's current position, converting milliseconds to
     * the microseconds getFrameAtTime expects: 2500 ms becomes 2,500,000 µs. It returns a copy of
     * the frame, or null if there is no frame or the retriever throws, and the retriever is
     * released in every case.
     */
    public static Bitmap getCurrentVideoBitmap(String path, VideoView videoView) {

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            // An empty header map selects the overload for remote URLs.
            media.setDataSource(path, headers);
            Bitmap bitmap = media.getFrameAtTime(videoView.getCurrentPosition() * 1000);
            if (bitmap == null) return null;
            return bitmap.createBitmap(bitmap);
        } catch (RuntimeException exception) {
            return null;
        } finally {
            try {
                media.release();
            } catch (RuntimeException | IOException ignored) {
            }
        }
    }

    //扫描方法
    private void onUpdateFrame(FrameTime frameTime) {

        Frame frame = arCoreImageFragment.getArSceneView().getArFrame();
        // With no frame, or when the camera is not tracking, the method returns before reading
        // trackables.
        if (frame == null) {
            return;
        }

        if (frame.getCamera().getTrackingState() != TrackingState.TRACKING) {
            return;
        }

        // Only trackables that changed in this frame are returned, so a target that stays still
        // may not show up again.
        Collection<AugmentedImage> updatedAugmentedImages =
                frame.getUpdatedTrackables(AugmentedImage.class);
        for (AugmentedImage augmentedImage : updatedAugmentedImages) {
            switch (augmentedImage.getTrackingState()) {
                case STOPPED:
                    break;
                case TRACKING:
                    // Once a target has been handled, later tracking updates are ignored until
                    // isScan is set back to true.
                    if (!isScan) {
                        break;
                    }
                    isScan = false;
                    graphicScanView.setVisibility(View.GONE);
                    if (resourceType.equals("2")) {
                        qrGraphicActivity();
                    } else {
                        // Logs the scan, then opens Unity scene "2" with a path made of package
                        // name, activity id, separator and version; for example "pkg", "12", "/"
                        // and "3" give "pkg12/3". finish then takes this screen off the back
                        // stack.
                        HttpUtils.setAJoin(appActivity.getaId(),resourceType,PreferenceUtils.getUserId(this));//扫图统计
                        Intent intent = new Intent(ARCoreGraphicActivity.this, UnityArActivity.class);
                        intent.putExtra("SCENE_ID", "2");
                        String path = appActivity.getPackageName() + appActivity.getaId() + File.separator + appActivity.getaVersion();
                        intent.putExtra(UnityArActivity.FILE_PATH, path);
                        startActivity(intent);
                        finish();
                    }
                default:
                    break;
            }
        }
    }

    private void qrGraphicActivity() {

        // Fetches QR info for the activity id and uses only the first item; an empty list changes
        // nothing.
        new ApiLoader().getQrCodeInfo(new BaseObserver<List<ArAct>>() {
            @Override
            public void onNext(List<ArAct> arActs) {
                super.onNext(arActs);
                if (arActs.size() > 0) {
                    ArAct arAct = arActs.get(0);
                    if (arAct != null && !arAct.equals("null")) {
                        HttpUtils.setAJoin(arAct.getaId(),"1",PreferenceUtils.getUserId(ARCoreGraphicActivity.this));//图片统计
                        // A video URL wins over the image and music URLs.
                        if (!StringUtils.isEmpty(arAct.getVideoUrl())) {
                            playVideo(arAct.getVideoUrl());
                        } else {
                            showGif = true;
                            playImage(arAct.getImageUrl(), arAct.getMusicUrl());
                        }
                    } else {
                        // A null item shows an error and arms scanning again.
                        showGif = true;
                        ToastUtils.showShort(ARCoreGraphicActivity.this, getString(R.string.activity_resource_error));
                        isScan = true;
                        graphicScanView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showShort(ARCoreGraphicActivity.this, getString(R.string.qr_error));
                // After a request error, scanning is armed again so the next tracked frame can
                // retry.
                isScan = true;
            }
        }, appActivity.getaId());

    }


    /**
     * Closes the screen when the view this handler is bound to is clicked.
     */
    public void arGraphicClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Suspends the video view, recycles the snapshot and stops and releases the audio player,
        // since each holds native media or bitmap memory.
        if (graphicResultVView != null) {
            graphicResultVView.suspend();
        }

        if (videoBitmap != null) {
            videoBitmap.recycle();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

    }


}
