package functions;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// STAND-IN for the game's functions server (ServerHelper's getDominiClubConfig, getUserInfo, setStartRes, addRes,
// subRes), over HTTP on 127.0.0.1. It keeps its state while it runs; users are the sign-in stand-in's accounts.
public final class FunctionsServer {
    private final HttpServer server;
    private final Map<String, JSONObject> configs = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();

    public FunctionsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // the config kept for a game: sign-in with email and Google, the service up, checks at most every 5 s
    public synchronized JSONObject config(String gameId) throws Exception {
        JSONObject config = configs.get(gameId);
        if (config == null) {
            config = new JSONObject().put("sign_in_email_enabled", true).put("sign_in_google_enabled", true)
                    .put("sign_in_facebook_enabled", false).put("the_service_is_down_for_maintance", false)
                    .put("time_between_checks_ms", 5000);
            configs.put(gameId, config);
        }
        return config;
    }

    public synchronized JSONObject user(String uid) throws Exception {
        JSONObject user = users.get(uid);
        if (user == null && FirebaseAuth.accounts.containsKey(uid)) {
            user = new JSONObject().put("created", System.currentTimeMillis()).put("email", FirebaseAuth.accounts.get(uid))
                    .put("registeredGames", new JSONArray()).put("resources", new JSONObject());
            users.put(uid, user);
        }
        return user;
    }

    // resources are type -> currency -> amount; each amount changes by its absolute value
    private static void change(JSONObject resources, JSONObject delta, int sign) throws Exception {
        for (Iterator<String> types = delta.keys(); types.hasNext(); ) {
            String type = types.next();
            JSONObject have = resources.optJSONObject(type);
            if (have == null) resources.put(type, have = new JSONObject());
            JSONObject byCurrency = delta.getJSONObject(type);
            for (Iterator<String> currencies = byCurrency.keys(); currencies.hasNext(); ) {
                String currency = currencies.next();
                // Math.abs drops the sign the request gives, so addRes always adds and subRes
                // always subtracts: ADS −3 sent to addRes adds 3.
                have.put(currency, have.optInt(currency) + sign * Math.abs(byCurrency.getInt(currency)));
            }
        }
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String function = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            Map<String, String> params = params("GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery() : body);
            JSONObject user = params.containsKey("uid") ? user(params.get("uid")) : null;
            if (function.equals("getDominiClubConfig")) {
                answer = config(params.get("gameId")).toString();
            } else if (user == null) {
                status = 404;
                answer = "{\"error\":\"no such user\"}";
            } else if (function.equals("getUserInfo")) {
                answer = user.toString();
            } else if (function.equals("setStartRes")) {
                JSONArray games = user.getJSONArray("registeredGames");
                boolean registered = false;
                // Resources are credited only when the game is not yet in the user's list, so
                // repeated setStartRes calls for one game credit the start resources once.
                for (int i = 0; i < games.length(); i++) registered |= games.getString(i).equals(params.get("gameId"));
                if (!registered) {
                    games.put(params.get("gameId"));
                    change(user.getJSONObject("resources"), new JSONObject(params.get("resources")), 1);
                }
                answer = "{\"result\":\"ok\"}";
            } else if (function.equals("addRes") || function.equals("subRes")) {
                change(user.getJSONObject("resources"), new JSONObject(params.get("resources")), function.equals("addRes") ? 1 : -1);
                answer = "{\"result\":\"ok\"}";
            } else {
                status = 404;
                answer = "{\"error\":\"no such function\"}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
