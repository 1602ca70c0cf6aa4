package com.prineza.ar.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing (sent as myKey): the params as "key=value" sorted by key and joined with "&",
 * then HMAC-SHA1 with the app's key, as lowercase hex. The server checks it with the same key.
 */
public class HMACSHA1 {

    private static final String HMAC_SHA1 = "HmacSHA1";
    private static final String KEY = "68fde459c3bba56fe354eca7b1b4b327";

    public static String getSHA1String(Map<String, Object> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            if (builder.length() > 0) builder.append('&');
            builder.append(key).append('=').append(String.valueOf(params.get(key)));
        }
        return builder.toString();
    }

    public static String genHMAC(String data) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), HMAC_SHA1));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
