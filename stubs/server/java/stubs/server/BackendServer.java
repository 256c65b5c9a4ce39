// The back end's stand-in: a small HTTP server on loopback (127.0.0.1, an ephemeral port) that
// answers the endpoints of the app's Retrofit interfaces (http/ApiEndpoints.kt: api host and
// content host, paths under /api/) from the data files in stubs/server/data, and keeps what the
// app uploads (assets, collage backups, shared collages, consents, devices, notification reads) in
// memory. POST collages/verify checks a collage structure (size, scraps) and says what is wrong.
// It also answers for two outside services whose clients a test-scope setting points here: the
// Facebook Graph API (/graph/, albums and their photos) and the Google Photos Library API
// (/photoslibrary/), from facebook.json and google_photos.json.
//
//   BackendServer server = BackendServer.start();          // data from stubs/server/data
//   server.applyTo(prefs);  // pref_target_pc_authority / pref_target_pc_content_authority
//   ... server.baseUrl() is "http://127.0.0.1:<port>/" ...
//   server.stop();
//
// Receipts: the server can't check a Play receipt, so PUT transactions/play_store answers 422
// unless a test has called acceptReceipt(purchaseToken) for the receipt's token.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {

    /** How many collage backups one user may keep (GET .../collage_backups/limit). */
    public static final int BACKUP_LIMIT = 5;

    private final Path dataDir;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String base;
    private final JsonObject store;
    private final JsonObject templates;
    private final JsonObject effects;
    private final JsonObject feed;
    private final JsonObject deviceConfig;
    private final JsonObject facebook;
    private final JsonObject googlePhotos;

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();          // uploads by key
    private final Map<String, JsonObject> assets = new ConcurrentHashMap<>();     // by asset name
    private final Map<String, Map<String, JsonObject>> backups = new ConcurrentHashMap<>(); // user -> id -> backup
    private final Map<String, JsonObject> sharedCollages = new ConcurrentHashMap<>();  // collages shared, by id
    private final List<JsonObject> notifications = new CopyOnWriteArrayList<>();
    private final Set<String> openedNotifications = ConcurrentHashMap.newKeySet();
    private final List<JsonElement> consents = new CopyOnWriteArrayList<>();
    private final List<JsonElement> purchaseReports = new CopyOnWriteArrayList<>();
    private final List<JsonElement> searchSelections = new CopyOnWriteArrayList<>();
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final Set<String> followings = ConcurrentHashMap.newKeySet();
    private final Set<String> acceptedReceipts = ConcurrentHashMap.newKeySet();
    private volatile JsonObject me;

    private BackendServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = load("store.json");
        templates = load("templates.json");
        effects = load("effects.json");
        feed = load("feed.json");
        deviceConfig = load("device_config.json");
        facebook = load("facebook.json");
        googlePhotos = load("google_photos.json");
        me = new JsonObject();
        me.addProperty("id", "1");
        me.addProperty("name", "Local User");
        me.addProperty("email", "user@localhost");
        me.addProperty("profile_image_url", base + "files/images/sticker_star.png");
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1 with the data of stubs/server/data (or -Dstubs.server.data). */
    public static BackendServer start() throws IOException {
        String dir = System.getProperty("stubs.server.data");
        if (dir == null) dir = System.getProperty("basedir", ".") + "/stubs/server/data";
        return start(Paths.get(dir));
    }

    public static BackendServer start(Path dataDir) throws IOException {
        BackendServer server = new BackendServer(dataDir);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return base;
    }

    /** "127.0.0.1:&lt;port&gt;"; both host prefs get it with the http scheme. */
    public String authority() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** Points the app's host prefs (read by http/ApiEndpoints) at this server. */
    public void applyTo(android.content.SharedPreferences prefs) {
        prefs.edit()
                .putString("pref_target_pc_authority", "http://" + authority())
                .putString("pref_target_pc_content_authority", "http://" + authority())
                .commit();
    }

    /** A test's own call: the signed-in user's e-mail counts as verified (is_email_verified). */
    public void verifyEmail() {
        JsonObject verified = me.deepCopy();
        verified.addProperty("is_email_verified", true);
        me = verified;
    }

    /** A test's own call: the receipt whose purchaseToken is this one is answered as verified. */
    public void acceptReceipt(String purchaseToken) {
        acceptedReceipts.add(purchaseToken);
    }

    /** A test's own call: adds a notification that GET notifications lists. */
    public void addNotification(String id, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("message", message);
        n.addProperty("created_at", System.currentTimeMillis() / 1000);
        notifications.add(n);
    }

    public List<JsonElement> consents() {
        return Collections.unmodifiableList(consents);
    }

    public List<JsonElement> purchaseReports() {
        return Collections.unmodifiableList(purchaseReports);
    }

    public Set<String> devices() {
        return Collections.unmodifiableSet(devices);
    }

    /** The collages shared with POST collages, by id: caption, image_url, struct. */
    public Map<String, JsonObject> sharedCollages() {
        return Collections.unmodifiableMap(sharedCollages);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = args.length > 0 ? start(Paths.get(args[0])) : start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------
    // Data

    private JsonObject load(String name) throws IOException {
        String text = new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
    }

    private JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long l(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) out.add(o);
        return out;
    }

    private static JsonArray page(List<? extends JsonElement> list, long offset, long limit) {
        JsonArray out = new JsonArray();
        if (limit <= 0) limit = Integer.MAX_VALUE;
        for (long i = Math.max(0, offset); i < list.size() && i < offset + limit; i++) out.add(list.get((int) i));
        return out;
    }

    private static boolean hasId(JsonObject o, String key, long id) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) return false;
        for (JsonElement x : e.getAsJsonArray()) if (x.getAsLong() == id) return true;
        return false;
    }

    /** Case-insensitive match of a term against the given fields and the keywords. */
    private static boolean matches(JsonObject o, String term, String... fields) {
        if (term == null || term.isEmpty()) return true;
        String t = term.toLowerCase(Locale.ROOT);
        for (String f : fields) if (s(o, f).toLowerCase(Locale.ROOT).contains(t)) return true;
        JsonElement kw = o.get("keywords");
        if (kw != null && kw.isJsonArray()) {
            for (JsonElement k : kw.getAsJsonArray()) {
                String word = k.getAsString().toLowerCase(Locale.ROOT);
                if (word.contains(t) || t.contains(word)) return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonObject o, String field, String term) {
        return term == null || s(o, field).toLowerCase(Locale.ROOT).contains(term.toLowerCase(Locale.ROOT));
    }

    private List<JsonObject> bundles(String kind) {
        return objects(arr(store, kind));
    }

    private JsonObject bundleByProductId(String productId) {
        for (String kind : new String[] {"sticker_bundles", "background_bundles", "font_bundles"}) {
            for (JsonObject b : bundles(kind)) if (s(b, "product_id").equalsIgnoreCase(productId)) return b;
        }
        return null;
    }

    private List<JsonObject> allTemplates() {
        return objects(arr(templates, "templates"));
    }

    private JsonObject template(long id) {
        for (JsonObject t : allTemplates()) if (l(t, "id") == id) return t;
        return null;
    }

    private JsonObject templateTag(long id) {
        for (JsonObject t : objects(arr(templates, "template_tags"))) if (l(t, "id") == id) return t;
        return null;
    }

    private List<JsonObject> templatesOf(JsonObject tag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : arr(tag, "template_ids")) {
            JsonObject t = template(id.getAsLong());
            if (t != null) out.add(t);
        }
        return out;
    }

    /** A page as the app reads it: template_id, images, is_adjustable, struct as a JSON string. */
    private JsonArray pages(JsonObject t, boolean withStruct) {
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(arr(t, "pages"))) {
            JsonObject page = new JsonObject();
            page.addProperty("template_id", l(t, "id"));
            page.addProperty("image_medium", s(t, "image_medium"));
            page.addProperty("image_url", s(t, "image_url"));
            page.add("animated_thumbnail_url", JsonNull.INSTANCE);
            page.addProperty("is_adjustable", t.get("is_adjustable").getAsBoolean());
            if (withStruct) page.addProperty("struct", p.get("struct").toString());
            out.add(page);
        }
        return out;
    }

    /** RestfulTemplateResponseV2 / FastModeTemplateCollage / RestfulTemplateResponse fields. */
    private JsonObject templateSummary(JsonObject t, boolean withPages, boolean withStruct) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "image_medium", "image_url", "width", "height", "slots_count",
                "feature_flags", "is_animated", "is_adjustable", "get_by_subscription"}) {
            o.add(k, t.get(k));
        }
        o.add("animated_thumbnail_url", JsonNull.INSTANCE);
        o.addProperty("pages_count", arr(t, "pages").size());
        if (withPages) o.add("pages", pages(t, withStruct));
        return o;
    }

    private JsonObject templateCategory(JsonObject tag, int offset, int limit) {
        JsonObject o = new JsonObject();
        o.add("id", tag.get("id"));
        o.add("name", tag.get("name"));
        JsonArray list = new JsonArray();
        for (JsonObject t : templatesOf(tag)) list.add(templateSummary(t, false, false));
        List<JsonElement> all = new ArrayList<>();
        list.forEach(all::add);
        o.add("templates", page(all, offset, limit));
        return o;
    }

    private JsonArray assetsOf(String kind, String term, int limit) {
        List<JsonObject> found = new ArrayList<>();
        String itemsKey = kind.equals("sticker_bundles") ? "stickers" : "backgrounds";
        for (JsonObject b : bundles(kind)) {
            for (JsonObject item : objects(arr(b, itemsKey))) {
                if (!matches(item, term, "name") && !contains(b, "title", term)) continue;
                JsonObject a = new JsonObject();
                a.add("id", item.get("id"));
                a.add("name", item.get("name"));
                a.add("product_id", b.get("product_id"));
                a.add("access_type", b.get("access_type"));
                a.add("thumb_url", item.get("thumb_url"));
                a.add("image_url", item.get("image_url"));
                a.addProperty("image_width", 48);
                a.addProperty("image_height", 48);
                a.add("bundle_id", b.get("id"));
                found.add(a);
            }
        }
        return page(found, 0, limit);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private static final class Request {
        final HttpExchange ex;
        final String method;
        final String path; // without the /api/ prefix and the leading slash
        final Map<String, List<String>> query;
        final byte[] body;

        Request(HttpExchange ex, String path, Map<String, List<String>> query, byte[] body) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
            this.query = query;
            this.body = body;
        }

        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int qi(String key, int fallback) {
            String v = q(key);
            try {
                return v == null ? fallback : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new Reply(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static final Reply NO_CONTENT = new Reply(204, null, new byte[0]);

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String raw = ex.getRequestURI().getPath();
            String path = raw.startsWith("/api/") ? raw.substring(5) : raw.substring(1);
            if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] body = readAll(ex.getRequestBody());
            Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8)).forEach(query::putIfAbsent);
            }
            reply = route(new Request(ex, path, query, body));
        } catch (RuntimeException e) {
            reply = status(400, String.valueOf(e));
        } catch (IOException e) {
            reply = status(500, String.valueOf(e));
        }
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.status == 204 || reply.body.length == 0) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return map;
    }

    private static final Pattern TAG_BUNDLES = Pattern.compile("v2/tags/([^/]+)/(sticker|background)_bundles");
    private static final Pattern FONT_BUNDLE = Pattern.compile("v2/font_bundles/(.+)");
    private static final Pattern TEMPLATE_TAG = Pattern.compile("v2/template_tags/(\\d+)");
    private static final Pattern TEMPLATE = Pattern.compile("v1/templates/(\\d+)");
    private static final Pattern BACKUPS = Pattern.compile("(?:v2/)?users/([^/]+)/collage_backups(?:/(.+))?");
    private static final Pattern USER = Pattern.compile("users/([^/]+)(/followings|/notifications)?");

    private Reply route(Request r) throws IOException {
        String p = r.path;
        String m = r.method;
        Matcher x;
        if (m.equals("GET") && p.startsWith("files/")) return file(p.substring(6));
        switch (m + " " + p) {
            case "GET v2/sticker_bundles": return bundleList("sticker_bundles", r, null);
            case "GET v2/background_bundles": return bundleList("background_bundles", r, null);
            case "GET v2/font_bundles": {
                String tag = r.q("tag_id");
                return bundleList("font_bundles", r, tag == null ? null : Long.parseLong(tag));
            }
            case "GET v2/stickers": {
                JsonArray found = assetsOf("sticker_bundles", r.q("query"), r.qi("limit", 0));
                JsonObject o = new JsonObject();
                o.add("result", found);
                o.addProperty("total_count", found.size());
                return json(o);
            }
            case "GET v2/tags": {
                String type = r.q("taggable_type");
                List<JsonObject> tags = filter(objects(arr(store, "tags")),
                        t -> type == null || s(t, "taggable_type").equalsIgnoreCase(type));
                JsonObject o = new JsonObject();
                o.add("result", page(tags, r.qi("offset", 0), r.qi("limit", 0)));
                o.addProperty("total_count", tags.size());
                return json(o);
            }
            case "POST graphql": return json(graphql(r.q("query") != null ? r.q("query") : bodyQuery(r)));
            case "GET v2/template_tags/feed": {
                List<JsonObject> tags = objects(arr(templates, "template_tags"));
                JsonArray out = new JsonArray();
                for (JsonElement tag : page(tags, r.qi("categories_offset", 0), r.qi("categories_limit", 0))) {
                    out.add(templateCategory(tag.getAsJsonObject(), 0, r.qi("templates_limit", 0)));
                }
                return json(result(out));
            }
            case "GET v2/template_tags": {
                List<JsonObject> tags = objects(arr(templates, "template_tags"));
                JsonArray out = new JsonArray();
                for (JsonElement tag : page(tags, r.qi("offset", 0), r.qi("limit", 0))) {
                    JsonObject o = new JsonObject();
                    o.add("id", tag.getAsJsonObject().get("id"));
                    o.add("name", tag.getAsJsonObject().get("name"));
                    out.add(o);
                }
                return json(result(out));
            }
            case "GET v1/template_tags": {
                JsonArray out = new JsonArray();
                for (JsonObject tag : objects(arr(templates, "template_tags"))) {
                    if (!matches(tag, r.q("query"), "name")) continue;
                    JsonObject o = new JsonObject();
                    o.add("name", tag.get("name"));
                    o.addProperty("id", String.valueOf(l(tag, "id")));
                    out.add(o);
                }
                return json(result(out));
            }
            case "GET v1/templates": return json(result(searchTemplates(r)));
            case "GET v1/templates/fast_mode": {
                int count = r.qi("suitable_photos_count", 0);
                List<JsonObject> fit = filter(allTemplates(), t -> l(t, "slots_count") == count);
                JsonArray out = new JsonArray();
                for (JsonElement t : page(fit, r.qi("offset", 0), r.qi("limit", 20))) {
                    out.add(templateSummary(t.getAsJsonObject(), true, true));
                }
                return json(result(out));
            }
            case "GET v2/image_effects/filters/picker_list": return json(result(arr(effects, "filters")));
            case "GET v2/image_effects/overlays/picker_list": return json(result(arr(effects, "overlays")));
            case "GET v2/style_transfer/effects": return json(result(arr(effects, "style_transfer")));
            case "POST v2/style_transfer": return styleTransfer(r);
            case "GET assets_json": return checkAssets(r);
            case "POST assets": return createAsset(r);
            case "GET assets": return assetImage(r.q("name"));
            case "GET device_config": return json(deviceConfig);
            case "GET v1/accounts/setup_completed": {
                JsonObject o = new JsonObject();
                o.addProperty("result", true);
                return json(o);
            }
            case "GET account/resend_user_email_verification": return NO_CONTENT;
            case "GET notifications": return notificationList(r);
            case "POST notifications/opened": {
                // Every id in the body counts as opened, whatever its key.
                for (Map.Entry<String, JsonElement> e : r.json().getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonArray()) e.getValue().getAsJsonArray().forEach(i -> openedNotifications.add(i.getAsString()));
                    else if (e.getValue().isJsonPrimitive()) openedNotifications.add(e.getValue().getAsString());
                }
                return NO_CONTENT;
            }
            case "POST notifications/badge_shown": return NO_CONTENT;
            case "POST devices": {
                String device = r.ex.getRequestHeaders().getFirst("X-Device-Id");
                devices.add(device != null ? device : "device-" + devices.size());
                return NO_CONTENT;
            }
            case "POST consents": {
                consents.add(r.json());
                // The body true is what ConsentPresenter takes as a confirmed send.
                return json(new com.google.gson.JsonPrimitive(true));
            }
            case "PUT transactions/play_store": return receipt(r);
            case "PUT device/purchased": {
                purchaseReports.add(r.json());
                return NO_CONTENT;
            }
            case "GET search": return searchPhotos(r);
            case "GET search_suggestions": {
                JsonObject data = new JsonObject();
                JsonArray list = new JsonArray();
                arr(store, "search_suggestions").forEach(list::add);
                data.add("data", list);
                JsonObject o = new JsonObject();
                o.add("suggestions", data);
                return json(o);
            }
            case "POST collages": return shareCollage(r);
            case "POST collages/verify": return verifyCollage(r);
            case "POST search/selections": {
                searchSelections.add(r.json());
                return NO_CONTENT;
            }
            default: break;
        }
        if (m.equals("GET") && (x = TAG_BUNDLES.matcher(p)).matches()) {
            // A tag by its id, or a store category by its key (the category screen's list).
            if (!x.group(1).matches("\\d+")) return categoryBundles(x.group(2) + "_bundles", r, x.group(1));
            long tag = Long.parseLong(x.group(1));
            return bundleList(x.group(2) + "_bundles", r, tag);
        }
        if (m.equals("GET") && (x = FONT_BUNDLE.matcher(p)).matches()) {
            String key = x.group(1);
            for (JsonObject b : bundles("font_bundles")) {
                if (String.valueOf(l(b, "id")).equals(key)) return json(b);
                for (JsonObject f : objects(arr(b, "fonts"))) if (s(f, "font_name").equalsIgnoreCase(key)) return json(b);
            }
            return status(404, "no font bundle " + key);
        }
        if (m.equals("GET") && (x = TEMPLATE_TAG.matcher(p)).matches()) {
            JsonObject tag = templateTag(Long.parseLong(x.group(1)));
            if (tag == null) return status(404, "no template tag " + x.group(1));
            return json(templateCategory(tag, r.qi("templates_offset", 0), r.qi("templates_limit", 0)));
        }
        if (m.equals("GET") && (x = TEMPLATE.matcher(p)).matches()) {
            JsonObject t = template(Long.parseLong(x.group(1)));
            if (t == null) return status(404, "no template " + x.group(1));
            JsonObject project = templateSummary(t, true, !"false".equals(r.q("include_struct")));
            JsonObject o = new JsonObject();
            o.add("template", project);
            return json(o);
        }
        if ((x = BACKUPS.matcher(p)).matches()) return backup(r, x.group(1), x.group(2));
        if ((x = USER.matcher(p)).matches()) return user(r, x.group(1), x.group(2));
        if (m.equals("PUT") && p.startsWith("upload/")) {
            String key = p.substring(7);
            files.put(key, r.body);
            return NO_CONTENT;
        }
        if (p.startsWith("graph/")) return graph(r, p.substring(6));
        if (p.startsWith("photoslibrary/")) return photosLibrary(r, p.substring(14));
        if (m.equals("POST") && p.equals("v1/cutout")) return cutout(r);
        if (m.equals("POST") && p.equals("v1/hopter/segmentation")) return segmentation(r);
        if (m.equals("POST") && p.equals("v1/hopter/remove_object")) return removeObject(r);
        return status(404, "no route for " + m + " /" + p);
    }

    // ---- outside services the stand-in also answers for: the Facebook Graph API and the Google
    // Photos Library API (a test-scope setting points their clients here), from their data files

    private static final Pattern GRAPH = Pattern.compile("v[0-9.]+/([^/]+)/(albums|photos)");
    private static final Pattern MEDIA = Pattern.compile("media/([^/=]+)(=.*)?");

    /** GET [version]/[user]/albums and [version]/[album id]/photos, paged by the after cursor (an offset). */
    private Reply graph(Request r, String path) {
        Matcher x = GRAPH.matcher(path);
        // Only versioned paths match, so an unversioned Graph path gets 404 here, where the Graph
        // API serves it at its oldest available version.
        if (!r.method.equals("GET") || !x.matches()) return status(404, "no Graph path " + path);
        // Only the token's presence is checked, not its validity as the Graph API does; errors
        // here come back as a top-level "message", where the Graph API wraps them in an "error"
        // object with a type and code.
        if (r.q("access_token") == null) return status(400, "An active access token must be used");
        List<JsonElement> items = new ArrayList<>();
        // The id in the path is not matched for albums: any user id lists every album in
        // facebook.json, where the Graph API lists only that user's albums.
        for (JsonObject album : objects(arr(facebook, "albums"))) {
            if (x.group(2).equals("photos") && s(album, "id").equals(x.group(1))) arr(album, "photos").forEach(items::add);
            JsonObject listed = album.deepCopy();
            listed.remove("photos");
            if (x.group(2).equals("albums")) items.add(listed);
        }
        int after = r.q("after") == null ? 0 : Integer.parseInt(r.q("after"));
        int limit = r.qi("limit", 25);
        JsonObject o = new JsonObject();
        o.add("data", page(items, after, limit));
        // Cursors are added on every page that has items, the last page included, and no next link
        // is given; the Graph API's cursors are opaque strings rather than offsets, and it gives a
        // next link only while more items remain.
        if (after < items.size()) {
            JsonObject cursors = new JsonObject();
            cursors.addProperty("before", String.valueOf(after));
            cursors.addProperty("after", String.valueOf(Math.min(after + limit, items.size())));
            JsonObject paging = new JsonObject();
            paging.add("cursors", cursors);
            o.add("paging", paging);
        }
        return json(o);
    }

    /** A baseUrl's image (any =options), and the Library API's albums and media items, paged by pageToken (an offset). */
    private Reply photosLibrary(Request r, String path) throws IOException {
        Matcher x = MEDIA.matcher(path);
        // Any =options after a baseUrl are ignored and the stored image is served as is, where the
        // Library API sizes or crops the image by them.
        if (r.method.equals("GET") && x.matches()) return file("images/" + x.group(1));
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        // Only the header's form is checked, not the token; the Library API validates the token
        // and wraps its errors in an "error" object, while here the message stands at the top
        // level.
        if (auth == null || !auth.matches("Bearer \\S+")) return status(401, "Request is missing required authentication credential");
        String key = path.equals("v1/albums") ? "albums" : path.equals("v1/sharedAlbums") ? "sharedAlbums" : "mediaItems";
        List<JsonObject> items = objects(arr(googlePhotos, key));
        if (path.equals("v1/mediaItems:search") && r.method.equals("POST")) {
            JsonArray ids = new JsonArray();
            // albumId is read from the query string or a form body only; the Library API's
            // mediaItems:search takes albumId, pageSize and pageToken in a JSON body, which is not
            // read here, so a JSON-body search matches no album and lists nothing.
            for (JsonObject album : objects(arr(googlePhotos, "albums"))) if (s(album, "id").equals(r.q("albumId"))) ids = arr(album, "mediaItemIds");
            JsonArray inAlbum = ids;
            items = filter(items, item -> inAlbum.contains(item.get("id")));
        } else if (!r.method.equals("GET") || !(path.equals("v1/" + key))) {
            return status(404, "no Library API path " + path);
        }
        List<JsonObject> listed = new ArrayList<>();
        for (JsonObject item : items) {
            JsonObject o = item.deepCopy();
            o.remove("mediaItemIds");
            listed.add(o);
        }
        String token = r.q("pageToken");
        int from = token == null || token.isEmpty() ? 0 : Integer.parseInt(token);
        int size = r.qi("pageSize", 25);
        JsonObject o = new JsonObject();
        o.add(key, page(listed, from, size));
        if (from + size < listed.size()) o.addProperty("nextPageToken", String.valueOf(from + size));
        return json(o);
    }

    private static JsonObject result(JsonElement list) {
        JsonObject o = new JsonObject();
        o.add("result", list);
        return o;
    }

    private static String bodyQuery(Request r) {
        if (r.body.length == 0) return "";
        JsonElement e = r.json();
        return e.isJsonObject() && e.getAsJsonObject().has("query") ? e.getAsJsonObject().get("query").getAsString() : "";
    }

    private Reply bundleList(String kind, Request r, Long tag) {
        List<JsonObject> list = bundles(kind);
        if (tag != null) list = filter(list, b -> hasId(b, "tag_ids", tag));
        JsonObject o = new JsonObject();
        o.add("result", page(list, r.qi("offset", 0), r.qi("limit", 0)));
        o.addProperty("total_count", list.size());
        if (tag != null) {
            for (JsonObject t : objects(arr(store, "tags"))) if (l(t, "id") == tag) o.add("tag_name", t.get("name"));
        }
        return json(o);
    }

    /** The bundles of one kind in the store category named by its key, listed as a tag's bundles under the category's name. */
    private Reply categoryBundles(String kind, Request r, String key) {
        for (JsonObject c : objects(arr(store, "categories"))) {
            if (!s(c, "key").equals(key)) continue;
            List<JsonObject> list = filter(bundles(kind), b -> {
                for (JsonElement pid : arr(c, "product_ids")) if (pid.getAsString().equals(s(b, "product_id"))) return true;
                return false;
            });
            JsonObject o = new JsonObject();
            o.add("result", page(list, r.qi("offset", 0), r.qi("limit", 0)));
            o.addProperty("total_count", list.size());
            o.add("tag_name", c.get("name"));
            return json(o);
        }
        return status(404, "no category " + key);
    }

    private JsonArray searchTemplates(Request r) {
        String term = r.q("query");
        String slots = r.q("slots_count");
        String lower = r.q("lower_aspect_ratio");
        String upper = r.q("upper_aspect_ratio");
        List<JsonObject> found = filter(allTemplates(), t -> {
            if (!matches(t, term, "name")) {
                boolean inTag = false;
                for (JsonObject tag : objects(arr(templates, "template_tags"))) {
                    if (matches(tag, term, "name") && hasId(tag, "template_ids", l(t, "id"))) inTag = true;
                }
                if (!inTag) return false;
            }
            if (slots != null && !slots.isEmpty()) {
                boolean ok = false;
                for (String n : slots.split(",")) ok |= n.trim().equals(String.valueOf(l(t, "slots_count")));
                if (!ok) return false;
            }
            double ratio = (double) l(t, "width") / l(t, "height");
            if (lower != null && ratio < Double.parseDouble(lower)) return false;
            return upper == null || ratio <= Double.parseDouble(upper);
        });
        JsonArray out = new JsonArray();
        boolean withStruct = !"false".equals(r.q("include_struct"));
        for (JsonElement t : page(found, r.qi("offset", 0), r.qi("limit", 0))) {
            JsonObject o = templateSummary(t.getAsJsonObject(), true, withStruct);
            o.addProperty("animated_thumbnail_url", ""); // a string here: v1 reads it as non-null
            out.add(o);
        }
        return out;
    }

    // ---- files and assets

    private Reply file(String name) throws IOException {
        byte[] uploaded = files.get(name);
        if (uploaded != null) return new Reply(200, "application/octet-stream", uploaded);
        if (name.startsWith("bundles/") && name.endsWith(".zip")) return bundleZip(name.substring(8, name.length() - 4));
        Path f = dataDir.resolve(name).normalize();
        if (!f.startsWith(dataDir.normalize()) || !Files.isRegularFile(f)) return status(404, "no file " + name);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f));
    }

    /**
     * A bundle's install package, laid out as the app's BundleLoader reads an unpacked
     * foo.bundle directory: info.json (AssetBundleInfo), icon.png (the cover), each item image
     * and its thumbnail under thumbnail/. A font bundle's, as the app's DownloadedFontSource reads
     * an unpacked font folder: info.json with get_by_subscription and its fonts under data, each
     * font's file (data/fonts/<font_name>.ttf) and its thumbnail under thumbnail/.
     */
    private Reply bundleZip(String id) throws IOException {
        JsonObject bundle = null;
        for (String kind : new String[] {"sticker_bundles", "background_bundles", "font_bundles"}) {
            for (JsonObject b : bundles(kind)) if (String.valueOf(l(b, "id")).equals(id)) bundle = b;
        }
        if (bundle == null) return status(404, "no bundle " + id);
        JsonObject info = new JsonObject();
        info.addProperty("product_id", s(bundle, "product_id"));
        info.addProperty("title", s(bundle, "title"));
        info.addProperty("is_free", "free".equals(s(bundle, "access_type")));
        JsonArray items = new JsonArray();
        Map<String, String> entries = new LinkedHashMap<>();
        if (bundle.has("thumb_url")) entries.put("icon.png", "images/" + fileName(s(bundle, "thumb_url")));
        if (bundle.has("fonts")) {
            info.addProperty("get_by_subscription", s(bundle, "access_type").contains("subscription"));
            info.add("data", arr(bundle, "fonts"));
        }
        for (JsonObject font : objects(arr(bundle, "fonts"))) {
            entries.put(s(font, "font_name") + ".ttf", "fonts/" + s(font, "font_name") + ".ttf");
            String thumb = fileName(s(font, "thumbnail"));
            if (!thumb.isEmpty()) entries.put("thumbnail/" + thumb, "images/" + thumb);
        }
        int order = 0;
        for (String key : new String[] {"stickers", "backgrounds"}) {
            for (JsonObject item : objects(arr(bundle, key))) {
                String image = fileName(s(item, "image_url"));
                String thumb = item.has("thumb_url") ? fileName(s(item, "thumb_url")) : image;
                JsonObject a = new JsonObject();
                a.addProperty("file_name", image);
                a.addProperty("tile", item.has("is_tile") && item.get("is_tile").getAsBoolean());
                a.addProperty("order", order++);
                items.add(a);
                entries.put(image, "images/" + image);
                entries.put("thumbnail/" + image, "images/" + thumb);
            }
        }
        info.add("items", items);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("info.json"));
            zip.write(info.toString().getBytes(StandardCharsets.UTF_8));
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(Files.readAllBytes(dataDir.resolve(e.getValue())));
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private Reply checkAssets(Request r) {
        List<String> names = r.query.getOrDefault("names[]", Collections.emptyList());
        JsonArray existing = new JsonArray();
        JsonObject uploadUrls = new JsonObject();
        for (String name : names) {
            JsonObject a = assets.get(name);
            if (a != null && files.containsKey(s(a, "key"))) {
                existing.add(a);
            } else {
                if (a == null) {
                    a = asset(name, "assets/" + ids.incrementAndGet() + "-" + safe(name));
                    assets.put(name, a);
                }
                uploadUrls.addProperty(name, base + "upload/" + s(a, "key"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("assets", existing);
        o.add("upload_urls", uploadUrls);
        return json(o);
    }

    private JsonObject asset(String name, String key) {
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(ids.incrementAndGet()));
        a.addProperty("key", key);
        a.addProperty("name", name);
        a.addProperty("url", base + "files/" + key);
        return a;
    }

    private Reply createAsset(Request r) {
        String name = r.q("assets[][name]");
        if (name == null) return status(422, "assets[][name] is required");
        JsonObject a = assets.computeIfAbsent(name, n -> asset(n, "assets/" + ids.incrementAndGet() + "-" + safe(n)));
        JsonArray list = new JsonArray();
        list.add(a);
        JsonObject o = new JsonObject();
        o.add("assets", list);
        return json(o);
    }

    private Reply assetImage(String name) throws IOException {
        if (name == null) return status(422, "name is required");
        JsonObject a = assets.get(name);
        if (a != null && files.containsKey(s(a, "key"))) return new Reply(200, "application/octet-stream", files.get(s(a, "key")));
        return file("images/" + name.substring(name.lastIndexOf('/') + 1));
    }

    private static String safe(String s) {
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    // ---- cloud backups

    private Reply backup(Request r, String user, String rest) throws IOException {
        Map<String, JsonObject> mine = backups.computeIfAbsent(user, u -> new ConcurrentHashMap<>());
        if (r.method.equals("GET") && rest == null) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : mine.values()) {
                JsonObject c = new JsonObject();
                for (String k : new String[] {"id", "revision", "created_at", "image_original", "size"}) c.add(k, b.get(k));
                list.add(c);
            }
            list.sort((a, b) -> Long.compare(l(b, "created_at"), l(a, "created_at")));
            JsonObject page = new JsonObject();
            page.addProperty("total", list.size());
            page.addProperty("offset", 0);
            page.addProperty("limit", list.size());
            JsonArray data = new JsonArray();
            list.forEach(data::add);
            page.add("data", data);
            JsonObject o = new JsonObject();
            o.add("collages", page);
            return json(o);
        }
        if (r.method.equals("GET") && "limit".equals(rest)) return json(new com.google.gson.JsonPrimitive(BACKUP_LIMIT));
        if (r.method.equals("POST") && "create_or_update".equals(rest)) {
            String id = r.q("collage_id");
            if ((id == null || !mine.containsKey(id)) && mine.size() >= BACKUP_LIMIT) {
                return status(403, "backup limit reached");
            }
            if (id == null || id.isEmpty()) id = String.valueOf(ids.incrementAndGet());
            byte[] struct = multipartFile(r);
            if (struct == null) return status(422, "the collage JSON part is missing");
            String key = "backups/" + user + "/" + id + ".json";
            files.put(key, struct);
            JsonObject prev = mine.get(id);
            JsonObject b = new JsonObject();
            b.addProperty("id", id);
            b.addProperty("revision", Long.parseLong(r.q("revision") == null ? "0" : r.q("revision")));
            b.addProperty("created_at", prev != null ? l(prev, "created_at") : System.currentTimeMillis() / 1000);
            String thumb = r.q("thumbnail_id");
            JsonObject thumbAsset = null;
            for (JsonObject a : assets.values()) if (s(a, "id").equals(thumb) || s(a, "name").equals(thumb)) thumbAsset = a;
            b.addProperty("image_original", thumbAsset != null ? s(thumbAsset, "url") : "");
            b.add("size", JsonNull.INSTANCE);
            b.addProperty("collage_struct", new String(struct, StandardCharsets.UTF_8));
            mine.put(id, b);
            JsonObject link = new JsonObject();
            link.addProperty("id", id);
            link.addProperty("url", base + "files/" + key);
            JsonObject o = new JsonObject();
            o.add("collage", link);
            return json(o);
        }
        if (rest != null && r.method.equals("GET")) {
            JsonObject b = mine.get(rest);
            if (b == null) return status(404, "no backup " + rest);
            JsonObject info = new JsonObject();
            for (String k : new String[] {"id", "collage_struct", "image_original", "revision"}) info.add(k, b.get(k));
            JsonObject o = new JsonObject();
            o.add("collage", info);
            return json(o);
        }
        if (rest != null && r.method.equals("DELETE")) {
            return mine.remove(rest) != null ? NO_CONTENT : status(404, "no backup " + rest);
        }
        return status(405, r.method + " " + r.path);
    }

    /** The content of the first file part of a multipart/form-data body. */
    private static byte[] multipartFile(Request r) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return r.body.length > 0 ? r.body : null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** The parts of a multipart/form-data body, by their name. */
    private static Map<String, byte[]> multipartParts(Request r) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            Matcher m = name.matcher(part.substring(0, headerEnd));
            if (!m.find()) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---- shared collages

    /**
     * POST collages (multipart: cb_access_token, caption, image, struct): keeps the image and the
     * structure, answers {"collage": {"id", "url"}} with the address the image is served at.
     */
    private Reply shareCollage(Request r) {
        Map<String, byte[]> parts = multipartParts(r);
        byte[] token = parts.get("cb_access_token");
        if (token == null || token.length == 0) return status(401, "cb_access_token is required");
        byte[] image = parts.get("image");
        if (image == null || image.length == 0) return status(422, "the image part is missing");
        byte[] struct = parts.get("struct");
        if (struct == null) return status(422, "the struct part is missing");
        List<String> problems = collageProblems(new String(struct, StandardCharsets.UTF_8));
        if (!problems.isEmpty()) return status(422, String.join("; ", problems));
        String id = String.valueOf(ids.incrementAndGet());
        String imageKey = "collages/" + id + ".jpg";
        files.put(imageKey, image);
        files.put("collages/" + id + ".json", struct);
        byte[] caption = parts.get("caption");
        JsonObject shared = new JsonObject();
        shared.addProperty("id", id);
        shared.addProperty("caption", caption == null ? "" : new String(caption, StandardCharsets.UTF_8));
        shared.addProperty("image_url", base + "files/" + imageKey);
        shared.addProperty("struct", new String(struct, StandardCharsets.UTF_8));
        sharedCollages.put(id, shared);
        JsonObject link = new JsonObject();
        link.addProperty("id", id);
        link.addProperty("url", base + "files/" + imageKey);
        JsonObject o = new JsonObject();
        o.add("collage", link);
        return json(o);
    }

    /** POST collages/verify (a collage structure as JSON): 200 with its summary, or 422 with what is wrong. */
    private Reply verifyCollage(Request r) {
        String text = new String(r.body, StandardCharsets.UTF_8);
        List<String> problems = collageProblems(text);
        if (!problems.isEmpty()) return status(422, String.join("; ", problems));
        JsonObject c = collageBody(JsonParser.parseString(text).getAsJsonObject());
        JsonObject o = new JsonObject();
        o.addProperty("valid", true);
        o.addProperty("width", l(c, "width"));
        o.addProperty("height", l(c, "height"));
        o.addProperty("scraps", arr(c, "scraps").size());
        return json(o);
    }

    /** The collage of a structure: itself (JsonCollage), or the "json" of a CollageRoot ({"collage": {"id", "json"}}). */
    private static JsonObject collageBody(JsonObject o) {
        JsonElement root = o.get("collage");
        if (root != null && root.isJsonObject() && root.getAsJsonObject().get("json") instanceof JsonObject) {
            return root.getAsJsonObject().getAsJsonObject("json");
        }
        return o;
    }

    /** What keeps a collage structure (JsonCollage: width, height, scraps) from being usable. */
    private List<String> collageProblems(String text) {
        List<String> problems = new ArrayList<>();
        JsonElement e;
        try {
            e = JsonParser.parseString(text);
        } catch (RuntimeException ex) {
            problems.add("not JSON: " + ex.getMessage());
            return problems;
        }
        if (!e.isJsonObject()) {
            problems.add("not a JSON object");
            return problems;
        }
        JsonObject c = collageBody(e.getAsJsonObject());
        for (String k : new String[] {"width", "height"}) {
            JsonElement v = c.get(k);
            if (v == null || !v.isJsonPrimitive() || !v.getAsJsonPrimitive().isNumber() || v.getAsDouble() <= 0) {
                problems.add(k + " must be a positive number");
            }
        }
        JsonElement scraps = c.get("scraps");
        if (scraps != null && !scraps.isJsonNull() && !scraps.isJsonArray()) problems.add("scraps must be an array");
        return problems;
    }

    // ---- users and notifications

    private Reply user(Request r, String id, String sub) {
        if (sub == null) {
            if (r.method.equals("PUT") && id.equals("me")) {
                byte[] picture = multipartFile(r);
                if (picture != null) {
                    String key = "users/me/picture-" + ids.incrementAndGet();
                    files.put(key, picture);
                    JsonObject updated = me.deepCopy();
                    updated.addProperty("profile_image_url", base + "files/" + key);
                    me = updated;
                }
                return json(wrapUser(me));
            }
            if (r.method.equals("GET")) {
                if (id.equals("me") || id.equals(s(me, "id"))) return json(wrapUser(me));
                JsonObject other = new JsonObject();
                other.addProperty("id", id);
                other.addProperty("name", "User " + id);
                other.addProperty("is_following", followings.contains(id));
                return json(wrapUser(other));
            }
        } else if (sub.equals("/followings")) {
            if (r.method.equals("POST")) followings.add(id);
            else if (r.method.equals("DELETE")) followings.remove(id);
            return NO_CONTENT;
        } else if (sub.equals("/notifications") && r.method.equals("GET")) {
            return notificationList(r);
        }
        return status(405, r.method + " " + r.path);
    }

    private static JsonObject wrapUser(JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("user", user);
        return o;
    }

    private Reply notificationList(Request r) {
        int offset = r.qi("offset", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notifications) {
            JsonObject c = n.deepCopy();
            c.addProperty("is_opened", openedNotifications.contains(s(n, "id")));
            list.add(c);
        }
        Collections.reverse(list);
        JsonObject o = new JsonObject();
        o.add("notifications", page(list, offset, 20));
        o.addProperty("next_offset", offset + 20 < list.size() ? String.valueOf(offset + 20) : null);
        return json(o);
    }

    // ---- purchases

    private Reply receipt(Request r) {
        JsonElement receipt = r.json().getAsJsonObject().get("receipt_data");
        if (receipt != null && receipt.isJsonObject()) {
            JsonElement token = receipt.getAsJsonObject().get("purchaseToken");
            if (token != null && acceptedReceipts.contains(token.getAsString())) {
                JsonObject o = new JsonObject();
                o.addProperty("valid", true);
                return json(o);
            }
        }
        return status(422, "receipt not verified");
    }

    // ---- image services

    /** The picture comes back with the effect applied: "gray" (luminance) or "invert". */
    private Reply styleTransfer(Request r) throws IOException {
        String key = r.ex.getRequestHeaders().getFirst("X-API-KEY");
        if (key == null || key.isEmpty()) return status(401, "X-API-KEY is required");
        JsonObject req = r.json().getAsJsonObject();
        String effect = s(req, "effect_name");
        boolean known = false;
        for (JsonObject e : objects(arr(effects, "style_transfer"))) known |= s(e, "effect_name").equals(effect);
        if (!known) return status(404, "no style " + effect);
        java.awt.image.BufferedImage image = decode(s(req, "initial_image_b64"));
        if (image == null) return status(422, "initial_image_b64 is not an image");
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                int a = argb >>> 24, red = (argb >> 16) & 255, g = (argb >> 8) & 255, b = argb & 255;
                if (effect.equals("invert")) {
                    red = 255 - red; g = 255 - g; b = 255 - b;
                } else {
                    red = g = b = (red * 299 + g * 587 + b * 114) / 1000;
                }
                image.setRGB(x, y, (a << 24) | (red << 16) | (g << 8) | b);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("stylized_image_b64", encode(image));
        o.addProperty("total_detected_faces", 0);
        return json(o);
    }

    /**
     * Cut-out (POST v1/cutout, X-API-KEY): the JSON (a form-data part or the body) carries
     * image_b64; the answer is {"masks": [{"image_b64": PNG}]}, the mask white where a pixel
     * differs from the colour of the picture's corner (taken as the background), black elsewhere.
     */
    private Reply cutout(Request r) throws IOException {
        String key = r.ex.getRequestHeaders().getFirst("X-API-KEY");
        if (key == null || key.isEmpty()) return status(401, "X-API-KEY is required");
        byte[] payload = multipartFile(r);
        if (payload == null || payload.length == 0 || payload[0] != '{') return status(422, "image_b64 is required");
        JsonObject req = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        java.awt.image.BufferedImage src = decode(s(req, "image_b64"));
        if (src == null) return status(422, "image_b64 is not an image");
        java.awt.image.BufferedImage mask = objectMask(src);
        JsonObject m = new JsonObject();
        m.addProperty("image_b64", encode(mask));
        JsonArray masks = new JsonArray();
        masks.add(m);
        JsonObject o = new JsonObject();
        o.add("masks", masks);
        return json(o);
    }

    /** White where a pixel differs from the colour of the picture's corner (the background). */
    private static java.awt.image.BufferedImage objectMask(java.awt.image.BufferedImage src) {
        java.awt.image.BufferedImage mask = new java.awt.image.BufferedImage(src.getWidth(), src.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        int bg = src.getRGB(0, 0);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int c = src.getRGB(x, y);
                int d = Math.abs(((c >> 16) & 255) - ((bg >> 16) & 255)) + Math.abs(((c >> 8) & 255) - ((bg >> 8) & 255))
                        + Math.abs((c & 255) - (bg & 255));
                mask.setRGB(x, y, d < 48 ? 0 : 0xffffff);
            }
        }
        return mask;
    }

    /**
     * Hopter segmentation (POST v1/hopter/segmentation): {"input": {"image_b64": data URI}} gives
     * {"output": {"instances": [...]}}, one "object" instance (the non-background area, with its box)
     * when the picture has one.
     */
    private Reply segmentation(Request r) throws IOException {
        java.awt.image.BufferedImage src = decode(s(r.json().getAsJsonObject().getAsJsonObject("input"), "image_b64"));
        if (src == null) return status(422, "image_b64 is not an image");
        java.awt.image.BufferedImage mask = objectMask(src);
        int left = src.getWidth(), top = src.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                if ((mask.getRGB(x, y) & 0xffffff) == 0) continue;
                left = Math.min(left, x); top = Math.min(top, y); right = Math.max(right, x + 1); bottom = Math.max(bottom, y + 1);
            }
        }
        JsonArray instances = new JsonArray();
        if (right >= 0) {
            JsonObject instance = new JsonObject();
            instance.addProperty("class_label", "object");
            instance.addProperty("confidence", 0.9f);
            JsonArray box = new JsonArray();
            box.add(left); box.add(top); box.add(right); box.add(bottom);
            instance.add("bbox", box);
            instance.addProperty("mask_b64", encode(mask));
            instances.add(instance);
        }
        JsonObject output = new JsonObject();
        output.add("instances", instances);
        JsonObject o = new JsonObject();
        o.add("output", output);
        return json(o);
    }

    /**
     * Hopter object removal (POST v1/hopter/remove_object): {"input": {"image_b64", "mask_b64"}}
     * gives {"output": {"inpainted_image_b64"}}, the masked (white) pixels filled with the corner's
     * colour.
     */
    private Reply removeObject(Request r) throws IOException {
        JsonObject input = r.json().getAsJsonObject().getAsJsonObject("input");
        java.awt.image.BufferedImage image = decode(s(input, "image_b64"));
        java.awt.image.BufferedImage mask = decode(s(input, "mask_b64"));
        if (image == null || mask == null) return status(422, "image_b64 and mask_b64 are required");
        int bg = image.getRGB(0, 0);
        for (int y = 0; y < Math.min(image.getHeight(), mask.getHeight()); y++) {
            for (int x = 0; x < Math.min(image.getWidth(), mask.getWidth()); x++) {
                int c = mask.getRGB(x, y);
                if ((c >>> 24) > 127 && ((c >> 8) & 255) > 127) image.setRGB(x, y, bg);
            }
        }
        JsonObject output = new JsonObject();
        output.addProperty("inpainted_image_b64", encode(image));
        JsonObject o = new JsonObject();
        o.add("output", output);
        return json(o);
    }

    private static java.awt.image.BufferedImage decode(String b64) throws IOException {
        if (b64 == null || b64.isEmpty()) return null;
        if (b64.startsWith("data:")) b64 = b64.substring(b64.indexOf(',') + 1);
        byte[] bytes = Base64.getMimeDecoder().decode(b64.replace("-", "+").replace("_", "/"));
        java.awt.image.BufferedImage read = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        if (read == null) return null;
        java.awt.image.BufferedImage argb = new java.awt.image.BufferedImage(read.getWidth(), read.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_ARGB);
        argb.getGraphics().drawImage(read, 0, 0, null);
        return argb;
    }

    private static String encode(java.awt.image.BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    // ---- web photo search

    private Reply searchPhotos(Request r) {
        String term = r.q("q");
        int offset = r.qi("offset", 0);
        int limit = 20;
        List<JsonObject> found = filter(objects(arr(feed, "web_photos")), p -> matches(p, term, "title"));
        JsonObject result = new JsonObject();
        result.add("photos", page(found, offset, limit));
        result.addProperty("offset", offset);
        result.addProperty("total", found.size());
        if (offset + limit < found.size()) {
            result.addProperty("next_page_url", base + "api/search?q=" + URLEncoder.encode(term == null ? "" : term, StandardCharsets.UTF_8)
                    + "&type=" + URLEncoder.encode(r.q("type") == null ? "" : r.q("type"), StandardCharsets.UTF_8)
                    + "&offset=" + (offset + limit));
        } else {
            result.add("next_page_url", JsonNull.INSTANCE);
        }
        JsonObject o = new JsonObject();
        o.add("search_result", result);
        o.addProperty("term", term == null ? "" : term);
        JsonArray tags = new JsonArray();
        arr(store, "search_suggestions").forEach(tags::add);
        o.add("tags", tags);
        return json(o);
    }

    // ---------------------------------------------------------------------------------------
    // GraphQL: the root fields the app asks for (see README): feed, collage_tag, category_list,
    // category, search, search_suggestions, bundle / bundles (by product id).

    private JsonObject graphql(String query) {
        JsonObject data = new JsonObject();
        JsonArray errors = new JsonArray();
        for (Graphql.Field f : Graphql.rootFields(query)) {
            JsonElement value = resolve(f);
            if (value == null) {
                JsonObject err = new JsonObject();
                err.addProperty("message", "unknown field " + f.name);
                errors.add(err);
                value = JsonNull.INSTANCE;
            }
            data.add(f.key, value);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        if (errors.size() > 0) o.add("errors", errors);
        return o;
    }

    private JsonElement resolve(Graphql.Field f) {
        switch (f.name) {
            case "feed": {
                JsonObject o = new JsonObject();
                o.add("data", arr(feed, "sections"));
                return o;
            }
            case "collage_tag": {
                String id = f.str("id");
                String name = f.str("name");
                for (JsonObject tag : objects(arr(templates, "template_tags"))) {
                    if (String.valueOf(l(tag, "id")).equals(id) || s(tag, "name").equalsIgnoreCase(name)) return collageTag(tag);
                }
                return JsonNull.INSTANCE;
            }
            case "category_list": {
                List<JsonObject> nodes = new ArrayList<>();
                for (JsonObject c : objects(arr(store, "categories"))) {
                    JsonObject n = new JsonObject();
                    n.add("key", c.get("key"));
                    n.add("name", c.get("name"));
                    nodes.add(n);
                }
                return connection(nodes, 0, f.num(0, "first", "count", "limit"));
            }
            case "category": {
                String key = f.str("key", "category_key");
                String type = f.str("bundle_type", "type");
                for (JsonObject c : objects(arr(store, "categories"))) {
                    if (!s(c, "key").equals(key)) continue;
                    List<JsonObject> nodes = new ArrayList<>();
                    for (JsonElement pid : arr(c, "product_ids")) {
                        JsonObject b = bundleByProductId(pid.getAsString());
                        if (b != null && (type == null || isType(b, type))) nodes.add(b);
                    }
                    JsonObject o = new JsonObject();
                    o.add("key", c.get("key"));
                    o.add("name", c.get("name"));
                    o.add("bundles", connection(nodes, cursor(f.str("after", "cursor")), f.num(0, "first", "size", "limit")));
                    return o;
                }
                return JsonNull.INSTANCE;
            }
            case "search": {
                String term = f.str("keyword", "query", "q", "term");
                String type = f.str("type", "bundle_type");
                List<JsonObject> nodes = new ArrayList<>();
                for (String kind : new String[] {"sticker_bundles", "background_bundles"}) {
                    for (JsonObject b : bundles(kind)) {
                        if ((type == null || isType(b, type)) && matches(b, term, "title", "bundle_name")) nodes.add(searchNode(b));
                    }
                }
                return connection(nodes, cursor(f.str("after", "cursor")), f.num(0, "first", "limit", "size"));
            }
            case "search_suggestions": {
                String term = f.str("keyword", "query", "q", "term");
                List<JsonObject> nodes = new ArrayList<>();
                for (JsonElement w : arr(store, "search_suggestions")) {
                    String word = w.getAsString();
                    if (term == null || word.startsWith(term.toLowerCase(Locale.ROOT))) {
                        JsonObject n = new JsonObject();
                        n.addProperty("query", word);
                        nodes.add(n);
                    }
                }
                return connection(nodes, 0, f.num(0, "first", "limit", "size"));
            }
            case "bundle": {
                String pid = f.str("product_id", "productId", "id");
                if (pid == null) pid = f.key;
                JsonObject b = bundleByProductId(pid);
                return b == null ? JsonNull.INSTANCE : searchNode(b);
            }
            case "bundles": {
                Object ids = f.args.get("product_ids");
                JsonArray out = new JsonArray();
                if (ids instanceof List) {
                    for (Object pid : (List<?>) ids) {
                        JsonObject b = pid == null ? null : bundleByProductId(pid.toString());
                        if (b != null) out.add(b);
                    }
                }
                return out;
            }
            default: {
                // Any other field asked by product id answers that bundle (or null).
                String pid = f.str("product_id", "productId");
                if (pid == null) return null;
                JsonObject b = bundleByProductId(pid);
                return b == null ? JsonNull.INSTANCE : b;
            }
        }
    }

    /** A bundle as the search and the bundle field ask for it: with its type, and its access type as is_free, is_purchasable, is_subscribable. */
    private static JsonObject searchNode(JsonObject bundle) {
        JsonObject n = bundle.deepCopy();
        String access = s(bundle, "access_type");
        n.addProperty("type", bundle.has("stickers") ? "Sticker" : "Background");
        n.addProperty("is_free", access.equals("free"));
        n.addProperty("is_purchasable", access.contains("iap"));
        n.addProperty("is_subscribable", access.contains("subscription"));
        return n;
    }

    private static boolean isType(JsonObject bundle, String type) {
        String t = type.toLowerCase(Locale.ROOT);
        boolean sticker = bundle.has("stickers");
        return t.startsWith("sticker") ? sticker : t.startsWith("background") ? bundle.has("backgrounds") : true;
    }

    private static int cursor(String after) {
        try {
            return after == null || after.isEmpty() ? 0 : Integer.parseInt(after);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A Relay-style page: edges of {node, cursor} and pageInfo; a cursor is the next offset. */
    private static JsonObject connection(List<JsonObject> nodes, int offset, int first) {
        JsonArray edges = new JsonArray();
        int end = first > 0 ? Math.min(nodes.size(), offset + first) : nodes.size();
        for (int i = offset; i < end; i++) {
            JsonObject e = new JsonObject();
            e.add("node", nodes.get(i));
            e.addProperty("cursor", String.valueOf(i + 1));
            edges.add(e);
        }
        JsonObject info = new JsonObject();
        info.addProperty("hasNextPage", end < nodes.size());
        info.addProperty("endCursor", String.valueOf(end));
        JsonObject o = new JsonObject();
        o.add("edges", edges);
        o.add("pageInfo", info);
        o.addProperty("total_count", nodes.size());
        return o;
    }

    private JsonObject collageTag(JsonObject tag) {
        List<JsonObject> nodes = new ArrayList<>();
        for (JsonObject t : templatesOf(tag)) {
            JsonObject n = new JsonObject();
            n.addProperty("id", String.valueOf(l(t, "id")));
            JsonArray pages = arr(t, "pages");
            n.addProperty("struct", pages.size() > 0 ? pages.get(0).getAsJsonObject().get("struct").toString() : "");
            n.addProperty("image_sizeable", s(t, "image_medium") + "?");
            n.add("is_adjustable", t.get("is_adjustable"));
            nodes.add(n);
        }
        JsonObject o = new JsonObject();
        o.add("id", tag.get("id"));
        o.add("name", tag.get("name"));
        o.add("collages", connection(nodes, 0, 0));
        return o;
    }
}
