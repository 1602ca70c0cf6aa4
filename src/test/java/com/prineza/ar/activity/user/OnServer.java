package com.prineza.ar.activity.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prineza.ar.R;
import com.prineza.ar.activity.MainActivity;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.StandInServer;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.PreferenceUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** Screen tests on the stand-in server: its start and stop, a signed-in user, the me tab. */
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

    /** Runs the main looper until done holds. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Signs in by SMS through LoginActivity with the code the server sent. */
    public static void signInBySms(String phone) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_input_account)).setText(phone);
        login.findViewById(R.id.login_vbtn).performClick();
        await(() -> server.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.login_vcode)).setText(server.smsCode(phone));
        login.findViewById(R.id.login_btn).performClick();
        await(login::isFinishing);
    }

    /** Sends advice as the signed-in user; the stand-in staff answer it at once. */
    public static void sendAdvice(String text) throws Exception {
        Map<String, Object> advice = new HashMap<>();
        advice.put("memberId", PreferenceUtils.getUserId(RuntimeEnvironment.getApplication()));
        advice.put("context", text);
        boolean[] sent = {false};
        new ApiLoader().uploadOpinion(new BaseObserver<List<Boolean>>() {
            @Override
            public void onNext(List<Boolean> ok) {
                sent[0] = true;
            }
        }, advice);
        await(() -> sent[0]);
    }

    /** The text of the activity's TextView. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under view holds this text. */
    public static boolean shows(View view, String text) {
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
        main.findViewById(R.id.navbar_pc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
