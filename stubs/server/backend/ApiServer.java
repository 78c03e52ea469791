package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** REST stand-in for ApiService.kt: every call is answered under /api/ from the Store's state. */
final class ApiServer {
    interface Handler { JsonObject handle(Req r); }

    /** An answer the app reads as an error: HTTP 200 with message "error" and errors.global (or a field). */
    static final class Err extends RuntimeException {
        final String field;
        Err(String global) { this("global", global); }
        Err(String field, String code) { super(code); this.field = field; }
    }

    /** One request: query, form, multipart and JSON body fields, headers and the signed-in user. */
    static final class Req {
        final String method, path;
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        JsonObject body = new JsonObject();
        final Store store;

        Req(String method, String path, Store store) { this.method = method; this.path = path; this.store = store; }

        String p(String k) {
            List<String> v = params.get(k);
            if (v != null && !v.isEmpty()) return v.get(0);
            return Json.s(body, k);
        }

        List<String> all(String k) { return params.getOrDefault(k, new ArrayList<>()); }

        int page() {
            try { return Integer.parseInt(p("page")); } catch (NumberFormatException e) { return 1; }
        }

        String header(String k) { return headers.getOrDefault(k.toLowerCase(), ""); }

        /** The user of the Bearer token, or null for a guest. */
        JsonObject user() { return store.userByToken(header("Authorization")); }

        /** The signed-in user; a missing or unknown token answers the errors the app logs out on. */
        JsonObject auth() {
            String h = header("Authorization");
            if (h.isEmpty() || h.equals("Bearer ") || h.equals("Bearer null")) throw new Err("token_not_provided");
            JsonObject u = user();
            if (u == null) throw new Err("token_invalid");
            return u;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Store store;

    ApiServer(Store store) throws IOException {
        this.store = store;
        // Unlike the remote backend it stands in for, this server listens only on the loopback
        // address and on a port the system picks, so callers must read port() after construction
        // to reach it.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::serve);
        new AccountApi(store).register(this);
        CatalogApi catalog = new CatalogApi(store);
        catalog.register(this);
        new CartApi(store, catalog).register(this);
    }

    void route(String method, String path, Handler h) { routes.put(method + " " + path, h); }

    void start() { http.start(); }

    void stop() { http.stop(0); }

    int port() { return http.getAddress().getPort(); }

    static JsonObject ok(JsonObject data, String result) {
        data.addProperty("result", result);
        return Json.o("message", "success", "data", data, "errors", new JsonObject());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring("/api/".length()).replaceAll("/+$", "");
        Req r = new Req(ex.getRequestMethod(), path, store);
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = r.header("Content-Type");
        String text = new String(raw, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) parseForm(text, r.params);
        else if (type.startsWith("multipart/form-data")) parseMultipart(text, type, r.params);
        else if (type.startsWith("application/json") && !text.isEmpty()) {
            JsonElement b = Json.parse(text);
            if (b.isJsonObject()) r.body = b.getAsJsonObject();
        }
        Handler h = routes.get(r.method + " " + path);
        if (h == null && path.startsWith("contents/show/")) h = routes.get(r.method + " contents/show");
        JsonObject answer;
        int status = 200;
        if (h == null) {
            status = 404;
            answer = Json.o("message", "error", "errors", Json.o("global", "not_found"));
        } else {
            try {
                synchronized (store) { answer = h.handle(r); }
            } catch (Err e) {
                answer = Json.o("message", "error", "data", null, "errors", Json.o(e.field, e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = Json.o("message", "error", "errors", Json.o("global", String.valueOf(e)));
            }
        }
        byte[] out = Json.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static void parseForm(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** Text parts of a multipart form; file parts are counted under their name with the file name. */
    private static void parseMultipart(String body, String type, Map<String, List<String>> into) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String value = file.find() ? file.group(1) : part.substring(split + 4).replaceAll("\r\n$", "");
            into.computeIfAbsent(name.group(1), x -> new ArrayList<>()).add(value);
        }
    }
}
