/*
 * Stand-in for the app's server, which can't be had here: a small local HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1 that answers the app's requests from the data set in
 * stubs/server-data (data.json, template documents, placeholder PNGs, fonts; another folder through
 * the system property bcm.data). Port from the system property bcm.port or the environment variable
 * BCM_PORT (0 or unset = any free port); its base URL goes into the system property bcm.server, where
 * the keys stand-in and com.bumptech.glide.g read it.
 *
 * JSON APIs (any method, JSON body; answers {"code":200,...}, wrong input another code):
 *   login, catalogs, catalog/images, tags/popular, search/tag, search/templates, template/detail,
 *   template/list, frames/categories, frames/list; templates/catalog (ratio, locale: PosterWithList).
 * Query parameters count as body keys.
 * Files: images/..., fonts/..., templates/<post_id>/<front|back>.json, templates/<ratio>[_<locale>].json
 * (ratio as 16x9 or 16:9). remove-bg: a PNG in (raw or the first multipart part), the same-size PNG
 * back with the background that touches the border made transparent.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class StandInServer {

    /** Sub-category whose "items" are the templates (the app's search_tag_cat_id). */
    private static final int TEMPLATE_SUB_CATEGORY = 5;
    private static final AtomicInteger logins = new AtomicInteger();
    private static String base;
    private static File dir;
    private static JsonObject data;
    private static List<String> allTags;

    private StandInServer() {
    }

    public static synchronized String start() {
        if (base != null) return base;
        try {
            dir = new File(System.getProperty("bcm.data", "stubs/server-data"));
            data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            TreeSet<String> tags = new TreeSet<>();
            for (JsonElement e : items(null)) tags.addAll(tags(e));
            allTags = new ArrayList<>(tags);
            String port = System.getProperty("bcm.port", System.getenv("BCM_PORT"));
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port == null || port.isEmpty() ? 0 : Integer.parseInt(port)), 0);
            } catch (BindException e) {
                // a fixed port already taken by this JVM's server (another test class loader)
                if (System.getProperty("bcm.server") != null) return base = System.getProperty("bcm.server");
                throw e;
            }
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            // the dispatcher thread takes its daemon flag from the thread that starts it
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("bcm.server", base);
            return base;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** A wrong request: answered with this code, in the HTTP status and in the JSON body. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        String server = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (path.equals("remove-bg")) {
                send(ex, 200, "image/png", removeBackground(body, ex.getRequestHeaders().getFirst("Content-Type")));
                return;
            }
            File file = file(path);
            if (file != null) {
                boolean json = file.getName().endsWith(".json");
                byte[] bytes = Files.readAllBytes(file.toPath());
                send(ex, 200, json ? "application/json; charset=UTF-8" : type(file.getName()),
                        json ? new String(bytes, StandardCharsets.UTF_8).replace("{server}", server).getBytes(StandardCharsets.UTF_8) : bytes);
                return;
            }
            JsonObject req;
            try {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Failure(400, "Bad JSON in the request body");
            }
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                req.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            sendJson(ex, 200, answer(path, req), server);
        } catch (Failure f) {
            JsonObject out = new JsonObject();
            out.addProperty("code", f.code);
            out.addProperty("status", f.code);
            out.addProperty("message", f.getMessage());
            out.addProperty("cause", f.getMessage());
            sendJson(ex, f.code, out, server);
        } catch (RuntimeException e) {
            JsonObject out = new JsonObject();
            out.addProperty("code", 500);
            out.addProperty("message", String.valueOf(e));
            sendJson(ex, 500, out, server);
        }
    }

    private static JsonObject answer(String path, JsonObject req) {
        switch (path) {
            case "login": {
                JsonObject d = new JsonObject();
                d.addProperty("token", "guest-" + logins.incrementAndGet() + "-" + Long.toHexString(System.nanoTime()));
                return ok(d);
            }
            case "catalogs": {
                Set<Integer> subs = ids(req.get("sub_category_id"));
                List<JsonElement> list = filter(data.getAsJsonArray("catalogs"), c -> subs.contains(num(c, "sub_category_id", 0)));
                if (list.isEmpty()) throw new Failure(404, "No catalogs for sub_category_id " + req.get("sub_category_id"));
                return ok(page(req, list, "category_list"));
            }
            case "catalog/images": {
                int id = num(req, "catalog_id", -1);
                find(data.getAsJsonArray("catalogs"), "catalog_id", id, "catalog");
                return ok(page(req, filter(data.getAsJsonArray("images"), i -> num(i, "catalog_id", 0) == id), "data"));
            }
            case "tags/popular": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JsonElement e : items(subCategories(req))) for (String t : tags(e)) counts.merge(t, 1, Integer::sum);
                List<JsonElement> list = new ArrayList<>();
                counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", allTags.indexOf(e.getKey()) + 1);
                    t.addProperty("tag_name", e.getKey());
                    list.add(t);
                });
                return ok(page(req, list, "tag_list"));
            }
            case "search/tag": {
                String q = query(req);
                Set<Integer> subs = subCategories(req);
                List<JsonElement> found = filter(items(subs), i -> matches(i, q));
                JsonObject d = page(req, found, "content_list");
                d.add("catalog_list", array(filter(data.getAsJsonArray("catalogs"), c -> subs.contains(num(c, "sub_category_id", 0))
                        && (str(c, "name").toLowerCase().contains(q) || found.stream().anyMatch(i -> num(i, "catalog_id", 0) == num(c, "catalog_id", -1))))));
                return ok(d);
            }
            case "search/templates": {
                String q = query(req);
                JsonObject d = page(req, filter(data.getAsJsonArray("templates"), t -> matches(t, q)
                        || str(category(num(t, "cat_id", 0)), "cat_name").toLowerCase().contains(q)), "category_list");
                // the page's templates grouped by category: CategoryData {id, cat_name, image, poster:[PosterItem]}
                Map<Integer, JsonObject> groups = new LinkedHashMap<>();
                for (JsonElement e : d.getAsJsonArray("category_list")) {
                    int cat = num(e, "cat_id", 0);
                    JsonObject g = groups.computeIfAbsent(cat, c -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("id", c);
                        o.addProperty("cat_name", str(category(c), "cat_name"));
                        o.addProperty("image", str(category(c), "thumb_img"));
                        o.add("poster", new JsonArray());
                        return o;
                    });
                    JsonObject poster = e.getAsJsonObject().deepCopy();
                    poster.addProperty("id", num(e, "post_id", 0));
                    g.getAsJsonArray("poster").add(poster);
                }
                d.add("category_list", array(new ArrayList<>(groups.values())));
                return ok(d);
            }
            case "templates/catalog":
                return posterLists(str(req, "ratio", "package_name", "package"), str(req, "locale"));
            case "template/detail": {
                int id = num(req, "post_id", -1);
                JsonObject t = find(data.getAsJsonArray("templates"), "post_id", id, "template").getAsJsonObject();
                // no side asked: the back, the side every template has (the app reads such an
                // answer as the back and asks for a front by name)
                String side = !str(req, "side").isEmpty() ? str(req, "side") : "back";
                if (!side.equals("back") && !(side.equals("front") && t.has("front_thumb"))) throw new Failure(404, "Template " + id + " has no " + side + " side");
                try {
                    return ok(JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "templates/" + id + "/" + side + ".json").toPath()), StandardCharsets.UTF_8)));
                } catch (IOException e) {
                    throw new Failure(404, "No document for template " + id);
                }
            }
            case "template/list": {
                int cat = num(req, "category_id", -1);
                String ratio = str(req, "ratio", "package_name");
                String word = str(req, "category").toLowerCase();
                if (cat > 0) category(cat);
                return ok(page(req, filter(data.getAsJsonArray("templates"), t -> (cat <= 0 || num(t, "cat_id", 0) == cat)
                        && (ratio.isEmpty() || ratio.replace('x', ':').equals(str(t, "ratio")))
                        && (word.isEmpty() || word.equals("all") || matches(t, word)
                        || str(category(num(t, "cat_id", 0)), "cat_name").toLowerCase().contains(word))), "poster_list"));
            }
            case "frames/categories": {
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement c : data.getAsJsonArray("frame_categories")) {
                    JsonObject o = c.getAsJsonObject().deepCopy();
                    o.addProperty("frames_count", filter(data.getAsJsonArray("frames"), f -> num(f, "category_id", 0) == num(c, "catalog_id", -1)).size());
                    list.add(o);
                }
                return ok(page(req, list, "category_list"));
            }
            case "frames/list": {
                int id = num(req, "category_id", -1);
                find(data.getAsJsonArray("frame_categories"), "catalog_id", id, "frame category");
                return ok(page(req, filter(data.getAsJsonArray("frames"), f -> num(f, "category_id", 0) == id), "frame_list"));
            }
            default:
                if (path.startsWith("templates/") && path.endsWith(".json")) {
                    // template files: templates/<ratio>[_<locale>].json
                    String[] key = path.substring(10, path.length() - 5).split("_");
                    return posterLists(key[0], key.length > 1 ? key[1] : "");
                }
                throw new Failure(404, "Unknown endpoint /" + path);
        }
    }

    /** PosterWithList: categories with their templates for a ratio and language, plus the languages and styles. */
    private static JsonObject posterLists(String ratio, String locale) {
        String r = ratio.replace('x', ':');
        // a language tag counts by its language: "es-ES" is "es"; one with no templates falls back to "en"
        String code = locale.split("[-_]")[0].toLowerCase();
        boolean known = false;
        for (JsonElement l : data.getAsJsonArray("languages")) known |= str(l, "code").equals(code);
        String lang = locale.isEmpty() ? "" : known ? code : "en";
        JsonArray cats = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject o = c.getAsJsonObject().deepCopy();
            o.add("poster_list", array(filter(data.getAsJsonArray("templates"), t -> num(t, "cat_id", 0) == num(c, "cat_id", -1)
                    && (r.isEmpty() || str(t, "ratio").equals(r)) && (lang.isEmpty() || str(t, "lang").equals(lang)))));
            if (o.getAsJsonArray("poster_list").size() > 0) cats.add(o);
        }
        if (cats.size() == 0) throw new Failure(404, "No templates for " + ratio);
        JsonObject out = ok(cats);
        out.add("languages", data.get("languages"));
        out.add("styles", data.get("styles"));
        out.addProperty("locale", lang.isEmpty() ? "en" : lang);
        return out;
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("message", "Success");
        out.addProperty("cause", "");
        out.add("data", d);
        return out;
    }

    /** One page by page (from 1) and item_count (default: all), with is_next_page and total_record. */
    private static JsonObject page(JsonObject req, List<JsonElement> all, String key) {
        int count = num(req, "item_count", all.size());
        if (count <= 0) count = Math.max(1, all.size());
        int from = (Math.max(1, num(req, "page", 1)) - 1) * count;
        JsonObject d = new JsonObject();
        d.add(key, array(all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))));
        d.addProperty("is_next_page", from + count < all.size());
        d.addProperty("total_record", all.size());
        return d;
    }

    /** Sticker and background images of the given sub-categories (null: all), and templates as images for sub-category 5. */
    private static List<JsonElement> items(Set<Integer> subs) {
        List<JsonElement> out = filter(data.getAsJsonArray("images"), i -> subs == null
                || subs.contains(num(find(data.getAsJsonArray("catalogs"), "catalog_id", num(i, "catalog_id", 0), "catalog"), "sub_category_id", 0)));
        if (subs == null || subs.contains(TEMPLATE_SUB_CATEGORY)) {
            for (JsonElement e : data.getAsJsonArray("templates")) {
                JsonObject t = e.getAsJsonObject(), i = new JsonObject();
                i.addProperty("img_id", num(t, "post_id", 0));
                i.addProperty("thumbnail_img", str(t, "post_thumb"));
                i.addProperty("original_img", str(t, "post_thumb"));
                i.addProperty("is_free", 1 - num(t, "paid", 0));
                i.addProperty("search_category", str(t, "tags"));
                i.addProperty("template_name", str(t, "title"));
                out.add(i);
            }
        }
        return out;
    }

    private static Set<Integer> subCategories(JsonObject req) {
        Set<Integer> subs = ids(req.get("sub_category_id"));
        if (subs.isEmpty()) for (JsonElement c : data.getAsJsonArray("catalogs")) subs.add(num(c, "sub_category_id", 0));
        return subs;
    }

    /** An int, or a comma-separated string of ints (PageRequestSearchSticker). */
    private static Set<Integer> ids(JsonElement e) {
        Set<Integer> out = new HashSet<>();
        if (e == null || e.isJsonNull()) return out;
        try {
            for (String s : e.getAsString().split(",")) if (!s.trim().isEmpty()) out.add(Integer.parseInt(s.trim()));
        } catch (RuntimeException x) {
            throw new Failure(400, "Bad sub_category_id " + e);
        }
        return out;
    }

    private static String query(JsonObject req) {
        String q = str(req, "search_category").trim().toLowerCase();
        if (q.isEmpty()) throw new Failure(400, "search_category is required");
        return q;
    }

    private static boolean matches(JsonElement item, String q) {
        for (String t : tags(item)) if (t.contains(q) || q.contains(t)) return true;
        return str(item, "title").toLowerCase().contains(q);
    }

    private static List<String> tags(JsonElement item) {
        String s = str(item, "search_category", "tags");
        List<String> out = new ArrayList<>();
        for (String t : s.toLowerCase().split(",")) if (!t.trim().isEmpty()) out.add(t.trim());
        return out;
    }

    private static JsonObject category(int id) {
        return find(data.getAsJsonArray("categories"), "cat_id", id, "category").getAsJsonObject();
    }

    private static JsonElement find(JsonArray list, String key, int id, String what) {
        for (JsonElement e : list) if (num(e, key, -1) == id) return e;
        throw new Failure(404, "Unknown " + what + " " + id);
    }

    private static List<JsonElement> filter(Iterable<JsonElement> list, Predicate<JsonElement> keep) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : list) if (keep.test(e)) out.add(e);
        return out;
    }

    private static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static int num(JsonElement o, String key, int fallback) {
        JsonElement e = o.getAsJsonObject().get(key);
        try {
            if (e == null || e.isJsonNull() || e.getAsString().trim().isEmpty()) return fallback;
            return (int) Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException x) {
            throw new Failure(400, "Bad " + key + " " + e);
        }
    }

    /** The first of the keys with a non-empty value, else "". */
    private static String str(JsonElement o, String... keys) {
        for (String key : keys) {
            JsonElement e = o.getAsJsonObject().get(key);
            if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) return e.getAsString();
        }
        return "";
    }

    /** A file of the data set; an image asked for under another folder is found by its name. */
    private static File file(String path) throws IOException {
        if (path.isEmpty() || path.contains("..")) return null;
        File f = new File(dir, path);
        if (f.isFile()) return f;
        if (!path.startsWith("images/")) return null;
        String name = f.getName();
        return Files.walk(new File(dir, "images").toPath()).map(p -> p.toFile())
                .filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    private static String type(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".ttf") ? "font/ttf" : "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body, String server) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", body.toString().replace("{server}", server).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Flood fill from the border through pixels close to the border's median colour; they become transparent. */
    private static byte[] removeBackground(byte[] body, String contentType) throws IOException {
        if (contentType != null && contentType.startsWith("multipart/")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "\r\n--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            int start = text.indexOf("\r\n\r\n") + 4, end = text.indexOf(boundary, start);
            body = Arrays.copyOfRange(body, start, end < 0 ? body.length : end);
        }
        BufferedImage image = body.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(body));
        if (image == null) throw new Failure(400, "The body is not an image");
        int w = image.getWidth(), h = image.getHeight();
        int[] px = image.getRGB(0, 0, w, h, null, 0, w);
        int[] queue = new int[w * h];
        int n = 0;
        for (int x = 0; x < w; x++) {
            queue[n++] = x;
            if (h > 1) queue[n++] = (h - 1) * w + x;
        }
        for (int y = 1; y < h - 1; y++) {
            queue[n++] = y * w;
            if (w > 1) queue[n++] = y * w + w - 1;
        }
        int[][] channels = new int[3][n];
        for (int i = 0; i < n; i++) for (int c = 0; c < 3; c++) channels[c][i] = px[queue[i]] >> (16 - 8 * c) & 255;
        int[] median = new int[3];
        for (int c = 0; c < 3; c++) {
            Arrays.sort(channels[c]);
            median[c] = channels[c][n / 2];
        }
        boolean[] seen = new boolean[w * h];
        int head = 0, tail = 0;
        for (int i = 0; i < n; i++) if (!seen[queue[i]] && background(px[queue[i]], median)) seen[queue[tail++] = queue[i]] = true;
        while (head < tail) {
            int p = queue[head++], x = p % w, y = p / w;
            px[p] &= 0x00FFFFFF;
            int[] next = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
            for (int q : next) if (q >= 0 && !seen[q] && background(px[q], median)) seen[queue[tail++] = q] = true;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }

    private static boolean background(int argb, int[] median) {
        if ((argb >>> 24) == 0) return true;
        int d = 0;
        for (int c = 0; c < 3; c++) {
            int v = (argb >> (16 - 8 * c) & 255) - median[c];
            d += v * v;
        }
        return d <= 40 * 40;
    }
}
