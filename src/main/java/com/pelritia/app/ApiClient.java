/*
 * Sends the app's HTTP calls to the backend and routes each answer back to the main thread. Public
 * entry points only queue a task on EXECUTOR. The worker-side methods build the payload and call
 * request, which runs one exchange, turns the reply into a JSONObject tagged with _statusCode (and
 * _token when one is found) and posts the outcome through main(). The Callback overloads skip that
 * parsing and use requestRaw instead. The only shared mutable state is the session-expired
 * listener, which requestRaw and notifySessionExpired fire.
 */
package com.pelritia.app;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client of the backend. Requests run on a worker pool, callbacks on the main thread.
 * Every JSON answer reaches onSuccess whatever its status, with the status in "_statusCode".
 */
public final class ApiClient {

    /**
     * onError receives network failures, non-JSON bodies and, when a token was sent, a 401.
     * Callers test _statusCode >= 300 in onSuccess themselves.
     */
    public interface ApiCallback {
        void onSuccess(JSONObject response);
        void onError(String error);
    }

    /** Raw-body variant: 2xx gives the body as text, anything else an error text. */
    public interface Callback {
        void onSuccess(String body);
        void onError(String error);
    }

    public interface SessionExpiredListener {
        void onSessionExpired();
    }

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    /**
     * A cached pool gives one thread per concurrent request and reuses idle ones. The threads are
     * daemons, so a pending request never keeps the JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ApiClient");
        t.setDaemon(true);
        return t;
    });
    /**
     * Volatile because it can be set from any thread and is read on the main thread in
     * fireSessionExpired.
     */
    private static volatile SessionExpiredListener sessionExpiredListener;

    private ApiClient() {}

    public static void setSessionExpiredListener(SessionExpiredListener listener) {
        sessionExpiredListener = listener;
    }

    // The base URL is read per request, so the setting can change between runs.
    static String baseUrl() {
        // The system property ecb.api.baseUrl overrides the default. The path is appended as is,
        // so every path must start with "/".
        return System.getProperty("ecb.api.baseUrl", "https://www.school-server.example");
    }

    public static void get(String path, String token, String tenant, ApiCallback cb) {
        EXECUTOR.execute(new ApiRequestRunnable(path, token, tenant, cb, 0));
    }

    public static void delete(String path, String token, String tenant, ApiCallback cb) {
        EXECUTOR.execute(new ApiRequestRunnable(path, token, tenant, cb, 1));
    }

    public static void post(String path, JSONObject body, String token, String tenant, ApiCallback cb) {
        send("POST", path, body, token, tenant, cb);
    }

    public static void put(String path, JSONObject body, String token, String tenant, ApiCallback cb) {
        send("PUT", path, body, token, tenant, cb);
    }

    public static void patch(String path, JSONObject body, String token, String tenant, ApiCallback cb) {
        send("PATCH", path, body, token, tenant, cb);
    }

    public static void get(String path, String token, String tenant, Callback cb) {
        EXECUTOR.execute(() -> requestRaw("GET", path, null, token, tenant, cb));
    }

    public static void post(String path, JSONObject body, String token, String tenant, Callback cb) {
        EXECUTOR.execute(() -> requestRaw("POST", path, body, token, tenant, cb));
    }

    public static void delete(String path, String token, String tenant, Callback cb) {
        EXECUTOR.execute(() -> requestRaw("DELETE", path, null, token, tenant, cb));
    }

    public static void login(String tenantSlug, String email, String password, String role, ApiCallback cb) {
        EXECUTOR.execute(new MultiArgRunnable(tenantSlug, email, password, role, cb, 1));
    }

    public static void loginSuperAdmin(String email, String password, ApiCallback cb) {
        EXECUTOR.execute(new ApiClientStringTask(email, password, cb, 1));
    }

    public static void verifyTwoFactor(String challengeToken, String code, ApiCallback cb) {
        EXECUTOR.execute(new ApiClientStringTask(challengeToken, code, cb, 0));
    }

