// One request to the backend stand-in: method, path, query, JSON body, and who asks for which school.
package com.pelritia.backend;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class Req {
    final Backend b;
    final String method, path, ip, userAgent, slugHeader, token, deviceKey;
    final Map<String, String> query = new HashMap<>(), params = new HashMap<>();
    final JSONObject body;
    JSONObject user, session, tenant;
    int status = 200;

    Req(Backend b, String method, String path, String rawQuery, JSONObject body, Headers h, String ip) throws Exception {
        this.b = b; this.method = method; this.path = path; this.body = body; this.ip = ip;
        userAgent = orEmpty(h.getFirst("User-Agent"));
        slugHeader = orEmpty(h.getFirst("X-Tenant-Slug")).trim();
        String auth = orEmpty(h.getFirst("Authorization"));
        token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (rawQuery != null) for (String kv : rawQuery.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) query.put(URLDecoder.decode(kv, "UTF-8"), "");
            else query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        String key = orEmpty(h.getFirst("X-Device-API-Key"));
        deviceKey = key.isEmpty() ? orEmpty(query.get("apiKey")) : key;
    }

    private static String orEmpty(String s) { return s == null ? "" : s; }

    /** Binds the token's user and the school: 401 without a valid token unless the route is open. */
    void authenticate(boolean open) throws Exception {
        session = token.isEmpty() ? null : Api.first(b, "", "sessions", "token", token);
        if (session != null) user = Api.first(b, "", "users", "id", session.optString("userId"));
        if (user != null && !user.optBoolean("isActive", true)) user = null;
        if (user == null) {
            session = null;
            if (!open) throw new Backend.Fail(401, "Unauthorized");
        } else session.put("lastActiveAt", Api.now());
        String own = user == null ? "" : user.optString("tenantId");
        JSONObject named = slugHeader.isEmpty() ? null : Api.first(b, "", "tenants", "slug", slugHeader);
        if (named != null && user != null && !own.isEmpty() && !own.equals(named.optString("id")))
            throw new Backend.Fail(403, "This account does not belong to that school");
        // The header names the school; without it (or for an unknown one) the account's own school counts.
        tenant = named != null ? named : own.isEmpty() ? null : Api.first(b, "", "tenants", "id", own);
    }

    String q(String k) { String v = query.get(k); return v == null ? "" : v.trim(); }
    String p(String k) { String v = params.get(k); return v == null ? "" : v; }
    String s(String k) { Object v = body.opt(k); return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim(); }
    double d(String k) { return Api.num(body.opt(k)); }
    String role() { return user == null ? "" : user.optString("role"); }
    boolean is(String... roles) { for (String x : roles) if (x.equals(role())) return true; return false; }
    String userId() { return user == null ? "" : user.optString("id"); }

    /** The school this request works on; 400 when none is named and the account has none. */
    String tid() {
        if (tenant == null) throw new Backend.Fail(400, "No school selected");
        return tenant.optString("id");
    }

    void superAdminOnly() { if (!is("SUPER_ADMIN")) throw new Backend.Fail(403, "Super admin only"); }
}
