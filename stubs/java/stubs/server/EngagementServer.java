/*
 * Stand-in for the engagement (guides and surveys) server that the Amplitude engagement SDK and its
 * JS core call, which can't be had here. A JDK HttpServer on 127.0.0.1 that answers from a JSON file
 * it is given (read again on every request, so edits show on the next refresh):
 *   {"minimumSDKVersion": "3.0.0", "apiKey": "KEY" (optional: then every call needs it),
 *    "theme": {lightMode, darkMode}, "themes": {"<customThemeId>": {...}},
 *    "items": [Nudge JSON ...], "locales": {"fr": {"items": [...]}}}
 * GET /sdk/v1/init_config?platform=android          -> {"minimumSDKVersion": ...}
 * GET /sdk/v1/items?locale=fr  (Authorization: Api-Key KEY) -> {"items", "theme", "themes"}
 *     (an item with a translation under "locales" of that locale is replaced by it)
 * GET /sdk/v1/preview?variantId=N | ?key=FLAGKEY     -> {"item": Nudge} or 404
 *
 * Run: java -Dengagement.server.port=8788 stubs.server.EngagementServer ITEMS.json   (port 0 = any)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EngagementServer {
    private final File itemsFile;
    private final HttpServer server;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public EngagementServer(File itemsFile, int port) throws IOException {
        this.itemsFile = itemsFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port of `engagement.server.port` (0 = any) with the file of `engagement.server.items`. */
    public static EngagementServer start() throws IOException {
        return start(defaultItemsFile());
    }

    /** Starts on the port of `engagement.server.port` (0 = any) with the given items file. */
    public static EngagementServer start(File itemsFile) throws IOException {
        return new EngagementServer(itemsFile, Integer.getInteger("engagement.server.port", 0));
    }

    /** `engagement.server.items`, else the sample stubs/data/engagement-items.json from here or the parent dir. */
    public static File defaultItemsFile() {
        String path = System.getProperty("engagement.server.items");
        if (path != null) return new File(path);
        File here = new File("stubs/data/engagement-items.json");
        return here.exists() ? here : new File("../stubs/data/engagement-items.json");
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every call as "GET /path?query". */
    public List<String> calls() {
        synchronized (calls) { return new ArrayList<>(calls); }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("engagement.server.items", args[0]);
        EngagementServer s = start();
        System.out.println("Engagement server on " + s.getUrl() + " serving " + s.itemsFile);
    }

    private void handle(HttpExchange ex) throws IOException {
        calls.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(itemsFile.toPath()), StandardCharsets.UTF_8));
            String key = data.optString("apiKey", "");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!ex.getRequestMethod().equals("GET")) {
                send(ex, 405, new JSONObject().put("error", "method not allowed"));
            } else if (!key.isEmpty() && !("Api-Key " + key).equals(auth)) {
                send(ex, 401, new JSONObject().put("error", "invalid api key"));
            } else switch (ex.getRequestURI().getPath()) {
                case "/sdk/v1/init_config":
                    send(ex, 200, new JSONObject().putOpt("minimumSDKVersion", data.opt("minimumSDKVersion")));
                    break;
                case "/sdk/v1/items":
                    send(ex, 200, new JSONObject().put("items", items(data, query.get("locale")))
                            .putOpt("theme", data.opt("theme")).putOpt("themes", data.opt("themes")));
                    break;
                case "/sdk/v1/preview":
                    JSONObject item = find(items(data, query.get("locale")), query.get("variantId"), query.get("key"));
                    send(ex, item == null ? 404 : 200, item == null ? new JSONObject().put("error", "no such item")
                            : new JSONObject().put("item", item));
                    break;
                default:
                    send(ex, 404, new JSONObject().put("error", "not found"));
            }
        } catch (Exception e) {
            send(ex, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
        }
    }

    /** The file's items, each replaced by its translation (same variantId) under "locales" when there is one. */
    private static JSONArray items(JSONObject data, String locale) throws JSONException {
        JSONArray items = data.optJSONArray("items") != null ? data.getJSONArray("items") : new JSONArray();
        JSONObject locales = data.optJSONObject("locales");
        JSONObject translated = locale == null || locales == null ? null : locales.optJSONObject(locale);
        JSONArray translations = translated == null ? new JSONArray() : translated.optJSONArray("items");
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject other = find(translations == null ? new JSONArray() : translations, String.valueOf(item.opt("variantId")), null);
            result.put(other != null ? other : item);
        }
        return result;
    }

    private static JSONObject find(JSONArray items, String variantId, String key) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (String.valueOf(item.opt("variantId")).equals(variantId) || item.optString("flagKey").equals(key)) return item;
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
