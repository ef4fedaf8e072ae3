// Stand-in for the ad server: configuration, select, click and shown reports, the event listener,
// the exchange (ex), ad events and the nurl, for the networks of a data file, on 127.0.0.1.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The data file is read on every request. Besides the configuration's own fields it may hold
 * "init" (sent with select replies: 1 asks for a new configuration now, 2 after the next ad) and
 * "noFill" (unit keys the exchange has no ad for).
 */
public final class AdServer {
    /**
     * One line per request received, as printed.
     */
    public final List<String> lines = new CopyOnWriteArrayList<>();
    /**
     * Serves HTTP on the loopback address with a cached thread pool; each request is printed and
     * kept in lines (method, path, query, body and three headers), then answered by path. A config
     * request gets the stored data without init and noFill, plus an eventListener URL. A select
     * request names the network owning the lowest posted unit id it knows. An ex request gets an
     * HTML ad with a counter id and nurl. Both are wrapped as response plus init. When ex finds no
     * ad it answers 204, and an unknown path or an unmatched select answers 404. Event, nurl and
     * events get an empty 200.
     */
    private final HttpServer server;
    private final Path data;
    private final AtomicInteger adIds = new AtomicInteger();

    public AdServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/server/networks.json"));
        System.out.println("stand-in ad server at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Headers headers = exchange.getRequestHeaders();
        String line = "stand-in: " + exchange.getRequestMethod() + " /" + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body) + " [User-Agent: " + headers.getFirst("User-Agent")
                + ", package: " + headers.getFirst("X-Package-Name") + ", user: " + headers.getFirst("X-User-Id") + "]";
        System.out.println(line);
        lines.add(line);
        JsonObject stored = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        String reply;
        switch (path) {
            case "config":
                reply = config(stored);
                break;
            case "select":
                reply = select(stored, JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("units"));
                break;
            case "click":
            case "shown":
                reply = "{\"response\":{}}";
                break;
            case "ex":
                reply = ad(stored, parameters(query));
                break;
            case "event":
            case "nurl":
            case "events":
                reply = "";
                break;
            default:
                reply = null;
        }
        if (reply == null) {
            exchange.sendResponseHeaders(path.equals("ex") ? 204 : 404, -1);
        } else {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private String config(JsonObject stored) {
        JsonObject config = stored.deepCopy();
        config.remove("init");
        config.remove("noFill");
        config.addProperty("eventListener", url() + "events");
        JsonObject data = new JsonObject();
        data.add("config", config);
        return envelope(data, 0);
    }

    /**
     * Selects the network that owns the lowest posted unit id it knows; none known is a 404.
     */
    private String select(JsonObject stored, JsonArray units) {
        List<Integer> unitIds = new ArrayList<>();
        units.forEach(unitId -> unitIds.add(unitId.getAsInt()));
        Collections.sort(unitIds);
        for (int unitId : unitIds) {
            JsonObject network = owner(stored, "id", String.valueOf(unitId));
            if (network != null) {
                JsonArray networks = new JsonArray();
                networks.add(network.get("id"));
                JsonObject select = new JsonObject();
                select.add("networks", networks);
                return envelope(select, stored.has("init") ? stored.get("init").getAsInt() : 0);
            }
        }
        return null;
    }

    /**
     * An ad for a unit key of the data file, built from the key and the display size; an unknown
     * key or one in noFill gets no ad.
     */
    private String ad(JsonObject stored, Map<String, String> request) {
        String key = request.get("unitkey");
        if (owner(stored, "key", key) == null
                || (stored.has("noFill") && stored.getAsJsonArray("noFill").contains(new JsonPrimitive(key)))) {
            return null;
        }
        int id = adIds.incrementAndGet();
        JsonObject ad = new JsonObject();
        ad.addProperty("id", String.valueOf(id));
        ad.addProperty("nurl", url() + "nurl?id=" + id);
        ad.addProperty("adm", "<html><body style=\"margin:0\"><a href=\"https://advertiser.example/landing?unit=" + key
                + "\" style=\"display:block;height:100vh\">Ad " + id + " for " + key + ", " + request.get("width") + "x"
                + request.get("height") + "</a></body></html>");
        ad.addProperty("cid", "campaign-" + key);
        ad.addProperty("crid", "creative-" + key);
        ad.addProperty("price", 0.5);
        return ad.toString();
    }

    private static JsonObject owner(JsonObject stored, String field, String value) {
        for (JsonElement network : stored.getAsJsonArray("networks")) {
            for (JsonElement unit : network.getAsJsonObject().getAsJsonArray("units")) {
                if (unit.getAsJsonObject().get(field).getAsString().equals(value)) {
                    return network.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String envelope(JsonElement response, int init) {
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        reply.addProperty("init", init);
        return reply.toString();
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }
}
