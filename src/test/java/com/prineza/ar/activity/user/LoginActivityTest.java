/*
 * Covers LoginActivity's three ways in against the test server: QQ, WeChat and an SMS code. It
 * also covers the input checks made before any request. Each sign-in path ends in assertSignedIn,
 * which waits for the screen to finish and then reads what the login stored in preferences. The
 * SMS test also runs the main looper's clock forward through the resend button's countdown.
 */
package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginActivityTest extends OnServer {

    @Test
    public void qqLoginSignsInAtTheServer() throws Exception {
        assertSignsIn(R.id.login_by_qq, "QQ local user");
    }

    @Test
    public void weChatLoginSignsInAtTheServer() throws Exception {
        assertSignsIn(R.id.login_by_wechat, "WeChat local user");
    }

    @Test
    public void smsLoginTakesTheSentCodeAfterAWrongOneIsRefused() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        String phone = "13900000002";
        ((EditText) activity.findViewById(R.id.login_input_account)).setText(phone);
        Button codeButton = activity.findViewById(R.id.login_vbtn);
        codeButton.performClick();
        // The button is disabled once the code request is made and then counts down, starting at
        // 59 s.
        await(() -> !codeButton.isEnabled());
        assertEquals("59s " + activity.getString(R.string.register_v_code), codeButton.getText().toString());
        // Robolectric's paused main looper lets 60 simulated seconds pass at once, which runs out
        // the countdown and re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(codeButton.isEnabled());
        assertEquals(activity.getString(R.string.get_ver_code), codeButton.getText().toString());

        // The server records the code it sent to this phone, and the wrong code is picked to
        // differ from it: "1111" when the real one is "0000", else "0000".
        String code = server.smsCode(phone);
        EditText codeEdit = activity.findViewById(R.id.login_vcode);
        codeEdit.setText(code.equals("0000") ? "1111" : "0000");
        activity.findViewById(R.id.login_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins the login_failed text and the server's message with a full-width colon.
        assertEquals(activity.getString(R.string.login_failed) + "：wrong verification code",
                ShadowToast.getTextOfLatestToast());
        // A refused code leaves the screen open for another try.
        assertFalse(activity.isFinishing());

        codeEdit.setText(code);
        activity.findViewById(R.id.login_btn).performClick();
        assertSignedIn(activity, "User0002");
    }

    /**
     * Each error is asserted right after its click with no wait. "12900000003" is refused as
     * malformed although it has eleven digits, and an empty code and a three-digit code give
     * separate errors.
     */
    @Test
    public void phoneAndCodeAreCheckedBeforeAnyRequest() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText phone = activity.findViewById(R.id.login_input_account);
        EditText code = activity.findViewById(R.id.login_vcode);
        activity.findViewById(R.id.login_vbtn).performClick();
        assertEquals(activity.getString(R.string.register_phone_err1), text(activity, R.id.login_error));
        phone.setText("12900000003");
        activity.findViewById(R.id.login_vbtn).performClick();
        assertEquals(activity.getString(R.string.register_phone_err2), text(activity, R.id.login_error));

        phone.setText("13900000003");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.register_code_err1), text(activity, R.id.login_error));
        code.setText("123");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(activity.getString(R.string.register_code_err4), text(activity, R.id.login_error));
    }

    private static void assertSignsIn(int button, String nick) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(button).performClick();
        assertSignedIn(activity, nick);
    }

    /**
     * Finishing is taken as success, after which the preferences must hold the nick, the register
     * flag and a non-empty token.
     */
    private static void assertSignedIn(LoginActivity activity, String nick) throws Exception {
        await(activity::isFinishing);
        Context context = activity.getApplicationContext();
        assertEquals(nick, PreferenceUtils.getUserNick(context));
        assertTrue(PreferenceUtils.getRegister(context));
        assertFalse(PreferenceUtils.getUserToken(context).isEmpty());
    }
}
