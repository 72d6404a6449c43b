// Backend stand-in, platform tools: backup and restore, WhatsApp history,
// mass messages and config, demo videos, sign-in security (2FA, history, sessions), roles and
// permissions, fee GST config, school payment config.
package com.pelritia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class PlatformToolsApi extends Api {
    static final String[] PLANS = {"static_upi", "split_payment", "custom_gateway"};

    PlatformToolsApi(Backend b) {
        super(b);
        get("/api/v1/backup", r -> { r.superAdminOnly(); return obj("history", arr(newest(all("", "backups")))); });
        post("/api/v1/backup", r -> {
            r.superAdminOnly();
            JSONObject data = new JSONObject();
            int rows = 0, tables = 0;
            for (Map.Entry<String, List<JSONObject>> e : b.colls.entrySet()) {
                String tid = e.getKey().substring(0, e.getKey().indexOf('/')), table = e.getKey().substring(e.getKey().indexOf('/') + 1);
                if (table.matches("sessions|challenges|backups") || e.getValue().isEmpty()) continue;
                JSONArray a = data.optJSONArray(table);
                if (a == null) { data.put(table, a = new JSONArray()); tables++; }
                for (JSONObject o : e.getValue()) { a.put(tid.isEmpty() ? o : copy(o).put("tenantId", tid)); rows++; }
            }
            String json = obj("_meta", obj("createdAt", now(), "createdBy", r.user.optString("email"), "tables", tables, "rows", rows), "data", data).toString();
            boolean telegram = "telegram".equals(r.s("action"));
            add("", "backups", obj("createdby", telegram ? "telegram-auto" : r.user.optString("email"), "createdat", httpDate(),
                    "backupsize", json.length(), "rowcount", rows, "tablecount", tables));
            return telegram ? ok() : obj("success", true, "backupBase64", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        });
        post("/api/v1/backup/restore", r -> {
            r.superAdminOnly();
            JSONObject data = r.body.optJSONObject("data");
            need(data != null, "No backup data");
            int inserted = 0, tables = 0;
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String table = it.next();
                JSONArray rows = data.optJSONArray(table);
                if (rows == null || table.matches("sessions|challenges|backups")) continue;
                int before = inserted;
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    if (row == null || row.optString("id").isEmpty()) continue;
                    // A platform store keeps its rows whole; a school's row names its school.
                    String tid = b.colls.containsKey("/" + table) ? "" : row.optString("tenantId", row.optString("tenantid"));
                    if (!tid.isEmpty() && find("", "tenants", tid) == null) continue;
                    if (find(tid, table, row.optString("id")) != null) continue;
                    JSONObject o = clean(row).put("id", row.optString("id"));
                    if (!tid.isEmpty()) { o.remove("tenantId"); o.remove("tenantid"); }
                    add(tid, table, o);
                    inserted++;
                }
                if (inserted > before) tables++;
            }
            return obj("success", true, "totalInserted", inserted, "tables", tables);
        });

        get("/api/v1/whatsapp/history", r -> {
            r.superAdminOnly();
            int sent = 0, delivered = 0, failed = 0;
            List<JSONObject> msgs = all("", "whatsapp");
            for (JSONObject m : msgs) {
                String st = m.optString("status");
                if (st.equals("failed")) failed++; else if (st.equals("delivered") || st.equals("read")) delivered++; else sent++;
            }
            return obj("stats", obj("total", msgs.size(), "sent", sent, "delivered", delivered, "failed", failed),
                    "messages", arr(newest(msgs)), "data", arr(newest(msgs)));
        });
        post("/api/v1/whatsapp/mass-message", r -> {
            r.superAdminOnly();
            need(!r.s("content").isEmpty(), "Message is empty");
            JSONArray targets = r.body.optJSONArray("targetSlugs");
            int sent = 0, failed = 0;
            List<JSONObject> schools = new ArrayList<>();
            if (targets == null) {
                for (JSONObject t : all("", "tenants"))
                    if ("APPROVED".equals(t.optString("approvalStatus")) && t.optBoolean("isActive", true) && !"super".equals(t.optString("slug"))) schools.add(t);
            } else for (int i = 0; i < targets.length(); i++) {
                JSONObject t = first("", "tenants", "slug", targets.optString(i));
                if (t == null) failed++; else schools.add(t);
            }
            for (JSONObject t : schools) {
                String text = r.s("content").replace("{school}", t.optString("schoolName")); // the compose hint's placeholder
                List<JSONObject> to = new ArrayList<>();
                for (JSONObject p : all(t.optString("id"), "parents")) if (!p.optString("phone").isEmpty()) to.add(p);
                if (to.isEmpty()) to.add(obj("name", t.optString("schoolName"), "phone", t.optString("phone")));
                for (JSONObject p : to) {
                    add("", "whatsapp", obj("recipientName", p.optString("name"), "parentName", p.optString("name"), "phone", p.optString("phone"),
                            "recipientPhone", p.optString("phone"), "status", "sent", "schoolName", t.optString("schoolName"), "schoolSlug", t.optString("slug"),
                            "message", text, "content", text, "type", "mass", "messageType", "mass", "sentAt", now()));
                    sent++;
                }
            }
            return obj("success", true, "sent", sent, "failed", failed);
        });
        get("/api/v1/whatsapp/config", r -> {
            r.superAdminOnly();
            JSONObject c = first("", "whatsappConfig", "id", "config");
            if (c == null) c = new JSONObject();
            return obj("connected", c.optBoolean("connected"), "phoneNumber", c.optString("phoneNumber"), "phoneNumberId", c.optString("phoneNumberId"),
                    "businessAccountId", c.optString("businessAccountId"), "webhookVerifyToken", c.optString("webhookVerifyToken"));
        });
        post("/api/v1/whatsapp/config", r -> {
            r.superAdminOnly();
            need(!r.s("phoneNumberId").isEmpty() && !r.s("accessToken").isEmpty(), "Phone number ID and access token are required");
            JSONObject c = first("", "whatsappConfig", "id", "config");
            if (c == null) c = add("", "whatsappConfig", obj("id", "config"));
            merge(c, r.body).put("connected", true).put("phoneNumber", "+" + r.s("phoneNumberId").replaceAll("\\D", ""));
            return obj("success", true, "connected", true);
        });

        get("/api/v1/videos", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : newest(all("", "demo_videos"))) if (r.is("SUPER_ADMIN") && !r.q("admin").isEmpty() || v.optBoolean("isPublished")) out.add(v);
            return obj("videos", arr(out), "data", arr(out));
        });
        post("/api/v1/videos", r -> {
            r.superAdminOnly();
            need(!r.s("title").isEmpty() && !r.s("videoUrl").isEmpty(), "Title and video URL are required");
            r.status = 201;
            return obj("success", true, "video", video(add("", "demo_videos", clean(r.body).put("viewCount", 0))));
        });
        put("/api/v1/videos/{id}", r -> { r.superAdminOnly(); return obj("success", true, "video", video(merge(must("", "demo_videos", r.p("id")), r.body))); });
        delete("/api/v1/videos/{id}", r -> { r.superAdminOnly(); return crud(r, "", "demo_videos", "videos", "video"); });

        get("/api/auth/2fa", r -> obj("totpEnabled", r.user.optBoolean("totpEnabled"), "lastLoginIp", r.user.optString("lastLoginIp"),
                "lastLoginAt", r.user.optString("lastLoginAt"), "failedLoginCount", r.user.optInt("failedLoginCount"),
                "lastPasswordChange", r.user.optString("lastPasswordChange")));
        post("/api/auth/2fa", r -> {
            JSONObject u = r.user;
            switch (r.s("action")) {
                case "setup":
                    byte[] key = new byte[20];
                    RANDOM.nextBytes(key);
                    String secret = base32(key);
                    u.put("totpSecret", secret).put("totpEnabled", false).put("recoveryCodes", codes());
                    return obj("secret", secret, "otpauthUrl", "otpauth://totp/ECampusBridge:" + FinanceApi.enc(u.optString("email"))
                            + "?secret=" + secret + "&issuer=ECampusBridge", "recoveryCodes", u.getJSONArray("recoveryCodes"));
                case "enable":
                    if (u.optString("totpSecret").isEmpty() || !codeOk(u, r.s("code"))) throw fail(400, "Invalid code");
                    u.put("totpEnabled", true);
                    return obj("success", true, "totpEnabled", true);
                case "disable":
                    if (!codeOk(u, r.s("code"))) throw fail(400, "Invalid code");
                    u.put("totpEnabled", false).put("totpSecret", "").put("recoveryCodes", new JSONArray());
                    return obj("success", true, "totpEnabled", false);
                case "regenerate-codes":
                    if (!u.optBoolean("totpEnabled") || !codeOk(u, r.s("code"))) throw fail(400, "Invalid code");
                    u.put("recoveryCodes", codes());
                    return obj("success", true, "recoveryCodes", u.getJSONArray("recoveryCodes"));
                default:
                    throw fail(400, "Unknown action");
            }
        });
        get("/api/auth/login-history", r -> obj("events", arr(newest(where("", "loginEvents", "userId", r.userId())))));
        get("/api/auth/sessions", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject s : newest(where("", "sessions", "userId", r.userId())))
                out.add(obj("id", s.optString("id"), "userAgent", s.optString("userAgent"), "ipAddress", s.optString("ipAddress"),
                        "createdAt", s.optString("createdAt"), "lastActiveAt", s.optString("lastActiveAt"), "isCurrent", s == r.session));
            return obj("sessions", arr(out));
        });
        post("/api/auth/sessions", r -> {
            int before = all("", "sessions").size();
            all("", "sessions").removeIf(s -> s.optString("userId").equals(r.userId()) && s != r.session
                    && (r.body.optBoolean("all") || s.optString("id").equals(r.s("sessionId"))));
            if (!r.body.optBoolean("all") && before == all("", "sessions").size()) throw fail(404, "Session not found");
            return obj("success", true, "revoked", before - all("", "sessions").size());
        });

        get("/api/v1/admin/roles", r -> {
            r.superAdminOnly();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject role : all("", "roles")) {
                int n = 0;
                for (JSONObject u : all("", "users")) if (u.optString("role").equals(role.optString("name"))) n++;
                out.add(obj("id", role.optString("id"), "name", role.optString("name"), "description", role.optString("description"),
                        "isSystem", role.optBoolean("isSystem"), "userCount", n));
            }
            return obj("roles", arr(out));
        });
        get("/api/v1/admin/permissions", r -> { r.superAdminOnly(); return obj("permissions", arr(all("", "permissions"))); });
        get("/api/v1/admin/roles/permissions", r -> {
            r.superAdminOnly();
            JSONArray ids = must("", "roles", r.q("roleId")).getJSONArray("permissionIds");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : all("", "permissions")) if (ids.toString().contains("\"" + p.optString("id") + "\"")) out.add(p);
            return obj("permissions", arr(out));
        });
        post("/api/v1/admin/roles/permissions", r -> {
            r.superAdminOnly();
            JSONObject role = must("", "roles", r.s("roleId"));
            JSONArray in = r.body.optJSONArray("permissionIds"), ids = new JSONArray();
            for (int i = 0; in != null && i < in.length(); i++) {
                JSONObject p = find("", "permissions", in.optString(i));
                if (p == null) p = first("", "permissions", "name", in.optString(i));
                if (p == null) throw fail(400, "Unknown permission " + in.optString(i));
                ids.put(p.optString("id"));
            }
            role.put("permissionIds", ids);
            return obj("success", true, "granted", ids.length());
        });

        get("/api/v1/admin/fee-gst-config", r -> {
            r.superAdminOnly();
            must("", "tenants", r.q("tenantId"));
            return obj("configs", arr(where("", "feeGst", "tenantId", r.q("tenantId"))));
        });
        post("/api/v1/admin/fee-gst-config", r -> {
            r.superAdminOnly();
            must("", "tenants", r.s("tenantId"));
            JSONArray cfgs = r.body.optJSONArray("configs");
            need(cfgs != null && cfgs.length() > 0, "No config given");
            for (int i = 0; i < cfgs.length(); i++) {
                JSONObject c = cfgs.optJSONObject(i);
                String type = c == null ? "" : c.optString("feeType").toLowerCase();
                need(!type.isEmpty(), "feeType is required");
                JSONObject row = null;
                for (JSONObject x : where("", "feeGst", "tenantId", r.s("tenantId"))) if (x.optString("feeType").equals(type)) row = x;
                if (row == null) row = add("", "feeGst", obj("tenantId", r.s("tenantId")));
                merge(row, c).put("feeType", type);
            }
            return ok();
        });
        get("/api/v1/admin/school-payment-config", r -> {
            r.superAdminOnly();
            must("", "tenants", r.q("tenantId"));
            JSONObject c = first("", "paymentConfigs", "tenantId", r.q("tenantId"));
            return obj("config", c == null ? JSONObject.NULL : c);
        });
        post("/api/v1/admin/school-payment-config", r -> {
            r.superAdminOnly();
            must("", "tenants", r.s("tenantId"));
            need(java.util.Arrays.asList(PLANS).contains(r.s("planType")), "Unknown plan type");
            // Each plan needs the fields it pays through.
            if (r.s("planType").equals("static_upi")) need(!r.s("upiId").isEmpty(), "UPI ID is required for Plan A");
            if (r.s("planType").equals("split_payment")) need(!r.s("merchantId").isEmpty(), "Merchant ID is required for Plan B");
            if (r.s("planType").equals("custom_gateway")) need(!r.s("gatewayProvider").isEmpty() && !r.s("gatewayPublicKey").isEmpty()
                    && !r.s("gatewayPrivateKey").isEmpty(), "Gateway provider and keys are required for Plan C");
            JSONObject c = first("", "paymentConfigs", "tenantId", r.s("tenantId"));
            if (c == null) c = add("", "paymentConfigs", obj("tenantId", r.s("tenantId")));
            for (String k : new String[]{"planType", "upiId", "upiName", "merchantId", "gatewayProvider", "gatewayPublicKey", "gatewayPrivateKey"}) c.put(k, r.s(k));
            return obj("success", true, "config", c);
        });
    }

    static JSONObject video(JSONObject v) throws Exception {
        boolean pub = v.has("isPublished") ? v.optBoolean("isPublished") : v.optBoolean("published");
        return v.put("isPublished", pub).put("published", pub).put("url", v.optString("videoUrl"));
    }

    static JSONArray codes() {
        JSONArray a = new JSONArray();
        for (int i = 0; i < 10; i++) a.put(randomHex(4).toUpperCase());
        return a;
    }

    static String httpDate() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }
}
