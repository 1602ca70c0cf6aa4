/*
 * Feeds ChangePhoneActivity, started with the old number 13700000009, a table of bad code and
 * number pairs and checks the message in its error view after each submit. The order of the rows
 * follows the order of the checks. The code is judged first, empty and then too short. The new
 * number comes next: empty, equal to the old one, then malformed. No case lets the screen finish.
 */
package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.prineza.ar.OnServer;
import com.prineza.ar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChangePhoneActivityTest extends OnServer {

    @Test
    public void codeThenANewWellFormedNumberAreRequiredInThatOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePhoneActivity.class)
                .putExtra(ChangePhoneActivity.OLD_PHONE, "13700000009");
        ChangePhoneActivity activity = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
        EditText code = activity.findViewById(R.id.change_phone_vcode);
        EditText phone = activity.findViewById(R.id.change_phone_num);
        // Each row is code, new number, expected error; "1370000000" has ten digits, one short of
        // the other numbers, and "13700000009" repeats the old one.
        Object[][] cases = {
                {"", "13700000008", R.string.register_code_err1},
                {"123", "13700000008", R.string.register_code_err4},
                {"1234", "", R.string.register_phone_err1},
                {"1234", "13700000009", R.string.register_phone_err3},
                {"1234", "1370000000", R.string.register_phone_err2},
        };
        for (Object[] c : cases) {
            code.setText((String) c[0]);
            phone.setText((String) c[1]);
            activity.findViewById(R.id.change_phone_btn).performClick();
            assertEquals(activity.getString((Integer) c[2]), text(activity, R.id.change_phone_error));
        }
        assertFalse(activity.isFinishing());
    }
}
