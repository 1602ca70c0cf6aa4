/*
 * Drives UploadVideoUtils end to end under Robolectric against a local ApiServer. start points
 * VideoUploader's upload URL property at that server and registers a listener that records every
 * progress value and the final Result into fields, which awaitResult polls while idling the main
 * looper. The test uploads a generated clip by path and checks the bytes served back at the
 * returned address. It then uploads again through the VideoUploader found for that clip, and opens
 * and drives the share page. stop clears the property and the orientation that shareVideo changes,
 * so each test begins from the same global state.
 */
package cn.milalia.uploader.uploadvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;
import cn.milalia.core.gui.OrientationActivity;
import cn.milalia.uploader.biz.VideoUploader;

import com.mob.MobSDK;
import com.mob.tools.PageHostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadVideoUtilsTest {
    private ApiServer server;
    private Application app;
    /**
     * Progress values in call order; the test requires more than one and each strictly above the
     * one before.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Null until onResultOk fires; awaitResult treats a non-null value as done, which is why the
     * test resets it to null before the second upload.
     */
    private UploadVideoUtils.Result result;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MobSDK.init(app);
        server = ApiServer.start(0);
        // The URL is built from baseUrl(), so it follows whatever address the server reports; stop
        // clears it so no later test sees this server.
        System.setProperty(VideoUploader.UPLOAD_URL_PROPERTY, server.baseUrl() + "milalia/upload");
        UploadVideoUtils.setUploadLinstener(new UploadVideoUtils.UploadLinstener() {
            @Override
            public void onResultOk(UploadVideoUtils.Result r) {
                result = r;
            }

            @Override
            public void onResultProgress(int p) {
                progress.add(p);
            }
        });
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(VideoUploader.UPLOAD_URL_PROPERTY);
        OrientationActivity.setOrientation(0); // shareVideo sets it
    }

    private File video(int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the content repeatable: video(204800) writes the same
        // bytes on every run.
        new Random(size).nextBytes(bytes);
        File f = File.createTempFile("clip", ".mp4");
        f.deleteOnExit();
        Files.write(f.toPath(), bytes);
        return f;
    }

    private void awaitResult() throws Exception {
        // At most 400 rounds of 25 ms, about 10 seconds; on timeout it returns quietly and leaves
        // assertNotNull to report the failure.
        for (int i = 0; i < 400 && result == null; i++) {
            Thread.sleep(25);
            // Idling the main looper runs callbacks posted there; a listener delivered through the
            // main thread would otherwise never fire.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** GET through the host's trust. */
    private byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            // Copies until read returns 0 or -1; try-with-resources closes the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void uploadReachesTheServerThenTheSharePageHandsTheAddressOn() throws Exception {
        File clip = video(200 * 1024);
        UploadVideoUtils.upload(clip.getPath(), app, false);
        awaitResult();

        assertNotNull(result);
        // The message prints the recorded list if fewer than two progress calls arrived.
        assertTrue(progress.toString(), progress.size() > 1);
        // Strictly rising: a repeated value such as 50 followed by 50 fails.
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) > progress.get(i - 1));
        // Round trip: the bytes served at mp4url must equal the local clip's bytes.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), fetch(result.mp4url));
        // The upload by path leaves a record found by the same path; its video id leads to the
        // VideoUploader used below.
        long videoId = VideoUploader.findVideoInfo(clip.getPath()).getVideoId();
        VideoUploader uploader = VideoUploader.getUploader(videoId);
        assertEquals(uploader.getVid(), result.vid);

        // uploading again by uploader: the vid comes from its extra info
        UploadVideoUtils.Result first = result;
        // Reset so that awaitResult waits for the second upload instead of returning at once.
        result = null;
        UploadVideoUtils.upload(uploader, app, true);
        awaitResult();
        assertEquals(uploader.getExtraInfo().get("videoId"), result.vid);
        // The second upload must report a different vid than the first.
        assertFalse(first.vid.equals(result.vid));

        final boolean[] closed = {false};
        UploadVideoUtils.shareVideo(videoId, new Runnable() {
            @Override
            public void run() {
                closed[0] = true;
            }
        });
        // shadowOf(app) recorded the activity start that shareVideo made; the host is built from
        // that intent, because Robolectric does not launch it.
        Activity host = Robolectric.buildActivity(PageHostActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The page is the content frame's first child; its children in order are title, address,
        // share button and close button.
        ViewGroup page = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // the clip had no title or description: the default title
        assertEquals("分享一段视频", ((TextView) page.getChildAt(0)).getText().toString());
        assertEquals(result.mp4url, ((TextView) page.getChildAt(1)).getText().toString());
        page.getChildAt(2).performClick(); // share
        // The share button starts a chooser, which wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(result.mp4url, send.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing must not run the close callback; only the close button does, and it also
        // finishes the host.
        assertFalse(closed[0]);
        page.getChildAt(3).performClick(); // close
        assertTrue(closed[0]);
        assertTrue(host.isFinishing());
    }
}
