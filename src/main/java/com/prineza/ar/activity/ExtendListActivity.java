/*
 * Shows the activities of one group, whose id and title come from the launching Intent, as a paged
 * list loaded PAGE_SIZE rows at a time through ApiLoader by pull-to-refresh and load-more. Each
 * refreshed page is checked against folders under FileUtils.getRootPath, named package name plus
 * id with a version subfolder, to mark rows as downloaded or as needing an update; after a
 * pull-to-refresh, preload rows not yet on disk start downloading at once. Downloads go through
 * FileLoader, are unzipped into that version folder and report their state as "ACT" MessageEvents
 * on RxBus. The subscription made in initData copies that state onto the matching adapter rows and
 * is dropped in onDestroy. Tapping a row opens the scan page after a permission check, or the
 * description page.
 */
package com.prineza.ar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prineza.ar.R;
import com.prineza.ar.adapter.ExtendAdapter;
import com.prineza.ar.base.ToolbarActivity;
import com.prineza.ar.bean.AppActivity;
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
import com.prineza.ar.widget.CustomizeToolbar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExtendListActivity extends ToolbarActivity {
    /**
     * Intent extra keys read in initData: one for the group id sent with each request, one for the
     * toolbar title.
     */
    public static final String GROUP_ID = "GROUP_ID";
    public static final String GROUP_NAME = "GROUP_NAME";
    /**
     * Rows asked for per page; a page with fewer rows than this is taken as the last one and turns
     * load-more off.
     */
    private static final int PAGE_SIZE = 15;
    private String groupId;
    /**
     * 1-based page sent with the next request; load-more raises it before the call, and the error
     * and no-network paths lower it again so the same page is asked for next time.
     */
    private int mNextRequestPage = 1;
    /**
     * Set by pull-to-refresh and cleared after every successful response, so preload downloads
     * start from a pull-to-refresh result but not from the first load in initData or from
     * load-more.
     */
    private boolean isExtend = false;
    // Toolbar
    private CustomizeToolbar mExtendToolbar;
    // 刷新控件
    private SmartRefreshLayout mRefreshLayout;
    // 列表控件
    private RecyclerView mExtendRecyclerView;
    // 空页面
    private View mRetryView;
    /**
     * Text inside mRetryView, switched between the no-data, request-error and no-network messages.
     */
    private TextView mNoDataHit;
    // Footer
    private View mFooterView;

    /**
     * Created in initData only while still null, then bound to the RecyclerView.
     */
    private ExtendAdapter mExtendAdapter;
    // 权限通过后要启动的页面
    private String strStart;
    // 是否正在刷新
    private boolean isRefresh;
    // Ids of the failed preload downloads already started again; each is started again only once.
    private final Set<String> preloadRetried = Collections.synchronizedSet(new HashSet<>());


    @Override
    public int getLayoutId() {
        return R.layout.activity_extend_list;
    }

    @Override
    public void initView() {
        // 获取页面控件
        mExtendToolbar = findViewById(R.id.extend_list_toolbar);
        mRefreshLayout = findViewById(R.id.extend_refresh_view);
        mExtendRecyclerView = findViewById(R.id.extend_list_view);
        // 无数据显示
        mRetryView = getLayoutInflater().inflate(R.layout.no_res_view, (ViewGroup) mExtendRecyclerView.getParent(), false);
        mNoDataHit = mRetryView.findViewById(R.id.home_no_data_hit);
        // 列表Footer
        mFooterView = getLayoutInflater().inflate(R.layout.data_footer_view, (ViewGroup) mExtendRecyclerView.getParent(), false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        registerDown(); //注册Down事件
        // Makes the first response replace the adapter data instead of appending to it.
        isRefresh = true;
        // 获取Intent
        mExtendToolbar.setCenterText(getIntent().getStringExtra(GROUP_NAME));
        groupId = getIntent().getStringExtra(GROUP_ID);
        //初始化数据
        if (mExtendAdapter == null) {
            mExtendAdapter = new ExtendAdapter(this, R.layout.home_act_item);
        }
        mExtendRecyclerView.setAdapter(mExtendAdapter);  //绑定Adapter
        mRefreshLayout.setFooterHeight(100);
        // The first request asks for page 1 while isExtend is still false, so no preload download
        // starts from it.
        getActByGroupId();
    }

    @Override
    protected void initListener() {
        mExtendToolbar.setToolbarListener(this);
        // 设置监听
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshData();
            refreshLayout.finishRefresh(true);
        });
        mRefreshLayout.setOnLoadmoreListener(refreshLayout -> {
            loadMoreData();
            refreshLayout.finishLoadmore(true);
        });
        // 设置Adapter监听
        mExtendAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            // A row that is both normal and scan opens the scan page; any other row opens the
            // description page.
            AppActivity act = (AppActivity) adapter.getData().get(position);
            if (act.isNormal() && act.isScan()) {
                // Saved so checkToStart can open the scan page from the permission callbacks when
                // checkPermission returns false here.
                strStart = "Scan";
                if (checkPermission(ExtendListActivity.this)) {
                    start2Scan();
                }
            } else {
                start2Describe(act);
            }
        });
    }

    /***********************
     * 进入扫描页面
     **********************/
    private void start2Scan() {
        Intent intent = new Intent(ExtendListActivity.this, ScanActivity.class);
        startActivity(intent);
    }

    /***********************
     * 进入涂鸦页面
     **********************/
    private void start2Graffiti() {
        Intent intent = new Intent(ExtendListActivity.this, UnityArActivity.class);
        intent.putExtra("SCENE_ID", "3");
        startActivity(intent);
    }

    /***********************
     * 下拉刷新数据
     **********************/
    private void refreshData() {
        isRefresh = true;
        // Lets this refresh result start preload downloads.
        isExtend = true;
        // 重置请求页码
        mNextRequestPage = 1;
        getActByGroupId();
    }

    /***********************
     * 上拉加载更多数据
     **********************/
    private void loadMoreData() {
        // Raised before the request; a failed or offline request lowers it back.
        mNextRequestPage++;
        isRefresh = false;
        getActByGroupId();
    }

    /***********************
     * 拓展列表获取数据
     **********************/
    private void getActByGroupId() {
        if (NetWorkUtil.isNetworkConnected()) {
            new ApiLoader().getActivityByGroupId(new BaseObserver<List<AppActivity>>() {
                @Override
                public void onNext(List<AppActivity> actList) {
                    super.onNext(actList);
                    // A null list counts as zero rows and takes the empty path.
                    int pageSize = actList == null ? 0 : actList.size();
                    if (isRefresh) {
                        if (pageSize > 0) {
                            // A row counts as on disk if it is a scan row, or if root +
                            // packageName + aId + separator + aVersion exists; e.g. packageName
                            // "p", aId "7", aVersion "2" checks root + "p7/2".
                            for (AppActivity act : actList) {
                                boolean exist = false;
                                if (act.isScan()) {
                                    exist = true;
                                } else {
                                    if (!StringUtils.isEmpty(act.getPackageName())) { //已存在
                                        if (FileUtils.isFileExists(FileUtils.getRootPath(ExtendListActivity.this) + act.getPackageName() + act.getaId() + File.separator + act.getaVersion())) {
                                            exist = true;
                                        }
                                    }
                                }
                                act.setDownload(exist);
                                // Preload rows missing from disk start downloading, but only for a
                                // result of pull-to-refresh.
                                if (act.isPreload() && !exist && isExtend) {
                                    start2Download(act);
                                }
                                if (!StringUtils.isEmpty(act.getPackageName())) { //老版本存在且新版本不存在
                                    // An update is flagged when the package + id folder exists but
                                    // the current version folder does not, i.e. another version is
                                    // on disk.
                                    if (FileUtils.isFileExists(FileUtils.getRootPath(ExtendListActivity.this) + act.getPackageName() + act.getaId()) && !exist) {
                                        act.setUpdate(true);
                                    } else {
                                        act.setUpdate(false);
                                    }
                                } else { //本地无
                                    act.setUpdate(false);
                                }
                            }
                            // Replaces all rows shown before with this page.
                            mExtendAdapter.setNewData(actList);
                            // E.g. 15 rows keep load-more on and hide the footer; 9 rows turn
                            // load-more off and show the footer. It is removed first so it sits
                            // once at the end.
                            if (pageSize < PAGE_SIZE) {
                                mRefreshLayout.setEnableLoadmore(false);
                                mExtendAdapter.removeFooterView(mFooterView);
                                mExtendAdapter.addFooterView(mFooterView);
                            } else {
                                mRefreshLayout.setEnableLoadmore(true);
                                mExtendAdapter.removeFooterView(mFooterView);
                            }
                        } else {
                            // An empty first page clears the rows shown before, turns off
                            // pull-to-refresh and shows the no-data view.
                            mExtendAdapter.setNewData(actList);
                            mRefreshLayout.setEnableRefresh(false);
                            mNoDataHit.setText(getString(R.string.no_data));
                            mExtendAdapter.setEmptyView(mRetryView);
                        }
                    } else {
                        if (pageSize > 0) {
                            // Load-more rows are appended as received, without the disk checks
                            // done for a refresh page.
                            mExtendAdapter.addData(actList);
                        }
                        if (pageSize < PAGE_SIZE) {
                            mRefreshLayout.setEnableLoadmore(false);
                            mExtendAdapter.addFooterView(mFooterView);
                        } else {
                            mRefreshLayout.setEnableLoadmore(true);
                            mExtendAdapter.removeFooterView(mFooterView);
                        }
                    }
                    // Cleared after any successful response so later loads start no preload
                    // downloads.
                    isExtend = false;
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    // A failed refresh shows the error text in the empty view.
                    if (isRefresh) {
                        mNoDataHit.setText(getString(R.string.get_data_error));
                        mExtendAdapter.setEmptyView(mRetryView);
                    } else {
                        // The failed page is asked for again by the next load-more.
                        mNextRequestPage--;
                    }
                }
            }, groupId, PAGE_SIZE, mNextRequestPage);
        } else {
            // With no network the error view is set for load-more as well as refresh, and a
            // load-more asks for the same page again next time.
            if (!isRefresh) {
                mNextRequestPage--;
            }
            mNoDataHit.setText(getString(R.string.net_error));
            mExtendAdapter.setEmptyView(mRetryView);
        }
    }


    /***********************
     * 执行下载操作
     **********************/
    private void start2Download(AppActivity act) {
        // The local name is the URL part after the last "/", e.g. ".../res/a.zip" gives "a.zip";
        // with no "/" the index is -1, so the whole URL is used.
        String fileName = act.getDownUrl().substring(act.getDownUrl().lastIndexOf("/") + 1);
        String path = FileUtils.getRootPath(ExtendListActivity.this) + fileName;
        String target = FileUtils.getRootPath(ExtendListActivity.this) + act.getPackageName() + act.getaId() + File.separator + act.getaVersion();
        // Both paths must resolve inside the root folder; a name such as "../x.zip" ends the
        // method before any file is deleted or downloaded.
        if (!isInsideRoot(path) || !isInsideRoot(target)) {
            return;
        }
        // Files of any version already under the package + id folder are deleted before the new
        // download.
        if (FileUtils.isFileExists(FileUtils.getRootPath(ExtendListActivity.this) + act.getPackageName() + act.getaId())) {
            FileUtils.deleteFilesInDir(FileUtils.getRootPath(ExtendListActivity.this) + act.getPackageName() + act.getaId());
        }
        new FileLoader().downloadFile(act.getDownUrl(), path, new DownListener() {
            @Override
            public void onStart() {
                // No event is posted here; the first progress event carries these flags to the
                // list.
                act.setUpdate(false);
                act.setDownload(false);
                act.setLoading(true);
            }

            @Override
            public void onProgress(int progress) {
                act.setProgress(progress);
                // Each progress step posts the act; registerDown copies its state onto the row
                // with the same aId.
                RxBus.getInstance().post(new MessageEvent("ACT", act));
            }

            @Override
            public void onFinish() {
                String unZipPath = FileUtils.getRootPath(ExtendListActivity.this) + act.getPackageName() + act.getaId() + File.separator + act.getaVersion();
                try {
                    // Unzips into the version folder the list checks; the zip is deleted only
                    // after a successful unzip, and non-preload activities are stored in the
                    // database with that path and type "2".
                    ZipUtils.unzipFile(path, unZipPath);
                    act.setLoading(false);
                    act.setDownload(true);
                    RxBus.getInstance().post(new MessageEvent("ACT", act));
                    FileUtils.deleteFile(path);
                    if (!act.isPreload()) {
                        DBUtils.insertDB(ExtendListActivity.this, act.getaId(), act.getaName(), act.getSummaryBg(), unZipPath, "2", act.getFileSize());
                    }
                    HttpUtils.setADS(act.getaId(), PreferenceUtils.getUserId(ExtendListActivity.this));
                } catch (IOException e) {
                    downFailed(act);
                }
            }

            @Override
            public void onFailed(Exception e) {
                downFailed(act);
            }
        });
    }

    /***********************
     * 判断路径是否位于根目录内
     **********************/
    private boolean isInsideRoot(String path) {
        try {
            // Canonical paths resolve ".." and links before comparing; any IOException treats the
            // path as outside.
            File root = new File(FileUtils.getRootPath(ExtendListActivity.this)).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            // The trailing separator keeps "/data/root2/x" from matching root "/data/root" and
            // excludes the root itself.
            return target.getPath().startsWith(root.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /***********************
     * 下载失败后的操作
     **********************/
    private void downFailed(AppActivity act) {
        // A preload download restarts once, when the network is connected. Other downloads, and
        // a preload download that fails again, show an error.
        if (act.isPreload() && NetWorkUtil.isNetworkConnected() && preloadRetried.add(act.getaId())) {
            // add returns false once the id is already in the set, so a given aId restarts at most
            // once while this activity lives.
            start2Download(act);
        } else {
            act.setLoading(false);
            act.setDownload(false);
            // The toast is posted to the UI thread, since this runs from download callbacks.
            runOnUiThread(() -> ToastUtils.showMError(ExtendListActivity.this, null));
            RxBus.getInstance().post(new MessageEvent("ACT", act));
        }
    }

    /***********************
     * 注册事件
     **********************/
    private void registerDown() {
        // For each "ACT" event, every adapter row with the same aId that is not a scan row gets
        // the update, progress, loading and download flags copied and is redrawn.
        Disposable disposable = RxBus.getInstance().register(MessageEvent.class, messageEvent -> {
            if (messageEvent.getReceiver().equals("ACT")) {
                AppActivity resAct = (AppActivity) messageEvent.getMessage();
                if (mExtendAdapter.getData().size() > 0) {
                    for (int i = 0; i < mExtendAdapter.getData().size(); i++) {
                        AppActivity ra = mExtendAdapter.getItem(i);
                        if (resAct.getaId().equals(ra.getaId()) && !ra.isScan()) {
                            ra.setUpdate(resAct.isUpdate());
                            ra.setProgress(resAct.getProgress());
                            ra.setLoading(resAct.isLoading());
                            ra.setDownload(resAct.isDownload());
                            mExtendAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        });
        // Stored under this class so onDestroy can dispose it through unSubscribe.
        RxBus.getInstance().addSubscription(ExtendListActivity.class, disposable);
    }

    private void checkToStart() {
        // "Scan" opens the scan page and "Graffiti" the Unity scene; any other value opens
        // nothing.
        switch (strStart) {
            case "Scan":
                start2Scan();
                break;
            case "Graffiti":
                start2Graffiti();
                break;
        }
    }


    /***********************
     * Activity 权限回调结果
     **********************/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When request code 1101 returns and shouldRequestPermissionAgain is false, the page saved
        // in strStart is opened.
        if (requestCode == 1101) {
            if (!shouldRequestPermissionAgain(ExtendListActivity.this)) {
                checkToStart();
            }
        }
    }

    /***********************
     * Activity 常规回调结果
     **********************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same rule applies when a started activity returns with code 1101.
        if (requestCode == 1101) {
            if (!shouldRequestPermissionAgain(ExtendListActivity.this)) {
                checkToStart();
            }
        }
    }

    /***********************
     * Activity onDestroy
     **********************/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the subscription from registerDown so download events no longer touch this
        // adapter.
        RxBus.getInstance().unSubscribe(ExtendListActivity.class);
    }

    /***********************
     * 进入描述页面
     **********************/
    private void start2Describe(AppActivity activity) {
        Intent intent = new Intent(this, ChooseDescribeActivity.class);
        // Only a scan row that is not normal is sent as "TYPE_ID_GQ"; IS_LOADING passes whether
        // its download is running.
        if (!activity.isNormal() && activity.isScan()) {
            intent.putExtra("ID_TYPE", "TYPE_ID_GQ");
        } else {
            intent.putExtra("ID_TYPE", "TYPE_ID_NOR");
        }
        intent.putExtra("IS_LOADING", activity.isLoading());
        intent.putExtra("ACTIVITY_ID", activity.getaId());
        startActivity(intent);
    }

    /***********************
     * 进入配置页面
     **********************/
    private void start2Config(AppActivity res) {
        //统计应用入场
        HttpUtils.setAJoin(res.getaId(), res.getScanType(), PreferenceUtils.getUserId(ExtendListActivity.this));
        Intent intent = new Intent(ExtendListActivity.this, UnityArActivity.class);
        // Path relative to the root, the same package + id + version folder that start2Download
        // unzips into; scene "2" is passed with it.
        String filePath = res.getPackageName() + res.getaId() + File.separator + res.getaVersion();
        intent.putExtra("SCENE_ID", "2");
        intent.putExtra(UnityArActivity.FILE_PATH, filePath);
        startActivity(intent);
    }

    /***********************
     * 进入Graphic页面
     **********************/
    private void start2Graphic(AppActivity act) {
        Intent intent = new Intent(ExtendListActivity.this, GraphicActivity.class);
        intent.putExtra("RESOURCE_TYPE", act.getScanType());
        intent.putExtra("RESOURCE_ID", act.getaId());
        intent.putExtra("RESOURCE_MATCH", act.getScanValue());
        // RESOURCE_NAME is the same relative version folder used for downloads.
        intent.putExtra("RESOURCE_NAME", act.getPackageName() + act.getaId() + File.separator + act.getaVersion());
        startActivity(intent);
    }

}
