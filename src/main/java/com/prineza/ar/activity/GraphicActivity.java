/*
 * Runs a camera-based image scan: it captures one preview frame at a time, uploads a cropped
 * square of it, and reacts when the server reports a high enough score. The surface callbacks
 * start and release the camera, and initCamera installs the preview callback after a delay.
 * onPreviewFrame processes one frame whenever isTakePhoto is set, then hands the photo path to
 * graphicPhoto for the signed multipart upload. A failed or unmatched result posts
 * takePhotoRunnable, which re-arms the flag. A match either opens UnityArActivity or, for resource
 * type "2", fetches an activity resource and plays its video or image and audio, with onResume and
 * onPause restoring that state.
 */
package com.prineza.ar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.danikula.videocache.HttpProxyCacheServer;
import com.prineza.ar.ArApplication;
import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.base.BaseActivity;
import com.prineza.ar.bean.ArAct;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.ConvertUtils;
import com.prineza.ar.util.FileUtils;
import com.prineza.ar.util.HMACSHA1;
import com.prineza.ar.util.HttpUtils;
import com.prineza.ar.util.ImageUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.StringUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.ViewFinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/***************************************************
 *
 * 图形拍照识别Activity
 *
 ****************************************************/
public class GraphicActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * 资源相关信息
     */
    private String resourceId, resourceType, resourceName;
    /**
     * Intent extra keys read in initData. RESOURCE_MATCH carries the score threshold and falls
     * back to 7 when absent.
     */
    public static final String RESOURCE_ID = "RESOURCE_ID";
    public static final String RESOURCE_TYPE = "RESOURCE_TYPE";
    public static final String RESOURCE_NAME = "RESOURCE_NAME";
    public static final String RESOURCE_MATCH = "RESOURCE_MATCH";
    /**
     * 是否开启预览
     */
    private boolean mPreviewRunning;
    /**
     * 是否准备拍照
     */
    private boolean isTakePhoto = true;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Handler handler;
    private Camera mCamera;
    /**
     * Screen-space rectangle shared by the viewfinder drawing and createAndSaveCenterBitmap, whose
     * scaling target is this rectangle's width and height.
     */
    private Rect mCenterRect;
    private ViewFinder mViewFinder;
    private LinearLayout qrLoadingView;
    private VideoView qrVideoView;
    private ImageView qrImageView;
    /**
     * Set when Glide delivers an animated result; the audio callbacks set its loop count or stop
     * it, and onResume stops it.
     */
    private GifDrawable gifDrawable;
    /**
     * GIF一轮的时长(毫秒)，读不到为0
     */
    private int gifDuration;

    private Camera.Parameters mParams;
    /**
     * Threshold each returned score is compared against with >=.
     */
    private int matchNumber;
    /**
     * True once a score passes; it keeps onResume and graphicPhoto from re-arming capture, and
     * qrGraphicActivity resets it when the activity resource cannot be shown.
     */
    private boolean isMatch = false;
    private MediaPlayer mediaPlayer;
    /**
     * Volatile because worker threads write it while the main thread reads it in onResume and
     * recycles it in onDestroy.
     */
    private volatile Bitmap videoBitmap;
    private Camera.AutoFocusCallback autoFocusCallback;
    /**
     * Only sets isTakePhoto back to true, so the next preview frame starts another capture; it is
     * posted with 3 s or 5 s delays.
     */
    private Runnable takePhotoRunnable;
    /**
     * Once set, onResume keeps the image view showing instead of restarting the camera loop.
     */
    private boolean showGif;
    /**
     * Original (non-proxy) video URL, kept for the snapshot taken when playback completes.
     */
    private String mVideoUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_graphic;
    }

    @Override
    public void initView() {
        mSurfaceView = findViewById(R.id.graphic_view);
        mViewFinder = findViewById(R.id.graphic_view_finder);
        qrImageView = findViewById(R.id.graphic_image_view);
        qrVideoView = findViewById(R.id.graphic_video_view);
        qrLoadingView = findViewById(R.id.graphic_video_loading);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        resourceId = getIntent().getStringExtra(RESOURCE_ID);
        resourceType = getIntent().getStringExtra(RESOURCE_TYPE);
        resourceName = getIntent().getStringExtra(RESOURCE_NAME);
        matchNumber = getIntent().getIntExtra(RESOURCE_MATCH, 7);
        mCamera = getCameraInstance();
        mSurfaceHolder = mSurfaceView.getHolder();
        mViewFinder.setStrTip(getString(R.string.scan_tips_normal));
        // The same rectangle instance is passed to the viewfinder, so what the user sees framed
        // matches the size used for the uploaded crop.
        mCenterRect = ConvertUtils.createCenterRect(this, new Rect(80, 200, 80, 200));
        mViewFinder.setCenterRect(mCenterRect);
        handler = new Handler();
        // A single Runnable instance is reused for every postDelayed in this class.
        if (takePhotoRunnable == null) {
            takePhotoRunnable = () -> isTakePhoto = true;
        }
    }

    @Override
    @SuppressLint("CheckResult")
    protected void initListener() {
        // Surface lifecycle drives the camera: creation calls initCamera, destruction calls
        // releaseResource.
        mSurfaceHolder.addCallback(this);
        // On a successful focus it cancels and hands over to doAutoFocus, which switches the focus
        // mode; a failed focus leaves the mode unchanged.
        autoFocusCallback = (success, camera) -> {
            if (success) {
                camera.cancelAutoFocus();
                doAutoFocus();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A nonzero playbackPosition means a video has started. After completion its last frame is
        // shown as a still. Otherwise playback resumes from the saved position once the VideoView
        // prepares again.
        if (playbackPosition != 0) {
            if (isComplete) {
                qrImageView.setVisibility(View.VISIBLE);
                qrImageView.setImageBitmap(videoBitmap);
                qrVideoView.setVisibility(View.GONE);
            } else {
                qrVideoView.setVisibility(View.VISIBLE);
                qrVideoView.setOnPreparedListener(player -> {
                    qrVideoView.seekTo(playbackPosition);
                    qrVideoView.start();
                });
            }
        } else {
            if (showGif) {
                if (gifDrawable != null) {
                    gifDrawable.stop();
                }
                qrImageView.setVisibility(View.VISIBLE);
                qrVideoView.setVisibility(View.GONE);
            } else {
                // The camera is restarted only while a capture is pending and nothing has matched
                // yet; capture is re-armed 3 s later.
                if (!isTakePhoto && !isMatch) {
                    mViewFinder.setVisibility(View.VISIBLE);
                    refreshCamera(mSurfaceHolder);
                    handler.postDelayed(takePhotoRunnable, 3000);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restores the first tip, since initCamera swaps it for a later one after 15 s.
        mViewFinder.setStrTip(getString(R.string.scan_tips_normal));
        if (qrVideoView != null) {
            // The position is stored only for an unfinished, playing video; the completion
            // listener records its own final position.
            if (qrVideoView.isPlaying() && !isComplete) {
                qrVideoView.pause();
                playbackPosition = qrVideoView.getCurrentPosition();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs on every surface creation, including after surfaceDestroyed has released the
        // camera.
        initCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            // Each surface size change triggers a new focus pass.
            mCamera.autoFocus(autoFocusCallback);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseResource();
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // One-shot gate. It is cleared before any work, so later frames are ignored until
        // takePhotoRunnable sets it again, and at most one frame per cycle is uploaded.
        if (isTakePhoto) {
            isTakePhoto = false;
            // JPEG encoding, decoding, rotation, cropping, the file write and the upload all run
            // off the preview callback.
            new Thread(() -> {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // The byte array is NV21 because initCamera sets that preview format; the width
                // and height come from the current preview size.
                YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Encoding the whole frame at quality 100 and decoding it again turns raw NV21
                // data into a regular Bitmap.
                image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, stream);
                Bitmap bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Camera 0's sensor orientation is used for the rotation, matching the camera that
                // getCameraInstance opens.
                Camera.getCameraInfo(0, info);
                // 250 is the side length in pixels of the square crop that gets saved and
                // uploaded.
                graphicPhoto(createAndSaveCenterBitmap(ImageUtils.rotate(bitmap, info.orientation, 0, 0), 250));
            }).start();
        }
    }

    /**
     * 拍照初始化
     */
    private void initCamera(SurfaceHolder holder) {
        // The camera opened in initData is used the first time. It is reopened here after
        // surfaceDestroyed has released it and set it to null. getCameraInstance returns null when
        // Camera.open fails.
        if (mCamera == null) {
            mCamera = getCameraInstance();
        }
        if (mPreviewRunning) {
            // A running preview is stopped before its parameters are changed.
            mCamera.stopPreview();
        }
        mParams = mCamera.getParameters();
        mParams.setPictureFormat(ImageFormat.JPEG);
        mParams.setPreviewFormat(ImageFormat.NV21);
        // Display orientation is computed for camera 0 against the current screen rotation.
        setCameraDisplayOrientation(0, mCamera);
        mCamera.setParameters(mParams);
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            return;
        }
        mCamera.startPreview();
        mCamera.cancelAutoFocus();
        mCamera.autoFocus(autoFocusCallback);
        // The frame callback is installed 2 s after the preview starts, so frames captured while
        // focusing settles are never uploaded. The null check covers a surface destroyed in the
        // meantime.
        new Handler().postDelayed(() -> {
            if (mCamera != null) {
                mCamera.setPreviewCallback((data, camera) -> {
                    onPreviewFrame(data, camera);
                });
            }
        }, 2000);
        // After 15 s without leaving, the tip text changes; onPause resets it.
        new Handler().postDelayed(() -> {
            if (mViewFinder != null) {
                mViewFinder.setStrTip(getString(R.string.scan_tips_after));
            }
        }, 15000);
        // Lets a later initCamera call know it must stop the preview first.
        mPreviewRunning = true;
    }

    /**
     * 刷新相机
     */
    private void refreshCamera(SurfaceHolder holder) {
        // Without a surface there is nothing to attach the preview to.
        if (holder.getSurface() == null) {
            return;
        }
        if (mCamera != null) {
            // Stop, reattach, restart, then refocus; any exception is printed and swallowed,
            // leaving the preview as it was.
            try {
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
                mPreviewRunning = true;
                mCamera.cancelAutoFocus();
                doAutoFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void graphicClick(View view) {
        finish();
    }

    /**
     * 图形识别
     */
    private void graphicPhoto(String photoPath) {
        // The same time value goes into the time field and into the signature, so both sides of
        // getKey stay consistent.
        long time = System.currentTimeMillis();
        Map<String, RequestBody> params = new HashMap<>();
        params.put("resourceId", RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), resourceId));
        params.put("resourceType", RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), resourceType));
        params.put("time", RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), String.valueOf(time)));
        params.put("myKey", RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), getKey(time)));
        // The file part is named "file" and uses the full local path as its filename.
        MultipartBody.Part mBody = MultipartBody.Part.createFormData("file", photoPath, RequestBody.create(MediaType.parse("image/*"), new File(photoPath)));
        RequestBody type = RequestBody.create(MediaType.parse("multipart/form-data"), "image");
        new ApiLoader().graphicPhoto(new BaseObserver<List<List<Double>>>() {

            @Override
            public void onNext(List<List<Double>> value) {
                super.onNext(value);
                // An empty list counts as no match and falls through to the re-arm below.
                if (value.size() > 0) {
                    // Only the first list of scores is checked. Any score at or above matchNumber
                    // (default 7) counts as a match.
                    for (int i = 0; i < value.get(0).size(); i++) {
                        if (value.get(0).get(i) >= matchNumber) {
                            mViewFinder.setVisibility(View.GONE);
                            // Type "2" stays on this screen and plays an activity resource. Other
                            // types report the join, open UnityArActivity with resourceName as the
                            // file path, and close this screen.
                            if (resourceType.equals("2")) {
                                qrGraphicActivity();
                            } else {
                                HttpUtils.setAJoin(resourceId, resourceType, PreferenceUtils.getUserId(GraphicActivity.this));
                                Intent intent = new Intent(GraphicActivity.this, UnityArActivity.class);
                                intent.putExtra("SCENE_ID", "2");
                                intent.putExtra(UnityArActivity.FILE_PATH, resourceName);
                                startActivity(intent);
                                finish();
                            }
                            // Set after either branch; for type "2", qrGraphicActivity resets it
                            // if the resource fetch fails.
                            isMatch = true;
                            break;
                        }
                    }
                }
                // No score reached the threshold, so another frame is taken after 3 s.
                if (!isMatch) {
                    handler.postDelayed(takePhotoRunnable, 3000);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed request is retried the same way as a non-match.
                handler.postDelayed(takePhotoRunnable, 3000);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // After each completed request, every file in the directory returned by getArFile
                // is deleted, so saved captures do not accumulate.
                if (FileUtils.isFileExists(FileUtils.getArFile(GraphicActivity.this))) {
                    FileUtils.deleteFilesInDir(FileUtils.getArFile(GraphicActivity.this));
                }
            }
        }, params, type, mBody);
    }

    /**
     * Signs resourceId, resourceType and time: HMACSHA1.getSHA1String turns the map into a string
     * and genHMAC produces the myKey value sent with the upload.
     */
    private String getKey(long time) {
        Map<String, Object> sign = new HashMap<>();
        sign.put("resourceId", resourceId);
        sign.put("resourceType", resourceType);
        sign.put("time", time);
        return HMACSHA1.genHMAC(HMACSHA1.getSHA1String(sign));
    }


    /**
     * 对位图完成缩放和剪裁，同时存储该位图文件
     */
    public String createAndSaveCenterBitmap(Bitmap bitmap, int outWidth) {
        // A null bitmap or a non-positive size yields a null path.
        if ((bitmap == null) || (outWidth <= 0)) {
            return null;
        }
        // Example: a 600x400 center rect with outWidth 250 scales the frame to 600x400, then crops
        // 250x250 starting at ((600-250)/2, (400-250)/2) = (175, 75).
        int inWidth = mCenterRect.right - mCenterRect.left;
        int inHeight = mCenterRect.bottom - mCenterRect.top;
        // If either side of the center rect is smaller than outWidth, no scaling or cropping
        // happens and the full rotated frame is saved.
        if (inWidth >= outWidth && inHeight >= outWidth) {
            // 缩放至中心区域大小
            Bitmap resizeBitmap;
            try {
                resizeBitmap = Bitmap.createScaledBitmap(bitmap, inWidth, inHeight, true);
            } catch (Exception e) {
                return null;
            }
            // 选取缩放后位图的中心部位
            int startX = 0, startY = 0;
            if (inWidth > outWidth) {
                startX = (inWidth - outWidth) / 2;
            }
            if (inHeight > outWidth) {
                startY = (inHeight - outWidth) / 2;
            }
            try {
                bitmap = Bitmap.createBitmap(resizeBitmap, startX, startY, outWidth, outWidth);
                resizeBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }

        // The saved bitmap is recycled after writing, so callers get only the file path.
        String fileName = generateFilename();
        saveBitmapToDisk(bitmap, fileName);
        bitmap.recycle();
        return fileName;
    }

    /**
     * 将位图存入磁盘
     */
    private void saveBitmapToDisk(Bitmap saveBitmap, String filePath) {
        File file = new File(filePath);
        // Missing parent directories are created before the stream is opened.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The JPEG is encoded into memory first and then written out; an IOException is only
        // printed.
        try (FileOutputStream outputStream = new FileOutputStream(filePath);
             ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream()) {
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
            arrayOutputStream.writeTo(outputStream);
            outputStream.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 根据当前日期生成文件名称
     */
    private String generateFilename() {
        // Names resolve to the second, so two captures within the same second share a name and the
        // later one overwrites the earlier.
        String date = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.getDefault()).format(new java.util.Date());
        return FileUtils.getArPath(this) + "graphic_" + date + ".jpg";
    }

    /**
     * PREVIEW手机竖向默认是横向打开的角度：方向
     *
     * @param cameraId 0：后置  1：前置
     */
    public void setCameraDisplayOrientation(int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        // The screen rotation constant is mapped to degrees; unknown values stay 0.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        // A front camera also compensates for mirroring. For example, orientation 270 at 0 degrees
        // gives (270+0)%360 = 270, then (360-270)%360 = 90. A back camera at orientation 90 gives
        // 90 at 0 degrees and 0 at 90 degrees.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * 设置对焦
     */
    private void doAutoFocus() {
        // Forces AUTO mode and runs one focus pass; only a successful pass changes the mode
        // afterwards.
        mParams = mCamera.getParameters();
        mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(mParams);
        mCamera.autoFocus((success, camera) -> {
            if (success) {
                camera.cancelAutoFocus();
                // Every model except the one named here moves to continuous-picture focus; that
                // model stays in AUTO.
                if (!Build.MODEL.equals("KORIDY H30")) {
                    mParams = camera.getParameters();
                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(mParams);
                } else {
                    mParams = camera.getParameters();
                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(mParams);
                }
            }
        });
    }


    /**
     * 获取活动资源并播放
     */
    private void qrGraphicActivity() {
        // Fetches the activity tied to resourceId; only the first element of a non-empty list is
        // used.
        new ApiLoader().getQrCodeInfo(new BaseObserver<List<ArAct>>() {

            @Override
            public void onNext(List<ArAct> list) {
                super.onNext(list);
                if (list.size() > 0) {
                    ArAct act = list.get(0);
                    // When there is no usable activity, the user gets a toast, the viewfinder
                    // returns, isMatch is cleared and capture is re-armed after 5 s. showGif also
                    // makes onResume keep the image view instead of restarting the camera.
                    if (act == null || act.equals("null")) {
                        showGif = true;
                        ToastUtils.showShort(GraphicActivity.this, getString(R.string.activity_resource_error));
                        mViewFinder.setVisibility(View.VISIBLE);
                        isMatch = false;
                        handler.postDelayed(takePhotoRunnable, 5000);
                    } else {
                        // The join is reported with the activity's own id and type "1".
                        HttpUtils.setAJoin(act.getaId(), "1", PreferenceUtils.getUserId(GraphicActivity.this));
                        // A non-empty video URL takes priority over the image and music.
                        if (!StringUtils.isEmpty(act.getVideoUrl())) {
                            playVideo(act.getVideoUrl());
                        } else {
                            showGif = true;
                            playImage(act.getImageUrl(), act.getMusicUrl());
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showShort(GraphicActivity.this, getString(R.string.qr_error));
                mViewFinder.setVisibility(View.VISIBLE);
                isMatch = false;
                // A failed fetch resets the scan the same way, with a 5 s delay.
                handler.postDelayed(takePhotoRunnable, 5000);
            }
        }, resourceId);
    }


    /**
     * 图片或动态图
     */
    private void playImage(String imageUrl, String music) {
        // The image view replaces the video view before loading; an empty URL leaves the view
        // empty.
        qrImageView.setVisibility(View.VISIBLE);
        qrVideoView.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(imageUrl)) {
            GlideApp.with(this).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade(100)).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves failure handling to Glide.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        if (resource instanceof GifDrawable) {
                            gifDrawable = ((GifDrawable) resource);
                            // Frame delays are read by reflection: the constant state's
                            // frameLoader field, then its gifDecoder, summing getDelay over every
                            // frame. If either field is not found, duration stays 0.
                            Drawable.ConstantState constantState = resource.getConstantState();
                            int duration = 0;
                            if (constantState != null) {
                                Object frameLoader = getValue(constantState, "frameLoader");
                                if (frameLoader != null) {
                                    Object gifDecoder = getValue(frameLoader, "gifDecoder");
                                    if (gifDecoder != null && gifDecoder instanceof GifDecoder) {
                                        // For example, 3 frames of 100 ms each give a duration of
                                        // 300.
                                        for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                                            duration += ((GifDecoder) gifDecoder).getDelay(i);
                                        }
                                    }
                                }
                            }
                            if (StringUtils.isEmpty(music)) {
                                // Without music, the animation plays through once.
                                gifDrawable.setLoopCount(1);
                            } else {
                                // The GIF loops until the music is prepared; playAudio's prepared
                                // listener then sets the loop count.
                                gifDuration = duration;
                            }
                        }
                        if (!StringUtils.isEmpty(music)) {
                            playAudio(music);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }).into(qrImageView);
        }
    }

    /**
     * 音频
     */
    private void playAudio(String music) {
        // Reuses the existing player if there is one, and prepares it asynchronously from the URL.
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDataSource(music);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
            // The listener is set after prepareAsync, and start runs when preparation finishes.
            // The GIF is repeated enough times to cover the audio. For example, a 10000 ms track
            // with 3000 ms of frame delays gives 10000 / 3000 + 1 = 4 loops. With no delays read,
            // the GIF loops until the audio ends.
            mediaPlayer.setOnPreparedListener(mp -> {
                if (gifDrawable != null && gifDuration > 0) {
                    gifDrawable.setLoopCount(mp.getDuration() / gifDuration + 1);
                }
                mp.start();
            });
            // When the audio ends, the animation and the player both stop; the player is released
            // only in onDestroy.
            mediaPlayer.setOnCompletionListener(mp -> {
                if (gifDrawable != null) {
                    gifDrawable.stop();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            });
        } catch (IOException e) {
            // An IOException from setDataSource is only printed, and the animation keeps whatever
            // loop count it has.
            e.printStackTrace();
        }
    }

    /**
     * 视频
     */
    private void playVideo(String videoUrl) {
        mVideoUrl = videoUrl;
        // The loading view stays up until the VideoView reports prepared.
        qrLoadingView.setVisibility(View.VISIBLE);
        qrVideoView.setVisibility(View.VISIBLE);
        // The video is read through the caching proxy. The snapshot below uses the original URL
        // instead, on a worker thread because it reads the remote video.
        String proxyUrl = getProxy().getProxyUrl(videoUrl);
        qrVideoView.setVideoPath(proxyUrl);
        // Placed on top with a transparent format so the video draws above the camera SurfaceView.
        qrVideoView.setZOrderOnTop(true);
        qrVideoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        qrVideoView.setOnPreparedListener(mp -> {
            qrLoadingView.setVisibility(View.GONE);
            qrVideoView.start();
        });
        // An early snapshot at the current position, near 0 at start, is stored so a still exists
        // before playback ends.
        new Thread(() -> videoBitmap = getCurrentVideoBitmap(videoUrl, qrVideoView)).start();
        qrVideoView.setOnErrorListener((mp, what, extra) -> {
            ToastUtils.showShort(GraphicActivity.this, getString(R.string.no_video_resource));
            // Returning false leaves the VideoView's default error handling in place after the
            // toast.
            return false;
        });
        qrVideoView.setOnCompletionListener(mp -> {
            // isComplete together with a nonzero playbackPosition makes onResume show videoBitmap
            // as a still.
            isComplete = true;
            playbackPosition = qrVideoView.getCurrentPosition();
            // The final frame replaces the earlier snapshot.
            new Thread(() -> videoBitmap = getCurrentVideoBitmap(mVideoUrl, qrVideoView)).start();
        });
    }

    /**
     * Walks up the class chain looking for a declared field with this name, makes it accessible
     * and returns its value. It returns null for a null object, an empty name, or no match before
     * Object.
     */
    private Object getValue(Object object, String fieldName) throws Exception {
        if (object == null) return null;
        if (StringUtils.isEmpty(fieldName)) return null;
        for (Class superClass = object.getClass(); superClass != Object.class; superClass = superClass.getSuperclass()) {
            try {
                Field field = superClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Set only by the video completion listener.
     */
    private boolean isComplete;
    private HttpProxyCacheServer getProxy() {
        // Shared caching proxy held by ArApplication, used to rewrite remote video URLs.
        return ArApplication.getProxy(this);
    }


    /**
     * Opens camera 0; any exception from Camera.open yields null.
     */
    public static Camera getCameraInstance() {
        Camera camera = null;
        try {
            camera = Camera.open(0);
        } catch (Exception ignore) {
        }
        return camera;
    }

    private void releaseResource() {
        mPreviewRunning = false;
        // The preview callback is cleared before stopping and releasing, so onPreviewFrame is not
        // called on a released camera; nulling it makes initCamera reopen.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Video position in milliseconds; 0 tells onResume that no video has been played.
     */
    private int playbackPosition;

    public static Bitmap getCurrentVideoBitmap(String videoUrl, VideoView video) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // An empty header map is passed for the remote URL source.
            mediaMetadataRetriever.setDataSource(videoUrl, new HashMap<>());
            // getFrameAtTime takes microseconds, so milliseconds are multiplied by 1000; 1500 ms
            // becomes 1,500,000 µs. Runtime failures leave the bitmap null.
            bitmap = mediaMetadataRetriever.getFrameAtTime(video.getCurrentPosition() * 1000);
        } catch (RuntimeException ignore) {
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (RuntimeException | java.io.IOException ignore) {
            }
        }
        if (bitmap == null) return null;

        // Returns a copy made with createBitmap of the retrieved frame.
        return Bitmap.createBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrVideoView != null) {
            // Frees the video's resources, recycles the saved still, and stops and releases the
            // audio player.
            qrVideoView.suspend();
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
