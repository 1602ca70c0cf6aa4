package com.prineza.ar.network.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prineza.ar.OnServer;
import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.network.excption.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's requests through ApiLoader: signed and token encrypted as CONVENTIONS.md says, and
 * so accepted or refused by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ApiLoaderTest extends OnServer {

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALT0JcKNBV5W71mp1cksrscKHUKAXBMNRnCgelHl7CGH+hJAQBUjBJ3DSCLE8UN57EGc/hkAL1hjKVAPDayqAXNrYEg3OeX1ytvhzOqQfaaBSjsfb+5tWptfpo8K21q9LB4Rg/JtFFhHhaXipSv1gJTc5PYa3AT7vAk7rDvUNSelAgMBAAECgYAHK6mXZQkybNV9Qxqipy+h2YfBS97aLmt9KQ7P0gGiboX9VSh07fdP3R4tqoo490riarsy+Gvn374SWxZaoj3+aMuzTAi4Kf/C4WFi/ghVToRkA/OsmTVYohgqqBiHH0OeFvt1tJQNbaFP5uXAa4H9Ct84DAAnDjy0sJ4oHWFnoQJBAMsaTSIXmbwTzrJT4NzlKiB8XlSPW1sE099KKVu9V6s9Zqw3Fsl/jL8gpczbcOm444i1vBS5aQ1ZvtfE8hek8i0CQQDkFRQMW/HcE22tOoEiKj7IiQEiDGLhQAKBK1TNQ1m8/HtnHnW1WUFDUaCLhWL+IutODAsUmyk/7eFgLDfwqI5ZAkAkc3n4bmfm+18TXj5zJqXi4q9DWd85fKpR3suBbX/4ebKdod1zGHM4MjHPjGq9Z7Nea89voL8b6El6DByu5amZAkEA0N1YmaTNTDricgMkZBQJoHyN9A8hsaJ7aKw0oS/vCrivjRQAuMx+jlY+zeWdbJqvnq46q2kXkjqV7AsyQwkoKQJANvvAdkqaTcj1TPZJBGxDCa2oFOohYbLjmzFn+AwRZG7s6OKchAfGVGwwhtFvib2BIj7cPfAooVuIXr5nmhI7ZA==";

    @Test
    public void getParamsSignsAllParamsSortedByKey() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("username", "13800000000");
        params.put("validCode", "1234");
        Map<String, Object> signed = ApiLoader.getParams(params, "phoneId", "dev-1");

        String expected = hmac("phoneId=dev-1&time=" + signed.get("time")
                + "&username=13800000000&validCode=1234");
        assertEquals(expected, signed.get("myKey"));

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
        byte[] token = rsa.doFinal(Base64.getDecoder().decode((String) sent.get("token")));
        assertEquals("plain-token", new String(token, StandardCharsets.UTF_8));
        assertEquals(hmac("time=" + sent.get("time") + "&token=plain-token"), sent.get("myKey"));
    }

    @Test
    public void smsLoginTakesOnlyTheTextedCode() throws Exception {
        ApiLoader loader = new ApiLoader();
        Reply<List<Boolean>> sent = new Reply<>();
        loader.getRegisterVerCode(sent, "13800000001");
        assertEquals(Collections.singletonList(true), sent.await().value);
        String code = server.smsCode("13800000001");

        Reply<List<UserInfo>> wrong = login(loader, code.equals("0000") ? "1111" : "0000");
        assertEquals(-1, ((ApiException) wrong.await().error).getCode());

        UserInfo user = login(loader, code).await().value.get(0);
        assertTrue(user.getIsRegister());
        assertEquals("13800000001", user.getPhone());
    }

    @Test
    public void tokenCallTakesOnlyTheMembersToken() throws Exception {
        ApiLoader loader = new ApiLoader();
        UserInfo visitor = visitor(loader);

        Reply<List<UserInfo>> own = new Reply<>();
        loader.getUserInfo(own, ApiLoader.getParamsHasToken(context(), null, "token", visitor.getToken()));
        assertEquals(visitor.getId(), own.await().value.get(0).getId());

        Reply<List<UserInfo>> other = new Reply<>();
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

        Reply<List<Boolean>> changed = new Reply<>();
        loader.changeNickName(changed, params);
        ApiException e = (ApiException) changed.await().error;
        assertEquals(-1, e.getCode());
        assertEquals("bad myKey", e.getMessage());
    }

    /** HMAC-SHA1 with the key in CONVENTIONS.md, as lowercase hex. */
    private static String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("68fde459c3bba56fe354eca7b1b4b327".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static UserInfo visitor(ApiLoader loader) throws InterruptedException {
        Reply<List<UserInfo>> result = new Reply<>();
        loader.registerVisitor(result, "device-1");
        return result.await().value.get(0);
    }

    private static Reply<List<UserInfo>> login(ApiLoader loader, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", "13800000001");
        params.put("validCode", code);
        params.put("phoneId", "device-1");
        Reply<List<UserInfo>> result = new Reply<>();
        loader.loginBySMS(result, params);
        return result;
    }
}
