package com.prineza.ar.network.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.excption.ApiException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import apiserver.ApiServer;
import okhttp3.internal.tls.OkHostnameVerifier;

/** The app's requests through ApiLoader (signed, token encrypted) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
// the JDK's HTTPS server in this JVM can't set up TLS with Conscrypt as the first provider
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ApiLoaderTest {

    private static ApiServer server;
    private static HostnameVerifier jvmVerifier;

    /**
     * The app checks names with the platform's default verifier, which on Android matches the
     * certificate's names; the JVM's default refuses every name, so it stands in here.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        jvmVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }

    @AfterClass
    public static void stopServer() {
        HttpsURLConnection.setDefaultHostnameVerifier(jvmVerifier);
        server.stop();
    }

    @Test
    public void smsLoginTakesOnlyTheTextedCode() throws Exception {
        ApiLoader loader = new ApiLoader();
        Result<List<Boolean>> sent = new Result<>();
        loader.getRegisterVerCode(sent, "13800000001");
        assertEquals(Collections.singletonList(true), sent.await().value);
        String code = server.smsCode("13800000001");

        Result<List<UserInfo>> wrong = login(loader, code.equals("0000") ? "1111" : "0000");
        assertEquals(-1, ((ApiException) wrong.await().error).getCode());

        UserInfo user = login(loader, code).await().value.get(0);
        assertTrue(user.getIsRegister());
        assertEquals("13800000001", user.getPhone());
    }

    @Test
    public void tokenCallTakesOnlyTheMembersToken() throws Exception {
        ApiLoader loader = new ApiLoader();
        UserInfo visitor = visitor(loader);

        Result<List<UserInfo>> own = new Result<>();
        loader.getUserInfo(own, ApiLoader.getParamsHasToken(context(), null, "token", visitor.getToken()));
        assertEquals(visitor.getId(), own.await().value.get(0).getId());

        Result<List<UserInfo>> other = new Result<>();
        loader.getUserInfo(other, ApiLoader.getParamsHasToken(context(), null, "token", "f00d"));
        assertNull(other.await().value);
        assertEquals(-1, ((ApiException) other.error).getCode());
    }

    @Test
    public void paramsChangedAfterSigningFailMyKey() throws Exception {
        ApiLoader loader = new ApiLoader();
        Map<String, Object> params = new HashMap<>();
        params.put("nickName", "Ann");
        params = ApiLoader.getParamsHasToken(context(), params, "token", visitor(loader).getToken());
        params.put("nickName", "Bob");

        Result<List<Boolean>> changed = new Result<>();
        loader.changeNickName(changed, params);
        ApiException e = (ApiException) changed.await().error;
        assertEquals(-1, e.getCode());
        assertEquals("bad myKey", e.getMessage());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static UserInfo visitor(ApiLoader loader) throws InterruptedException {
        Result<List<UserInfo>> result = new Result<>();
        loader.registerVisitor(result, "device-1");
        return result.await().value.get(0);
    }

    private static Result<List<UserInfo>> login(ApiLoader loader, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", "13800000001");
        params.put("validCode", code);
        params.put("phoneId", "device-1");
        Result<List<UserInfo>> result = new Result<>();
        loader.loginBySMS(result, params);
        return result;
    }

    /** Keeps what the request delivers to the main looper. */
    private static class Result<T> extends BaseObserver<T> {
        T value;
        Throwable error;
        boolean done;

        @Override
        public void onNext(T t) {
            value = t;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void onComplete() {
            done = true;
        }

        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 1000 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }
}
