/*
 * Stand-in for the two servers the app talks to: the channel "access" server (paths under /access)
 * and the SDK server (paths under /sdk, answered by SdkApi). A small JDK HTTP server on 127.0.0.1
 * that keeps sessions, orders and events in memory and reads its item list from items.json beside it.
 */
package standin.server;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** The port the shipped config asset names. */
    public static final int PORT = 18765;

    private static StandInServer running;

    private final HttpServer http;
    private final JSONObject items;
    /** access token -> the user it was issued to. */
    public final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** callbackInfo -> saved order. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
    public final SdkApi sdk;

    /** Starts the server on PORT once per process and returns it. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            running = new StandInServer(PORT);
        }
        return running;
    }

    /** Stops the server; the next start() begins with empty accounts, sessions and orders. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    private StandInServer(int port) throws Exception {
        items = new JSONObject(read(StandInServer.class.getResourceAsStream("items.json")));
        sdk = new SdkApi(sessions, items, new JSONObject(read(StandInServer.class.getResourceAsStream("sdk.json"))));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> params = parse(read(exchange.getRequestBody()));
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) params.putAll(parse(q));
            String path = exchange.getRequestURI().getPath();
            answer = path.startsWith("/sdk/") ? sdk.route(path.substring(5), params, exchange.getRequestHeaders().getFirst("udid"))
                    : route(path, params);
        } catch (Exception e) {
            answer = fail("server error: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject route(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/access/initConfig": {
                if (!items.has(String.valueOf(p.get("channelId")))) return fail("unknown channel");
                JSONObject value = new JSONObject();
                value.put("enablePgs", "false");
                value.put("afClient", "true");
                return ok().put("value", value.toString());
            }
            case "/access/getItemsList.hl": {
                JSONArray list = items.optJSONArray(String.valueOf(p.get("channelId")));
                if (list == null) return fail("unknown channel");
                return ok().put("appstoreProducts", list);
            }
            case "/access/validateSid": {
                JSONObject user = sessions.get(String.valueOf(p.get("sessionId")));
                System.out.println("[access] validateSid uid " + p.get("channelUid") + (user == null ? ": unknown session" : ""));
                if (user == null || !String.valueOf(user.get("uid")).equals(p.get("channelUid"))) {
                    return fail("invalid session");
                }
                JSONObject answer = ok();
                for (String key : new String[]{"uid", "channel", "channelUid", "accessToken", "nickName"}) {
                    answer.put(key, user.get(key));
                }
                return answer.put("extendInfo", new JSONObject());
            }
            case "/access/saveCallbackInfo": {
                String callbackInfo = p.get("callbackInfo");
                if (empty(callbackInfo) || empty(p.get("itemId"))) return fail("missing order data");
                if (parseLong(p.get("amount")) <= 0) return fail("bad amount");
                if (orders.containsKey(callbackInfo)) return fail("order exists");
                orders.put(callbackInfo, p);
                return ok().put("callbackInfo", callbackInfo);
            }
            case "/access/event":
                if (empty(p.get("event"))) return fail("missing event");
                events.add(p);
                return ok();
            default:
                return fail("no such path: " + path);
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", "0");
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("code", "1").put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
