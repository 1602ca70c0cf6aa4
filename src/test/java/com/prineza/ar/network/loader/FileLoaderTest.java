package com.prineza.ar.network.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prineza.ar.OnServer;
import com.prineza.ar.network.download.DownListener;
import com.prineza.ar.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FileLoaderTest extends OnServer {

    @Test
    public void downloadFileWritesTheFileAndReportsProgress() throws Exception {
        String path = FileUtils.getTempPath(RuntimeEnvironment.getApplication()) + "act-101.zip";
        List<Integer> progress = new CopyOnWriteArrayList<>();
        final boolean[] finished = {false};
        final Exception[] failure = {null};

        new FileLoader().downloadFile(server.baseUrl() + "files/act-101.zip", path, new DownListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int value) {
                progress.add(value);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }

            @Override
            public void onFailed(Exception e) {
                failure[0] = e;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (!finished[0] && failure[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNull(failure[0]);
        assertTrue(finished[0]);
        assertArrayEquals(Files.readAllBytes(new File("stubs/apiserver/files/act-101.zip").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
    }
}
