/*
 * Checks the About screen as reached from the Me tab of MainActivity: clicking the about row
 * starts AboutActivity, which is then built from that very intent. It must show the about text and
 * its title, hold portrait orientation, and finish when the toolbar's left area is clicked.
 */
package com.prineza.ar.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;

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
public class AboutActivityTest extends OnServer {

    @Test
    public void theMeTabOpensAboutWhichShowsItsTextAndGoesBack() {
        MainActivity main = meTab();
        main.findViewById(R.id.pc_about).performClick();
        // Built from the intent the click started, so the test follows the real navigation rather
        // than a separate launch.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shows(about.getWindow().getDecorView(), about.getString(R.string.about_content)));
        assertTrue(shows(about.getWindow().getDecorView(), about.getString(R.string.pc_about)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, about.getRequestedOrientation());
        about.findViewById(R.id.toolbar_left_layout).performClick();
        assertTrue(about.isFinishing());
    }
}
