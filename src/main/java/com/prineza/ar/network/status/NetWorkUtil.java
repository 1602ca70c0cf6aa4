package com.prineza.ar.network.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prineza.ar.ArApplication;

/**
 * The state of the active network, read through the application.
 */
public class NetWorkUtil {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) ArApplication.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /* 当前是否使用移动数据 */
    public static boolean isMobileConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
