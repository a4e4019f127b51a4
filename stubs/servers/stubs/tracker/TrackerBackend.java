// Stand-in for the tracker's backend (kvinit, install, update, get_attribution, smartlink, click, internal logging), on 127.0.0.1.
package stubs.tracker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.Endpoint;

/**
 * Answers each request from what it was sent and what it recorded before; keeps every request.
 * A device is the envelope's device_id. kvinit answers the config (EventRecordImpl's keys) with
 * the server clock's offset from the request's created time, every endpoint overridden to this
 * server, and whatever {@link #configure} merged in. get_attribution answers from the installs
 * recorded for the device: first install or reinstall, the campaign registered for it and, on a
 * first install, its deferred deeplink. A smartlink path answers the destination and click url
 * registered for it; an unknown path answers 404. Internal logging answers how many reports the
 * device sent.
 */
public final class TrackerBackend
{
    /** One received request; body is the posted JSON (empty when it was none). */
    public static final class Request
    {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JSONObject body;

        Request(String method, String path, Map<String, String> query, JSONObject body)
        {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String deviceId()
        {
            return body.optJSONObject("envelope") != null ? body.optJSONObject("envelope").optString("device_id", "") : "";
        }

        public JSONObject data() {return body.optJSONObject("data") != null ? body.optJSONObject("data") : new JSONObject();}
    }

    public final HttpServer server;
    public final List<Request> requests = new ArrayList<>();
    public final Map<String, Integer> installs = new HashMap<>();
    public final Map<String, JSONObject> campaigns = new HashMap<>();
    public final Map<String, JSONObject> deferredDeeplinks = new HashMap<>();
    public final Map<String, String[]> smartlinks = new HashMap<>();
    public JSONObject config = new JSONObject();

    private TrackerBackend() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free port; point the tracker at it with System.setProperty("tracker.api", url()). */
    public static TrackerBackend start() throws IOException
    {
        TrackerBackend backend = new TrackerBackend();
        backend.server.start();
        return backend;
    }

    public void stop() {server.stop(0);}

    public String url() {return "http://127.0.0.1:" + server.getAddress().getPort();}

    /** Merges these sections (e.g. {"general":{"consent":{"applied":true,"required":true}}}) into kvinit's answer. */
    public synchronized void configure(String sectionsJson) throws Exception
    {
        JSONObject sections = new JSONObject(sectionsJson);
        for (String key : iterable(sections)) { config.put(key, sections.get(key)); }
    }

    /** Campaign data and deferred deeplink destination (or null) for a device; a null device id is any device without its own. */
    public synchronized void registerCampaign(String deviceId, String campaignJson, String deferredDestination) throws Exception
    {
        String device = deviceId == null ? "*" : deviceId;
        campaigns.put(device, new JSONObject(campaignJson));
        deferredDeeplinks.put(device, deferredDestination == null ? null : new JSONObject().put("destination", deferredDestination));
    }

    /** A smartlink path resolves to this destination; its click url is this server's /click for that path. */
    public synchronized void registerSmartlink(String path, String destination)
    {
        smartlinks.put(path, new String[] {destination, url() + Endpoint.Click.path + "?link=" + URLEncoder.encode(path, StandardCharsets.UTF_8) + "&device_id={device_id}"});
    }

    /** Every request received so far on that path (null: all), oldest first. */
    public synchronized List<Request> requests(String path)
    {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (path == null || request.path.equals(path)) { found.add(request); }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        int status = 200;
        JSONObject answer;
        try {
            String raw = read(exchange.getRequestBody());
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                                          query(exchange.getRequestURI().getRawQuery()),
                                          raw.trim().startsWith("{") ? new JSONObject(raw) : new JSONObject());
            synchronized (this) {
                requests.add(request);
                answer = answer(request);
            }
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("error", "nothing at " + request.path + " " + request.query);
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
    }

    private JSONObject answer(Request request) throws Exception
    {
        String device = request.deviceId();
        JSONObject data = request.data();
        switch (request.path) {
            case "/kvinit": {
                JSONObject overrides = new JSONObject();
                for (Endpoint endpoint : Endpoint.values()) { overrides.put(endpoint.key, url() + endpoint.path); }
                JSONObject answer = new JSONObject()
                        .put("app", new JSONObject().put("identifier", request.body.optJSONObject("envelope") == null ? ""
                                : request.body.getJSONObject("envelope").optString("package", "")))
                        .put("timing", new JSONObject()
                                .put("offset", (System.currentTimeMillis() - request.body.optLong("created", System.currentTimeMillis())) / 1000.0)
                                .put("override_urls", overrides))
                        .put("networking", new JSONObject().put("init_urls", new JSONArray().put(url() + Endpoint.Init.path)));
                for (String key : iterable(config)) { answer.put(key, config.get(key)); }
                return answer;
            }
            case "/track/install": {
                int count = installs.containsKey(device) ? installs.get(device) + 1 : 1;
                installs.put(device, count);
                return new JSONObject().put("device_id", device).put("first_install", count == 1).put("installs", count);
            }
            case "/track/update":
                return new JSONObject().put("device_id", device).put("updated", new JSONArray(iterable(data)));
            case "/track/get_attribution": {
                int count = installs.containsKey(device) ? installs.get(device) : 0;
                String key = campaigns.containsKey(device) ? device : "*";
                JSONObject attribution = new JSONObject(campaigns.containsKey(key) ? campaigns.get(key).toString() : "{}");
                if (count == 1 && deferredDeeplinks.get(key) != null) { attribution.put("deferred_deeplink", deferredDeeplinks.get(key)); }
                return new JSONObject().put("retrieved", count > 0).put("first_install", count <= 1).put("data", attribution);
            }
            case "/smartlink": {
                String path = request.query.get("path");
                String[] link = path == null ? null : smartlinks.get(path);
                if (link == null) { return null; }
                return new JSONObject().put("deeplink", new JSONObject().put("destination", link[0]).put("path", path))
                                       .put("app_link", new JSONObject().put("click_url", link[1]));
            }
            case "/click":
                return smartlinks.containsKey(request.query.get("link")) ? new JSONObject().put("clicked", request.query.get("link")) : null;
            case "/internal/logging": {
                int count = 0;
                for (Request earlier : requests) {
                    if (earlier.path.equals(request.path) && earlier.deviceId().equals(device)) { count++; }
                }
                return new JSONObject().put("device_id", device).put("received", count);
            }
            default:
                return null;
        }
    }

    private static List<String> iterable(JSONObject json)
    {
        List<String> keys = new ArrayList<>();
        json.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> query = new HashMap<>();
        if (raw == null) { return query; }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                          URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
