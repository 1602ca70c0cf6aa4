/*
 * Robolectric tests of how OrientationActivity picks a hook and a requested screen orientation
 * from the static value set with setOrientation. Each test sets that value and starts the page
 * with showForResult. It then builds the PageHostActivity from the intent Robolectric recorded as
 * the next started activity. Finally it checks which hook ran, what orientation the host requested
 * and, for portrait, that the presenter's view became the host's content. The @After method resets
 * the static value to 0 so one test's setting cannot leak into the next.
 */
package cn.milalia.core.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mob.tools.PageHostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrientationActivityTest {

    /** A page whose hooks build its content through a presenter, as the library's pages do. */
    static class Page extends OrientationActivity {
        /**
         * Hook names are appended, so no hook run leaves "" and a hook run twice would show as
         * "portraitportrait".
         */
        String hook = "";
        TextView view;

        @Override
        protected void onPortrait() {
            show("portrait");
        }

        @Override
        protected void onLandscape() {
            show("landscape");
        }

        private void show(final String which) {
            hook += which;
            // The presenter is attached to this page before init. init builds a TextView and sets
            // it as content, and the field keeps it so the test can compare it with the host's
            // child.
            BaseActivityPresenter<Page> presenter = new BaseActivityPresenter<Page>() {
                @Override
                public void init() {
                    view = new TextView(host.getContext());
                    setContentView(view);
                }
            };
            presenter.attach(this);
            presenter.init();
        }
    }

    private Activity show(Page page, int orientation) {
        Application app = RuntimeEnvironment.getApplication();
        // The value is static, so it is set before the page is shown and is reset after every
        // test.
        OrientationActivity.setOrientation(orientation);
        page.showForResult(app, null, null);
        // setup() drives the host through create, start and resume, which is where the page's hook
        // runs.
        return Robolectric.buildActivity(PageHostActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @After
    public void reset() {
        OrientationActivity.setOrientation(0);
    }

    @Test
    public void portraitPageAsksTheHostForPortraitAndFillsIt() {
        Page page = new Page();
        // The value 1 here selects the portrait hook and SCREEN_ORIENTATION_PORTRAIT.
        Activity host = show(page, 1);
        assertEquals("portrait", page.hook);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
        ViewGroup content = host.findViewById(android.R.id.content);
        // The presenter's TextView is the first child of the host's android.R.id.content
        // container.
        assertSame(page.view, content.getChildAt(0));
    }

    @Test
    public void landscapePageAsksForLandscape() {
        Page page = new Page();
        Activity host = show(page, OrientationActivity.LANDSCAPE);
        assertEquals("landscape", page.hook);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
    }

    @Test
    public void otherValuesRequestNothing() {
        Page page = new Page();
        // 0 runs neither hook, and the host's requested orientation stays
        // SCREEN_ORIENTATION_UNSPECIFIED.
        Activity host = show(page, 0);
        assertEquals("", page.hook);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, host.getRequestedOrientation());
    }
}
