package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.prineza.ar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChangeNickActivityTest extends OnServer {

    @Test
    public void anEmptyOrUnchangedNickIsRefusedBeforeAnyRequest() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNickActivity.class)
                .putExtra(ChangeNickActivity.CHANGE_USER_INFO, "User0010");
        ChangeNickActivity activity = Robolectric.buildActivity(ChangeNickActivity.class, intent).setup().get();
        TextView error = activity.findViewById(R.id.change_nick_error);
        activity.findViewById(R.id.change_name_btn).performClick();
        assertEquals(activity.getString(R.string.change_nick_name), error.getText().toString());
        activity.findViewById(R.id.clear_edit_iv).performClick();
        activity.findViewById(R.id.change_name_btn).performClick();
        assertEquals(activity.getString(R.string.change_nick_null), error.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
