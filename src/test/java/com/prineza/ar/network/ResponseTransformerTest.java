package com.prineza.ar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.network.excption.ApiException;
import com.prineza.ar.network.excption.CustomException;
import com.prineza.ar.network.loader.ApiLoader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import apiserver.ApiServer;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The envelope through ApiLoader against the stand-in server: code 1 gives the data, code -1 the
 * server's message, and a failed connection a local code.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ResponseTransformerTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Android's default hostname verifier (the JVM's refuses every host)
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        server = ApiServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void codeOneHandsTheDataToOnNext() throws Exception {
        Result<List<UserInfo>> result = new Result<>();
        useServer(server.baseUrl());
        new ApiLoader().registerVisitor(result, "device-1");
        result.await();

        assertNotNull(result.value);
        UserInfo visitor = result.value.get(0);
        assertFalse(visitor.getToken().isEmpty());
        assertFalse(visitor.getIsRegister());
    }

    @Test
    public void codeMinusOneGivesTheServerMessage() throws Exception {
        Result<List<UserInfo>> result = new Result<>();
        useServer(server.baseUrl());
        new ApiLoader().getUserInfo(result, ApiLoader.getParamsHasToken(
                RuntimeEnvironment.getApplication(), null, "token", "no-such-token"));
        result.await();

        ApiException e = (ApiException) result.error;
        assertEquals(-1, e.getCode());
        assertEquals("token expired, please log in", e.getDisplayMessage());
    }

    @Test
    public void aRefusedConnectionGivesANetworkError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Result<List<UserInfo>> result = new Result<>();
        useServer("https://localhost:" + closedPort + "/");
        new ApiLoader().registerVisitor(result, "device-1");
        result.await();

        ApiException e = (ApiException) result.error;
        assertEquals(CustomException.NETWORK_ERROR, e.getCode());
        assertFalse(e.getDisplayMessage().isEmpty());
    }

    /** RetrofitClient builds its Retrofit once: drop it so the next one reads api.base.url. */
    private static void useServer(String baseUrl) throws Exception {
        System.setProperty("api.base.url", baseUrl);
        Field instance = RetrofitClient.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static class Result<T> extends BaseObserver<T> {
        T value;
        Throwable error;
        boolean done;

        @Override
        public void onNext(T t) {
            super.onNext(t);
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            error = e;
            done = true;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            done = true;
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
        }
    }
}
