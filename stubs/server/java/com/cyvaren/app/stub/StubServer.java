/*
 * Stand-in for the school's backend server, which can't be had here. It serves the endpoints that
 * the app's jobs call on 127.0.0.1 and a free port, from state kept in memory and loaded from the
 * seed files in stubs/seed/. Every call but login must carry the token that login handed out (one
 * with an unknown or revoked token gets a logout answer); the files it links to (paths under files/)
 * are served to anyone, as a web server serves uploads.
 * Open routes (a new student's registration, see RegistrationRoutes) answer calls without a token.
 */
package com.cyvaren.app.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** One request as a route sees it. */
    public static class Call {
        public String method, path, body;
        public Map<String, String> params = new HashMap<>();
        public JsonObject user;
        public Matcher match;
        public HttpExchange exchange;

        public String param(String name) {
            return params.get(name);
        }
    }

    /** What a route answers: a status, a content type and the bytes. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private static StubServer instance;
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Route> openRoutes = new LinkedHashMap<>();
    /** The routes as registered, which each reset puts back in place of a test's own. */
    private final Map<String, Route> registered = new LinkedHashMap<>(), registeredOpen = new LinkedHashMap<>();
    public final List<String> requests = new ArrayList<>();
    public JsonObject state;
    private final AtomicInteger answering = new AtomicInteger();
    private volatile long lastAnswered;

    /** The one server of this JVM, started on first use, its state loaded afresh from the seed. */
    public static synchronized StubServer get() throws Exception {
        if (instance == null) {
            instance = new StubServer();
        }
        instance.reset();
        return instance;
    }

    /** The server if a test has started it, as it is; null before that. */
    static synchronized StubServer running() {
        return instance;
    }

    /** True when no request is being answered and the last answer was sent a quarter second ago or more. */
    boolean quiet() {
        return answering.get() == 0 && System.nanoTime() - lastAnswered > 250_000_000L;
    }

    private StubServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        AuthRoutes.register(this);
        SecurityRoutes.register(this);
        ProfileRoutes.register(this);
        ChatRoutes.register(this);
        MedicalRoutes.register(this);
        ReportCardRoutes.register(this);
        ReportRoutes.register(this);
        GalleryRoutes.register(this);
        TeacherRoutes.register(this);
        FeeRoutes.register(this);
        RegistrationRoutes.register(this);
        registered.putAll(routes);
        registeredOpen.putAll(openRoutes);
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized void reset() throws Exception {
        state = new JsonObject();
        File[] seeds = new File(seedDir()).listFiles((dir, name) -> name.endsWith(".json"));
        for (File seed : seeds) {
            JsonObject part = new JsonParser().parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            part.entrySet().forEach(e -> state.add(e.getKey(), e.getValue()));
        }
        tokens.clear();
        requests.clear();
        routes.clear();
        routes.putAll(registered);
        openRoutes.clear();
        openRoutes.putAll(registeredOpen);
        // a fresh Realtime Database stand-in per run, so no screen of an earlier run still listens
        java.lang.reflect.Field database = com.google.firebase.database.FirebaseDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
    }

    private static String seedDir() {
        return System.getProperty("stub.seed", "stubs/seed");
    }

    /** Adds a route for a method and a path pattern under /api/ (a regex; groups reach the route). */
    public void route(String method, String pathPattern, Route route) {
        routes.put(method + " " + pathPattern, route);
    }

    /** Adds a route for calls that carry no signed-in user's token, such as a new student's registration. */
    public void openRoute(String method, String pathPattern, Route route) {
        openRoutes.put(method + " " + pathPattern, route);
    }

    /** The route added for a method and a path pattern. */
    public Route route(String method, String pathPattern) {
        return routes.get(method + " " + pathPattern);
    }

    /** The open route added for a method and a path pattern. */
    public Route openRoute(String method, String pathPattern) {
        return openRoutes.get(method + " " + pathPattern);
    }

    /** The seed user with this id, or null. */
    public JsonObject user(int id) {
        for (JsonElement element : state.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    public static Reply ok(Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", 200);
        body.addProperty("message", "OK");
        body.add("data", GSON.toJsonTree(data));
        return json(200, body);
    }

    public static Reply fail(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", status);
        body.addProperty("message", message);
        return json(status, body);
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** An answer that is not JSON, such as a proxy's HTML error page or an empty body. */
    public static Reply page(int status, String html) {
        return new Reply(status, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply file(String type, byte[] bytes) {
        return new Reply(200, type, bytes);
    }

    private void serve(HttpExchange exchange) throws IOException {
        answering.incrementAndGet();
        try {
            Reply reply;
            try {
                reply = dispatch(exchange);
            } catch (Exception e) {
                reply = fail(500, String.valueOf(e.getMessage()));
            }
            exchange.getResponseHeaders().add("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes);
            }
        } finally {
            lastAnswered = System.nanoTime();
            answering.decrementAndGet();
        }
    }

    private synchronized Reply dispatch(HttpExchange exchange) throws Exception {
        Call call = new Call();
        call.exchange = exchange;
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getRawPath().replaceFirst("^/api/", "");
        call.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parseParams(exchange.getRequestURI().getRawQuery(), call.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(call.body, call.params);
        }
        requests.add(call.method + " " + call.path);
        String bearer = exchange.getRequestHeaders().getFirst("authorization");
        if (bearer == null || !tokens.containsKey(bearer.replaceFirst("^Bearer ", ""))) {
            for (Map.Entry<String, Route> entry : openRoutes.entrySet()) {
                Matcher matcher = Pattern.compile(entry.getKey().split(" ", 2)[1]).matcher(call.path);
                if (entry.getKey().startsWith(call.method + " ") && matcher.matches()) {
                    call.match = matcher;
                    return entry.getValue().handle(call);
                }
            }
        }
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String[] key = entry.getKey().split(" ", 2);
            Matcher matcher = Pattern.compile(key[1]).matcher(call.path);
            if (key[0].equals(call.method) && matcher.matches()) {
                call.match = matcher;
                if (!key[1].equals("login") && !key[1].startsWith("files/")) {
                    String auth = exchange.getRequestHeaders().getFirst("authorization");
                    call.user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
                    if (call.user == null) {
                        // an ended session is answered as the app reads it: 200, a body whose statusCode says logout
                        return new Reply(200, "application/json", fail(401, "Unauthenticated").bytes);
                    }
                }
                return entry.getValue().handle(call);
            }
        }
        return fail(404, "Not found: " + call.method + " " + call.path);
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
