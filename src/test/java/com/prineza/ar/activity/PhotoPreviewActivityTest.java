/*
 * Checks PhotoPreviewActivity from two sides: opened from a tapped scan image on
 * ChooseDescribeActivity, and started directly with two image URLs and dragged between them. The
 * preview takes image URLs from its intent, shows its position as current/total in the toolbar,
 * and lays out its RecyclerView only as the main looper's clock moves on. Waits therefore step
 * that clock in 20 ms slices, and the drag test lets 100 ms pass before measuring the list.
 */
package com.prineza.ar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.prineza.ar.OnServer;
import com.prineza.ar.R;
import com.prineza.ar.adapter.ImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PhotoPreviewActivityTest extends OnServer {

    @Test
    public void aTappedScanImageOpensInThePreview() throws Exception {
        wifiAndCamera();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseDescribeActivity.class)
                .putExtra("ID_TYPE", "TYPE_ID_NOR").putExtra("ACTIVITY_ID", "104");
        ChooseDescribeActivity page = Robolectric.buildActivity(ChooseDescribeActivity.class, intent).setup().get();
        RecyclerView images = page.findViewById(R.id.dc_imap_recycle);
        await(() -> { // frames come with the clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return images.getChildCount() == 1;
        });
        // Tapping the only image starts the preview, whose intent is then used to build the
        // preview screen.
        images.getChildAt(0).performClick();

        Intent preview = shadowOf(page).getNextStartedActivity();
        PhotoPreviewActivity screen = Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
        // 1/1: the first of one image.
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.toolbar_center_tv)).getText().toString());
        RecyclerView photos = screen.findViewById(R.id.photo_preview);
        // The preview receives the image's server URL, not the copy saved locally.
        assertEquals(Collections.singletonList(server.baseUrl() + "files/scan-green.png"),
                ((ImageAdapter) photos.getAdapter()).getData());
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return photos.getChildCount() == 1;
        });
    }

    @Test
    public void aSlowDragToTheNextImageCountsIt() {
        String image = server.baseUrl() + "files/scan-green.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putStringArrayListExtra(PhotoPreviewActivity.IMAGE_NAME, new ArrayList<>(Arrays.asList(image, image)));
        PhotoPreviewActivity screen = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        RecyclerView photos = screen.findViewById(R.id.photo_preview);
        // 100 ms of clock lets the list lay out, so its width and height are known below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drag starts 10 pixels in from the right edge, at half the height.
        float y = photos.getHeight() / 2f, x = photos.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        photos.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) { // slowly to the left, past half the width
            // Each step moves 7% of x one second after the last, so after 10 steps the finger is
            // at 0.3 x, 70% of the way left, too slowly to count as a fling.
            photos.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x - i * x * 0.07f, y, 0));
        }
        // Lifting at 0.3 x after 11 seconds carries no fling speed, so the distance dragged alone
        // must bring the next image.
        photos.dispatchTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, x * 0.3f, y, 0));
        assertEquals("2/2", ((TextView) screen.findViewById(R.id.toolbar_center_tv)).getText().toString());
    }
}
