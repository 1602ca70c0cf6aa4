/*
 * Drives the home screen: a looping banner carousel with its own dot indicator sits above a
 * sectioned list of activity groups, both fetched through ApiLoader, and taps on either open web,
 * scan, AR-scene or description screens. Activities flagged for preload that are missing on disk
 * are downloaded and unzipped under the app root path, and each progress step is posted as an
 * RxBus "ACT" event that registerDown copies onto the matching list row. The fields strStart and
 * appActivity carry a pending action across the permission callbacks. bannerList and
 * mIndicatorImages are kept the same length because dots are picked by page index modulo banner
 * count. initListener uses the adapter created in initData, so initData has to run first.
 */
package com.prineza.ar.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prineza.ar.R;
import com.prineza.ar.activity.ChooseDescribeActivity;
import com.prineza.ar.activity.ExtendListActivity;
import com.prineza.ar.activity.GraphicActivity;
import com.prineza.ar.activity.ScanActivity;
import com.prineza.ar.activity.UnityArActivity;
import com.prineza.ar.activity.WebActivity;
import com.prineza.ar.adapter.SectionAdapter;
import com.prineza.ar.base.BaseFragment;
import com.prineza.ar.bean.ActivityGroup;
import com.prineza.ar.bean.AppActivity;
import com.prineza.ar.bean.CBanner;
import com.prineza.ar.bean.GQActivity;
import com.prineza.ar.bean.HomeSection;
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
import com.prineza.ar.widget.CustomViewHolder;
import com.prineza.ar.widget.CustomizeToolbar;
import com.ms.banner.Banner;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HomeFragment extends BaseFragment implements CustomizeToolbar.OnClickListener {
    private RecyclerView mRecyclerView;
    private LinearLayout mIndicator;
    private CustomizeToolbar mHomeToolbar;
    private Banner mBannerView;
    /**
     * One dot view per banner, rebuilt by initIndicator and indexed modulo the banner count in
     * onPageSelected.
     */
    private List<ImageView> mIndicatorImages = new ArrayList<>();
    //banner图
    private List<CBanner> bannerList = new ArrayList<>();
    //设置全局的banner指示器资源
    private int mIndicatorSelectedResId = R.drawable.banner_indicator_selected;
    private int mIndicatorUnselectedResId = R.drawable.banner_indicator;
    
    private SectionAdapter mSectionAdapter;
    /**
     * Banner page selected last, so its dot can be reset when the next page is selected.
     */
    private int lastPosition = 0;
    /**
     * Name of the action waiting on checkPermission; checkToStart switches on it to resume that
     * action.
     */
    private String strStart;
    /**
     * Activity from the last list tap; it is the argument checkToStart passes to start2Graphic and
     * start2Config.
     */
    private AppActivity appActivity;
    /**
     * Set to true by initData so that the footer is added only after the first successful list
     * load.
     */
    private boolean isFirst;
    
    private SmartRefreshLayout mHomeRefresh;
    private View mNoDataView;
    private TextView mNoDataHit;
    
    /**
     * True once getBannerData has configured and started the banner; after that a refresh only
     * swaps the pages in through update.
     */
    private boolean isInitBanner = false;
    // Ids of the failed preload downloads already started again; each is started again only once.
    private final Set<String> preloadRetried = Collections.synchronizedSet(new HashSet<>());
    
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }
    
    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        mRecyclerView = rootView.findViewById(R.id.home_list_view);
        mBannerView = rootView.findViewById(R.id.home_banner);
        mHomeToolbar = rootView.findViewById(R.id.home_toolbar);
        // The list does not take part in nested scrolling with its parent layout.
        mRecyclerView.setNestedScrollingEnabled(false);
        mIndicator = rootView.findViewById(R.id.indicator);
        mHomeRefresh = rootView.findViewById(R.id.home_refresh);
        
        // Inflated with the list's parent only for layout params and not attached (false); it is
        // handed to the adapter as its empty view when there is no data, an error or no network.
        mNoDataView = getLayoutInflater().inflate(R.layout.no_res_view, (ViewGroup) mRecyclerView.getParent(), false);
        mNoDataHit = mNoDataView.findViewById(R.id.home_no_data_hit);
    }
    
    @Override
    public void initData() {
        isFirst = true;
        // The adapter is built once and reused if initData runs again.
        if (mSectionAdapter == null) {
            mSectionAdapter = new SectionAdapter(fActivity, R.layout.home_act_item, R.layout.act_item_header);
        }
        mRecyclerView.setAdapter(mSectionAdapter);
        
        // Both loads are asynchronous, so auto play starts before any banner page has arrived;
        // registerDown subscribes to download events before any download can begin.
        getHomeActivities();
        getBannerData();
        mBannerView.startAutoPlay();
        registerDown();
        
        // Only pull-to-refresh is used; the list has no load-more.
        mHomeRefresh.setEnableLoadmore(false);
    }
    
    @Override
    public void initListener() {
        mHomeToolbar.setToolbarListener(this);
        // slideType picks the action: 1 opens the URL in WebActivity, 2 treats the URL as a QR
        // query, 3 as an activity query, and 4 opens the AR model scene once permission is
        // granted. Any other value does nothing.
        mBannerView.setOnBannerClickListener(position -> {
            CBanner aBanner = bannerList.get(position);
            switch (aBanner.getSlideType()) {
                case 1:
                    Intent intent = new Intent(fActivity, WebActivity.class);
                    intent.putExtra("RESULT_URL", aBanner.getUrl());
                    intent.putExtra("RESULT_TITLE", aBanner.getTitle());
                    startActivity(intent);
                    break;
                case 2:
                    getQrCodeInfo(aBanner.getUrl());
                    break;
                case 3:
                    getActivityInfo(aBanner.getUrl());
                    break;
                case 4:
                    strStart = "ArModel";
                    if (checkPermission()) {
                        start2ArModel();
                    }
                    break;
            }
        });
        
        //添加页面选中监听器，每个页面选择点的管理
        mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(int position) {
                // Adding realCount before the modulo keeps a position of -1 on the last dot.
                // Example with 3 banners, lastPosition 2 and position 3: dot (2+3)%3=2 is cleared
                // and dot (3+3)%3=0 is selected.
                int realCount = bannerList.size();
                if (realCount == 0) {
                    mIndicatorImages.get(position).setImageResource(mIndicatorSelectedResId);
                } else {
                    mIndicatorImages.get((lastPosition + realCount) % realCount)
                            .setImageResource(mIndicatorUnselectedResId);
                    mIndicatorImages.get((position + realCount) % realCount)
                            .setImageResource(mIndicatorSelectedResId);
                }
                lastPosition = position;
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
        });
        
        // Reloads both the list and the banner; finishRefresh is called at once and does not wait
        // for the network responses.
        mHomeRefresh.setOnRefreshListener(refreshLayout -> {
            getHomeActivities();
            getRefreshBannerData();
            refreshLayout.finishRefresh();
        });
        
        // The tapped row's activity is always stored; only a tap on a group header opens the
        // extended list for that group.
        mSectionAdapter.setOnItemChildClickListener(((adapter, view, position) -> {
            HomeSection homeSection = (HomeSection) adapter.getData().get(position);
            appActivity = homeSection.t;
            if (view.getId() == R.id.act_header_layout) {
                start2Extend(homeSection.getAgId(), homeSection.getAgName());
            }
        }));
        
        // "0101" is the entry getHomeActivities appends after all groups and opens graffiti; "01"
        // is the placeholder for an empty group and is ignored. A normal scan activity opens the
        // scanner after the permission check, and every other activity opens the description
        // screen.
        mSectionAdapter.setOnItemClickListener(((adapter, view, position) -> {
            HomeSection homeSection = (HomeSection) adapter.getData().get(position);
            AppActivity appActivity = homeSection.t;
            this.appActivity = appActivity;
            if (appActivity.getaId().equals("0101")) {
                strStart = "start2Graffiti";
                if (checkPermission()) {
                    start2Graffiti();
                }
            } else if (appActivity.getaId().equals("01")) {
                //这个为不显示数据时为防止崩溃占位的虚拟活动
            } else {
                if (appActivity.isNormal() && appActivity.isScan()) {
                    strStart = "doScan";
                    if (checkPermission()) {
                        doScan();
                    }
                } else {
                    start2Describe(appActivity);
                }
            }
        }));
        
        //设置空布局的点击事件
        mNoDataView.setOnClickListener(view -> getHomeActivities());
    }
    
    /**
     * 摄像机内容表
     *
     * @param appActivity 首页显示的应用对象
     */
    private void start2Graphic(AppActivity appActivity) {
        Intent intent = new Intent(fActivity, GraphicActivity.class);
        intent.putExtra("RESOURCE_TYPE", appActivity.getScanType());
        intent.putExtra("RESOURCE_ID", appActivity.getaId());
        intent.putExtra("RESOURCE_MATCH", appActivity.getScanValue());
        
        // Relative path package name + id, then version, which is the folder layout start2Download
        // unzips into under the root path.
        intent.putExtra("RESOURCE_NAME",
                appActivity.getPackageName() + appActivity.getaId() + File.separator + appActivity.getaVersion());
        startActivity(intent);
    }
    
    /**
     * 构造AR项目启动逻辑
     *
     * @param appActivity 应用对象
     */
    private void start2Config(AppActivity appActivity) {
        HttpUtils.setAJoin(appActivity.getaId(), appActivity.getScanType(),
                PreferenceUtils.getUserId(fActivity));
        // Same package + id / version folder as in start2Graphic, passed to the Unity scene so it
        // can load the unzipped project.
        final String pathName = appActivity.getPackageName()
                + appActivity.getaId() + File.separator + appActivity.getaVersion();
        Intent intent = new Intent(fActivity, UnityArActivity.class);
        // SCENE_ID values used in this class: "1" AR model, "2" unpacked project at FILE_PATH, "3"
        // graffiti.
        intent.putExtra("SCENE_ID", "2");
        intent.putExtra(UnityArActivity.FILE_PATH, pathName);
        startActivity(intent);
    }
    
    /**
     * 启动扩展活动列表
     *
     * @param agId 扩展组ID
     * @param agName 扩展组名称
     */
    private void start2Extend(String agId, String agName) {
        Intent intent = new Intent(fActivity, ExtendListActivity.class);
        intent.putExtra("GROUP_ID", agId);
        intent.putExtra("GROUP_NAME", agName);
        startActivity(intent);
    }
    
    /**
     * 跳转到涂鸦界面
     */
    private void start2Graffiti() {
        Intent graffitiIntent = new Intent(fActivity, UnityArActivity.class);
        graffitiIntent.putExtra("SCENE_ID", "3");
        startActivity(graffitiIntent);
    }
    
    /**
     * 跳转到对应活动或通用统一说明界面
     *
     * @param appActivity 要跳转的应用活动对象
     */
    private void start2Describe(AppActivity appActivity) {
        Intent intent = new Intent(fActivity, ChooseDescribeActivity.class);
        // TYPE_ID_GQ is sent only for a scan activity that is not normal; every other combination
        // gets TYPE_ID_NOR.
        if (appActivity.isNormal() || !appActivity.isScan()) {
            intent.putExtra("ID_TYPE", "TYPE_ID_NOR");
        } else {
            intent.putExtra("ID_TYPE", "TYPE_ID_GQ");
        }
        intent.putExtra("IS_LOADING", appActivity.isLoading());
        intent.putExtra("ACTIVITY_ID", appActivity.getaId());
        startActivity(intent);
    }
    
    private void start2ArModel() {
        Intent modelIntent = new Intent(fActivity, UnityArActivity.class);
        modelIntent.putExtra("SCENE_ID", "1");
        startActivity(modelIntent);
    }
    
    /**
     * 获取首页的Banner图数据
     */
    private void getBannerData() {
        new ApiLoader().getBannerList(new BaseObserver<List<CBanner>>() {
            @Override
            public void onNext(@NonNull List<CBanner> banners) {
                super.onNext(banners);
                try {
                    // The list is replaced and the dots are rebuilt before setPages, so the
                    // indicator count matches the pages. The offscreen limit equals the banner
                    // count, so every page stays alive, and pages advance every 3000 ms. Any
                    // exception is swallowed, which leaves isInitBanner false, so the next refresh
                    // runs the full setup again.
                    bannerList = banners;
                    initIndicator();
                    mBannerView.setPages(banners, CustomViewHolder::new);
                    mBannerView.setOffscreenPageLimit(bannerList.size())
                            .setBannerStyle(0)
                            .setAutoPlay(true)
                            .setDelayTime(3000).start();
                    isInitBanner = true;
                } catch (Exception ignored) {
                }
            }
            
            @Override
            public void onError(@NonNull Throwable e) {
                super.onError(e);
            }
        });
    }
    
    private void getRefreshBannerData() {
        // If the first setup never finished, the full setup runs again; otherwise the running
        // banner is only given the new pages through update, after the dots are rebuilt.
        if (!isInitBanner) {
            getBannerData();
        } else {
            new ApiLoader().getBannerList(new BaseObserver<List<CBanner>>() {
                @Override
                public void onNext(@NonNull List<CBanner> banners) {
                    super.onNext(banners);
                    bannerList = banners;
                    initIndicator();
                    mBannerView.update(banners);
                }
                
                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                }
            });
        }
    }
    
    /**
     * 获取首页活动数据
     */
    private void getHomeActivities() {
        // With no connection no request is sent and the empty view shows the network error text.
        if (NetWorkUtil.isNetworkConnected()) {
            new ApiLoader().getHomeActivityList(new BaseObserver<List<ActivityGroup>>() {
                @Override
                public void onNext(@NonNull List<ActivityGroup> activityGroupList) {
                    super.onNext(activityGroupList);
                    // Builds a flat list: a header section for each group, then one row per
                    // activity, or a "01" placeholder if the group has none, and finally one
                    // "0101" row. Example: group A with 2 activities and group B with none gives A
                    // header, a1, a2, B header, 01, 0101.
                    List<HomeSection> homeSectionList = new ArrayList<>();
                    if (activityGroupList.size() > 0) {
                        for (int i = 0; i < activityGroupList.size(); i++) {
                            ActivityGroup aActivityGroup = activityGroupList.get(i);
                            homeSectionList.add(new HomeSection(true, aActivityGroup.getAgName(), aActivityGroup.getAgId()));
                            if (aActivityGroup.getHomeActivities().size() > 0) {
                                for (AppActivity appActivity : aActivityGroup.getHomeActivities()) {
                                    // Scan activities always count as downloaded. Any other
                                    // activity counts as downloaded only if root + package + id /
                                    // version exists, and never if it has no package name.
                                    boolean isDownload = true;  //默认期初为下载好了的
                                    if (!appActivity.isScan()) {
                                        if (!StringUtils.isEmpty(appActivity.getPackageName())) {
                                            String filePath = FileUtils.getRootPath(fActivity) +
                                                    appActivity.getPackageName()
                                                    + appActivity.getaId() + File.separator + appActivity.getaVersion();
                                            isDownload = FileUtils.isFileExists(filePath);
                                        } else {
                                            isDownload = false;
                                        }
                                    }
                                    
                                    if (appActivity.isPreload()) {
                                        //后台开启异步下载,下载了的手动修改为已下载
                                        //前提首先确定此应用活动没有被下载过或是下载更新过
                                        if (!isDownload) {
                                            // The download runs in the background and reports its
                                            // progress through RxBus, so the row built here is
                                            // updated later by registerDown.
                                            start2Download(appActivity);
                                        }
                                    }
                                    appActivity.setDownload(isDownload);
                                    
                                    //如若没有被下载，同时之前有下载过的信息就是更新
                                    boolean isUpdate = !StringUtils.isEmpty(appActivity.getPackageName())
                                            && FileUtils.isFileExists(FileUtils.getRootPath(fActivity) +
                                            appActivity.getPackageName() + appActivity.getaId());
                                    appActivity.setUpdate(isUpdate && !isDownload);
                                    
                                    homeSectionList.add(new HomeSection(appActivity));
                                }
                            } else {
                                //用虚拟活动占位防止崩溃
                                homeSectionList.add(new HomeSection(new AppActivity("01")));
                            }
                        }
                        homeSectionList.add(new HomeSection(new AppActivity("0101")));
                        mSectionAdapter.setNewData(homeSectionList);
                        
                        //首次设置脚布局视图
                        if (isFirst) {
                            isFirst = false;
                            View noDataBottomView = getLayoutInflater()
                                    .inflate(R.layout.data_footer_view,
                                            (ViewGroup) mRecyclerView.getParent(), false);
                            mSectionAdapter.addFooterView(noDataBottomView);
                        }
                    } else {
                        // An empty group list shows the no-data text in the empty view.
                        mNoDataHit.setText(getString(R.string.no_data));
                        mSectionAdapter.setEmptyView(mNoDataView);
                    }
                }
                
                @Override
                public void onError(@NonNull Throwable e) {
                    super.onError(e);
                    // A failed request shows the error text; tapping the empty view calls
                    // getHomeActivities again.
                    mNoDataHit.setText(getString(R.string.get_data_error));
                    mSectionAdapter.setEmptyView(mNoDataView);
                }
            });
        } else {
            mNoDataHit.setText(getString(R.string.net_error));
            mSectionAdapter.setEmptyView(mNoDataView);
        }
    }
    
    /**
     * 获取活动信息并跳转到说明界面
     *
     * @param url Banner的url
     */
    private void getActivityInfo(String url) {
        new ApiLoader().getActivityInfo(new BaseObserver<List<AppActivity>>() {
            @Override
            public void onNext(@NonNull List<AppActivity> activities) {
                super.onNext(activities);
                // Only the first returned activity is used; an empty list does nothing.
                if (activities.size() > 0) {
                    AppActivity aActivity = activities.get(0);
                    if (aActivity != null) {
                        aActivity.setScanType("0");
                        start2Describe(aActivity);
                    }
                }
            }
        }, url);
    }
    
    /**
     * 广告二维码数据
     *
     * @param url 广告二维码对应的url
     */
    private void getQrCodeInfo(String url) {
        if (NetWorkUtil.isNetworkConnected()) {
            new ApiLoader().getQrInfo(new BaseObserver<List<GQActivity>>() {
                @Override
                public void onNext(@NonNull List<GQActivity> gqActivities) {
                    super.onNext(gqActivities);
                    // Only the first result is read: qType "0" opens the scanner after the
                    // permission check, and any other type is turned into an AppActivity for the
                    // description screen. An empty result does nothing.
                    if (gqActivities.size() > 0) {
                        if (gqActivities.get(0).getQType().equals("0")) {
                            strStart = "doScan";
                            if (checkPermission()) {
                                doScan();
                            }
                        } else {
                            GQActivity gqActivity = gqActivities.get(0);
                            AppActivity appActivity = new AppActivity(gqActivity.getQId(),
                                    gqActivity.getName(), gqActivity.getQType(),
                                    "1", gqActivity.getDescript(),
                                    gqActivity.getNormalUrl(), gqActivity.getSmallUrl(), gqActivity.getScanImg(),
                                    gqActivity.getScanValue());
                            start2Describe(appActivity);
                        }
                    }
                }
            }, url);
        } else {
            // With no connection the QR request is not sent and a toast is shown.
            ToastUtils.showShort(fActivity, getString(R.string.network_connect));
        }
    }
    
    /**
     * 初始化指示器
     */
    private void initIndicator() {
        // Both the list and the container are cleared, so the dot count always equals
        // bannerList.size(). The first dot starts selected.
        mIndicatorImages.clear();
        mIndicator.removeAllViews();
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView imageView = new ImageView(fActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, not dp.
            params.leftMargin = 4;
            params.rightMargin = 4;
            if (i == 0) {
                imageView.setImageResource(mIndicatorSelectedResId);
            } else {
                imageView.setImageResource(mIndicatorUnselectedResId);
            }
            mIndicatorImages.add(imageView);
            mIndicator.addView(imageView, params);
        }
    }
    
    /**
     * 用于下载非扫码获取的AR活动
     *
     * @param downAct 需要下载解压的应用对象
     */
    private void start2Download(AppActivity downAct) {
        String rootPath = FileUtils.getRootPath(fActivity);
        String actDirPath = rootPath + downAct.getPackageName() + downAct.getaId();
        String downName = downAct.getDownUrl()
                .substring(downAct.getDownUrl().lastIndexOf("/") + 1);
        // The package name, id, version and URL file name all come from the server. If any of the
        // resulting paths resolves outside the root, for example a version of "../x", the method
        // returns without downloading.
        if (!isInsideRoot(rootPath, actDirPath)
                || !isInsideRoot(rootPath, actDirPath + File.separator + downAct.getaVersion())
                || !isInsideRoot(rootPath, rootPath + downName)) {
            return;
        }
        //获取活动存储路径
        if (FileUtils.isFileExists(FileUtils.getRootPath(fActivity)
                + downAct.getPackageName() + downAct.getaId())) {
            FileUtils.deleteFilesInDir(FileUtils.getRootPath(fActivity)
                    + downAct.getPackageName() + downAct.getaId());     //删除之前的文件
        }
        String fileName = downAct.getDownUrl()
                .substring(downAct.getDownUrl().lastIndexOf("/") + 1);
        // The zip is saved directly in the root folder under the last URL segment, the same name
        // that was checked as downName.
        String filePath = FileUtils.getRootPath(fActivity) + fileName;
        
        // Every callback posts the same downAct object as an "ACT" event; registerDown copies its
        // flags and progress onto every non-scan row with the same id.
        new FileLoader().downloadFile(downAct.getDownUrl(), filePath, new DownListener() {
            @Override
            public void onStart() {
                downAct.setUpdate(false);
                downAct.setDownload(false);
                downAct.setLoading(true);
                //通知下载开始
                RxBus.getInstance().post(new MessageEvent("ACT", downAct));
            }
            
            @Override
            public void onProgress(int progress) {
                downAct.setProgress(progress);
                RxBus.getInstance().post(new MessageEvent("ACT", downAct));
            }
            
            @Override
            public void onFinish() {
                //在下载完成的时候进行解压和信息存储加载
                String unZipPath = FileUtils.getRootPath(fActivity) + downAct.getPackageName()
                        + downAct.getaId() + File.separator + downAct.getaVersion();
                try {
                    // An IOException while unzipping goes to downFailed, which can retry. The zip
                    // is deleted only after a successful unzip, DB insert and report.
                    ZipUtils.unzipFile(filePath, unZipPath);
                    downAct.setLoading(false);
                    downAct.setDownload(true);
                    //通知下载状态更新
                    RxBus.getInstance().post(new MessageEvent("ACT", downAct));
                    //存入数据库信息
                    if (!downAct.isPreload()) {
                        DBUtils.insertDB(fActivity, downAct.getaId(), downAct.getaName(), downAct.getSummaryBg(),
                                unZipPath, "2", downAct.getFileSize());
                    }
                    //调用api信息上传接口
                    HttpUtils.setADS(downAct.getaId(), PreferenceUtils.getUserId(fActivity));
                    FileUtils.deleteFile(filePath);
                } catch (IOException ioE) {
                    downFailed(downAct);
                }
            }
            
            @Override
            public void onFailed(Exception e) {
                downFailed(downAct);
            }
        });
    }
    
    //判断路径是否位于根目录之下
    private boolean isInsideRoot(String rootPath, String path) {
        // Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
        // folder from matching by prefix: root "/data/ar" must not accept "/data/ar2/x". An
        // IOException counts as outside the root.
        try {
            String root = new File(rootPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    //下载失败进行的相关操作
    private void downFailed(AppActivity activity) {
        // A preloaded activity restarts its download once, when the network is connected. Other
        // activities, and a preloaded one that fails again, get an error toast, and their loading
        // and downloaded flags are cleared so the list hides the progress bar.
        if (activity.isPreload() && NetWorkUtil.isNetworkConnected() && preloadRetried.add(activity.getaId())) {
            start2Download(activity);
        } else {
            // The toast is posted with runOnUiThread because this can run from a download callback
            // rather than the UI thread.
            fActivity.runOnUiThread(() -> ToastUtils.showMError(fActivity, null));
            //通知隐藏下载进度条
            activity.setLoading(false);
            activity.setDownload(false);
            RxBus.getInstance().post(new MessageEvent("ACT", activity));
        }
    }
    
    //注册下载状态事件接收者
    private void registerDown() {
        // Header sections have no activity (t is null) and are skipped. Each matching row gets
        // progress and all three flags, then its own notifyItemChanged, so several rows with the
        // same id are all refreshed.
        Disposable subscription = RxBus.getInstance().register(MessageEvent.class, messageEvent -> {
            if (messageEvent.getReceiver().equals("ACT")) {
                AppActivity message = (AppActivity) messageEvent.getMessage();
                if (mSectionAdapter.getData().size() > 0) {
                    for (int i = 0; i < mSectionAdapter.getData().size(); i++) {
                        HomeSection homeSecAct = mSectionAdapter.getData().get(i);
                        if (homeSecAct.t != null && homeSecAct.t.getaId().equals(message.getaId())
                                && !homeSecAct.t.isScan()) {
                            //说明当前的应用活动已经到达列表
                            //那么就可以直接进行属性修改了
                            homeSecAct.t.setProgress(message.getProgress());
                            homeSecAct.t.setDownload(message.isDownload());
                            homeSecAct.t.setUpdate(message.isUpdate());
                            homeSecAct.t.setLoading(message.isLoading());
                            mSectionAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        });
        // The subscription is stored under HomeFragment.class, the key unRegisterDown releases.
        RxBus.getInstance().addSubscription(HomeFragment.class, subscription);
    }
    
    //解除下载状态事件接收者
    private void unRegisterDown() {
        RxBus.getInstance().unSubscribe(HomeFragment.class);
    }
    
    /**
     * 检查到权限后执行
     */
    private void checkToStart() {
        // strStart holds the action chosen before checkPermission. When a permission request
        // interrupts the action, it is resumed from here by the 1101/1102 callbacks. Every caller shown
        // sets strStart first, because switching on a null String throws.
        switch (strStart) {
            case "start2Graphic":
                start2Graphic(appActivity);
                break;
            case "start2Config":
                start2Config(appActivity);
                break;
            case "start2Graffiti":
                start2Graffiti();
                break;
            case "doScan":
                doScan();
                break;
            case "ArModel":
                start2ArModel();
                break;
        }
    }
    
    @Override
    public void onToolbarClick(View view) {
        // The right toolbar icon opens the scanner, through the same permission gate as the other
        // scan entry points.
        if (view.getId() == R.id.toolbar_right_iv) {
            strStart = "doScan";
            if (checkPermission()) {
                doScan();
            }
        }
    }
    
    @SuppressLint("CheckResult")
    private void doScan() {
        startActivity(new Intent(fActivity, ScanActivity.class));
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Stops the banner timer while the fragment is not visible.
        mBannerView.stopAutoPlay();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pending action runs only when 1101 or 1102 comes back and no further permission
        // request is needed.
        if ((requestCode == 1101 || requestCode == 1102) && !shouldRequestPermissionAgain()) {
            checkToStart();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same resume check as for permission results, for a screen that returns with request
        // code 1101 or 1102.
        if ((requestCode == 1101 || requestCode == 1102) && !shouldRequestPermissionAgain()) {
            checkToStart();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the RxBus receiver, so download events that arrive after destruction no longer
        // reach the adapter.
        unRegisterDown();
    }
}
