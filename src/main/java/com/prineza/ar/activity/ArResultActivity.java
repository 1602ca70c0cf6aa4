/*
 * Shows a captured AR photo or video named by intent extras, lets the user save it to the gallery,
 * and routes sharing through a save step to opening QQ or WeChat. initData picks the display path
 * by FILE_TYPE; for a video it grabs a poster frame that preparePlayVideo shows until the play
 * button calls playVideo, and playback completion returns to the poster. Saving needs storage
 * permission: checkPermission may start a request, and the permission and settings callbacks
 * re-enter saveFilePath. The isSave and isShare flags are shared by the save button, share panel
 * and share dialog. onDestroy deletes the source file and recycles the poster bitmap.
 */
package com.prineza.ar.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.base.BaseActivity;
import com.prineza.ar.util.FileUtils;
import com.prineza.ar.util.PermissionUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.widget.CustomizeDialog;
import com.prineza.ar.widget.ShareDialog;
import com.prineza.ar.widget.ShareView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ArResultActivity extends BaseActivity implements MediaPlayer.OnCompletionListener{

    /**
     * One request code serves both the runtime permission request and the settings screen launch,
     * so onRequestPermissionsResult and onActivityResult both match on it.
     */
    private static final int REQUEST_WRITE_PERMISSION_REQUEST_CODE = 0x517;
    public static final String RESULT_PIC = "RESULT_PIC";
    public static final String RESULT_VIDEO = "RESULT_VIDEO";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String FILE_TYPE = "FILE_TYPE";
    private String strSave;
    private String filePath;

    private ImageView resultImage;
    private VideoView resultVideo;
    private ImageView videoPlay;
    private ImageButton ibSave;

    /**
     * Set only by savePhoto or saveVideo; once true, later save taps skip writing and only disable
     * the button or open the share dialog.
     */
    private boolean isSave;
    /**
     * Set when a share target is picked and cleared by either share dialog button; while true,
     * saveFilePath opens the share dialog instead of showing a save toast.
     */
    private boolean isShare;
    private String sharePlat;
    /**
     * Recorded in onPause only while the video is playing, so it stays 0 for photos and for a
     * video that was never started.
     */
    private int playbackPosition;
    private String fileType;
    /**
     * Poster frame for a video result only; it stays null for photos and is recycled in onDestroy.
     */
    private Bitmap bitmap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ar_result;
    }

    @Override
    public void initView() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏显示
        resultImage = findViewById(R.id.ar_result_picture_view);
        resultVideo = findViewById(R.id.ar_result_video_view);
        videoPlay = findViewById(R.id.ar_result_video_play);
        ibSave = findViewById(R.id.ar_result_save);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        filePath = this.getIntent().getStringExtra(FILE_NAME);
        fileType = this.getIntent().getStringExtra(FILE_TYPE);

        // Values other than the two result constants leave the views as the layout defines them.
        switch (fileType) {
            case RESULT_PIC: // 显示图片
                showImage();
                break;
            case RESULT_VIDEO:
              // 获取视频截图
              MediaMetadataRetriever retriever = new MediaMetadataRetriever();
              retriever.setDataSource(filePath);
              // The time is in microseconds, so 2000 means 2 ms into the clip; OPTION_CLOSEST
              // takes the nearest frame rather than the nearest sync frame.
              bitmap = retriever.getFrameAtTime(2000, MediaMetadataRetriever.OPTION_CLOSEST);
              // The frame is already extracted, so an exception while releasing the retriever is
              // ignored.
              try { retriever.release(); } catch (java.io.IOException ignored) { }

              // 播放视频
              preparePlayVideo();

                break;
        }
    }

    @Override
    protected void initListener() {
        super.initListener();

        videoPlay.setOnClickListener(v -> {
            // 播放视频
            playVideo();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A nonzero position means playback was interrupted by onPause, so the video resumes from
        // that point.
        if (playbackPosition != 0) {
            resultVideo.seekTo(playbackPosition);
            resultVideo.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback does not loop: the view goes back to the poster and play button, and the next
        // tap reloads the file from the start.
        preparePlayVideo();
    }

    public void arVideoClick(View view) {
        switch (view.getId()) {
            // The temporary result is deleted before leaving; onDestroy tries the same delete
            // again.
            case R.id.ar_result_back: // 返回
                FileUtils.deleteFile(filePath);
                finish();
                break;
            case R.id.ar_result_save:// 保存
                saveFilePath();
                break;
            case R.id.ar_result_share:// 分享
                showShare();
                break;
            default:
                break;
        }
    }

    private void preparePlayVideo() {

        // The poster is shown in the image view while the video view stays hidden until the play
        // button is tapped.
        GlideApp
                .with(this)
                .load(bitmap)
                .into(resultImage);
        resultImage.setVisibility(View.VISIBLE);
        resultVideo.setVisibility(View.GONE);
        videoPlay.setVisibility(View.VISIBLE);
    }

    private void playVideo() {
        resultImage.setVisibility(View.GONE);
        resultVideo.setVisibility(View.VISIBLE);
        videoPlay.setVisibility(View.GONE);
        // The path is set again on every tap, so each play starts from the beginning.
        resultVideo.setVideoPath(filePath);
        resultVideo.requestFocus();
        resultVideo.start();
        resultVideo.setOnCompletionListener(this);
    }

    private void showImage() {
        resultImage.setVisibility(View.VISIBLE);
        resultVideo.setVisibility(View.GONE);

        GlideApp
                .with(this)
                .load(new File(filePath))
                .into(resultImage);
    }

    /**
     * If already saved, no write happens. Otherwise, with permission granted, the file is written
     * and isSave decides the toast, or the share dialog opens when isShare is set. Without
     * permission nothing is written now; a permission callback calls this method again.
     */
    private void saveFilePath() {
        if (isSave) {
            if (isShare) {
                showShareDialog();
            } else {
                ibSave.setImageDrawable(getDrawable(R.drawable.icon_save_unenable));
                ibSave.setClickable(false);
                ToastUtils.showShort(this, getString(R.string.save_res_success));
            }
        } else {
            if (checkPermission()) {
                switch (fileType) {
                    case RESULT_PIC://  保存图片
                        savePhoto();
                        break;
                    case RESULT_VIDEO://保存视频
                        saveVideo();
                        break;
                    default:
                        break;
                }
                if (isShare) {
                    showShareDialog();
                } else {
                    if (isSave) {
                        ibSave.setImageDrawable(getDrawable(R.drawable.icon_save_unenable));
                        ibSave.setClickable(false);
                        ToastUtils.showShort(this, getString(R.string.save_res_success));
                    } else {
                        ToastUtils.showShort(this, getString(R.string.save_res_failed));
                    }
                }
            }
        }
    }

    private void savePhoto() {
        try {
            // The substring starts at the separator itself, so "/a/b/c.jpg" yields "/c.jpg" as the
            // title.
            String filename = filePath.substring(filePath.lastIndexOf(File.separator));
            // MediaStore keeps its own copy of the image, so it survives onDestroy deleting
            // filePath. insertImage gives null when that copy can't be written.
            isSave = MediaStore.Images.Media.insertImage(getContentResolver(), filePath, filename, null) != null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isSave = false;
        }
    }

    private void saveVideo() {
        try {
            // For "/x/y/v.mp4" this gives "v.mp4", placed under the public Pictures directory, so
            // the copy outlives onDestroy deleting filePath.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            String newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + fileName;

            copyFile(filePath, newPath);
            // The insert result is not checked, so isSave becomes true whenever the copy and
            // insert throw nothing.
            insertVideoToMediaStore(this, newPath, System.currentTimeMillis());
            isSave = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSave = false;
        }
    }

    private void showShare() {
        // The share panel pops up anchored to the bottom of the screen, and its listener handles
        // both a target choice and cancel.
        ShareView shareView = new ShareView(this);
        shareView.setBackgroundDrawable(null);
        shareView.showAtLocation((View) findViewById(R.id.ar_result_share), Gravity.BOTTOM, 0, 0);

        shareView.setShareClickListener(new ShareView.shareClickListener() {
            @Override
            public void onShareClick(View view) {
                // Set before saving so that saveFilePath ends by opening the share dialog rather
                // than a toast.
                isShare = true;
                switch (view.getId()) {
                    case R.id.share_qq_view:
                        sharePlat = "QQ";
                        break;
                    case R.id.share_wechat_view:
                        sharePlat = "WeChat";
                        break;
                    // This view maps to the same WeChat launch as the WeChat view.
                    case R.id.share_cpt_view:
                        sharePlat = "WeChat";
                        break;
                    default:
                        break;
                }
                if (shareView != null && shareView.isShowing()) {
                    shareView.dismiss();
                }
                // Sharing goes through saving first; if permission is missing, the share dialog
                // waits until a permission callback reruns saveFilePath with isShare still true.
                if (!isSave) {
                    saveFilePath();// 先保存文件
                } else {
                    showShareDialog();
                }
            }

            @Override
            public void onCancel() {
                if (shareView != null && shareView.isShowing()) {
                    shareView.dismiss();
                }
            }
        });
    }

    private void startWeChat() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(this, getString(R.string.has_wechat_client));
            e.printStackTrace();
        }
    }

    /**
     * Registers the copied video in the gallery's video table, using the given time in
     * milliseconds for the taken, modified and added dates and the file's absolute path as DATA.
     */
    private void insertVideoToMediaStore(Context context, String videoFilePath, long createTime) {

        File videoFile = new File(videoFilePath);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoFile.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, getVideoMimeType(videoFilePath));
        values.put(MediaStore.Video.Media.DATE_TAKEN, createTime);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, createTime);
        values.put(MediaStore.Video.Media.DATE_ADDED, createTime);
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());

        context.getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

    }

    /**
     * Only the suffix is checked after lowercasing: "clip.3GP" gives video/3gp, while "mpeg4" and
     * any unknown suffix give video/mp4.
     */
    private String getVideoMimeType(String path) {
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith("mp4") || lowerPath.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (lowerPath.endsWith("3gp")) {
            return "video/3gp";
        } else {
            return "video/mp4";
        }
    }

    private void startQQ() {
        try {
            PackageManager packageManager = getPackageManager();
            // When launching QQ fails, the catch shows the missing-client toast instead.
            Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort(this, getString(R.string.has_qq_client));
            e.printStackTrace();
        }
    }

    private void showShareDialog() {
        // The dialog receives isSave so it can reflect whether the save before sharing succeeded.
        final ShareDialog dialog = new ShareDialog(this, R.style.DialogTheme, isSave);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setListener(new ShareDialog.shareDialogListener() {
            @Override
            public void onShare() {
                isShare = false;
                dialog.dismiss();
                // sharePlat holds the last target picked in the share panel.
                switch (sharePlat) {
                    case "WeChat":
                        startWeChat();
                        break;
                    case "QQ":
                        startQQ();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {
                isShare = false;
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies in 1 KB chunks. A missing source does nothing, and I/O errors are thrown to the
     * caller.
     */
    public void copyFile(String oldPath, String newPath) throws IOException {
        int byteRead = 0;
        File oldFile = new File(oldPath);
        if (oldFile.exists()) { // 文件存在时
            try (InputStream inputStream = new FileInputStream(oldPath);
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, and only byteRead bytes are written because
                // the last chunk can be short: a 2500-byte file is written as 1024, 1024 and 452
                // bytes.
                while ((byteRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
            }
        }
    }


    /**
     * Returns true only if permission is already granted. Otherwise it either requests it again or
     * shows the explanation dialog, then returns false so the caller does not save yet.
     */
    private boolean checkPermission() {
        if (PermissionUtils.hasPermission(this, WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            // 之前拒绝过但未选择不再询问时，直接再次申请权限
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_REQUEST_CODE);
        } else {
            // 其他情况弹框提示用户开启权限
            getPermission();
        }
        return false;
    }

    /**
     * 再次申请权限
     */
    private boolean shouldRequestPermissionAgain() {
        // Returns false when permission is now granted, so the caller can save. Otherwise it shows
        // the explanation dialog again and returns true.
        boolean shouldAgain = false;
        if (PermissionUtils.hasPermission(this, WRITE_EXTERNAL_STORAGE)) {
            return shouldAgain;
        } else {
            shouldAgain = true;
            getPermission();
        }
        return shouldAgain;
    }

    /**
     * 开启权限设置
     */
    private void getPermission() {
        // The dialog's confirm action re-requests the permission when the system still allows
        // asking, and otherwise opens the app's permission settings.
        CustomizeDialog dialog = new CustomizeDialog(this, getString(R.string.file_save), () -> {

            if (PermissionUtils.shouldShowRequestPermissionRationale(ArResultActivity.this, WRITE_EXTERNAL_STORAGE)) {

                // 重新弹出系统的权限申请对话框
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION_REQUEST_CODE);
            } else {
                // 当用户勾选了“不再询问”时，跳转到设置权限的Activity授权
                PermissionUtils.launchPermission(ArResultActivity.this, REQUEST_WRITE_PERMISSION_REQUEST_CODE);
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The null check covers pause before initView has run; the position is captured only while
        // playing.
        if (resultVideo != null && resultVideo.isPlaying()) {
            resultVideo.pause();
            playbackPosition = resultVideo.getCurrentPosition();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION_REQUEST_CODE:
                // grantResults is not read; the permission is checked again directly, and a grant
                // resumes the pending save or share.
                if (!shouldRequestPermissionAgain()) {
                    saveFilePath();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION_REQUEST_CODE: // 存储权限请求
                // Returning from the settings screen re-checks the permission the same way as the
                // runtime request result.
                if (!shouldRequestPermissionAgain()) {
                    saveFilePath();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the poster's pixel memory; photos never set it, so the null check skips them.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        // The gallery copies made by saving are kept, so only the temporary result file is
        // removed.
        FileUtils.deleteFile(filePath);
    }
}
