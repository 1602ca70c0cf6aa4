/*
 * Scans QR codes with the camera, looks up the id from the scanned link through a server call, and
 * shows the linked content over the camera view: a video, or an image with optional music. One
 * barcode callback handles every hit. It stops decoding, then re-arms with decodeContinuous
 * whenever the code is rejected or the lookup fails. stopScan hides the scan overlay while content
 * plays. restartScan brings it back, reached from completion, error, image-load failure or a
 * timer. The fields playbackPosition and mediaPlayer carry playback state across onPause,
 * onResume, onCompletion and onDestroy.
 */
package com.prineza.ar.activity;

import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prineza.ar.ArApplication;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.bean.ArAct;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.network.status.NetWorkUtil;
import com.prineza.ar.util.HttpUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.StringUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.CustomizeToolbar;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements MediaPlayer.OnCompletionListener so that one onCompletion serves both the music
 * MediaPlayer and the VideoView, each ending in restartScan.
 */
public class ScanActivity extends ToolbarActivity implements MediaPlayer.OnCompletionListener {

    private CustomizeToolbar scanToolbar;
    private DecoratedBarcodeView mScanView;
    private BarcodeCallback callback;
    private ImageView qrImageView;
    private VideoView qrVideoView;
    private ImageButton flashLight;
    private ConstraintLayout qrLoadingView;
    private MediaPlayer mediaPlayer;

    /**
     * Text of the last decoded code; onPause sets it back to null.
     */
    private String strResult;
    /**
     * Video position in milliseconds saved by onPause while a video plays; zero means there is
     * nothing to resume, and restartScan resets it to zero.
     */
    private int playbackPosition;
    /**
     * Tracks the torch state so the flash button knows which way to toggle and which icon to show.
     */
    private boolean isLightOn = false;

