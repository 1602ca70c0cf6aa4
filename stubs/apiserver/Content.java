/*
 * Stand-in API server, part of apiserver.ApiServer: the content read from data.json (banners,
 * activity groups and activities, QR codes and their AR media, model categories and models, the
 * newest app version), favourites per member, recorded statistics calls, and member/scanImg,
 * which scores an uploaded picture against the resource's scan images.
 */
package apiserver;

import apiserver.ApiServer.Refused;
import apiserver.ApiServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

class Content {

    private final JsonObject data;
    private final String baseUrl;
    private final Members members;
    private final List<Map<String, String>> stats = new ArrayList<>();

    Content(File file, String baseUrl, Members members) throws IOException {
        this.baseUrl = baseUrl;
        this.members = members;
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            data = absolute(new JsonParser().parse(in)).getAsJsonObject();
        }
    }

    /** Strings made of "files/..." parts (comma-separated) get the server's base URL. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(absolute(f.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("files/")) {
            return new JsonPrimitive(baseUrl + e.getAsString().replace(",files/", "," + baseUrl + "files/"));
        }
        return e;
    }

    void route(Map<String, ApiServer.Handler> r) {
        r.put("home/adlist", q -> data.get("banners"));
        r.put("programa/getProgramaAll", q -> groups());
        r.put("programaActivity/getProgramaByProgramId", this::page);
        r.put("activity/info", q -> one("activities", "activeId", q.need("activityId")));
        r.put("qrcode/describe", q -> one("qrcodes", "qrcodeId", q.need("qrcode")));
        // an unknown code is an empty list: the app then says so and scans on
        r.put("qrcode/info", q -> all("arActs", "qrcode", q.need("qrcode")));
        r.put("app/modelCategory/list", q -> data.get("categories"));
        r.put("model/list", q -> q.get("category").isEmpty() ? data.get("models") : all("models", "category", q.get("category")));
        r.put("model/toggle", this::toggle);
        r.put("model/loveList", this::loves);
        r.put("appdeploy/newest", this::app);
        r.put("setting/getLastAppDeploy", this::app);
        r.put("activity/join", q -> record(q, "activity/join", "activityId"));
        r.put("activity/downfinish", q -> record(q, "activity/downfinish", "activityId"));
        r.put("model/downfinish", q -> record(q, "model/downfinish", "modelId"));
        r.put("model/employ", q -> record(q, "model/employ", "modelId"));
        r.put("member/scanImg", this::scan);
    }

    synchronized List<Map<String, String>> statistics() {
        return new ArrayList<>(stats);
    }

    private JsonArray all(String list, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && f.getAsString().equals(value)) out.add(e);
        }
        return out;
    }

    private JsonArray one(String list, String field, String value) {
        JsonArray out = all(list, field, value);
        if (out.size() == 0) throw new Refused("no such " + field + ": " + value);
        return out;
    }

    /** Each group with its activities marked isTop as homeActivities. */
    private JsonArray groups() {
        JsonArray out = new JsonArray();
        for (JsonElement g : data.getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            JsonArray home = new JsonArray();
            for (JsonElement a : all("activities", "programaId", group.get("agId").getAsString())) {
                if (a.getAsJsonObject().get("isTop").getAsInt() == 1) home.add(a);
            }
            group.add("homeActivities", home);
            out.add(group);
        }
        return out;
    }

    private JsonArray page(Req q) {
        JsonArray acts = all("activities", "programaId", q.need("programid"));
        int index, size;
        try {
            index = Integer.parseInt(q.need("pageIndex"));
            size = Integer.parseInt(q.need("pageSize"));
        } catch (NumberFormatException e) {
            throw new Refused("bad page");
        }
        if (index < 1 || size < 1) throw new Refused("bad page");
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(acts.size(), index * size); i++) out.add(acts.get(i));
        return out;
    }

    private Object toggle(Req q) {
        String id = q.need("modelId");
        one("models", "modelId", id);
        synchronized (members) {
            if (!q.member.loves.remove(id)) q.member.loves.add(id);
        }
        return ApiServer.ok();
    }

    private JsonArray loves(Req q) {
        JsonArray out = new JsonArray();
        synchronized (members) {
            for (String id : q.member.loves) out.addAll(all("models", "modelId", id));
        }
        return out;
    }

    private JsonArray app(Req q) {
        JsonObject apps = data.getAsJsonObject("apps");
        String key = q.need("appKey");
        if (!apps.has(key)) throw new Refused("unknown appKey: " + key);
        JsonArray out = new JsonArray();
        out.add(apps.get(key));
        return out;
    }

    private synchronized Object record(Req q, String path, String idKey) {
        q.need(idKey);
        Map<String, String> call = new TreeMap<>(q.params);
        call.remove("myKey");
        call.remove("time");
        call.put("path", path);
        stats.add(Collections.unmodifiableMap(call));
        return ApiServer.ok();
    }

    /** [[score per scan image]], each 0..10 from a grey-scale thumbnail distance. */
    private Object scan(Req q) throws IOException {
        String id = q.need("resourceId");
        JsonObject res = "2".equals(q.get("resourceType"))
                ? one("qrcodes", "qrcodeId", id).get(0).getAsJsonObject()
                : one("activities", "activeId", id).get(0).getAsJsonObject();
        if (q.file == null) throw new Refused("missing file");
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(q.file));
        if (photo == null) throw new Refused("file is not an image");
        double[] shot = thumb(photo);
        List<Double> scores = new ArrayList<>();
        for (String url : res.get("scanImg").getAsString().split(",")) {
            if (!url.startsWith(baseUrl + "files/")) continue;
            BufferedImage img = ImageIO.read(new File(ApiServer.HOME, url.substring(baseUrl.length())));
            double[] ref = thumb(img);
            double d = 0;
            for (int i = 0; i < ref.length; i++) d += Math.abs(ref[i] - shot[i]);
            d /= ref.length;
            scores.add(Math.round(Math.max(0, 10 - d / 3.2) * 10) / 10.0);
        }
        return Collections.singletonList(scores);
    }

    /** 16x16 cell means of grey, less their mean, so an evenly lighter shot still matches. */
    private static double[] thumb(BufferedImage img) {
        double[] v = new double[256];
        int[] n = new int[256];
        int w = img.getWidth(), h = img.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = img.getRGB(x, y), cell = y * 16 / h * 16 + x * 16 / w;
                v[cell] += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                n[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < v.length; i++) mean += v[i] /= Math.max(1, n[i]);
        mean /= v.length;
        for (int i = 0; i < v.length; i++) v[i] -= mean;
        return v;
    }
}
