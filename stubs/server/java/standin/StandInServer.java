// Stand-in for the app's API server and the positioning SDK's server, on the JDK's HTTP server, answering from stubs/server/data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Runs alone: {@code java stubs/server/java/standin/StandInServer.java PORT [DATA_DIR]} from the project root.
 * In-process: {@link #start(int)} (0 picks a free port) and {@link #stop()}. The data folder is
 * {@code stubs/server/data} under the working directory, or the system property {@code standin.data}.
 */
public final class StandInServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static Path data;
    private static Path uploads;
    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private static final AtomicInteger uploadCount = new AtomicInteger();
    /** The rail width set for each building. */
    private static final Map<String, Object> railWidths = new java.util.concurrent.ConcurrentHashMap<>();
    /** The uploaded calibrations, as the calibrations list gives them. */
    private static final List<Object> calibrations = Collections.synchronizedList(new ArrayList<>());
    /** The scans of each uploaded calibration, by its id: "gt", "wifi" and "ble" lists of points. */
    private static final Map<String, Map<String, Object>> calibrationScans = new java.util.concurrent.ConcurrentHashMap<>();
    /** The event occurrences issued, by id. */
    private static final Map<String, Map<String, Object>> occurrences = new java.util.concurrent.ConcurrentHashMap<>();
    /** The newest uploaded realtime feature of each device. */
    private static final Map<Object, Object> realtime = Collections.synchronizedMap(new LinkedHashMap<>());

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) {
            System.setProperty("standin.data", args[1]);
        }
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on http://127.0.0.1:" + port + " (data " + data + ", uploads " + uploads + ")");
    }

    /** Starts on the loopback address and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        data = Paths.get(System.getProperty("standin.data", "stubs/server/data")).toAbsolutePath();
        uploads = Files.createTempDirectory("standin-uploads");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StandInServer::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server and deletes the uploads it stored. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            realtime.clear();
            tokens.clear();
            occurrences.clear();
            calibrations.clear();
            calibrationScans.clear();
            railWidths.clear();
            executor.shutdown();
            try (Stream<Path> files = Files.walk(uploads)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (IOException ignored) {
                // a left temporary folder does no harm
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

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

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            // "//api/x" would be read as a host named "api": the path is cut from the whole target
            String target = ex.getRequestURI().getScheme() == null ? ex.getRequestURI().toString() : ex.getRequestURI().getRawPath();
            String path = target.split("\\?")[0].replaceAll("/{2,}", "/");
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            reply = route(ex.getRequestMethod(), path, query, ex.getRequestHeaders().getFirst("Authorization"), body, base);
        } catch (RuntimeException e) {
            reply = json(500, map("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(String method, String path, Map<String, String> q, String auth, byte[] body, String base)
            throws IOException {
        String[] s = path.substring(1).split("/");
        boolean post = !"GET".equals(method);
        if (path.startsWith("/api/v1/")) {
            return sdk(method, path.substring("/api/v1/".length()), q, auth, body, base);
        }
        if (path.startsWith("/files/")) {
            return file(path.substring("/files/".length()));
        }
        if (path.startsWith("/narration-container/Narrations/")) {
            return file("sounds/" + path.substring("/narration-container/Narrations/".length()));
        }
        if (path.equals("/app-assets/about2.html") || path.equals("/demo/junction_popup_cropped.png")) {
            return file(s[s.length - 1]);
        }
        if (path.startsWith("/api/settings")) {
            return json(200, read("app/settings.json", base));
        }
        if (path.equals("/api/pois/beacons")) {
            return json(200, read("app/beacons.json", base));
        }
        if (path.equals("/api/pois") || path.equals("/api/pois/full") || path.equals("/api/pois/slim")) {
            return json(200, search(list(read("app/pois.json", base)), q.get("query")));
        }
        if (s.length == 3 && path.startsWith("/api/pois/")) {
            for (Object o : list(read("app/pois.json", base))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> poi = (Map<String, Object>) o;
                if (s[2].equals(String.valueOf(poi.get("id")))) {
                    // "name" is in the asked locale: Hebrew, or English for any other
                    String locale = q.getOrDefault("locale", "he");
                    if (!locale.startsWith("he") && !locale.startsWith("iw")) {
                        poi.put("name", poi.get("englishName"));
                    }
                    return json(200, poi);
                }
            }
            return json(404, map("error", "no poi " + s[2]));
        }
        if (path.equals("/api/routing/outdoorpaths")) {
            return json(200, read("app/outdoor_paths.json", base));
        }
        if (path.equals("/api/routing/byfloor")) {
            Object route = Routes.byFloor(building(base), q);
            return route == null ? json(404, map("error", "no route")) : json(200, route);
        }
        if (path.equals("/api/getupdatetimelist")) {
            return json(200, read("app/map_versions.json", base));
        }
        if (path.equals("/api/getmapurl")) {
            String name = "maps/map_" + q.get("level") + "_" + q.get("orientation") + ".jpg";
            return Files.isRegularFile(data.resolve("files").resolve(name))
                    ? new Reply(200, "text/plain; charset=utf-8", (base + "/files/" + name).getBytes(StandardCharsets.UTF_8))
                    : json(404, map("error", "no map " + name));
        }
        if (post && path.equals("/crashes/anr")) {
            String id = String.valueOf(uploadCount.incrementAndGet());
            Files.write(uploads.resolve(id + "_crashes_anr"), body);
            return json(200, map("id", id));
        }
        if (post) {
            return store(path, body);
        }
        return json(404, map("error", "not found: " + path));
    }

    private static Reply sdk(String method, String p, Map<String, String> q, String auth, byte[] body, String base)
            throws IOException {
        Map<?, ?> account = (Map<?, ?>) read("account.json", base);
        if (p.equals("auth/access_tokens_apikey") || p.equals("auth/access_tokens")) {
            String secret = p.endsWith("apikey") ? "api_key" : "password";
            if (!(account.get("api_user") + ":" + account.get(secret)).equals(basic(auth))) {
                return json(401, map("error", "invalid credentials"));
            }
            String token = token(account);
            tokens.add(token);
            Map<String, Object> reply = map("access_token", token);
            reply.put("token_type", "Bearer");
            reply.put("email", account.get("api_user"));
            reply.put("organization_uuid", account.get("organization_uuid"));
            reply.put("organization_name", account.get("organization_name"));
            return json(200, reply);
        }
        boolean bearer = auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7).trim());
        if (!bearer && !(account.get("api_user") + ":" + account.get("api_key")).equals(basic(auth))) {
            return json(401, map("error", "invalid credentials"));
        }
        if (p.equals("auth/organizations/" + account.get("organization_uuid"))) {
            return json(200, map("id", account.get("organization_uuid"), "organization_uuid", account.get("organization_uuid"),
                    "organization_name", account.get("organization_name"), "logo_path", "", "custom_fields", Collections.emptyList()));
        }
        if (p.equals("sign_out")) {
            tokens.remove(auth == null ? "" : auth.substring(auth.indexOf(' ') + 1).trim());
            return json(200, map());
        }
        if (!"GET".equals(method) && p.startsWith("realtime/positions")) {
            Object sent = JSON.parse(new String(body, StandardCharsets.UTF_8));
            for (Object f : list(sent instanceof Map ? ((Map<?, ?>) sent).get("features") : null)) {
                realtime.put(((Map<?, ?>) f).get("id"), f);
            }
        }
        if ("PUT".equals(method) && p.startsWith("calibrations/rail_width/")) {
            Object sent = JSON.parse(new String(body, StandardCharsets.UTF_8));
            railWidths.put(p.substring(p.lastIndexOf('/') + 1), ((Map<?, ?>) sent).get("rail_width"));
        }
        if (p.equals("calibrations/delete_calibrations") || "PUT".equals(method) && p.startsWith("calibrations/building/")) {
            markCalibrations(p.startsWith("calibrations/delete"), (Map<?, ?>) JSON.parse(new String(body, StandardCharsets.UTF_8)));
        }
        if ("POST".equals(method) && p.equals("calibrations")) {
            calibrations(body);
        }
        if (!"GET".equals(method) && !p.startsWith("calibrations/delete")) {
            return p.startsWith("events/") && p.endsWith("/occurrences")
                    ? json(200, occurrence(p.split("/")[1], body))
                    : p.startsWith("occurrences/") ? occurrenceAction(p.split("/")[1], p.split("/")[2]) : store("/api/v1/" + p, body);
        }
        Map<?, ?> building = building(base);
        String bid = String.valueOf(building.get("id"));
        String[] s = p.split("/");
        switch (s[0]) {
            case "configurations":
                return json(200, read("sdk/configurations.json", base));
            case "poi_categories":
                return json(200, read("sdk/poi_categories.json", base));
            case "model":
                return json(200, read("sdk/model_aps.json", base));
            case "pois": {
                List<Object> all = new ArrayList<>(list(building.get("indoor_pois")));
                all.addAll(list(building.get("outdoor_pois")));
                return json(200, all);
            }
            case "projects":
                if (s.length == 1) {
                    return json(200, Collections.singletonList(building));
                }
                if (!s[1].equals(bid)) {
                    return json(404, map("error", "no building " + s[1]));
                }
                if (s.length == 2) {
                    return json(200, building);
                }
                Object part = building.get(s[2].equals("points_of_interest") ? "indoor_pois"
                        : s[2].equals("exterior_pois") ? "outdoor_pois" : s[2]);
                return part == null ? json(404, map("error", "not found: " + p)) : json(200, part);
            case "geofences": {
                List<Object> found = new ArrayList<>();
                List<String> ids = List.of(String.valueOf(q.get("building_id")).split(","));
                for (Object g : list(building.get("geofences"))) {
                    if (ids.contains(String.valueOf(((Map<?, ?>) g).get("building_id")))) {
                        found.add(g);
                    }
                }
                return json(200, map("data", found));
            }
            case "calibrations":
                if (s.length == 1) {
                    return json(200, new ArrayList<>(calibrations));
                }
                if (s[1].equals("scans") && s.length == 2) {
                    List<Object> found = new ArrayList<>();
                    synchronized (calibrations) {
                        for (Object o : calibrations) {
                            Map<?, ?> c = (Map<?, ?>) o;
                            if (String.valueOf(c.get("floorId")).equals(q.get("floor_id"))
                                    && (q.get("state") == null || !List.of("NOT_USED", "FAILED").contains(c.get("state")))) {
                                found.add(calibrationScans.get(String.valueOf(c.get("calibrationId"))));
                            }
                        }
                    }
                    return json(200, map("scans", found));
                }
                if (s[1].equals("scans") || s[1].equals("floor")) {
                    // scans/wifi|ble: where the floor's uploads scanned; floor/{id}/calibratedArea: each upload's walk as a rail
                    String floor = s[1].equals("floor") ? s[2] : q.get("floor_id");
                    List<Object> points = new ArrayList<>(), areas = new ArrayList<>();
                    synchronized (calibrations) {
                        for (Object o : calibrations) {
                            Map<?, ?> c = (Map<?, ?>) o;
                            Map<String, Object> scans = calibrationScans.get(String.valueOf(c.get("calibrationId")));
                            if (String.valueOf(c.get("floorId")).equals(floor)) {
                                points.addAll(list(scans.get(s[s.length - 1])));
                                areas.add(map("calibrationId", c.get("calibrationId"), "name", c.get("name"), "floorId", floor,
                                        "buildingId", c.get("buildingId"), "points", rail(list(scans.get("gt")),
                                                Routes.num(railWidths.getOrDefault(String.valueOf(c.get("buildingId")), 2.0)) / 2)));
                            }
                        }
                    }
                    return json(200, s[1].equals("floor") ? areas : map("points", points));
                }
                if (s[1].equals("rail_width")) {
                    return json(200, map("rail_width", railWidths.getOrDefault(s[s.length - 1], 2.0)));
                }
                return json(200, map());
            case "realtime": {
                List<Object> found = new ArrayList<>();
                synchronized (realtime) {
                    for (Object f : realtime.values()) {
                        if (s[s.length - 1].equals(String.valueOf(((Map<?, ?>) ((Map<?, ?>) f).get("properties")).get("building_id")))) {
                            found.add(f);
                        }
                    }
                }
                return json(200, map("type", "FeatureCollection", "features", found));
            }
            default:
                return json(404, map("error", "not found: " + p));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> occurrence(String eventId, byte[] body) {
        Object sent = JSON.parse(new String(body, StandardCharsets.UTF_8));
        Object occ = sent instanceof Map ? ((Map<?, ?>) sent).get("occurrence") : null;
        Map<String, Object> reply = map("id", uploadCount.incrementAndGet());
        reply.put("event_id", Long.parseLong(eventId));
        reply.put("encoded_macaddr", occ instanceof Map ? ((Map<?, ?>) occ).get("encoded_macaddr") : null);
        reply.put("clicked_at", null);
        reply.put("converted_at", null);
        occurrences.put(String.valueOf(reply.get("id")), reply);
        return reply;
    }

    /** Each file of a calibration upload (multipart: building_id, floor_id, file[]) joins the list, waiting for training. */
    private static void calibrations(byte[] body) {
        String form = new String(body, StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher building = java.util.regex.Pattern.compile("name=\"building_id\"\r\n(?:[^\r]+\r\n)*\r\n([^\r]*)").matcher(form);
        java.util.regex.Matcher floor = java.util.regex.Pattern.compile("name=\"floor_id\"\r\n(?:[^\r]+\r\n)*\r\n([^\r]*)").matcher(form);
        java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(form);
        String b = building.find() ? building.group(1) : null, f = floor.find() ? floor.group(1) : null;
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(new java.util.Date());
        String boundary = "\r\n" + form.substring(0, form.indexOf("\r\n"));
        while (file.find()) {
            int start = form.indexOf("\r\n\r\n", file.end()) + 4;
            Map<String, Object> c = map("calibrationId", String.valueOf(uploadCount.incrementAndGet()), "name", file.group(1),
                    "buildingId", b, "floorId", f, "state", "WAITING");
            calibrationScans.put((String) c.get("calibrationId"), scans((String) c.get("calibrationId"),
                    java.nio.ByteBuffer.wrap(body, start, form.indexOf(boundary, start) - start).order(java.nio.ByteOrder.LITTLE_ENDIAN)));
            c.put("creationDate", now);
            c.put("modificationDate", now);
            calibrations.add(c);
        }
    }

    /**
     * The scans of a calibration file, as the SDK writes it: one length-delimited BuildingModel whose events (field 8)
     * carry a ground-truth point (2: x = 1, y = 2, floats), a Wi-Fi (3) or a BLE (4) scan. Each scan is placed at the
     * ground-truth point before it.
     */
    private static Map<String, Object> scans(String id, java.nio.ByteBuffer in) {
        List<Object> gt = new ArrayList<>(), wifi = new ArrayList<>(), ble = new ArrayList<>();
        Object at = null;
        for (int end = (int) varint(in) + in.position(); in.position() < end; ) {
            long key = varint(in);
            for (int event = key == (8 << 3 | 2) ? (int) varint(in) + in.position() : skip(in, key); in.position() < event; ) {
                long field = varint(in);
                if (field == (2 << 3 | 2)) {
                    Map<String, Object> point = map("x", 0f, "y", 0f);
                    for (int p = (int) varint(in) + in.position(); in.position() < p; ) {
                        long k = varint(in);
                        if (k == (1 << 3 | 5) || k == (2 << 3 | 5)) {
                            point.put(k >> 3 == 1 ? "x" : "y", in.getFloat());
                        } else {
                            skip(in, k);
                        }
                    }
                    gt.add(at = point);
                } else {
                    if (field >> 3 == 3 || field >> 3 == 4) {
                        (field >> 3 == 3 ? wifi : ble).add(at);
                    }
                    skip(in, field);
                }
            }
        }
        return map("calibration_id", id, "gt", gt, "wifi", wifi, "ble", ble);
    }

    /** The outline of a walk widened by half on each side: out along its left, back along its right. */
    private static List<Object> rail(List<Object> walk, double half) {
        List<Object> out = new ArrayList<>(), back = new ArrayList<>();
        for (int i = 0; i < walk.size(); i++) {
            Map<?, ?> p = (Map<?, ?>) walk.get(i), a = (Map<?, ?>) walk.get(Math.max(i - 1, 0));
            Map<?, ?> b = (Map<?, ?>) walk.get(Math.min(i + 1, walk.size() - 1));
            double dx = Routes.num(b.get("x")) - Routes.num(a.get("x")), dy = Routes.num(b.get("y")) - Routes.num(a.get("y"));
            double d = Math.max(Math.hypot(dx, dy), 1e-9), x = Routes.num(p.get("x")), y = Routes.num(p.get("y"));
            out.add(map("x", x - dy / d * half, "y", y + dx / d * half));
            back.add(0, map("x", x + dy / d * half, "y", y - dx / d * half));
        }
        out.addAll(back);
        return out;
    }

    private static long varint(java.nio.ByteBuffer in) {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = in.get();
            v |= (long) (b & 0x7f) << shift;
            if (b >= 0) {
                return v;
            }
        }
    }

    /** Skips the value of a field with the given key and returns the position after it. */
    private static int skip(java.nio.ByteBuffer in, long key) {
        int type = (int) (key & 7);
        if (type == 0) {
            varint(in);
            return in.position();
        }
        int length = type == 1 ? 8 : type == 5 ? 4 : (int) varint(in);
        return in.position(in.position() + length).position();
    }

    /** Deletes the calibrations named, or marks them USED and the building's others NOT_USED. */
    private static void markCalibrations(boolean delete, Map<?, ?> sent) {
        List<String> ids = new ArrayList<>();
        for (Object id : list(sent.get("calibration_ids"))) {
            ids.add(String.valueOf(id));
        }
        synchronized (calibrations) {
            if (delete) {
                calibrations.removeIf(c -> ids.contains(String.valueOf(((Map<?, ?>) c).get("calibrationId"))));
                return;
            }
            for (Object o : calibrations) {
                @SuppressWarnings("unchecked")
                Map<String, Object> c = (Map<String, Object>) o;
                c.put("state", ids.contains(String.valueOf(c.get("calibrationId"))) ? "USED" : "NOT_USED");
            }
        }
    }

    /** A click or a conversion of an occurrence: its time is set on the stored occurrence, which is answered. */
    private static Reply occurrenceAction(String id, String action) {
        Map<String, Object> occ = occurrences.get(id);
        if (occ == null) {
            return json(404, map("error", "no occurrence " + id));
        }
        occ.put(action.equals("click") ? "clicked_at" : "converted_at",
                new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ROOT).format(new java.util.Date()));
        return json(200, occ);
    }

    /** Stores an upload's body in the uploads folder and answers {}. */
    private static Reply store(String path, byte[] body) throws IOException {
        String name = uploadCount.incrementAndGet() + "_" + path.substring(1).replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(uploads.resolve(name), body);
        return json(200, map());
    }

    /** The app's POIs whose English or Hebrew name or one of whose tags contains the query. */
    private static List<Object> search(List<Object> pois, String query) {
        if (query == null || query.isEmpty()) {
            return pois;
        }
        String needle = query.toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (Object o : pois) {
            Map<?, ?> poi = (Map<?, ?>) o;
            List<Object> words = new ArrayList<>(list(poi.get("tags")));
            words.add(poi.get("englishName"));
            words.add(poi.get("hebrewName"));
            for (Object w : words) {
                if (w != null && w.toString().toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(poi);
                    break;
                }
            }
        }
        return found;
    }

    private static Map<?, ?> building(String base) throws IOException {
        return (Map<?, ?>) read("sdk/building.json", base);
    }

    /** A data file, parsed, with {{BASE}} replaced by the address the client used. */
    private static Object read(String name, String base) throws IOException {
        String text = new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
        return JSON.parse(text.replace("{{BASE}}", base));
    }

    private static Reply file(String name) throws IOException {
        Path f = data.resolve("files").resolve(name).normalize();
        if (!f.startsWith(data.resolve("files")) || !Files.isRegularFile(f)) {
            return json(404, map("error", "no file " + name));
        }
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp3") ? "audio/mpeg"
                : n.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f));
    }

    private static String basic(String auth) {
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** An unsigned JWT-shaped token whose payload carries the account's user and organization. */
    private static String token(Map<?, ?> account) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        Map<String, Object> payload = map("email", account.get("api_user"));
        payload.put("organization_uuid", account.get("organization_uuid"));
        payload.put("organization_name", account.get("organization_name"));
        payload.put("iat", System.currentTimeMillis() / 1000);
        payload.put("jti", uploadCount.incrementAndGet());
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(JSON.write(payload).getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", JSON.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : Collections.emptyList();
    }

    // ------------------------------------------------------------------ routing

    /** Shortest paths over the building's path graph ({@code paths} of the building, in floor metres). */
    static final class Routes {

        /** Answers /api/routing/byfloor: lat1, lon1, level1 to lat2, lon2, level2, as GeoNavigationPath. */
        static Object byFloor(Map<?, ?> building, Map<String, String> q) {
            Map<?, ?> paths = (Map<?, ?>) building.get("paths");
            Map<?, ?> loc = (Map<?, ?>) building.get("location");
            Map<?, ?> dim = (Map<?, ?>) building.get("dimensions");
            double lat0 = num(loc.get("lat")), lng0 = num(loc.get("lng"));
            double w = num(dim.get("width")), l = num(dim.get("length"));
            double mLng = 111320 * Math.cos(Math.toRadians(lat0));
            Map<Long, double[]> nodes = new LinkedHashMap<>();
            Map<Long, Object> sides = new HashMap<>();
            for (Object o : list(paths.get("nodes"))) {
                Map<?, ?> n = (Map<?, ?>) o;
                double x = num(n.get("x")), y = num(n.get("y"));
                sides.put((long) num(n.get("id")), n.get("side"));
                nodes.put((long) num(n.get("id")), new double[]{lat0 - (y - l / 2) / 111320, lng0 + (x - w / 2) / mLng,
                        Double.parseDouble(String.valueOf(n.get("floor_id"))), x, y});
            }
            boolean accessible = "true".equals(q.get("isAccessiblePath"));
            Map<Long, Map<Long, Double>> edges = new HashMap<>();
            Set<String> stairs = new HashSet<>();
            for (Object o : list(paths.get("links"))) {
                Map<?, ?> link = (Map<?, ?>) o;
                long a = (long) num(link.get("source")), b = (long) num(link.get("target"));
                if (!nodes.containsKey(a) || !nodes.containsKey(b) || accessible && Boolean.FALSE.equals(link.get("accessible"))) {
                    continue;
                }
                double[] na = nodes.get(a), nb = nodes.get(b);
                double d = Math.hypot(na[3] - nb[3], na[4] - nb[4]) + 15 * Math.abs(na[2] - nb[2]);
                if (list(link.get("tags")).contains("stairs")) {
                    stairs.add(a + ">" + b);
                    stairs.add(b + ">" + a);
                }
                String origin = String.valueOf(link.get("origin"));
                if (!origin.equals("TARGET")) {
                    edges.computeIfAbsent(a, k -> new HashMap<>()).put(b, d);
                }
                if (!origin.equals("SOURCE")) {
                    edges.computeIfAbsent(b, k -> new HashMap<>()).put(a, d);
                }
            }
            double[] from = {num(q.get("lat1")), num(q.get("lon1")), num(q.get("level1"))};
            double[] to = {num(q.get("lat2")), num(q.get("lon2")), num(q.get("level2"))};
            Long start = nearest(nodes, from, mLng), end = nearest(nodes, to, mLng);
            if (start == null || end == null) {
                return null;
            }
            List<Long> way = dijkstra(edges, start, end);
            if (way == null) {
                return null;
            }
            // the walk: the asked start, the graph nodes between, the asked destination
            List<double[]> walk = new ArrayList<>();
            walk.add(from);
            for (long id : way) {
                walk.add(nodes.get(id));
            }
            walk.add(to);
            int buildingId = Integer.parseInt(String.valueOf(building.get("id")));
            List<Map<String, Object>> points = new ArrayList<>();
            double covered = 0;
            for (int i = 0; i < walk.size(); i++) {
                double[] p = walk.get(i);
                if (i > 0) {
                    covered += metres(walk.get(i - 1), p, mLng);
                }
                int level = (int) p[2];
                boolean last = i == walk.size() - 1;
                int next = last ? level : (int) walk.get(i + 1)[2];
                // a floor change goes by the link to the next node: the stairs, or else the elevator
                boolean byStairs = next != level && stairs.contains(way.get(i - 1) + ">" + way.get(i));
                int type = last ? 4 : next > level ? (byStairs ? 8 : 5) : next < level ? (byStairs ? 7 : 6)
                        : i == 0 || metres(walk.get(i - 1), p, mLng) < 1 ? 3 : turn(walk.get(i - 1), p, walk.get(i + 1), mLng);
                String name = i == 0 ? "Start" : last ? "Destination" : "Point " + way.get(i - 1);
                Map<String, Object> point = map("id", (long) i + 1, "longitude", p[1], "latitude", p[0], "level", level,
                        "instructions", INSTRUCTIONS[type] + (next != level ? " " + next : ""),
                        "name", name, "name2", name);
                point.put("skipConnectToNext", next != level);
                point.put("nextLevel", next);
                point.put("distanceCovered", covered);
                point.put("instructionsType", type);
                point.put("isShowInList", type != 3 || i == 0);
                point.put("buildingId", buildingId);
                point.put("oneInstructionAfter", "");
                point.put("headingFromPrevious", i == 0 ? 0.0 : heading(walk.get(i - 1), p, mLng));
                points.add(point);
            }
            Map<String, List<Object>> floors = new LinkedHashMap<>();
            for (Map<String, Object> point : points) {
                floors.computeIfAbsent(String.valueOf(point.get("level")), k -> new ArrayList<>()).add(point);
            }
            Map<String, Object> route = map("source", points.get(0), "destination", points.get(points.size() - 1),
                    "pointsOfFloors", floors, "distance", covered);
            route.put("floorDelta", to[2] - from[2]);
            route.put("isSameSide", java.util.Objects.equals(sides.get(start), sides.get(end)));
            return route;
        }

        private static final String[] INSTRUCTIONS = {"", "Turn right", "Turn left", "Go straight", "You have arrived",
                "Take the elevator up to floor", "Take the elevator down to floor", "Take the stairs down to floor",
                "Take the stairs up to floor"};

        private static Long nearest(Map<Long, double[]> nodes, double[] p, double mLng) {
            Long best = null;
            double bestD = Double.MAX_VALUE;
            for (Map.Entry<Long, double[]> e : nodes.entrySet()) {
                double d = metres(e.getValue(), p, mLng);
                if (e.getValue()[2] == p[2] && d < bestD) {
                    best = e.getKey();
                    bestD = d;
                }
            }
            return best;
        }

        private static List<Long> dijkstra(Map<Long, Map<Long, Double>> edges, long start, long end) {
            Map<Long, Double> dist = new HashMap<>();
            Map<Long, Long> prev = new HashMap<>();
            Set<Long> done = new HashSet<>();
            dist.put(start, 0.0);
            while (true) {
                Long u = null;
                for (Map.Entry<Long, Double> e : dist.entrySet()) {
                    if (!done.contains(e.getKey()) && (u == null || e.getValue() < dist.get(u))) {
                        u = e.getKey();
                    }
                }
                if (u == null) {
                    return null;
                }
                if (u == end) {
                    List<Long> way = new ArrayList<>();
                    for (Long n = end; n != null; n = prev.get(n)) {
                        way.add(0, n);
                    }
                    return way;
                }
                done.add(u);
                for (Map.Entry<Long, Double> e : edges.getOrDefault(u, Collections.emptyMap()).entrySet()) {
                    double d = dist.get(u) + e.getValue();
                    if (d < dist.getOrDefault(e.getKey(), Double.MAX_VALUE)) {
                        dist.put(e.getKey(), d);
                        prev.put(e.getKey(), u);
                    }
                }
            }
        }

        /** 1 right, 2 left, 3 straight, from the change of heading at b. */
        private static int turn(double[] a, double[] b, double[] c, double mLng) {
            double change = (heading(b, c, mLng) - heading(a, b, mLng) + 540) % 360 - 180;
            return change > 30 ? 1 : change < -30 ? 2 : 3;
        }

        /** Degrees clockwise from north. */
        private static double heading(double[] a, double[] b, double mLng) {
            return (Math.toDegrees(Math.atan2((b[1] - a[1]) * mLng, (b[0] - a[0]) * 111320)) + 360) % 360;
        }

        private static double metres(double[] a, double[] b, double mLng) {
            return Math.hypot((a[0] - b[0]) * 111320, (a[1] - b[1]) * mLng);
        }

        private static double num(Object o) {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
        }
    }

    // ------------------------------------------------------------------ JSON

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Longs or Doubles. */
    static final class JSON {
        private final String s;
        private int i;

        private JSON(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            if (text.trim().isEmpty()) {
                return null;
            }
            JSON p = new JSON(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) {
                throw new IllegalArgumentException("trailing text at " + p.i);
            }
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') {
                    throw new IllegalArgumentException("bad object at " + i);
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') {
                    throw new IllegalArgumentException("bad array at " + i);
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            if (n.isEmpty()) {
                throw new IllegalArgumentException("bad value at " + start);
            }
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
