/*
 * Builds TLS settings for network calls. The socket factory's trust managers check server
 * certificates against a BKS keystore bundled as a raw resource, instead of the system trust
 * store. The hostname verifier simply defers to the platform's default verifier.
 */
package com.prineza.ar.network;

import android.content.Context;

import com.prineza.ar.R;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SSLSocketClient {
    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("SSL");
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore ks = KeyStore.getInstance("BKS");
            // 此文件为bks格式的证书文件
            InputStream ins = context.getResources().openRawResource(R.raw.linkon);
            // The stream is closed in finally whether or not load succeeds.
            try {
                ks.load(ins, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                ins.close();
            }
            tmf.init(ks);
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider pick its default source.
            sc.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sc.getSocketFactory();
    }


    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