    // A tenant-less request goes through ApiCallRunnable, which has no tenant slot.
    private static void send(String method, String path, JSONObject body, String token, String tenant, ApiCallback cb) {
        // The selector carries the token choice: 0 when the token is empty, 1 otherwise.
        if (isEmpty(tenant)) {
            EXECUTOR.execute(new ApiCallRunnable(path, body, token, method, cb, isEmpty(token) ? 0 : 1));
        } else {
            // Uses the same okMode and errorKind as runRequest, but also sends the tenant header.
            EXECUTOR.execute(() -> request(method, path, json(body), JSON_TYPE, token, tenant, cb, 1, errorKind(method)));
        }
    }

    // ─── Worker side ───

    static void performGet(String path, String token, String tenant, ApiCallback cb) {
        // No payload, so exchange sets no Content-Type and writes no body.
        request("GET", path, null, null, token, tenant, cb, 1, 1);
    }

    static void performDelete(String path, String token, String tenant, ApiCallback cb) {
        request("DELETE", path, null, null, token, tenant, cb, 1, 3);
    }

    static void performLogin(String slug, String email, String pw, String role, ApiCallback cb) {
        try {
            JSONObject body = new JSONObject().put("email", email).put("password", pw)
                    .put("role", role).put("tenantSlug", slug);
            // The slug goes both in the body and in the X-Tenant-Slug header. The token is null,
            // so a 401 for bad credentials is not treated as an expired session and reaches the
            // callback as JSON.
            request("POST", "/api/auth/login", body.toString(), JSON_TYPE, null, slug, cb, 3, 6);
        } catch (JSONException e) {
            main(new ApiErrorRunnable(cb, e, 6));
        }
    }

    static void performLoginSuperAdmin(String email, String pw, ApiCallback cb) {
        try {
            JSONObject body = new JSONObject().put("email", email).put("password", pw)
                    .put("role", "SUPER_ADMIN");
            // Super-admin login sends neither a tenant slug nor a token.
            request("POST", "/api/auth/login", body.toString(), JSON_TYPE, null, null, cb, 2, 6);
        } catch (JSONException e) {
            main(new ApiErrorRunnable(cb, e, 6));
        }
    }

    static void performVerifyTwoFactor(String challengeToken, String code, ApiCallback cb) {
        try {
            JSONObject body = new JSONObject().put("challengeToken", challengeToken).put("code", code);
            // The challenge token travels in the body, not as a bearer token, so a 401 here
            // reaches the callback as JSON rather than as an expired session.
            request("POST", "/api/auth/2fa/verify", body.toString(), JSON_TYPE, null, null, cb, 0, 6);
        } catch (JSONException e) {
            main(new ApiErrorRunnable(cb, e, 6));
        }
    }

    static void runRequest(String endpoint, JSONObject body, String token, String method, ApiCallback cb) {
        request(method, endpoint, json(body), JSON_TYPE, token, null, cb, 1, errorKind(method));
    }

    static void runAuthorizedRequest(String endpoint, JSONObject body, String token, String method, ApiCallback cb) {
        if (isEmpty(token)) {
            // Fails fast, without touching the network, when there is no token.
            main(new ApiCallbackStringTask(cb, "Not logged in", 1));
            return;
        }
        runRequest(endpoint, body, token, method, cb);
    }

