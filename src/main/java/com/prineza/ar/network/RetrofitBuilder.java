/*
 * Builds two kinds of Retrofit on OkHttp clients that share one set of timeouts and one hostname
 * verifier, each pairing ArApplication's SSL socket factory with an X509TrustManager read from the
 * raw BKS resource. The API Retrofit parses JSON with Gson and returns RxJava2 types. The download
 * Retrofit adds an interceptor that wraps every response body in ProgressResponseBody, so progress
 * is reported as the caller reads the body.
 */
package com.prineza.ar.network;

import com.prineza.ar.ArApplication;
import com.prineza.ar.R;
import com.prineza.ar.network.download.DownListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the API and for downloads (with progress), both trusting only the app's keystore,
 * R.raw.linkon.
 */
public class RetrofitBuilder {

    /**
     * Both values are seconds and are applied by newClientBuilder to every client made here.
     */
    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 30;

    /**
     * The API's Retrofit. The base is API.BASE_URL unless the system property api.base.url names
     * another server.
     */
    public static Retrofit buildRetrofit() {
        // The trust manager is built again on each call, so each client reads the keystore
        // resource anew.
        OkHttpClient client = newClientBuilder()
                .sslSocketFactory(ArApplication.getSSLSocketFactory(), appTrustManager())
                .build();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", API.BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * A Retrofit for downloads under baseUrl ("/" is added when missing). Each response body
     * reports its progress (0..100) to the listener as it is read.
     */
    public static Retrofit getInstance(String baseUrl, DownListener listener) {
        OkHttpClient client = newClientBuilder()
                .sslSocketFactory(ArApplication.getSSLSocketFactory(), appTrustManager())
                .addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .body(new ProgressResponseBody(response.body(), listener))
                            .build();
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier());
    }

    /* 与 SSLSocketClient 相同的 bks 证书 */
    private static X509TrustManager appTrustManager() {
        // try-with-resources closes the resource stream even when loading fails.
        try (InputStream in = ArApplication.getApplication().getResources().openRawResource(R.raw.linkon)) {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(in, "KEYSTORE_PASSWORD".toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            // The cast takes the first manager the factory returns and assumes it is an
            // X509TrustManager.
            return (X509TrustManager) factory.getTrustManagers()[0];
        } catch (IOException | GeneralSecurityException e) {
            // The checked exceptions become unchecked, so building a client fails at once when the
            // keystore cannot be loaded.
            throw new IllegalStateException("cannot load the app's keystore", e);
        }
    }

    /**
     * A response body that tells the listener the percentage read whenever it grows.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The wrapped source is made once, so repeated source() calls share one stream and one
            // running byte count.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;
                    private int lastProgress = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        // At end of stream super.read returns -1, which is not added to the count.
                        long count = super.read(sink, byteCount);
                        // contentLength() is -1 when the length is unknown; the total > 0 check
                        // then skips progress and avoids dividing by zero.
                        long total = contentLength();
                        if (count != -1) {
                            read += count;
                        }
                        if (total > 0 && listener != null) {
                            // With total 2000 and 500 bytes read, progress is 25. lastProgress
                            // starts at -1, so an early 0 is still reported. Only rising values
                            // are sent, so the repeat at end of stream is not reported again.
                            int progress = (int) (read * 100 / total);
                            if (progress > lastProgress) {
                                lastProgress = progress;
                                listener.onProgress(progress);
                            }
                        }
                        return count;
                    }
                });
            }
            return source;
        }
    }
}
