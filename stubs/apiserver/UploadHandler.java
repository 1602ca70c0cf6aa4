/*
 * Stand-in for cn.milalia's video upload server, on the stand-in API server at /milalia/upload:
 * a multipart POST (parts "title" and "file") stores the file and answers the envelope
 * {"code":1,"message":"","data":[{"id":..,"url":..}]}; a GET of that url gives the stored bytes.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

class UploadHandler implements HttpHandler {
    static final String PATH = "/milalia/upload";
    private final String baseUrl;
    private final AtomicInteger lastId = new AtomicInteger();
    private final File dir;

    UploadHandler(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        dir = Files.createTempDirectory("milalia-uploads").toFile();
        dir.deleteOnExit();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            String name = ex.getRequestURI().getPath().substring(PATH.length());
            File f = new File(dir, name.replace("/", ""));
            if (name.length() < 2 || !f.isFile()) {
                ApiServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                ApiServer.send(ex, 200, "video/mp4", Files.readAllBytes(f.toPath()));
            }
            return;
        }
        JsonObject out = new JsonObject();
        JsonArray data = new JsonArray();
        ApiServer.Req req = ApiServer.read(ex);
        if (req.file == null) {
            out.addProperty("code", -1);
            out.addProperty("message", "missing file");
        } else {
            int dot = req.fileName.lastIndexOf('.');
            String id = String.valueOf(lastId.incrementAndGet());
            String stored = id + (dot >= 0 ? req.fileName.substring(dot).replace("/", "") : "");
            File f = new File(dir, stored);
            Files.write(f.toPath(), req.file);
            f.deleteOnExit();
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("url", baseUrl + PATH.substring(1) + "/" + stored);
            data.add(answer);
            out.addProperty("code", 1);
            out.addProperty("message", "");
        }
        out.add("data", data);
        ApiServer.send(ex, 200, "application/json;charset=UTF-8", new Gson().toJson(out).getBytes(StandardCharsets.UTF_8));
    }
}
