/*
 * Checks MainActivity's me tab against the inherited server. A signed-in user sees a nickname, an
 * unread marker and logout. A replaced token is cleared. Destroying the activity before the tab's
 * answers arrive does not crash. The update download leads on to the install screen. Sign-in,
 * feedback, tab opening, text reading and await all come from the OnServer base class, and each
 * test signs in with a different phone number.
 */
package com.prineza.ar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.activity.MainActivity;
import com.prineza.ar.activity.user.LoginActivity;
import com.prineza.ar.OnServer;
import com.prineza.ar.util.FileUtils;
import com.prineza.ar.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PCFragmentTest extends OnServer {

    @Test
    public void aRegisteredUserSeesNickAndUnreadDotThenLogsOutToANewVisitor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signInBySms("13800000001");
        String id = PreferenceUtils.getUserId(app);
        sendAdvice("More models, please");

        MainActivity main = meTab();
        View logout = main.findViewById(R.id.btn_pc_logout);
        // The nickname and the unread option only show once the tab's requests answer, so both are
        // awaited before logout's visibility is asserted.
        await(() -> text(main, R.id.pc_info_tv).equals("User0001"));
        await(() -> main.findViewById(R.id.pc_option_read).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_sure).performClick();
        // Logout is expected to leave a new, non-empty user id that differs from the signed-in
        // one, with the registered flag cleared.
        await(() -> !PreferenceUtils.getUserId(app).isEmpty() && !id.equals(PreferenceUtils.getUserId(app)));
        assertFalse(PreferenceUtils.getRegister(app));
        assertEquals(main.getString(R.string.login_register), text(main, R.id.pc_info_tv));
        assertEquals(View.GONE, logout.getVisibility());
    }

    @Test
    public void aTokenOutdatedByALoginElsewhereIsDropped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signInBySms("13800000011");
        String old = PreferenceUtils.getUserToken(app);
        // Signing in again with the same phone is expected to issue a new token. Putting the first
        // token back leaves one the server no longer maps to a member, so a token call is answered
        // with code -1 and "token expired, please log in".
        signInBySms("13800000011");
        PreferenceUtils.setUserToken(app, old);

        MainActivity main = meTab();
        await(() -> PreferenceUtils.getUserToken(app).isEmpty());
        assertEquals("token expired, please log in", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.login_register), text(main, R.id.pc_info_tv));
    }

    @Test
    public void leavingBeforeTheMeTabsAnswersComeIsNoCrash() {
        signInBySms("13800000021");
        // A one-element array lets the handler lambda record the throwable. The previous handler
        // is put back in finally, so later tests keep their own.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler was = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e); // a crash on a device
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().findViewById(R.id.navbar_pc).performClick();
            main.get().getSupportFragmentManager().executePendingTransactions(); // the me tab asks
            main.pause().stop().destroy();
            long end = System.currentTimeMillis() + 1000; // the answer has come by then
            // await serves as a timed wait here: its condition only turns true after a second,
            // which gives a late answer time to reach the destroyed activity.
            await(() -> System.currentTimeMillis() > end);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(was);
        }
        assertNull(crash[0]);
    }

    @Test
    public void aVisitorIsOfferedTheNewerVersionAndItsDownloadGoesToInstall() throws Exception {
        MainActivity main = meTab();
        await(() -> text(main, R.id.pc_version_hit).equals(main.getString(R.string.app_update_hit)));
        main.findViewById(R.id.pc_version).performClick();
        // Without install permission, the download is expected to end in a request for the
        // unknown-sources settings, started for result, with 110.apk written under the root path.
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        assertTrue(new File(FileUtils.getRootPath(main) + "110.apk").isFile());

        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // Allowing package installs and returning RESULT_OK resumes the flow, which is then
        // expected to start a view intent for the package archive type.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // This is a visitor who never signed in, so the header layout is expected to open
        // LoginActivity.
        main.findViewById(R.id.pc_layout).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
