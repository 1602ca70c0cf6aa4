/*
 * Walks the profile flow from the Me tab: a QQ sign-in, then UserInfoActivity changes the nick,
 * binds a phone and later changes it. Child screens are started for a result, so open builds the
 * child from the intent the parent asked with and keeps that request in asked. returnTo then waits
 * for the child to finish and feeds its result code and intent back to the parent. The helpers
 * share the fields asked and opened, so each open must come before its returnTo on the same
 * parent.
 */
package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.activity.MainActivity;
import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UserInfoActivityTest extends OnServer {
    /**
     * The last request for a result seen by open, which returnTo answers.
     */
    private IntentForResult asked;
    /**
     * The child last built by open, for callers that call open inside a lambda and cannot keep its
     * return value.
     */
    private Activity opened;

    @Test
    public void fromTheMeTabTheUserChangesNickThenBindsAndChangesThePhone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.login_by_qq).performClick();
        await(() -> PreferenceUtils.getRegister(app));
        MainActivity main = meTab();
        await(() -> text(main, R.id.pc_info_tv).equals("QQ local user"));
        main.findViewById(R.id.pc_layout).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("QQ local user", text(info, R.id.user_info_name));

        ChangeNickActivity nick = open(info, R.id.user_info_name_layout, ChangeNickActivity.class);
        nick.findViewById(R.id.change_name_btn).performClick(); // the nick as it was: refused here
        assertEquals(nick.getString(R.string.change_nick_name), text(nick, R.id.change_nick_error));
        ((EditText) nick.findViewById(R.id.change_name_et)).setText("Star");
        nick.findViewById(R.id.change_name_btn).performClick();
        returnTo(info, nick);
        assertEquals("Star", text(info, R.id.user_info_name));

        BindPhoneActivity bind = open(info, R.id.user_info_bind_layout, BindPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.bind_phone_enum)).setText("13700000004");
        bind.findViewById(R.id.bind_phone_vbtn).performClick();
        // The code button has the server send a code, and the test waits until one is recorded for
        // this number.
        await(() -> server.smsCode("13700000004") != null);
        ((EditText) bind.findViewById(R.id.bind_phone_evcode)).setText(server.smsCode("13700000004"));
        bind.findViewById(R.id.bind_phone_btn).performClick();
        returnTo(info, bind);
        assertEquals("13700000004", text(info, R.id.user_info_bind));

        pull(info.findViewById(R.id.user_info_refresh), 600); // reloads the user, now with a phone
        // After the refresh the bind row should open ChangePhoneActivity. open returns null while
        // it still opens BindPhoneActivity, so the await keeps clicking until the reload lands.
        await(() -> open(info, R.id.user_info_bind_layout, ChangePhoneActivity.class) != null);
        Activity change = opened;
        // The code goes to the old number 13700000004, so that is the number read back from the
        // server, not the new one.
        change.findViewById(R.id.change_phone_vbtn).performClick();
        await(() -> server.smsCode("13700000004") != null);
        ((EditText) change.findViewById(R.id.change_phone_num)).setText("13700000005");
        ((EditText) change.findViewById(R.id.change_phone_vcode)).setText(server.smsCode("13700000004"));
        change.findViewById(R.id.change_phone_btn).performClick();
        returnTo(info, change);
        assertEquals("13700000005", text(info, R.id.user_info_bind));
    }

    @Test
    public void aUserWithNoPhoneOpensAndIsOfferedTheBinding() {
        // A UserInfo with no phone, passed in the intent, makes the bind row start
        // BindPhoneActivity for a result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra(UserInfoActivity.USER_INFO, new UserInfo());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.user_info_bind_layout).performClick();
        assertEquals(BindPhoneActivity.class.getName(),
                shadowOf(info).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Clicks the row; the screen it opened for a result if it is of this type, else null. */
    private <T extends Activity> T open(Activity parent, int row, Class<T> type) {
        parent.findViewById(row).performClick();
        asked = shadowOf(parent).getNextStartedActivityForResult();
        if (!asked.intent.getComponent().getClassName().equals(type.getName())) return null;
        T child = Robolectric.buildActivity(type, asked.intent).setup().get();
        opened = child;
        return child;
    }

    /** Waits for the child screen to close and hands its result to the parent. */
    private void returnTo(Activity parent, Activity child) throws Exception {
        await(child::isFinishing);
        shadowOf(parent).receiveResult(asked.intent, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }
}
