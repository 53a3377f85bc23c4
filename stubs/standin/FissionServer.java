// Stand-in for the fission servers (remote config, login, events, ladder, withdraw), which can't be
// had here: a small HTTP server on this machine that answers each route from the request. Tests and
// the README's start run it in-process at the address of the app's "rox_fission_url" string.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FissionServer {
    public static final int PACKETS_PER_LADDER = 3;
    public static final double MISSION_STEP = 10;

    private static FissionServer running;

    private final HttpServer server;
    /** Event bodies, in the order they came. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The registered user ids. */
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    /** Ladder id to its packets' percents. */
    private final Map<String, Map<String, Double>> ladders = new ConcurrentHashMap<>();

    private FissionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the port of baseUrl, once per process.
     */
    public static synchronized FissionServer start(String baseUrl) throws IOException {
        if (running == null) {
            running = new FissionServer(URI.create(baseUrl).getPort());
        }
        return running;
    }

    /**
     * Stops the server; the next start begins with no users and fresh ladders.
     */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            reply = answer(exchange, exchange.getRequestURI().getPath(), read(exchange.getRequestBody()));
            if (reply == null) {
                status = 404;
                reply = new JSONObject();
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The reply to one request, or null for an unknown route.
     */
    private JSONObject answer(HttpExchange exchange, String path, String body) throws JSONException {
        // Parameters come in a JSON body, the query (config) or the headers (login routes).
        JSONObject params = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!params.has(header.getKey().toLowerCase())) {
                params.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        if (path.endsWith("/v1/conf")) {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            return new JSONObject().put("event_url", host + "/event").put("custom_services",
                    new JSONObject().put("fission_url", host).put("device_id", params.optString("device_id")));
        }
        switch (path) {
            case "/event":
                events.add(body);
                return ok();
            case "/app_login/api/v1/register":
                return register("u_", params.optString("device_id"));
            case "/app_login/api/v1/register_by_wechat":
                return register("wx_", params.optString("bind_code"));
            case "/app_login/api/v1/bind":
                String userId = params.optString("user_id");
                return users.contains(userId) ? ok().put("data", new JSONObject().put("user_id", userId))
                        : error(1002, "unknown user");
            case "/ladder/api/v1/packet/get":
                return ok().put("data", packet(params.optString("ladder_id")));
            case "/ladder/api/v1/packet/check":
                String checksum = packet(params.optString("ladder_id")).getString("checksum");
                return ok().put("changed", !checksum.equals(params.optString("checksum")));
            case "/ladder/api/v1/mission/submit":
                return submit(params);
            case "/withdraw/api/v1/ladder_withdraw":
                return packets(params.optString("ladder_id")).containsKey(params.optString("packet_id"))
                        ? ok() : error(1003, "unknown packet");
            default:
                return null;
        }
    }

    private JSONObject register(String prefix, String source) throws JSONException {
        if (source.isEmpty()) {
            return error(1001, "some params are empty");
        }
        String userId = prefix + source;
        users.add(userId);
        return ok().put("data", new JSONObject().put("user_id", userId));
    }

    private Map<String, Double> packets(String ladderId) {
        return ladders.computeIfAbsent(ladderId, id -> {
            Map<String, Double> packets = new LinkedHashMap<>();
            for (int i = 1; i <= PACKETS_PER_LADDER; i++) {
                packets.put(id + "_" + i, 0d);
            }
            return packets;
        });
    }

    /**
     * The ladder's packet; its checksum changes with its content.
     */
    private JSONObject packet(String ladderId) throws JSONException {
        JSONArray items = new JSONArray();
        synchronized (ladders) {
            for (Map.Entry<String, Double> packet : packets(ladderId).entrySet()) {
                items.put(new JSONObject().put("id", packet.getKey()).put("percent", packet.getValue()));
            }
        }
        return new JSONObject().put("id", ladderId).put("checksum", Integer.toHexString(items.toString().hashCode()))
                .put("items", items);
    }

    /**
     * Raises the packet's percent by the bonus when one is sent, else by MISSION_STEP, up to 100.
     */
    private JSONObject submit(JSONObject params) throws JSONException {
        synchronized (ladders) {
            Map<String, Double> packets = packets(params.optString("ladder_id"));
            String packetId = params.optString("packet_id");
            if (!packets.containsKey(packetId)) {
                return error(1003, "unknown packet");
            }
            double percent = Math.min(100, packets.get(packetId) + params.optDouble("bonus", MISSION_STEP));
            packets.put(packetId, percent);
            return ok().put("data", new JSONObject().put("percent", percent));
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok");
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
