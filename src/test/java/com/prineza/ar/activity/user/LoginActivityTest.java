package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prineza.ar.R;
import com.prineza.ar.network.StandInServer;
import com.prineza.ar.util.PreferenceUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginActivityTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandInServer.stop(server);
    }

    @Test
    public void qqLoginSignsInAtTheServer() throws Exception {
        assertSignsIn(R.id.login_by_qq, "QQ local user");
    }

    @Test
    public void weChatLoginSignsInAtTheServer() throws Exception {
        assertSignsIn(R.id.login_by_wechat, "WeChat local user");
    }

    private static void assertSignsIn(int button, String nick) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(button).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        Context context = activity.getApplicationContext();
        assertEquals(nick, PreferenceUtils.getUserNick(context));
        assertTrue(PreferenceUtils.getRegister(context));
        assertFalse(PreferenceUtils.getUserToken(context).isEmpty());
    }
}
