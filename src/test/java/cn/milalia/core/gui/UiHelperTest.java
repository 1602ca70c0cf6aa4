/*
 * Checks UiHelper under Robolectric on a fixed 720x1280 screen at density 2. It covers scaleDp's
 * scaling in each orientation, blurBackground's crop, downscale and blur, the cases where
 * blurBackground gives null, and the progress dialog's message. Before each test MobSDK is
 * initialised and UiHelper's cached screen size is cleared by reflection. After each test
 * OrientationActivity's static orientation is set back to 0, so static state set by one test does
 * not carry into the next.
 */
package cn.milalia.core.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.mob.MobSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

// a 720x1280 px screen at density 2
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port-xhdpi")
public class UiHelperTest {

    @Before
    public void init() throws Exception {
        // Runs before every test, so the SDK always holds the current test's application.
        MobSDK.init(RuntimeEnvironment.getApplication());
        // the screen size is kept after the first lookup: forget one from another test's screen
        Field cache = UiHelper.class.getDeclaredField("screenSize");
        // getDeclaredField finds the field whatever its access; set(null, ...) works only because
        // the field is static.
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @After
    public void reset() {
        // The orientation is static on OrientationActivity, and the scaleDp test sets it to
        // landscape; without this reset, later tests would start in landscape.
        OrientationActivity.setOrientation(0);
    }

    @Test
    public void scaleDpMeasuresTheShortSideAgainst1080OrTheLongAgainst1920() {
        // In portrait the short side is the width, 720 px, and it is measured against 1080.
        assertEquals(183, UiHelper.scaleDp(100)); // 100 * 2.75 * 720 / 1080 = 183.3
        OrientationActivity.setOrientation(OrientationActivity.LANDSCAPE);
        // Landscape swaps the sides, and 1280 / 1920 equals 720 / 1080, so the landscape result
        // matches the portrait one.
        assertEquals(183, UiHelper.scaleDp(100)); // 100 * 2.75 * 1280 / 1920
        assertEquals(2, UiHelper.scaleDp(1)); // 1.83 rounds up
        // With false the screen ratio is skipped and only density 2 applies, so 100 dp becomes 200
        // px.
        assertEquals(200, UiHelper.scaleDp(100, false)); // plain dp to px
    }

    @Test
    public void blurBackgroundCropsToTheScreenAndBlurs() {
        // left half white, right half black
        int[] px = new int[1000 * 1000];
        for (int i = 0; i < px.length; i++) {
            // A column index (i % 1000) below 500 is white, which gives a single vertical edge at
            // x = 500.
            px[i] = i % 1000 < 500 ? Color.WHITE : Color.BLACK;
        }
        Bitmap in = Bitmap.createBitmap(px, 1000, 1000, Bitmap.Config.ARGB_8888);
        Bitmap out = UiHelper.blurBackground(in).getBitmap();
        // 1000 wide cropped to 1000 * 720 / 1280 = 562 around the middle, then scaled down by 4
        assertEquals(562 / 4, out.getWidth());
        // Only the width is cropped, to the screen's 720:1280 shape; the height is kept whole and
        // is only divided by 4.
        assertEquals(1000 / 4, out.getHeight());
        // the edge, now at x = (500 - 219) / 4 = 70, is blurred into grey
        int left = Color.red(out.getPixel(0, 50));
        // Column 0 lies in the white half and column 70 on the blurred edge; column 139, the last
        // of 140, is far enough into the black to stay 0.
        int edge = Color.red(out.getPixel(70, 50));
        // The message shows both readings if the check fails; the edge must be well below the
        // white side yet still grey, above 40.
        assertTrue(left + " " + edge, left > edge + 40 && edge > 40);
        assertEquals(0, Color.red(out.getPixel(139, 50)));
    }

    @Test
    public void blurBackgroundGivesNullForAllBlackOrNoImage() {
        Bitmap black = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        // An image with only black pixels gives null rather than a drawable.
        assertNull(UiHelper.blurBackground(black));
        assertNull(UiHelper.blurBackground(null));
    }

    @Test
    public void progressDialogShowsItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = UiHelper.createProgressDialog(activity);
        dialog.show();
        UiHelper.setDialogMessage(dialog, "上传中");
        // The text set by setDialogMessage is read back from the view with id 2, and the dialog is
        // still showing after it is set.
        assertEquals("上传中", ((TextView) dialog.findViewById(2)).getText().toString());
        assertTrue(dialog.isShowing());
    }
}
