/*
 * Puts ScanActivity through decoded QR codes without a camera: scanned posts a BarcodeResult to
 * the barcode view's private result handler and idles the main looper, as the decoder thread's
 * message would arrive. Depending on what the server says about the scanned activity id, the
 * screen plays a video or shows an image with music, then returns to scanning; plain text, unknown
 * ids and a missing network end in toasts. Media callbacks and timing are driven through
 * Robolectric's shadows and the main looper's clock, and the private mediaPlayer field and
 * playImage method are reached by reflection.
 */
package com.prineza.ar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.prineza.ar.OnServer;
import com.prineza.ar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScanActivityTest extends OnServer {
    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<ScanActivity> screen;
    private ScanActivity scan;

    @Before
    public void openScanner() {
        // A fresh screen is set up for every test after wifiAndCamera.
        wifiAndCamera();
        screen = Robolectric.buildActivity(ScanActivity.class).setup();
        scan = screen.get();
    }

    @Test
    public void aScannedLinkPlaysItsVideoThenScansOn() throws Exception {
        scanned("https://ar.example.com/qr?id=103&from=="); // a value of "=" alone
        VideoView video = scan.findViewById(R.id.scan_video_view);
        await(() -> video.getVisibility() == View.VISIBLE);
        String path = shadowOf(video).getVideoPath();
        // The video path's last segment holds the clip URL in encoded form, so it is decoded
        // before comparing.
        assertEquals(server.baseUrl() + "files/clip.mp4", URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8"));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scan_video_loading).getVisibility());
        // The view finder is hidden while the video plays.
        assertEquals(View.GONE, finder().getViewFinder().getVisibility());
        // Scanning 103 sends a join statistic for that activity.
        awaitStat("activity/join", "103");

        // Robolectric neither prepares nor finishes the video by itself, so onPrepared and
        // onCompletion are called by hand.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, scan.findViewById(R.id.scan_video_loading).getVisibility());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, finder().getViewFinder().getVisibility());
    }

    @Test
    public void anImageLinkShowsItsPictureWithItsMusic() throws Exception {
        String music = server.baseUrl() + "files/tone.wav";
        // A 1000 ms tune with no preparation delay, so advancing the clock by two seconds passes
        // its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(1000, 0));
        scanned("https://ar.example.com/qr?id=301");
        ImageView image = scan.findViewById(R.id.scan_image_view);
        await(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
        // await hands back the mediaPlayer once the field is set.
        ShadowMediaPlayer shadow = Shadow.extract(await(this::player));
        assertEquals(DataSource.toDataSource(music), shadow.getDataSource());
        // 100 ms of clock let the player prepare and start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadow.isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the tune ends, scanning goes on
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.VISIBLE, finder().getViewFinder().getVisibility());
    }

    @Test
    public void aVideoPausedAndResumedThenFinishedLeavesScanningOnAfterTheNextPause() throws Exception {
        scanned("https://ar.example.com/qr?id=103");
        VideoView video = scan.findViewById(R.id.scan_video_view);
        await(() -> video.getVisibility() == View.VISIBLE);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // The position reached before pausing must come back after resume, once the video is
        // prepared again.
        video.seekTo(1500);
        screen.pause().resume();
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(1500, video.getCurrentPosition());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        screen.pause().resume();
        // After completion, the next pause and resume must not bring the video back.
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void anImageThatFailsOrIsMissingGoesBackToScanning() throws Exception {
        ImageView image = scan.findViewById(R.id.scan_image_view);
        // playImage takes an image URL and a music URL and is private, so reflection calls it with
        // chosen arguments.
        Method show = ScanActivity.class.getDeclaredMethod("playImage", String.class, String.class);
        show.setAccessible(true);
        show.invoke(scan, server.baseUrl() + "files/none.png", ""); // not on the server
        await(() -> image.getVisibility() == View.GONE);
        // Both empty: nothing to show, and the image view stays hidden.
        show.invoke(scan, "", "");
        assertEquals(View.GONE, image.getVisibility());
        String music = server.baseUrl() + "files/tone.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(1000, 0));
        show.invoke(scan, "", music); // the music alone is played, then scanning goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowMediaPlayer shadow = Shadow.extract(player());
        assertTrue(shadow.isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The image view was never shown for the music alone and stays hidden after the tune ends.
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void whatIsNotAnAppLinkOrNotKnownIsRefusedAndScanningGoesOn() throws Exception {
        scanned("just some text");
        // Text that is no app link is refused at once, before any request.
        assertEquals(scan.getString(R.string.qr_scan_result), ShadowToast.getTextOfLatestToast());
        scanned("https://ar.example.com/qr?id=999");
        // An unknown id is refused only once the server has answered, so the second toast is
        // awaited.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(scan.getString(R.string.qr_scan_result), ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) scan.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the link is refused before a request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        scanned("https://ar.example.com/qr?id=103");
        assertEquals(scan.getString(R.string.network_connect), ShadowToast.getTextOfLatestToast());
    }

    private Object player() throws Exception {
        Field player = ScanActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return player.get(scan);
    }

    private DecoratedBarcodeView finder() {
        return scan.findViewById(R.id.dbv_custom);
    }

    /** Hands a decoded code to the barcode view's result handler, as its decoder thread does. */
    private void scanned(String text) throws Exception {
        // resultHandler is private in BarcodeView, so it is reached by reflection.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // The text is wrapped as a QR_CODE result without raw bytes, result points or source data.
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        ((Handler) handler.get(finder().getBarcodeView()))
                .obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        // Idling the main looper delivers the message before the caller's checks run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
