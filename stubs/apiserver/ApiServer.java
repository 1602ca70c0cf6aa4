/*
 * Stand-in for the app's API server: an HTTPS server on 127.0.0.1 (JDK com.sun.net.httpserver)
 * that answers the paths of com.prineza.ar.network.API in the envelope {code, message, data}.
 * It checks myKey (HMAC-SHA1) on every call and the RSA-encrypted token on token calls, keeps
 * members, favourites, feedback and statistics in memory, reads its content from data.json and
 * serves the files under files/. Run from the project root: ApiServer [port] (default 8443).
 */
package apiserver;

import apiserver.Members.Member;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    static final File HOME = new File("stubs/apiserver");
    private static final String HMAC_KEY = "68fde459c3bba56fe354eca7b1b4b327";
    private static final String RSA_PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBALT0JcKNBV5W71mp1cksrscKHUKAXBMNRnCgelHl7CGH+hJAQBUjBJ3DSCLE8UN57EGc/hkAL1hjKVAPDayqAXNrYEg3OeX1ytvhzOqQfaaBSjsfb+5tWptfpo8K21q9LB4Rg/JtFFhHhaXipSv1gJTc5PYa3AT7vAk7rDvUNSelAgMBAAECgYAHK6mXZQkybNV9Qxqipy+h2YfBS97aLmt9KQ7P0gGiboX9VSh07fdP3R4tqoo490riarsy+Gvn374SWxZaoj3+aMuzTAi4Kf/C4WFi/ghVToRkA/OsmTVYohgqqBiHH0OeFvt1tJQNbaFP5uXAa4H9Ct84DAAnDjy0sJ4oHWFnoQJBAMsaTSIXmbwTzrJT4NzlKiB8XlSPW1sE099KKVu9V6s9Zqw3Fsl/jL8gpczbcOm444i1vBS5aQ1ZvtfE8hek8i0CQQDkFRQMW/HcE22tOoEiKj7IiQEiDGLhQAKBK1TNQ1m8/HtnHnW1WUFDUaCLhWL+IutODAsUmyk/7eFgLDfwqI5ZAkAkc3n4bmfm+18TXj5zJqXi4q9DWd85fKpR3suBbX/4ebKdod1zGHM4MjHPjGq9Z7Nea89voL8b6El6DByu5amZAkEA0N1YmaTNTDricgMkZBQJoHyN9A8hsaJ7aKw0oS/vCrivjRQAuMx+jlY+zeWdbJqvnq46q2kXkjqV7AsyQwkoKQJANvvAdkqaTcj1TPZJBGxDCa2oFOohYbLjmzFn+AwRZG7s6OKchAfGVGwwhtFvib2BIj7cPfAooVuIXr5nmhI7ZA==";
    /** Calls whose "token" param is the RSA text of a member's token. */
    private static final Set<String> TOKEN_CALLS = new HashSet<>(Arrays.asList(
            "member/myself", "member/logout", "member/forgotPwdSmsCode", "member/changePhone",
            "member/bindPhone", "member/updateNickName", "model/toggle", "model/loveList"));

    /** A refused request: answered with code -1 and this message. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** One API request: its params (token decrypted), the member of a token call, the upload. */
    static class Req {
        final Map<String, String> params;
        Member member;
        byte[] file;
        String fileName;

        Req(Map<String, String> params) {
            this.params = params;
        }

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        String need(String key) {
            String v = get(key).trim();
            if (v.isEmpty()) throw new Refused("missing " + key);
            return v;
        }
    }

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpsServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final PrivateKey rsaKey;
    private final String baseUrl;
    final Members members = new Members();
    final Content content;

    private ApiServer(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        rsaKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(RSA_PRIVATE_KEY)));

        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.setExecutor(pool);
        baseUrl = "https://localhost:" + http.getAddress().getPort() + "/";
        content = new Content(new File(HOME, "data.json"), baseUrl, members);
        members.route(routes);
        content.route(routes);
        http.createContext("/", this::api);
        http.createContext("/files/", this::file);
        http.createContext(UploadHandler.PATH, new UploadHandler(baseUrl));
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static ApiServer start(int port) throws Exception {
        return new ApiServer(port);
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to the phone, or null. */
    public String smsCode(String phone) {
        return members.smsCode(phone);
    }

    /** Recorded statistics calls, oldest first: each map holds "path" and the call's params. */
    public List<Map<String, String>> statistics() {
        return content.statistics();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in API server at " + server.baseUrl());
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Handler handler = routes.get(path);
        if (handler == null) {
            send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject out = new JsonObject();
        try {
            Req req = read(ex);
            check(path, req);
            out.addProperty("code", 1);
            out.addProperty("message", "");
            out.add("data", gson.toJsonTree(handler.handle(req)));
        } catch (Refused r) {
            out.addProperty("code", -1);
            out.addProperty("message", r.getMessage());
            out.add("data", new JsonArray());
        } catch (Exception e) {
            e.printStackTrace();
            out.addProperty("code", -1);
            out.addProperty("message", "server error: " + e);
            out.add("data", new JsonArray());
        }
        send(ex, 200, "application/json;charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Checks myKey over the params each call signs, after decrypting a token call's token. */
    private void check(String path, Req req) {
        Map<String, String> signed = new TreeMap<>(req.params);
        signed.remove("myKey");
        if (TOKEN_CALLS.contains(path)) {
            String token;
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, rsaKey);
                token = new String(rsa.doFinal(Base64.getDecoder().decode(req.need("token"))), StandardCharsets.UTF_8);
            } catch (Refused r) {
                throw r;
            } catch (Exception e) {
                throw new Refused("bad token");
            }
            signed.put("token", token);
            req.member = members.byToken(token);
        }
        if (path.equals("programaActivity/getProgramaByProgramId")) {
            signed.remove("pageIndex");
            signed.remove("pageSize");
        } else if (path.equals("member/scanImg")) {
            signed.keySet().retainAll(Arrays.asList("resourceId", "resourceType", "time"));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] want = hmac(sb.toString()).getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(want, req.get("myKey").getBytes(StandardCharsets.UTF_8))) {
            throw new Refused("bad myKey");
        }
        if (TOKEN_CALLS.contains(path) && req.member == null) throw new Refused("token expired, please log in");
    }

    static String hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Params from the query and from a form or multipart body (the part named file is the upload). */
    static Req read(HttpExchange ex) throws IOException {
        Req req = new Req(new HashMap<>());
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int start = pos + dash.length + 2;
            if (start > body.length || (body[start - 2] == '-' && body[start - 1] == '-')) break;
            int headEnd = indexOf(body, crlf2, start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) throw new Refused("bad multipart body");
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attr(head, "name");
            if (attr(head, "filename") != null && "file".equals(name)) {
                req.file = data;
                req.fileName = attr(head, "filename");
            } else if (name != null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        String mark = " " + key + "=\"";
        int i = head.indexOf(mark);
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + mark.length();
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private void file(HttpExchange ex) throws IOException {
        File root = new File(HOME, "files").getCanonicalFile();
        File f = new File(root, ex.getRequestURI().getPath().substring("/files/".length())).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(f.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        readAll(ex.getRequestBody());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static List<Boolean> ok() {
        return Collections.singletonList(true);
    }
}
