/*
 * Shows the details of one AR activity and lets the user download, update or open it. initData
 * reads the ID and type from the intent and loads the activity from the normal or the GQ endpoint;
 * either result becomes the AppActivity held in act, and initActivityData then picks the open,
 * loading or download view. A download goes through FileLoader into a zip, is unzipped into root +
 * packageName + aId / aVersion, and each state change is posted on RxBus as "ACT". The
 * subscription made in registerDown turns those posts into progress and view changes, so the
 * download listener and the subscriber share act. strStart remembers the requested launch so a
 * permission result can resume it through checkToStart.
 */
package com.prineza.ar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prineza.ar.GlideApp;
import com.prineza.ar.R;
import com.prineza.ar.adapter.ImapAdapter;
import com.prineza.ar.base.BaseActivity;
import com.prineza.ar.bean.AppActivity;
import com.prineza.ar.bean.GQActivity;
import com.prineza.ar.bean.MessageEvent;
import com.prineza.ar.db.DBUtils;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.download.DownListener;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.network.loader.FileLoader;
import com.prineza.ar.network.status.NetWorkUtil;
import com.prineza.ar.util.FileUtils;
import com.prineza.ar.util.HttpUtils;
import com.prineza.ar.util.PreferenceUtils;
import com.prineza.ar.util.RxBus;
import com.prineza.ar.util.StringUtils;
import com.prineza.ar.util.ToastUtils;
import com.prineza.ar.util.ZipUtils;
import com.prineza.ar.widget.CustomizeDialog;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseDescribeActivity extends BaseActivity {

    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String ID_TYPE = "ID_TYPE";
    public static final String TYPE_ID_NOR = "TYPE_ID_NOR";
    public static final String TYPE_ID_GQ = "TYPE_ID_GQ";
    /**
     * When true, a download for this activity is already running, so a missing folder shows
     * progress instead of starting another download.
     */
    public static final String IS_LOADING = "IS_LOADING";

    private RecyclerView imapView;
    private ImapAdapter imapAdapter;
    private Button btnDown, btnOpen;
    private TextView tvDescribe;
    private ImageView ivDescribe;
    private AppActivity act;
    private LinearLayout openLayout, imapLayout;
    private ProgressBar progressBar;
    private FrameLayout progressLayout;

    /**
     * Created in initData and set to null in onDestroy; downFailed tests it for null before
     * retrying.
     */
    private FileLoader fileLoader;
    /**
     * TYPE_ID_GQ selects the GQ endpoint, skips the file check and sends RESOURCE_TYPE "2" to the
     * graphic screen.
     */
    private String strIdType;
    /**
     * Set by each launch button before the permission check, so checkToStart can repeat the same
     * launch once permission is settled.
     */
    private String strStart;
    private boolean isLoading;
    private String activityId;
    // Set when a failed preload download is started again, so it is started again only once.
    private boolean preloadRetried;

    /**
     * Local paths of image downloads that have finished, in finishing order; passed to the graphic
     * screen.
     */
    private ArrayList<String> graphicImages = new ArrayList<>();
    /**
     * URLs of image downloads that failed, kept so start2Graphic can start them again.
     */
    private ArrayList<String> downFailedMaps = new ArrayList<>();

    @Override
    public void initView() {
        imapView = findViewById(R.id.dc_imap_recycle);
        tvDescribe = findViewById(R.id.cd_act_description);
        openLayout = findViewById(R.id.cd_open_layout);
        imapLayout = findViewById(R.id.cd_des_imap_layout);
        progressLayout = findViewById(R.id.cd_progress_layout);
        btnDown = findViewById(R.id.cd_down_layout);
        progressBar = findViewById(R.id.cd_progress);
        ivDescribe = findViewById(R.id.cd_top_image);
        btnOpen = findViewById(R.id.btn_act_open);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // initData uses the views that initView looks up, so initView must already have run.
        super.initData(savedInstanceState);
        fileLoader = new FileLoader();
        if (imapAdapter == null) {
            imapAdapter = new ImapAdapter(this, R.layout.imap_item_view);
        }
        // The image grid shows three columns.
        imapView.setLayoutManager(new GridLayoutManager(this, 3));
        imapView.setAdapter(imapAdapter);

        strIdType = getIntent().getStringExtra(ID_TYPE);
        activityId = getIntent().getStringExtra(ACTIVITY_ID);
        isLoading = getIntent().getBooleanExtra(IS_LOADING, false);
        // Only TYPE_ID_GQ uses the GQ endpoint; TYPE_ID_NOR and any other value use the normal
        // one.
        if (strIdType.equals(TYPE_ID_GQ)) {
            getGQActivityInfo(activityId);
        } else {
            getActivityInfo(activityId);
        }

    }


    @Override
    public void initListener() {

        imapAdapter.setOnItemClickListener((adapter, view, i) -> {
            Intent photoIntent = new Intent(ChooseDescribeActivity.this, PhotoPreviewActivity.class);
            // The preview receives the adapter's whole image list together with the clicked
            // position.
            photoIntent.putExtra("IMAGE_NAME", (Serializable) ChooseDescribeActivity.this.imapAdapter.getData());
            photoIntent.putExtra("IMAGE_POSITION", i);
            startActivity(photoIntent);
        });
    }

    /**
     * 获取活动信息
     *
     * @param activityId 活动 ID
     */
    private void getActivityInfo(String activityId) {
        // Without a connection only a toast is shown; act stays unset and no view is switched.
        if (NetWorkUtil.isNetworkConnected()) {
            ApiLoader loader = new ApiLoader();
            loader.getActivityInfo(new BaseObserver<List<AppActivity>>() {
                @Override
                public void onNext(List<AppActivity> appActivityList) {
                    super.onNext(appActivityList);
                    // Only the first entry is used; an empty list leaves the screen as it is.
                    if (appActivityList.size() > 0) {
                        act = appActivityList.get(0);
                        initActivityData();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            }, activityId);
        } else {
            ToastUtils.showShort(this, getString(R.string.network_connect));
        }

    }

    /**
     * 获取 GQ 活动信息
     *
     * @param qId 活动 ID
     */
    private void getGQActivityInfo(String qId) {
        if (NetWorkUtil.isNetworkConnected()) {
            ApiLoader loader = new ApiLoader();
            loader.getQrInfo(new BaseObserver<List<GQActivity>>() {
                @Override
                public void onNext(List<GQActivity> activities) {
                    super.onNext(activities);
                    // An empty list leaves act unset, as on the normal path.
                    if (activities.size() == 0) {
                        return;
                    }
                    GQActivity gqActivity = activities.get(0);
                    // Copies the GQ fields into an AppActivity so the rest of the screen handles
                    // both types the same way; the fixed "1" argument is passed as given.
                    act = new AppActivity(gqActivity.getQId(), gqActivity.getName(), gqActivity.getQType(), "1", gqActivity.getDescript(), gqActivity.getNormalUrl(),
                            gqActivity.getSmallUrl(), gqActivity.getScanImg(), gqActivity.getScanValue());
                    initActivityData();
                }
            }, qId);
        } else {
            ToastUtils.showShort(this, getString(R.string.network_connect));
        }
    }

    /**
     * 展现活动信息
     */
    private void initActivityData() {

        // Subscribes to the "ACT" posts only now, because the subscriber compares each post with
        // act, which has just been set.
        registerDown();

        // Activities that are not normal show the image grid; getiMaps also starts their image
        // downloads.
        if (!act.isNormal()) {
            imapAdapter.setNewData(getiMaps());
            imapAdapter.notifyDataSetChanged();
            imapLayout.setVisibility(View.VISIBLE);
        } else {
            imapLayout.setVisibility(View.GONE);
        }

        // Turns each "/n " (slash, n, space) into a real line break, so "a/n b" displays as "a"
        // and "b" on two lines.
        tvDescribe.setText(act.getDescript().replace("/n ", "\n"));

        // A detail background URL loads with a placeholder; without one the bundled top image is
        // shown.
        if (!StringUtils.isEmpty(act.getDetailBg())) {
            GlideApp.with(this).load(act.getDetailBg()).placeholder(R.drawable.cd_imap_default).into(ivDescribe);
        } else {
            GlideApp.with(this).load(R.drawable.cd_top_default).into(ivDescribe);
        }

        if (strIdType.equals(TYPE_ID_GQ)) {
            openView();
        } else {
            // With packageName P, aId A and version V, isExists checks root+P+A+separator+V and
            // isLowVersion checks root+P+A. So when only root+P+A exists, the activity is marked
            // for update.
            boolean isExists = !StringUtils.isEmpty(act.getPackageName()) && FileUtils.isFileExists(FileUtils.getRootPath(this) + act.getPackageName() + act.getaId() + File.separator + act.getaVersion());
            boolean isLowVersion = !StringUtils.isEmpty(act.getPackageName()) && FileUtils.isFileExists(FileUtils.getRootPath(this) + act.getPackageName() + act.getaId());

            act.setDownload(isExists);
            // The update flag is set only when the current version folder is missing but an older
            // activity folder exists.
            act.setUpdate(!isExists && isLowVersion);
            if (isExists) {
                openView();
            } else if (isLoading) {
                loadingView();
            } else {
                // A preload activity starts downloading at once, with no button press;
                // downloadActivity skips the mobile-data prompt for it.
                if (act.isPreload()) {
                    loadingView();
                    if (!isLoading) {
                        downloadActivity();
                    }
                } else {
                    // Both branches show the download button; only its label tells an update from
                    // a first download.
                    if (isLowVersion) {
                        btnDown.setText(R.string.update_res);
                        downView();
                    } else {
                        btnDown.setText(R.string.down_res);
                        downView();
                    }
                }

            }
        }


    }

    /**
     * 获取图片详情
     */
    private List<String> getiMaps() {
        // Splits scanImg on commas, so "x/a.png,y/b.png" gives two entries. When aType is not "0",
        // each entry is also downloaded to the AR path as a.png and b.png.
        List<String> scanImageList = new ArrayList<>();
        // An empty scanImg yields an empty list and starts no downloads.
        if (!act.getScanImg().equals("")) {
            String[] strScanImgs = act.getScanImg().split(",");
            for (String strScanImg : strScanImgs) {
                scanImageList.add(strScanImg);
                if (!act.getaType().equals("0")) {
                    // The file name is the text after the last '/'; without a '/', lastIndexOf
                    // gives -1 and the whole string is used.
                    String fileName = strScanImg.substring(strScanImg.lastIndexOf("/") + 1);
                    downImaps(strScanImg, FileUtils.getArPath(ChooseDescribeActivity.this) + fileName);
                }
            }
        }
        return scanImageList;
    }

    public void chooseClick(View view) {
        // Click handler for the screen's buttons. Each AR choice stores strStart before
        // checkPermission, so a later permission result can finish the same launch.
        switch (view.getId()) {
            case R.id.btn_ar_ex:
                strStart = "ArEx";
                if (checkPermission(this)) {
                    start2ArScene("5");
                }

                break;
            case R.id.btn_ar_scan:
                strStart = "ArScan";
                if (checkPermission(this)) {
                    start2ArScene("6");
                }

                break;
            case R.id.btn_act_open:
                openActivities();

                break;
            case R.id.btn_dc_close:
                finish();
                break;
            case R.id.cd_down_layout:
                downloadActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 启动 AR 场景
     *
     * @param sceneId 场景 ID
     */
    private void start2ArScene(String sceneId) {
        // The path is relative to the root and has the same layout as the unzip folder,
        // packageName + aId / aVersion.
        String filePath = act.getPackageName() + act.getaId() + File.separator + act.getaVersion();
        Intent intent = new Intent(this, UnityArActivity.class);
        intent.putExtra("SCENE_ID", sceneId);
        intent.putExtra(UnityArActivity.FILE_PATH, filePath);
        startActivity(intent);
    }

    /**
     * 打开视图更改
     */
    private void openView() {
        // An identifyId of 2 shows openLayout in place of the single open button; every other
        // value shows the button.
        if (act.getIdentifyId() == 2) {
            openLayout.setVisibility(View.VISIBLE);
            btnOpen.setVisibility(View.GONE);
        } else {
            btnOpen.setVisibility(View.VISIBLE);
            openLayout.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(View.GONE);
        btnDown.setVisibility(View.GONE);
        // The bar is reset so the next download starts from zero.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 下载视图更改
     */
    private void downView() {
        btnDown.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        openLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    /**
     * 加载视图更改
     */
    private void loadingView() {
        progressBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        openLayout.setVisibility(View.GONE);
        btnDown.setVisibility(View.GONE);
    }

    /**
     * 下载活动
     */
    private void downloadActivity() {
        // Only a non-preload download on mobile data asks first; confirming the dialog calls
        // start2Download, and every other case downloads at once.
        if (NetWorkUtil.isMobileConnected() && !act.isPreload()) {
            // The prompt puts the file size between two string resources.
            String message = getString(R.string.mobile_network_hit_01) + act.getFileSize() + getString(R.string.mobile_network_hit_02);
            CustomizeDialog dialog = new CustomizeDialog(this, message);
            dialog.setSureClickListener(this::start2Download);
            dialog.show();
        } else {
            start2Download();
        }
    }

    /**
     * 启动下载操作
     */
    private void start2Download() {
        String downPath;
        // Clears the activity folder first, so files of an older version are removed before the
        // new version is unzipped.
        if (FileUtils.isFileExists(FileUtils.getRootPath(ChooseDescribeActivity.this) + act.getPackageName() + act.getaId())) {
            FileUtils.deleteFilesInDir(FileUtils.getRootPath(ChooseDescribeActivity.this) + act.getPackageName() + act.getaId());
        }

        downPath = act.getDownUrl();
        // The zip is stored in the root directory under the last segment of the download URL.
        String fileName = downPath.substring(downPath.lastIndexOf("/") + 1);
        String zipPath = FileUtils.getRootPath(this) + fileName;
        fileLoader.downloadFile(downPath, zipPath, new DownListener() {
            @Override
            public void onStart() {
                // The post reaches this screen's own subscriber and any other subscriber of "ACT"
                // posts.
                act.setLoading(true);
                sendMessage(act);
                loadingView();
            }

            @Override
            public void onProgress(int progress) {
                // Each progress post keeps loading true, so the subscriber only moves the progress
                // bar.
                act.setLoading(true);
                act.setDownload(false);
                act.setProgress(progress);
                sendMessage(act);
            }

            @Override
            public void onFinish() {
                try {
                    // Unzips to the same folder initActivityData checks, so the next visit goes
                    // straight to the open view.
                    String unZipPath = FileUtils.getRootPath(ChooseDescribeActivity.this) + act.getPackageName() + act.getaId() + File.separator + act.getaVersion();
                    ZipUtils.unzipFile(zipPath, unZipPath);
                    // Loading false with download true makes the subscriber switch to the open
                    // view and take the posted object as act.
                    act.setLoading(false);
                    act.setDownload(true);
                    sendMessage(act);

                    // The zip is deleted only after a successful unzip; an IOException skips this
                    // and goes to downFailed.
                    FileUtils.deleteFile(zipPath);
                    // Preload downloads are not written to the local database.
                    if (!act.isPreload()) {
                        DBUtils.insertDB(ChooseDescribeActivity.this, act.getaId(), act.getaName(), act.getSummaryBg(), unZipPath, "2", act.getFileSize());
                    }

                    // Reports the finished download with the activity ID and the stored user ID.
                    HttpUtils.setADS(act.getaId(), PreferenceUtils.getUserId(ChooseDescribeActivity.this));
                } catch (IOException e) {
                    downFailed();
                }
            }

            @Override
            public void onFailed(Exception e) {
                e.printStackTrace();
                // Loading false with download false sends the subscriber to the download view
                // before downFailed runs.
                act.setLoading(false);
                act.setDownload(false);
                sendMessage(act);
                downFailed();
            }
        });
    }

    /**
     * 下载失败处理
     */
    private void downFailed() {
        // A preload download restarts at once, a single time, when a network connection is
        // reported and the screen is still open (onDestroy drops fileLoader). Other downloads,
        // and a preload download that fails again, show an error and return to the download
        // button.
        if (act.isPreload() && NetWorkUtil.isNetworkConnected() && fileLoader != null && !preloadRetried) {
            preloadRetried = true;
            start2Download();
        } else {
            // The listener calls this on the main thread, where runOnUiThread runs it at once.
            runOnUiThread(() -> {
                ToastUtils.showMError(ChooseDescribeActivity.this, null);
                downView();
            });
        }
    }

    private void sendMessage(AppActivity activity) {
        // Every post carries the receiver "ACT"; subscribers match posts to their activity by aId.
        RxBus.getInstance().post(new MessageEvent("ACT", activity));
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_descript;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1101 is handled. The pending launch resumes once
        // shouldRequestPermissionAgain returns false.
        if (requestCode == 1101) {
            if (!shouldRequestPermissionAgain(ChooseDescribeActivity.this)) {
                checkToStart();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from another screen with the same code is handled like the permission
        // callback.
        if (requestCode == 1101) {
            if (!shouldRequestPermissionAgain(ChooseDescribeActivity.this)) {
                checkToStart();
            }
        }
    }

    /**
     * 检查是否可以进行下一步操作
     */
    private void checkToStart() {
        // Repeats the launch stored in strStart, with the same scene IDs as the direct path; any
        // other value does nothing.
        switch (strStart) {
            case "ArEx":
                start2ArScene("5");
                break;
            case "ArScan":
                start2ArScene("6");
                break;
            case "ArCatch":
                start2ArScene("8");
                break;
            case "Config":
                start2Config();
                break;
            case "Graphic":
                start2Graphic();
                break;
            default:
                break;
        }
    }

    /**
     * 打开活动
     */
    private void openActivities() {
        // identifyId 3 and 4 go straight to AR scenes. Other values choose by aType: "0" starts
        // the configuration scene, anything else starts the graphic screen.
        switch (act.getIdentifyId()) {
            case 3:
                strStart = "ArCatch";
                if (checkPermission(this)) {
                    start2ArScene("8");
                }
                break;
            case 4:
                strStart = "ArScan";
                if (checkPermission(this)) {
                    start2ArScene("6");
                }
                break;
            default:
                if (act.getaType().equals("0")) {
                    strStart = "Config";
                    if (checkPermission(this)) {
                        start2Config();
                    }
                } else {
                    strStart = "Graphic";
                    if (checkPermission(this)) {
                        start2Graphic();
                    }
                }
        }
    }

    /**
     * 启动配置操作
     */
    private void start2Config() {
        // The join is reported before the scene starts.
        HttpUtils.setAJoin(act.getaId(), act.getScanType(), PreferenceUtils.getUserId(this));

        Intent intent = new Intent(ChooseDescribeActivity.this, UnityArActivity.class);
        String filePath = act.getPackageName() + act.getaId() + File.separator + act.getaVersion();
        intent.putExtra("SCENE_ID", "2");
        intent.putExtra(UnityArActivity.FILE_PATH, filePath);
        startActivity(intent);
    }

    /**
     * 启动图形活动操作
     */
    private void start2Graphic() {
        // Failed image downloads are started again before launching, and the list is emptied: a
        // retry that fails is listed again. graphicImages holds only downloads finished so far,
        // so the graphic screen can receive fewer images than were listed.
        if (downFailedMaps.size() != 0) {
            for (String failedMap : downFailedMaps) {
                String mapName = failedMap.substring(failedMap.lastIndexOf("/") + 1);
                downImaps(failedMap, FileUtils.getArPath(ChooseDescribeActivity.this) + mapName);
            }
            downFailedMaps.clear();
        }

        Intent intent = new Intent(ChooseDescribeActivity.this, ARCoreGraphicActivity.class);
        // RESOURCE_TYPE tells the graphic screen which endpoint the activity came from: "2" for
        // GQ, "1" otherwise.
        if (strIdType.equals(TYPE_ID_GQ)) {
            intent.putExtra("RESOURCE_TYPE", "2");
        } else {
            intent.putExtra("RESOURCE_TYPE", "1");
        }
        intent.putExtra("RESOURCE_ACT", act);
        intent.putExtra("RESOURCE_IMAGE", graphicImages);
        startActivity(intent);
    }

    /**
     * 开启 RxBus
     */
    private void registerDown() {
        // Ignores posts for other receivers or other aIds. A loading post only moves the bar; a
        // finished post with download true opens the activity, and one without it returns to the
        // download button.
        Disposable disposable = RxBus.getInstance().register(MessageEvent.class, messageEvent -> {
            if (messageEvent.getReceiver().equals("ACT")) {
                AppActivity appActivity = (AppActivity) messageEvent.getMessage();
                if (act.getaId().equals(appActivity.getaId())) {
                    if (appActivity.isLoading()) {
                        progressBar.setProgress(appActivity.getProgress());
                    } else {
                        if (appActivity.isDownload()) {
                            openView();
                            act = appActivity;
                        } else {
                            downView();
                        }
                    }
                }
            }
        });
        // Stored under this class as the key, so the unSubscribe call in onDestroy can remove it.
        RxBus.getInstance().addSubscription(ChooseDescribeActivity.class, disposable);
    }

    /**
     * 图片下载
     *
     * @param mapUrl   原 URL
     * @param filePath 保存地址
     */
    private void downImaps(String mapUrl, String filePath) {
        // Progress is ignored here. A finished image is appended to graphicImages, and a failed
        // one's URL to downFailedMaps for a later retry.
        fileLoader.downloadFile(mapUrl, filePath, new DownListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish() {
                graphicImages.add(filePath);
            }

            @Override
            public void onFailed(Exception e) {
                downFailedMaps.add(mapUrl);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this screen's bus subscription. Clearing fileLoader also stops downFailed from
        // retrying a preload download after the screen closes.
        RxBus.getInstance().unSubscribe(ChooseDescribeActivity.class);
        if (fileLoader != null) {
            fileLoader = null;
        }
    }

}
