package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.prineza.ar.R;
import com.prineza.ar.activity.MainActivity;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.loader.ApiLoader;
import com.prineza.ar.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FeedbackActivityTest extends OnServer {

    @Test
    public void theAnswerIsShownAndReadingItClearsTheUnreadDots() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signInBySms("13600000007");
        Map<String, Object> advice = new HashMap<>();
        advice.put("memberId", PreferenceUtils.getUserId(app));
        advice.put("context", "Where is the dog?");
        List<Integer> unread = new ArrayList<>();
        new ApiLoader().uploadOpinion(new BaseObserver<List<Boolean>>() {
            @Override
            public void onNext(List<Boolean> ok) {
                unread.add(-1);
            }
        }, advice);
        await(() -> !unread.isEmpty());

        MainActivity main = meTab();
        View mainDot = main.findViewById(R.id.main_pc_read);
        View pcDot = main.findViewById(R.id.pc_option_read);
        await(() -> mainDot.getVisibility() == View.VISIBLE && pcDot.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.pc_option).performClick();
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> opinion.findViewById(R.id.toolbar_right_dot).getVisibility() == View.VISIBLE);

        opinion.findViewById(R.id.toolbar_right_layout).performClick();
        await(() -> mainDot.getVisibility() == View.GONE && pcDot.getVisibility() == View.GONE);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(opinion).getNextStartedActivity()).setup().get();
        await(() -> shows(feedback.getWindow().getDecorView(), "Thank you, User0007. "
                + "Our staff have read your message and will look into it."));

        unread.clear();
        new ApiLoader().getNoReadNumber(new BaseObserver<List<Integer>>() {
            @Override
            public void onNext(List<Integer> count) {
                unread.addAll(count);
            }
        }, PreferenceUtils.getUserId(app));
        await(() -> !unread.isEmpty());
        assertEquals(0, (int) unread.get(0));
    }
}