    @Override
    public void initView() {
        scanToolbar = findViewById(R.id.scan_toolbar);
        flashLight = findViewById(R.id.btn_switch);
        mScanView = findViewById(R.id.dbv_custom);
        qrImageView = findViewById(R.id.scan_image_view);
        qrVideoView = findViewById(R.id.scan_video_view);
        qrLoadingView = findViewById(R.id.scan_video_loading);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The viewfinder and tip text start visible; stopScan hides them and restartScan shows
        // them again.
        mScanView.getViewFinder().setVisibility(View.VISIBLE);
        mScanView.getStatusView().setText(R.string.scan_tips_normal);

        // Receives each decoded code; every branch below that does not lead to content playback
        // calls decodeContinuous again so scanning keeps going.
        callback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String value = result.getText();
                if (value == null) {
                    ToastUtils.showShort(ScanActivity.this, getString(R.string.scan_result_null));
                    return;
                }
                strResult = value;
                // Decoding is stopped first so the same code is not reported again while it is
                // checked and looked up.
                mScanView.getBarcodeView().stopDecoding();
                // Codes that are not links are rejected with a toast and decoding resumes.
                if (!StringUtils.isLinkQR(strResult)) {
                    ToastUtils.showShort(ScanActivity.this, getString(R.string.qr_scan_result));
                    mScanView.decodeContinuous(callback);
                    return;
                }
                if (!NetWorkUtil.isNetworkConnected()) {
                    ToastUtils.showShort(ScanActivity.this, getString(R.string.network_connect));
                    mScanView.decodeContinuous(callback);
                    return;
                }
                // Parse the "key=value&key=value" query part of the scanned link
                String subStr = StringUtils.sub(strResult);
                // For example "id=7&t=2" splits into "id=7" and "t=2", and the loop then builds
                // the map {id=7, t=2}.
                String[] args = Pattern.compile("&").split(subStr);
                int len = args.length;
                Map<String, String> maps = new HashMap<>();
                String[] values;
                for (int i = 0; i < len; i++) {
                    values = Pattern.compile("=").split(args[i], -1);
                    // Each pair is split on "=" (a value of "=" alone gives ""), and a key that
                    // repeats keeps its last value.
                    maps.put(values[0], values[1]);
                }
                // If the link has no "id" key, qrId is null and is passed to the lookup as is.
                String qrId = maps.get("id");
                new ApiLoader().getQrCodeInfo(new BaseObserver<List<ArAct>>() {
                    @Override
                    public void onNext(List<ArAct> arActs) {
                        super.onNext(arActs);
                        int qrCodeSize = arActs.size();
                        stopScan();
                        // Only the first returned activity is used; an empty list or a null first
                        // entry is treated like an unknown code.
                        if (qrCodeSize > 0 && arActs.get(0) != null) {
                            ArAct act = arActs.get(0);
                            HttpUtils.setAJoin(act.getaId(), "1", PreferenceUtils.getUserId(ScanActivity.this));
                            stopScan();
                            // A video URL takes precedence; otherwise the image branch handles the
                            // image and any music.
                            if (!StringUtils.isEmpty(act.getVideoUrl())) {
                                playVideo(act.getVideoUrl());
                            } else {
                                playImage(act.getImageUrl(), act.getMusicUrl());
                            }
                        } else {
                            ToastUtils.showShort(ScanActivity.this, getString(R.string.qr_scan_result));
                            mScanView.decodeContinuous(callback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showShort(ScanActivity.this, getString(R.string.qr_error));
                        mScanView.decodeContinuous(callback);
                    }
                }, qrId);

            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        };

        // Starts continuous decoding for the first time; later restarts go through the same
        // callback.
        mScanView.decodeContinuous(callback);
        FrameLayout.LayoutParams params;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        params = (FrameLayout.LayoutParams) mScanView.getStatusView().getLayoutParams();
        // Places the status text relative to screen height; on a 1920-pixel-high screen the bottom
        // margin is 1920 / 2 - 500 = 460 pixels.
        params.bottomMargin = metrics.heightPixels / 2 - 500;
        mScanView.getStatusView().setLayoutParams(params);

        // Devices without a camera flash never get the torch button.
        if (!hasFlash()) {
            flashLight.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        scanToolbar.setToolbarListener(this);
        // Each click flips isLightOn, swaps the icon and switches the torch to match.
        flashLight.setOnClickListener(v -> {
            if (isLightOn) {
                flashLight.setImageResource(R.drawable.flash_off);
                isLightOn = false;
                mScanView.setTorchOff();
            } else {
                flashLight.setImageResource(R.drawable.flash_on);
                isLightOn = true;
                mScanView.setTorchOn();
            }
        });

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A nonzero playbackPosition is the video position in ms saved by onPause. The video then
        // seeks there once prepared, and the camera is not resumed.
        if (playbackPosition != 0) {
            qrVideoView.setVisibility(View.VISIBLE);
            qrVideoView.setOnPreparedListener(mp -> {
                qrVideoView.seekTo(playbackPosition);
                qrVideoView.start();
            });
        } else {
            mScanView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only if the video is still playing, so playbackPosition stays zero
        // for a video that has already ended.
        if (qrVideoView != null && qrVideoView.isPlaying()) {
            qrVideoView.pause();
            playbackPosition = qrVideoView.getCurrentPosition();
        }
        // The camera is paused in every case, including during video playback.
        mScanView.pause();
        strResult = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scan view gets first chance at each key; keys it does not consume fall through to
        // the default handling.
        return mScanView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private boolean hasFlash() {
        return this.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Only hides the scan overlay and torch button; decoding was already stopped by the callback.
     */
    private void stopScan() {
        mScanView.getViewFinder().setVisibility(View.GONE);
        mScanView.getStatusView().setVisibility(View.GONE);
        flashLight.setVisibility(View.GONE);
    }

    /**
     * This undoes stopScan and playback: the saved video position is cleared, the camera resumes,
     * the media views are hidden and continuous decoding is started again.
     */
    final void restartScan() {
        playbackPosition = 0;
        mScanView.resume();
        qrImageView.setVisibility(View.GONE);
        qrVideoView.setVisibility(View.GONE);
        mScanView.getViewFinder().setVisibility(View.VISIBLE);
        mScanView.getStatusView().setVisibility(View.VISIBLE);
        flashLight.setVisibility(View.VISIBLE);
        mScanView.decodeContinuous(callback);
    }

    /**
     * Shows the image view in place of the video view, then chooses among image, music only, or an
     * immediate restart when both URLs are empty.
     */
    private void playImage(String url, String musicUrl) {
        qrImageView.setVisibility(View.VISIBLE);
        qrVideoView.setVisibility(View.GONE);

        // With an empty url nothing is loaded into qrImageView: the music alone is played, or
        // scanning restarts.
        if (!StringUtils.isEmpty(url)) {
            GlideApp.with(ScanActivity.this)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade(100))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed image load returns straight to scanning; returning false
                            // leaves Glide to pass the failure on to its target as usual.
                            restartScan();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            try {
                                // When music accompanies the image, scanning restarts only when
                                // the audio completes, through onCompletion.
                                if (!StringUtils.isEmpty(musicUrl)) {
                                    playAudio(musicUrl);
                                } else {
                                    int time = 0;
                                    if (resource instanceof GifDrawable) {
                                        GifDrawable gifDrawable = (GifDrawable) resource;
                                        // The GIF is limited to one loop so its display matches
                                        // the timer computed below.
                                        gifDrawable.setLoopCount(1);
                                        // Sum the frame delays of the GIF to restart scanning after one loop
                                        Drawable.ConstantState state = resource.getConstantState();
                                        if (null != state) {
                                            // Reads Glide's internal frameLoader and gifDecoder
                                            // fields by reflection. For example, three frames with
                                            // delays of 100, 100 and 200 ms give time = 400, so
                                            // restartScan runs 400 ms later. If any lookup returns
                                            // null, time stays 0 and scanning restarts right away.
                                            Object frameLoader = ScanActivity.this.getValue(state, "frameLoader");
                                            if (null != frameLoader) {
                                                Object decoder = ScanActivity.this.getValue(frameLoader, "gifDecoder");
                                                if (null != decoder && decoder instanceof GifDecoder) {
                                                    int frameCount = gifDrawable.getFrameCount();
                                                    GifDecoder gifDecoder = (GifDecoder) decoder;
                                                    for (int i = 0; i < frameCount; i++) {
                                                        time += gifDecoder.getDelay(i);
                                                    }
                                                }
                                            }
                                        }
                                        new Handler().postDelayed(() -> ScanActivity.this.restartScan(), time);
                                    } else {
                                        // A still image without music stays on screen for 3000 ms
                                        // before scanning resumes.
                                        new Handler().postDelayed(() -> ScanActivity.this.restartScan(), 3000);
                                    }
                                }

                            } catch (Throwable throwable) {
                                restartScan();
                                return false;
                            }
                            // Returning false lets Glide set the drawable on qrImageView itself.
                            return false;
                        }
                    })
                    .into(qrImageView);
        } else if (!StringUtils.isEmpty(musicUrl)) {
            playAudio(musicUrl);
        } else {
            restartScan();
        }
    }

    /**
     * Creates a new player on each call and prepares it asynchronously, so start happens in the
     * prepared listener. Completion is routed to onCompletion, which releases the player and
     * restarts scanning.
     */
    final void playAudio(String musicUrl) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(musicUrl);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> mediaPlayer.start());
            mediaPlayer.setOnCompletionListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            restartScan();
        }
    }

    /**
     * Shows a loading view until the video is prepared; completion and errors both lead back to
     * scanning.
     */
    private void playVideo(String url) {
        qrLoadingView.setVisibility(View.VISIBLE);
        qrVideoView.setVisibility(View.VISIBLE);
        qrVideoView.setOnCompletionListener(this);
        // Routes the URL through the application's shared HttpProxyCacheServer, so the video is
        // streamed through its local cache.
        String cacheUrl = getProxy().getProxyUrl(url);
        qrVideoView.setVideoPath(cacheUrl);
        // Draws the video surface above the window and makes it transparent, so the video shows
        // over the camera preview.
        qrVideoView.setZOrderOnTop(true);
        qrVideoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        qrVideoView.setOnPreparedListener(mp -> {
            qrLoadingView.setVisibility(View.GONE);
            qrVideoView.start();
        });
        // On a playback error a toast is shown and scanning restarts.
        qrVideoView.setOnErrorListener((mp, what, extra) -> {
            ToastUtils.showShort(ScanActivity.this, getString(R.string.no_video_resource));
            restartScan();
            return false;
        });
    }

    private HttpProxyCacheServer getProxy() {
        return ArApplication.getProxy(this);
    }


    /**
     * Reads a (possibly private) field by name, searching the class hierarchy.
     */
    final Object getValue(Object object, String name) throws Exception {
        if (object == null) {
            return null;
        }
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        // getDeclaredField sees only fields declared by that exact class, so a missing field moves
        // the search to the superclass. A field declared one level up is found on the second pass,
        // and null is returned once Object is reached.
        Class clazz = object.getClass();
        while (clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (Exception ignored) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Handles completion from both sources: a music player is stopped and released, the video view
     * is stopped, and then scanning restarts.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (qrVideoView != null) {
            qrVideoView.stopPlayback();
            qrVideoView.suspend();
        }
        restartScan();
    }

    /**
     * Releases the music player if one is still held, stopping it first if it is playing, and
     * suspends the video view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (qrVideoView != null) {
            qrVideoView.suspend();
        }
    }
}
