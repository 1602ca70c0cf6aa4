/*
 * Recomputes what ApiLoader.getParams and getParamsHasToken should send and compares it with the
 * maps they return. The signature is checked with a local HMAC-SHA1 helper, and the encrypted
 * token is decrypted with an RSA private key. Each test reads the time entry back from the result,
 * because it is set inside the call.
 */
package com.prineza.ar.network.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's request parameters from ApiLoader: signed with util/HMACSHA1's key, the token
 * encrypted with util/RSAUtils' public key (its private half is the stand-in server's).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiLoaderTest {

    /**
     * A Base64 PKCS#8 RSA private key, used only to decrypt the sent token in the second test.
     */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgXBTbKMXRU6DqEGAZ4K82ue4qveokfMFOXHDEESXhJboxWl6JZF+bONEXDuFV5LVFLB3IK76WSl/mfLL7dtTGFZLmgaHPVtMVc2UiE1nsayaQkRsrsXRbzyh+6gUborsx1B18n4GJ8Ki/GeAKuPpgFmpOr1bEHi3EDj1EY5pWd0eBhARIntTmFXFBLUdBDZN9hTRIfwmNT3Jzwpnm+q5LsQA02uMvm9HY3I1tKhmqG7OVt87zkO0I5gsjl006medkvr+Krn338ZEcTcfe7+tUekDLb9Jk/U4BVb/qwVAvFbY/IlnAJGpigybRiWD0QbHss4eCVFuvHL8vSBz6V4Xc24KJKpQzt3oR1jBGAymCUUQXbsEVLOcitLqwYV8VoeVxZ1KzWWJ5aC446NFHg0L1r6Zzy9Yyb/vL6qlgvovKy711o7jNR0vW1YkqmF3cwp3i4WJZLrOLFLK/XfB38hDtSoRo7EoJGeKQMcAEIPN4GNH0w1/SqeNbQ6KXGXGlYLiLX+MuxVZSsKkii/8sJzLJcduJ8TScZht5l1uewa+19VVh2dAbBw1b3HPz41aEtZ1sgQpG/1oxDvqw9wEXG2HxXDkLl7D4Ydq35mfP7t6Zm6GUpp2tbPSjIZ7J4TauDAYIzjxoGdDHTIbBsI2K6ccuR1rHw8hO/vZsugvKNQnQm+yaM+wkGhbAbayk83v8vGpzuD4WtsEdpoBPNWBlbFvahkXsq5CPHRTXhRQt5dXSckQsMsuqUe+QzTUT2k3MMfiCgXGGekfbIkyq0VSl3vLrHvjEeEEg4nebI9QV==";

    @Test
    public void getParamsSignsAllParamsSortedByKey() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("username", "13800000000");
        params.put("validCode", "1234");
        Map<String, Object> signed = ApiLoader.getParams(params, "phoneId", "dev-1");

        // The signed text is key=value pairs joined by & in key order: phoneId, time, username,
        // validCode. The phoneId=dev-1 pair given as extra arguments is signed along with the
        // params.
        String expected = hmac("phoneId=dev-1&time=" + signed.get("time")
                + "&username=13800000000&validCode=1234");
        assertEquals(expected, signed.get("myKey"));

        // This copy keeps time and phoneId but changes validCode, so only that value differs.
        // myKey is removed so the old signature is not among the inputs.
        Map<String, Object> changed = new HashMap<>(signed);
        changed.remove("myKey");
        changed.put("validCode", "1235");
        assertNotEquals(signed.get("myKey"), ApiLoader.getParams(changed, null, null).get("myKey"));
    }

    @Test
    public void getParamsHasTokenSendsTheTokenEncryptedAndSignsItPlain() throws Exception {
        Map<String, Object> sent = ApiLoader.getParamsHasToken(context(), null, "token", "plain-token");

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        // The sent token is Base64 of the RSA PKCS#1 ciphertext, so decoding and then decrypting
        // with the private half gives back the plain token.
        byte[] token = rsa.doFinal(Base64.getDecoder().decode((String) sent.get("token")));
        assertEquals("plain-token", new String(token, StandardCharsets.UTF_8));
        // The signature covers the plain token rather than its ciphertext, so a check of myKey
        // needs the token decrypted first.
        assertEquals(hmac("time=" + sent.get("time") + "&token=plain-token"), sent.get("myKey"));
    }

    /** HMAC-SHA1 with util/HMACSHA1's key, as lowercase hex. */
    private static String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("684d369c952f3679c4ea7fda885b7078".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        // Each byte is written as two lowercase hex digits via %02x, so the 20-byte SHA-1 MAC
        // gives a 40-character string.
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
