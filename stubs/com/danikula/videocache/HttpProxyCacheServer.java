// Stand-in for com.danikula.videocache (not served here): a local HTTP proxy on 127.0.0.1 that fetches
// a media URL with OkHttp, streams it to the player and keeps a whole-file copy in the app's cache;
// a URL already kept is handed out as the cached file's path.
package com.danikula.videocache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpProxyCacheServer {

    private final File cacheDir;
    private final OkHttpClient client = new OkHttpClient();
    private ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = new File(base, "video-cache");
        // No size limit or eviction here; the library's default keeps its cache under 512 MB,
        // dropping the least recently used files.
        cacheDir.mkdirs();
    }

    /** The cached file's path when the whole file is kept, else a URL on the local proxy. */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) return cached.getAbsolutePath();
        try {
            return "http://127.0.0.1:" + port() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    private synchronized int port() throws IOException {
        // The proxy socket opens on the first proxied URL here; the library opens it when the
        // server is built.
        if (serverSocket == null) {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread acceptor = new Thread(this::acceptLoop, "video-cache-proxy");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "video-cache-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one GET: forwards its Range to the origin and copies the body to the player (and, for a whole-file answer, to the cache). */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
            }
            String path = requestLine.split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "UTF-8");
            Request.Builder request = new Request.Builder().url(url);
            if (range != null) request.header("Range", range);
            try (Response response = client.newCall(request.build()).execute()) {
                OutputStream out = s.getOutputStream();
                StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.code()).append(" OK\r\n");
                for (String name : new String[]{"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"}) {
                    String value = response.header(name);
                    if (value != null) head.append(name).append(": ").append(value).append("\r\n");
                }
                head.append("Connection: close\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                // Only a 200 answer is saved, so a range request never fills the cache, whereas
                // the library keeps partial downloads and serves later ranges from them.
                if (response.body() != null) copy(response.body().byteStream(), out, response.code() == HttpURLConnection.HTTP_OK ? url : null);
                out.flush();
            }
        } catch (IOException | RuntimeException ignored) {
            // the player closed the connection or the origin failed; it retries or reports the error
        }
    }

    private void copy(InputStream body, OutputStream out, String cacheUrl) throws IOException {
        File part = cacheUrl == null ? null : new File(cacheDir, cacheFile(cacheUrl).getName() + ".part");
        try (OutputStream file = part == null ? null : new FileOutputStream(part)) {
            byte[] buffer = new byte[16 * 1024];
            for (int n = body.read(buffer); n != -1; n = body.read(buffer)) {
                if (file != null) file.write(buffer, 0, n);
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            if (part != null) part.delete();
            throw e;
        }
        if (part != null) part.renameTo(cacheFile(cacheUrl));
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) name.append(String.format("%02x", b));
            int dot = url.lastIndexOf('.');
            String ext = dot > url.lastIndexOf('/') && url.length() - dot <= 5 ? url.substring(dot) : "";
            return new File(cacheDir, name + ext);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
