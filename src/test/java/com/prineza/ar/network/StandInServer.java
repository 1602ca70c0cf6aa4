package com.prineza.ar.network;

import java.lang.reflect.Field;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import apiserver.ApiServer;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The stand-in API server for a test class, with the app pointed at it. Test classes using it
 * run with @ConscryptMode(OFF): the JDK's HTTPS server can't set up TLS with Conscrypt as the
 * first provider.
 */
public final class StandInServer {

    private static HostnameVerifier jvmVerifier;

    private StandInServer() {
    }

    /**
     * The app checks names with the platform's default verifier, which on Android matches the
     * certificate's names; the JVM's default refuses every name, so OkHttp's stands in.
     */
    public static ApiServer start() throws Exception {
        jvmVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        ApiServer server = ApiServer.start(0);
        useBaseUrl(server.baseUrl());
        return server;
    }

    public static void stop(ApiServer server) throws Exception {
        server.stop();
        HttpsURLConnection.setDefaultHostnameVerifier(jvmVerifier);
        System.clearProperty("api.base.url");
        forgetRetrofit();
    }

    /** Points the app's next RetrofitClient at baseUrl. */
    public static void useBaseUrl(String baseUrl) throws Exception {
        System.setProperty("api.base.url", baseUrl);
        forgetRetrofit();
    }

    /** RetrofitClient builds its Retrofit (and reads api.base.url) once: drop it. */
    private static void forgetRetrofit() throws Exception {
        Field instance = RetrofitClient.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
