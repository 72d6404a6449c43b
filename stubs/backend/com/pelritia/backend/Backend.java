// Stand-in for the app's HTTP backend, which can't be had here: the JDK's HttpServer on 127.0.0.1,
// state in memory, seeded from stubs/backend/seed.json. It speaks the server's side of ApiClient's
// contract (Bearer token, X-Tenant-Slug, X-HTTP-Method-Override: PATCH on a POST, JSON bodies,
// status codes). Each area's endpoints sit in their own *Api file.
package com.pelritia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    interface Handler { Object handle(Req r) throws Exception; }

    /** An error answer: the status and {"error": message}. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static final class Route {
        final String method; final Pattern pattern; final List<String> names = new ArrayList<>();
        final boolean open; final Handler handler; // method "*": the generic collections
        Route(String method, String path, boolean open, Handler handler) {
            this.method = method; this.open = open; this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuilder re = new StringBuilder(); int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1)); last = m.end();
            }
            pattern = Pattern.compile(re.append(Pattern.quote(path.substring(last))).toString());
        }
    }

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    final Map<String, List<JSONObject>> colls = new HashMap<>();
    final Set<String> specific = new HashSet<>(); // first segments under /api/v1/ that have their own handlers
    final JSONObject seed;
    final long startedAt = System.currentTimeMillis();
    long seq;

    private Backend(int port) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
        Api.seed(this);
        new CoreApi(this); new SchoolApi(this); new FinanceApi(this); new ClassroomApi(this);
        new LibraryTransportApi(this); new AdminApi(this); new PlatformToolsApi(this);
        new Api(this).genericRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the stand-in on the given port (0: a free one). */
    public static Backend start(int port) {
        try { return new Backend(port); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The live records of one store, for tests: slug null for the platform-wide stores. */
    public synchronized List<JSONObject> records(String slug, String store) {
        String tid = slug == null ? "" : null;
        if (slug != null) for (JSONObject t : colls.getOrDefault("/tenants", new ArrayList<>()))
            if (slug.equals(t.optString("slug"))) tid = t.optString("id");
        if (tid == null) throw new IllegalArgumentException("No school " + slug);
        return colls.computeIfAbsent(tid + "/" + store, k -> new ArrayList<>());
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(b.baseUrl());
    }

    // The data file lies beside this source: -Decb.backend.seed, else found from the working dir.
    private static File seedFile() {
        String p = System.getProperty("ecb.backend.seed");
        if (p != null) return new File(p);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/backend/seed.json");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("stubs/backend/seed.json not found; set -Decb.backend.seed");
    }

    void route(String method, String path, boolean open, Handler h) {
        if (!"*".equals(method) && path.startsWith("/api/v1/")) specific.add(path.split("/")[3]);
        routes.add(new Route(method, path, open, h));
    }

    private void serve(HttpExchange ex) {
        int status; Object out;
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null && !override.trim().isEmpty()) method = override.trim().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            String body = read(ex.getRequestBody()).trim();
            Req r = new Req(this, method, path, ex.getRequestURI().getRawQuery(),
                    body.isEmpty() ? new JSONObject() : new JSONObject(body), ex.getRequestHeaders(),
                    ex.getRemoteAddress().getAddress().getHostAddress());
            synchronized (this) { out = dispatch(r); }
            status = r.status;
        } catch (Fail f) {
            status = f.code; out = Api.obj("error", String.valueOf(f.getMessage()));
        } catch (org.json.JSONException e) {
            status = 400; out = Api.obj("error", "Invalid JSON body");
        } catch (Exception e) {
            status = 500; out = Api.obj("error", String.valueOf(e));
        }
        try {
            byte[] bytes = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } catch (Exception ignored) {
            ex.close();
        }
    }

    private Object dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route rt : routes) {
            Matcher m = rt.pattern.matcher(r.path);
            if (!m.matches()) continue;
            if ("*".equals(rt.method) ? pathKnown : !rt.method.equals(r.method)) { pathKnown = true; continue; }
            for (int i = 0; i < rt.names.size(); i++)
                r.params.put(rt.names.get(i), java.net.URLDecoder.decode(m.group(i + 1), "UTF-8"));
            r.authenticate(rt.open);
            return rt.handler.handle(r);
        }
        throw new Fail(pathKnown ? 405 : 404, pathKnown ? "Method not allowed" : "Not found: " + r.path);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }
}
