/*
 * Follows an answered feedback message from the Me tab to FeedbackActivity. After an SMS sign-in
 * and an advice sent through inherited helpers, unread dots show on the main and Me-tab rows and
 * in OpinionActivity's toolbar. Opening feedback from that toolbar clears both dots. The reply is
 * checked twice: in the base button colour while unread, then in a second FeedbackActivity in the
 * read colour.
 */
package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackActivityTest extends OnServer {

    @Test
    public void theAnswerIsShownAndReadingItClearsTheUnreadDots() throws Exception {
        signInBySms("13600000007");
        sendAdvice("Where is the dog?");

        MainActivity main = meTab();
        View mainDot = main.findViewById(R.id.main_pc_read);
        View pcDot = main.findViewById(R.id.pc_option_read);
        // The dots appear once the server's answer is loaded, so the test waits for them instead
        // of asserting.
        await(() -> mainDot.getVisibility() == View.VISIBLE && pcDot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.pc_option).performClick();
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> opinion.findViewById(R.id.toolbar_right_dot).getVisibility() == View.VISIBLE);

        opinion.findViewById(R.id.toolbar_right_layout).performClick();
        await(() -> mainDot.getVisibility() == View.GONE && pcDot.getVisibility() == View.GONE);
        assertAnswerShown(Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(opinion).getNextStartedActivity()).setup().get(), R.color.base_btn_color);
        assertAnswerShown(Robolectric.setupActivity(FeedbackActivity.class), R.color.text_color05); // read now
    }

    /**
     * User0007 in the expected thanks matches the last four digits of the phone signed in with.
     */
    private static void assertAnswerShown(FeedbackActivity feedback, int color) throws Exception {
        await(() -> shows(feedback.getWindow().getDecorView(), "Thank you, User0007. "
                + "Our staff have read your message and will look into it."));
        TextView reply = feedback.findViewById(R.id.feedback_reply_text);
        assertEquals(feedback.getColor(color), reply.getCurrentTextColor());
    }
}
