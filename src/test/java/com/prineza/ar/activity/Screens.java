package com.prineza.ar.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** What the media screens' tests share: wifi and the camera granted, waiting on the main looper. */
final class Screens {

    private Screens() {
    }

    static void wifiAndCamera() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs the main looper until the value is there (not null, not false). */
    static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The server's latest statistics call on this path. */
    static Map<String, String> awaitStat(ApiServer server, String path, String id) throws Exception {
        return await(() -> {
            Map<String, String> found = null;
            for (Map<String, String> s : server.statistics()) {
                if (s.get("path").equals(path) && id.equals(s.get("activityId"))) found = s;
            }
            return found;
        });
    }
}
