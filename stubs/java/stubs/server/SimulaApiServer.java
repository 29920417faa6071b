/*
 * Stand-in for the Simula API worker (SIMULA_API_WORKER_URL), the server the Simula ad SDK calls,
 * which can't be had here. A JDK HttpServer on 127.0.0.1 serving the endpoints and JSON shapes the
 * SDK's network calls use, answering from the data it is given (see the README): sessions,
 * impressions and minigame serves it creates are kept, and every call is recorded in calls().
 * It also serves a page for the iframe URLs (/page/NAME) and a PNG for images (/image/NAME.png).
 * "{base}" in any string of the data becomes this server's base URL.
 *
 * Run: java -Dsimula.server.port=8787 stubs.server.SimulaApiServer stubs/assets/simula-data.json   (port 0 = any)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SimulaApiServer {
    private final JSONObject data;
    private final HttpServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** Impression or serve id -> the seconds of play that earn its reward. */
    private final Map<String, Integer> rewardSeconds = new ConcurrentHashMap<>();
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final Map<String, String> ppids = new ConcurrentHashMap<>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private boolean verbose;

    private SimulaApiServer(int port, JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static SimulaApiServer start(int port, String dataJson) throws IOException, JSONException {
        return new SimulaApiServer(port, new JSONObject(dataJson));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every call as "METHOD /path body". */
    public List<String> calls() {
        synchronized (calls) { return new ArrayList<>(calls); }
    }

    public String ppidOf(String sessionId) {
        return ppids.get(sessionId);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : System.getProperty("simula.server.data");
        SimulaApiServer s = start(Integer.getInteger("simula.server.port", 0),
                new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        s.verbose = true;
        System.out.println("Simula API server on " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String call = method + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body);
        calls.add(call);
        if (verbose) System.out.println("[simula-server] " + call);
        String[] seg = path.substring(1).split("/");
        try {
            if (method.equals("GET") && seg[0].equals("page")) {
                String page = data.optJSONObject("pages") != null ? data.getJSONObject("pages").optString(seg[1], null) : null;
                send(ex, 200, "text/html", page != null ? page
                        : "<!doctype html><html><body style=\"background:#223;color:#fff\"><h1>" + seg[1] + "</h1></body></html>");
            } else if (method.equals("GET") && seg[0].equals("image")) {
                sendPng(ex, seg[1]);
            } else if (method.equals("GET") && path.startsWith("/load/fallbacks/")) {
                if (!rewardSeconds.containsKey(seg[2])) { send(ex, 404, "{\"error\":\"unknown impression\"}"); return; }
                send(ex, 200, new JSONObject().put("ads", data.optJSONArray("fallbacks") != null ? data.getJSONArray("fallbacks") : new JSONArray()));
            } else if (method.equals("POST") && path.startsWith("/load/")) {
                load(ex, seg[1], new JSONObject(body));
            } else if (method.equals("POST") && path.equals("/minigames/init")) {
                initMinigame(ex, new JSONObject(body));
            } else if (method.equals("POST") && path.equals("/minigames/verify-reward")) {
                verifyReward(ex, new JSONObject(body));
            } else if (!authorized(ex)) {
                send(ex, 401, "{\"error\":\"invalid api key\"}");
            } else if (method.equals("POST") && path.equals("/session")) {
                String id = "session-" + ids.incrementAndGet();
                sessions.add(id);
                send(ex, 200, new JSONObject().put("sessionId", id));
            } else if (method.equals("PATCH") && seg[0].equals("session") && seg.length == 4 && seg[2].equals("ppid")) {
                String sid = URLDecoder.decode(seg[1], "UTF-8");
                if (!sessions.contains(sid)) { send(ex, 404, "{\"error\":\"unknown session\"}"); return; }
                ppids.put(sid, URLDecoder.decode(seg[3], "UTF-8"));
                send(ex, 200, "{}");
            } else if (seg[0].equals("impressions") && seg.length == 3) {
                send(ex, rewardSeconds.containsKey(seg[1]) ? 200 : 404, "{}");
            } else if (path.equals("/minigames/menu/track/click")) {
                send(ex, 200, "{}");
            } else if (path.equals("/telemetry/events")) {
                send(ex, 202, new JSONObject().put("accepted", new JSONObject(body).getJSONArray("events").length()));
            } else {
                send(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            send(ex, 400, "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    /** The ad unit's "ad" with a new impression id; 401 for an unknown session, 404 for an unknown ad unit. */
    private void load(HttpExchange ex, String format, JSONObject req) throws IOException, JSONException {
        String sessionId = req.optString("sessionId");
        String unitId = req.optString(format.equals("rewarded") ? "placementId" : "adUnitId");
        JSONObject unit = data.optJSONObject("adUnits") != null ? data.getJSONObject("adUnits").optJSONObject(unitId) : null;
        if (!sessions.contains(sessionId)) { send(ex, 401, "{\"error\":\"unknown session\"}"); return; }
        if (unit == null || !format.equals(unit.optString("format"))) { send(ex, 404, "{\"error\":\"unknown ad unit\"}"); return; }
        JSONObject ad = new JSONObject(unit.getJSONObject("ad").toString());
        String impressionId = "imp-" + ids.incrementAndGet();
        ad.put("impressionId", impressionId);
        if (!format.equals("rewarded")) ad.put("adInserted", ad.optBoolean("adInserted", true));
        if (format.equals("interstitial")) ad.put("adUnitId", unitId);
        JSONObject close = ad.optJSONObject("adBehavior") != null ? ad.getJSONObject("adBehavior").optJSONObject("closeBehavior") : null;
        rewardSeconds.put(impressionId, close != null ? close.optInt("delaySeconds", 0) : 0);
        send(ex, 200, ad);
    }

    private void initMinigame(HttpExchange ex, JSONObject req) throws IOException, JSONException {
        JSONObject game = data.optJSONObject("minigames") != null ? data.getJSONObject("minigames").optJSONObject(req.optString("gameType")) : null;
        if (!sessions.contains(req.optString("sessionId"))) { send(ex, 401, "{\"error\":\"unknown session\"}"); return; }
        if (game == null) { send(ex, 404, "{\"error\":\"unknown game\"}"); return; }
        String serveId = "serve-" + ids.incrementAndGet();
        rewardSeconds.put(serveId, game.optInt("rewardSeconds", 0));
        send(ex, 200, new JSONObject().put("adResponse", new JSONObject()
                .put("adId", game.optString("adId")).put("serveId", serveId).put("iframeUrl", game.optString("iframeUrl"))));
    }

    /** 404 unknown serve, 409 already verified; verified once the play time reaches the reward seconds. */
    private void verifyReward(HttpExchange ex, JSONObject req) throws IOException, JSONException {
        String serveId = req.getString("serveId");
        Integer needed = rewardSeconds.get(serveId);
        if (needed == null) { send(ex, 404, "{\"error\":\"unknown serve\"}"); return; }
        if (verified.contains(serveId)) { send(ex, 409, "{\"error\":\"already verified\"}"); return; }
        boolean ok = req.getDouble("elapsedPlayTime") >= needed;
        if (ok) verified.add(serveId);
        send(ex, 200, ok ? new JSONObject().put("verified", true).put("token", "reward-" + serveId)
                : new JSONObject().put("verified", false));
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JSONArray keys = data.optJSONArray("apiKeys");
        Set<String> allowed = new HashSet<>();
        for (int i = 0; keys != null && i < keys.length(); i++) allowed.add("Bearer " + keys.optString(i));
        return auth != null && allowed.contains(auth);
    }

    private void sendPng(HttpExchange ex, String name) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Color c = new Color(name.hashCode() | 0xFF000000, true);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? c.getRGB() : 0xFFFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private void send(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json", json.toString().replace("{base}", baseUrl()));
    }

    private void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
