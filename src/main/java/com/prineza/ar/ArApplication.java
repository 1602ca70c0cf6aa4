/*
 * Sets up process-wide state when the app starts: default pull-to-refresh header and footer
 * styles, a shared SSL socket factory, and removal of leftover cache, temp, extracted .apk and
 * temporary model files. Static accessors return the single instance and the SSL factory, and both
 * stay null until onCreate has run. getProxy creates one video cache proxy per application on
 * first use and returns that same server on later calls.
 */
package com.prineza.ar;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.prineza.ar.network.SSLSocketClient;
import com.prineza.ar.util.FileUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.io.File;

import javax.net.ssl.SSLSocketFactory;

public class ArApplication extends Application {


    /**
     * Assigned in onCreate and null before it, so getApplication and the footer creator below
     * depend on onCreate having run first.
     */
    private static ArApplication arApplication;
    private static SSLSocketFactory sslSocketFactory;
    private HttpProxyCacheServer mProxyCacheServer;

    static {
        // The static block only registers factories with SmartRefreshLayout; the lambdas run
        // later, each time a refresh layout needs a header or footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater((context, layout) -> {
            layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_btn_color);
            return new ClassicsHeader(context)
                    .setSpinnerStyle(SpinnerStyle.Translate);
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater((context, layout) -> {
            ClassicsFooter footer = new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            // getApplication is called when a footer is built, not when the class loads, so a
            // footer built before onCreate would find no instance.
            footer.setAccentColor(getApplication().getResources().getColor(R.color.base_btn_color));
            footer.setPrimaryColor(getApplication().getResources().getColor(android.R.color.transparent));
            return footer;
        });
    }


    public static ArApplication getApplication() {

        return arApplication;

    }

    public static SSLSocketFactory getSSLSocketFactory() {

        return sslSocketFactory;

    }

    @Override
    public void onCreate() {

        super.onCreate();

        this.arApplication = this;

        // Built once here and shared through getSSLSocketFactory.
        sslSocketFactory = SSLSocketClient.getSSLSocketFactory(arApplication);

        FileUtils.createOrExistsDir(FileUtils.getArPath(this));//创建文件夹

        String tempFilePath = FileUtils.getTempFile(this);

        FileUtils.getArFile(this);

        String outputPath = FileUtils.getRootPath(this);

        // getExternalCacheDirs gives one cache directory per external storage volume, and each one
        // is emptied.
        File[] cacheDirs = getExternalCacheDirs();//清除缓存视频等内容

        for (File file : cacheDirs) {

            FileUtils.deleteFilesInDir(file);

        }

        if (FileUtils.isFileExists(tempFilePath)) {

            FileUtils.deleteFilesInDir(tempFilePath);//删除临时文件夹

        }

        FileUtils.deleteFilesInDirWithFilter(FileUtils.getFileByPath(outputPath), ".apk");//清除提取文件夹里的安装包信息

        // The whole temp model folder is removed here, not just its contents.
        String tempModelPath = FileUtils.getModelPath(this)+"temp";
        if (FileUtils.isFileExists(tempModelPath)) {
            FileUtils.deleteDir(tempModelPath);
        }


    }

    public static HttpProxyCacheServer getProxy(Context context) {
        // The cast requires an application context whose Application class is ArApplication.
        ArApplication app = (ArApplication) context.getApplicationContext();
        return app.mProxyCacheServer == null ? (app.mProxyCacheServer = app.newProxy()) : app.mProxyCacheServer;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

}
