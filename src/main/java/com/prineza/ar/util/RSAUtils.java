/*
 * Turns a string into Base64 ciphertext with a public key embedded in the class. Each call decodes
 * the key, builds a fresh Cipher, encrypts the text's UTF-8 bytes in one doFinal and
 * Base64-encodes the result.
 */
package com.prineza.ar.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the token for the server with the app's public key (RSA 1024, PKCS#1 padding); the
 * server holds the private key. Output is Base64 without line breaks.
 */
public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC09CXCjQVeVu9ZqdXJLK7HCh1CgFwTDUZwoHpR5ewhh/oSQEAVIwSdw0gixPFDeexBnP4ZAC9YYylQDw2sqgFza2BINznl9crb4czqkH2mgUo7H2/ubVqbX6aPCttavSweEYPybRRYR4Wl4qUr9YCU3OT2GtwE+7wJO6w71DUnpQIDAQAB";

    public static String getRSAText(Context context, String text) {
        try {
            // The constant is read as Base64 of an X.509 SubjectPublicKeyInfo structure, the form
            // X509EncodedKeySpec expects.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 with a 1024-bit key fits 128 - 11 = 117 bytes in one block. Longer input
            // throws IllegalBlockSizeException, which is caught below. The output is always 128
            // bytes, so 172 Base64 characters.
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures become an unchecked exception, so callers get no fallback
            // value.
            throw new IllegalStateException(e);
        }
    }
}