    // The body's fields go out as form-data parts.
    static void runMultipartRequest(String endpoint, JSONObject body, String token, String method, ApiCallback cb) {
        // nanoTime makes the boundary differ per request. For example, boundary ecb123 opens each
        // part with --ecb123 and closes the body with --ecb123--.
        String boundary = "ecb" + System.nanoTime();
        StringBuilder sb = new StringBuilder();
        // A null body sends only the closing boundary. append stringifies each value, so numbers
        // and booleans go out as text.
        if (body != null) for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(k).append("\"\r\n\r\n").append(body.opt(k)).append("\r\n");
        }
        sb.append("--").append(boundary).append("--\r\n");
        request(method, endpoint, sb.toString(), "multipart/form-data; boundary=" + boundary,
                token, null, cb, 1, 5);
    }

    private static void request(String method, String path, String payload, String type, String token,
                                String tenant, ApiCallback cb, int okMode, int errKind) {
        String[] r;
        try {
            r = exchange(method, path, payload, type, token, tenant);
        } catch (IOException e) {
            // Connect and read timeouts end here too; errKind tells ApiErrorRunnable which failure
            // helper to use.
            main(new ApiErrorRunnable(cb, e, errKind));
            return;
        }
        int code = Integer.parseInt(r[0]);
        // Only a call that sent a token treats 401 as expiry. Login calls pass no token, so their
        // 401 body is parsed as JSON below.
        if (code == 401 && !isEmpty(token)) {
            main(new ApiCallbackStringTask(cb, "Session expired. Please login again.", 0));
            return;
        }
        JSONObject json;
        try {
            String b = r[1].trim();
            // For example, body [1,2] with status 200 becomes {"data":[1,2],"_statusCode":200},
            // and an empty body (such as a 204) becomes {"_statusCode":204}.
            json = b.isEmpty() ? new JSONObject()
                    : b.startsWith("[") ? new JSONObject().put("data", new JSONArray(b)) : new JSONObject(b);
            json.put("_statusCode", code);
            Object t = json.opt("token");
            // A string "token" field in the body wins over the Set-Cookie token; with neither
            // present, no _token key is added.
            String tok = t instanceof String ? (String) t : r[2];
            if (!isEmpty(tok)) json.put("_token", tok);
        } catch (JSONException e) {
            // Reached for non-JSON bodies. For example, an HTML page with status 502 gives
            // "Invalid response from server (HTTP 502)".
            main(new ApiCallbackStringTask(cb, "Invalid response from server (HTTP " + code + ")", 1));
            return;
        }
        main(new ApiCallbackJsonTask(cb, json, okMode));
    }

    private static void requestRaw(String method, String path, JSONObject body, String token, String tenant, Callback cb) {
        try {
            String[] r = exchange(method, path, json(body), JSON_TYPE, token, tenant);
            int code = Integer.parseInt(r[0]);
            main(() -> {
                // A 401 on a tokened call fires the listener first and then still reaches onError,
                // since 401 is outside 2xx.
                if (code == 401 && !isEmpty(token)) fireSessionExpired();
                if (code >= 200 && code < 300) cb.onSuccess(r[1]);
                else cb.onError(errorText(r[1], code));
            });
        } catch (IOException e) {
            main(() -> cb.onError(failureText(e)));
        }
    }

    /** One HTTP exchange: {status, body, token from a Set-Cookie or null}. */
    private static String[] exchange(String method, String path, String payload, String type,
                                     String token, String tenant) throws IOException {
        // A malformed base URL throws MalformedURLException, an IOException, so it surfaces like a
        // network failure.
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            // Allows 15 s to connect and 30 s per read. A timeout throws SocketTimeoutException,
            // which the callers' IOException handlers catch.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            // The JVM's HttpURLConnection refuses PATCH; the server honours the override header.
            if ("PATCH".equals(method)) {
                c.setRequestMethod("POST");
                c.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                c.setRequestMethod(method);
            }
            c.setRequestProperty("Accept", "application/json");
            // An empty token or tenant counts as absent, so no header is sent.
            if (!isEmpty(token)) c.setRequestProperty("Authorization", "Bearer " + token);
            if (!isEmpty(tenant)) c.setRequestProperty("X-Tenant-Slug", tenant);
            // The body must be written before getResponseCode, which sends the request. Calls
            // without a payload send no Content-Type.
            if (payload != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(payload.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            // Statuses 400 and up are read from the error stream, which can be null. In that case
            // the body becomes empty text.
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
            String cookieToken = null;
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                // The status line sits under a null key, and equalsIgnoreCase(null) is false, so
                // it is skipped.
                if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) continue;
                for (String v : h.getValue()) {
                    // For example, "token=abc; Path=/" yields abc. If several token cookies are
                    // set, the last one wins.
                    if (v.startsWith("token=")) cookieToken = v.substring(6).split(";", 2)[0];
                }
            }
            return new String[]{String.valueOf(code), out.toString("UTF-8"), cookieToken};
        } finally {
            // Runs on both success and failure, after the body has been fully read.
            c.disconnect();
        }
    }

    // ─── Main-thread delivery (posted through the Api* tasks) ───

    // A fresh main-looper Handler per post, so none outlives its looper.
    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The notify*Success helpers below all just forward the JSON to onSuccess unchanged.
     */
    static void notifySuccess(ApiCallback cb, JSONObject json) { cb.onSuccess(json); }

    static void notifyLoginSuccess(ApiCallback cb, JSONObject json) { cb.onSuccess(json); }

    static void notifyLoginSuperAdminSuccess(ApiCallback cb, JSONObject json) { cb.onSuccess(json); }

    static void notifyTwoFactorSuccess(ApiCallback cb, JSONObject json) { cb.onSuccess(json); }

    static void notifySessionExpired(ApiCallback cb, String text) {
        // The listener runs before the caller's onError, so it sees the expiry before any
        // screen-level error handling.
        fireSessionExpired();
        cb.onError(text);
    }

    static void notifyErrorMessage(ApiCallback cb, String text) { cb.onError(text); }

    /**
     * Each post*Failure helper reports the same failureText; only their names differ.
     */
    static void postPostFailure(ApiCallback cb, Exception e) { cb.onError(failureText(e)); }

    static void postGetFailure(ApiCallback cb, Exception e) { cb.onError(failureText(e)); }

    static void postPutFailure(ApiCallback cb, Exception e) { cb.onError(failureText(e)); }

    static void postDeleteFailure(ApiCallback cb, Exception e) { cb.onError(failureText(e)); }

    static void postPatchFailure(ApiCallback cb, Exception e) { cb.onError(failureText(e)); }

    static void postUploadFailure(ApiCallback cb, Exception e) { cb.onError(failureText(e)); }

    static void postAuthFailure(ApiCallback cb, Exception e) { cb.onError(failureText(e)); }

    static void postRequestFailure(ApiCallback cb, Exception e) { cb.onError(failureText(e)); }

    private static void fireSessionExpired() {
        // Read once into a local, so a concurrent setSessionExpiredListener(null) cannot slip in
        // between the check and the call.
        SessionExpiredListener l = sessionExpiredListener;
        if (l != null) l.onSessionExpired();
    }

    // ─── Small helpers ───

    private static String failureText(Exception e) {
        // An exception with no message, which some network failures have, is reported as "Network
        // error".
        return e.getMessage() != null ? e.getMessage() : "Network error";
    }

    private static String errorText(String body, int code) {
        try {
            JSONObject o = new JSONObject(body);
            // Tries "error", then "message", then the status. For example, {"message":"Bad input"}
            // with 400 gives "Bad input", and a non-JSON body gives "HTTP 400".
            return o.optString("error", o.optString("message", "HTTP " + code));
        } catch (JSONException e) {
            return "HTTP " + code;
        }
    }

    // ApiErrorRunnable's selector: 0 POST, 1 GET, 2 PUT, 3 DELETE, 4 PATCH, 7 other.
    private static int errorKind(String method) {
        switch (method) {
            case "POST": return 0;
            case "GET": return 1;
            case "PUT": return 2;
            case "DELETE": return 3;
            case "PATCH": return 4;
            default: return 7;
        }
    }

    private static String json(JSONObject body) {
        // A null body stays null, which exchange reads as no payload.
        return body != null ? body.toString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
