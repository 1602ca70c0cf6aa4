/*
 * Sends advice from OpinionActivity, reached through the Me tab after an SMS sign-in. An empty
 * submit only shows the opinion_edit toast and keeps the screen open. With text, the upload
 * succeeds and the screen finishes with a success toast. A new OpinionActivity then shows the
 * unread dot for the server's answer.
 */
package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OpinionActivityTest extends OnServer {

    @Test
    public void sentAdviceIsAnsweredAndTheAnswerShowsAsUnread() throws Exception {
        signInBySms("13600000006");
        MainActivity main = meTab();
        main.findViewById(R.id.pc_option).performClick();
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        opinion.findViewById(R.id.btn_opinion_submit).performClick();
        // The toast for the empty entry goes through the main looper, so the looper is idled
        // before the check.
        shadowOf(opinion.getMainLooper()).idle();
        assertEquals(opinion.getString(R.string.opinion_edit), ShadowToast.getTextOfLatestToast());
        assertFalse(opinion.isFinishing());

        ((EditText) opinion.findViewById(R.id.opinion_edit)).setText("The cat model is too small");
        opinion.findViewById(R.id.btn_opinion_submit).performClick();
        // Finishing marks that the server accepted the advice.
        await(opinion::isFinishing);
        assertEquals(opinion.getString(R.string.opinion_upload_success), ShadowToast.getTextOfLatestToast());

        OpinionActivity again = Robolectric.setupActivity(OpinionActivity.class);
        await(() -> again.findViewById(R.id.toolbar_right_dot).getVisibility() == View.VISIBLE);
    }
}
