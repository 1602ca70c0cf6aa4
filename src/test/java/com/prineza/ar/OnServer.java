/*
 * Shared base for screen tests that talk to the API server. One server serves each test class: it
 * starts before the first test, stops after the last, and is held in a static field that
 * subclasses read. Before each test, two library statics are reset by reflection so that the new
 * test's temporary folders are used. The helpers build on await, which idles the main looper and
 * polls a condition. awaitStat, signInBySms, sendAdvice and Reply.await all wait through it, so
 * each is bounded by its ten-second limit.
 */
package com.prineza.ar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prineza.ar.activity.MainActivity;
import com.prineza.ar.activity.user.LoginActivity;
import com.prineza.ar.db.DBManager;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.StandInServer;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.PreferenceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Screen tests on the stand-in API server (subclasses run with @ConscryptMode(OFF)): its start
 * and stop, and what they share: waiting on the main looper, a signed-in user, the me tab.
 */
public abstract class OnServer {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandInServer.stop(server);
    }

    /** The app's statics outlive each test's temporary folders: resource.db, FileProvider's roots. */
    @Before
    public void forgetLastTestsFolders() throws Exception {
        // Nulling DBManager's cached instance drops the one bound to the previous test's folder.
        Field instance = DBManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider caches parsed path roots per authority in this static map; clearing it
        // forces them to be read again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the value is there (not null, not false). */
    public static <T> T await(Callable<T> value) {
        // The deadline is checked only after a poll fails, so a value that is already present
        // still returns past the limit; each round idles, polls, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v;
            try {
                v = value.call();
            } catch (Exception e) {
                // A condition that throws fails the test at once instead of being retried.
                throw new AssertionError(e);
            }
            // A Boolean counts as ready only when true; any other non-null value, even an empty
            // map, counts as ready.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void wifiAndCamera() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network to any code that asks ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The server's latest statistics call on this path for this activity. */
    public static Map<String, String> awaitStat(String path, String id) {
        return await(() -> {
            Map<String, String> found = null;
            // Scans the whole list and keeps the last match, so it returns the latest call;
            // returning null keeps await polling.
            for (Map<String, String> s : server.statistics()) {
                if (s.get("path").equals(path) && id.equals(s.get("activityId"))) found = s;
            }
            return found;
        });
    }

    /** Drags a refresh layout's content down (dy > 0) or up (dy < 0) and lets go. */
    public static void pull(View layout, float dy) {
        long t = SystemClock.uptimeMillis();
        // The touches start at the view's centre.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of a quarter each: with y = 400 and dy = 200 they reach 450, 500, 550 and
        // 600, and ACTION_UP lands at 600.
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Signs in by SMS through LoginActivity with the code the server sent. */
    public static void signInBySms(String phone) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_input_account)).setText(phone);
        // Asks the server to send a code, then waits until the server has recorded one for this
        // phone before typing it in.
        login.findViewById(R.id.login_vbtn).performClick();
        await(() -> server.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.login_vcode)).setText(server.smsCode(phone));
        login.findViewById(R.id.login_btn).performClick();
        // Sign-in counts as done when LoginActivity finishes itself.
        await(login::isFinishing);
    }

    /** Sends advice as the signed-in user; the stand-in staff answer it at once. */
    public static void sendAdvice(String text) {
        Map<String, Object> advice = new HashMap<>();
        // The sender is whichever user id preferences hold, so an earlier signInBySms decides who
        // sends.
        advice.put("memberId", PreferenceUtils.getUserId(RuntimeEnvironment.getApplication()));
        advice.put("context", text);
        boolean[] sent = {false};
        new ApiLoader().uploadOpinion(new BaseObserver<List<Boolean>>() {
            @Override
            public void onNext(List<Boolean> ok) {
                sent[0] = true;
            }
        }, advice);
        // Only onNext sets the flag; if the request errors, await times out after ten seconds.
        await(() -> sent[0]);
    }

    /** The text of the activity's TextView. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under view holds this text. */
    public static boolean shows(View view, String text) {
        // Depth first and stops at the first match; a hidden view and everything under it never
        // match.
        if (!view.isShown()) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** MainActivity with its me tab chosen. */
    public static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is idled after the click, so work that the click posted to the main looper
        // has run before return.
        main.findViewById(R.id.navbar_pc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Keeps what an API request delivers to the main looper. */
    public static class Reply<T> extends BaseObserver<T> {
        public T value;
        public Throwable error;
        /**
         * Set by onError or onComplete but not by onNext, so await waits for the stream to end;
         * value keeps the last item delivered.
         */
        private boolean done;

        @Override
        public void onNext(T t) {
            // super runs first so BaseObserver's own handling still happens.
            super.onNext(t);
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            error = e;
            done = true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            done = true;
        }

        public Reply<T> await() {
            // Waits through OnServer.await, so it fails after ten seconds if the stream never
            // ends.
            OnServer.await(() -> done);
            return this;
        }
    }
}
