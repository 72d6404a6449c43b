// Backend stand-in, sign-in and shell: school check, sign-in with 2FA, activation,
// tenant settings, billing, device tokens, notifications, chat, account deletion, app version.
package com.pelritia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class CoreApi extends Api {
    static final String[] SETTINGS = {"schoolName", "gstinNumber", "panNumber", "address", "city", "state", "pincode",
            "foundedYear", "phone", "email", "website", "motto", "logoUrl", "primaryColor", "academicYear", "board", "medium"};

    CoreApi(Backend b) throws Exception {
        super(b);
        open("GET", "/api/v1/public/schools/check", r -> {
            JSONObject t = first("", "tenants", "slug", r.q("slug").toLowerCase());
            if (t == null) return obj("exists", false);
            return obj("exists", true, "slug", t.optString("slug"), "schoolName", t.optString("schoolName"),
                    "status", t.optString("approvalStatus"), "isActive", t.optBoolean("isActive", true),
                    "primaryColor", t.optString("primaryColor", "#2563eb"), "city", t.optString("city"),
                    "enabledRoles", t.optJSONArray("enabledRoles") == null ? new JSONArray() : t.optJSONArray("enabledRoles"));
        });
        open("POST", "/api/auth/login", this::login);
        open("POST", "/api/auth/2fa/verify", r -> {
            JSONObject ch = first("", "challenges", "challengeToken", r.s("challengeToken"));
            JSONObject u = ch == null ? null : find("", "users", ch.optString("userId"));
            if (u == null || System.currentTimeMillis() > ch.optLong("expiresAt")) throw fail(401, "Sign-in expired. Please sign in again.");
            if (!codeOk(u, r.s("code"))) {
                event(r, u, "FAILED", "Wrong 2FA code");
                throw fail(401, "Invalid code. Please try again.");
            }
            remove("", "challenges", ch.optString("id"));
            return issue(r, u).put("needsPassword", u.optBoolean("needsPassword"));
        });
        // Google id tokens can't be checked here (no Google service), so this sign-in is refused.
        open("POST", "/api/auth/google-signin", r -> { throw fail(401, "Google sign-in is not available"); });
        open("POST", "/api/auth/set-password", r -> {
            JSONObject s = first("", "sessions", "token", r.s("token"));
            JSONObject u = s == null ? null : find("", "users", s.optString("userId"));
            if (u == null || !u.optString("email").equalsIgnoreCase(r.s("email"))) throw fail(401, "Unauthorized");
            need(r.s("password").length() >= 6, "Password must be at least 6 characters");
            setPassword(u, r.s("password"));
            u.put("needsPassword", false);
            return ok();
        });
        open("POST", "/api/auth/send-activation", r -> {
            JSONObject u = schoolUser(r.s("tenantSlug"), r.s("email"));
            if (u == null) throw fail(404, "No account with this email at this school");
            String code = otp();
            u.put("activationOtp", code).put("activationOtpExpires", System.currentTimeMillis() + 600_000);
            return obj("success", true, "_dev_token", code);
        });
        open("POST", "/api/auth/verify-activation", r -> {
            JSONObject u = schoolUser(r.s("tenantSlug"), r.s("email"));
            if (u == null || u.optString("activationOtp").isEmpty() || !u.optString("activationOtp").equals(r.s("otp"))
                    || System.currentTimeMillis() > u.optLong("activationOtpExpires")) throw fail(400, "Invalid or expired OTP");
            need(!r.s("password").isEmpty(), "Password is required");
            setPassword(u, r.s("password"));
            u.remove("activationOtp");
            u.put("activated", true);
            return obj("success", true, "message", "Account activated");
        });
        post("/api/auth/delete-account/request", r -> {
            String code = otp();
            r.user.put("deleteOtp", code);
            return obj("success", true, "_dev_token", code);
        });
        post("/api/auth/delete-account/confirm", r -> {
            if (r.user.optString("deleteOtp").isEmpty() || !r.user.optString("deleteOtp").equals(r.s("otp"))) throw fail(400, "Invalid OTP");
            String id = r.userId();
            remove("", "users", id);
            all("", "sessions").removeIf(s -> id.equals(s.optString("userId")));
            all("", "deviceTokens").removeIf(s -> id.equals(s.optString("userId")));
            return obj("success", true, "message", "Account deleted");
        });

        get("/api/v1/tenants/settings", r -> obj("tenant", settings(find("", "tenants", r.tid()))));
        put("/api/v1/tenants/settings", r -> {
            JSONObject t = find("", "tenants", r.tid());
            if (r.body.has("schoolName")) need(!r.s("schoolName").isEmpty(), "School name is required");
            need(r.s("pincode").isEmpty() || r.s("pincode").matches("\\d{6}"), "Pincode must be 6 digits");
            for (String k : SETTINGS) if (r.body.has(k)) t.put(k, r.s(k));
            t.put("name", t.optString("schoolName"));
            return obj("success", true, "tenant", settings(t));
        });
        get("/api/v1/school/billing", r -> {
            JSONObject t = find("", "tenants", r.tid());
            return obj("school", obj("name", t.optString("schoolName"), "planType", t.optString("planType", "trial"),
                    "trialExpired", trialExpired(t), "trialEndsAt", day(t.optLong("trialEndsAt"))), "subscription", subscribed(t));
        });

        post("/api/v1/devices/register", r -> {
            need(!r.s("fcmToken").isEmpty(), "fcmToken is required");
            JSONObject d = first("", "deviceTokens", "fcmToken", r.s("fcmToken"));
            if (d == null) { d = add("", "deviceTokens", obj("fcmToken", r.s("fcmToken"))); r.status = 201; }
            d.put("platform", r.s("platform")).put("deviceInfo", r.s("deviceInfo")).put("userId", r.userId())
                    .put("tenantSlug", r.tenant == null ? "" : r.tenant.optString("slug")).put("updatedAt", now());
            return obj("success", true, "device", d);
        });
        delete("/api/v1/devices/register", r -> {
            all("", "deviceTokens").removeIf(d -> d.optString("fcmToken").equals(r.q("fcmToken")) && d.optString("userId").equals(r.userId()));
            return ok();
        });

        get("/api/v1/notifications", r -> obj("notifications", arr(notifications(r, true))));
        patch("/api/v1/notifications", this::markRead);
        get("/api/v1/admin/notifications", r -> { r.superAdminOnly(); return obj("notifications", arr(notifications(r, true))); });
        patch("/api/v1/admin/notifications", r -> { r.superAdminOnly(); return markRead(r); });

        get("/api/v1/messages/conversations", r -> {
            int unread = 0;
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : all(r.tid(), "conversations")) {
                if (!member(c, r)) continue;
                int n = c.getJSONObject("unreadBy").optInt(r.userId());
                unread += n;
                out.add(obj("id", c.optString("id"), "title", c.optString("title"), "name", c.optString("title"),
                        "subtitle", c.optString("subtitle"), "lastMessage", c.optString("lastMessage"),
                        "lastMessageAt", c.optString("lastMessageAt"), "unread", n));
            }
            out.sort((x, y) -> y.optString("lastMessageAt").compareTo(x.optString("lastMessageAt")));
            return obj("unread", unread, "conversations", arr(out));
        });
        post("/api/v1/messages/conversations", r -> obj("conversation", conversationFor(r, studentFor(r, r.s("studentId")))));
        get("/api/v1/messages/conversations/{id}", r -> {
            JSONObject c = conversation(r);
            c.getJSONObject("unreadBy").put(r.userId(), 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : where(r.tid(), "messages", "conversationId", c.optString("id")))
                out.add(copy(m).put("mine", m.optString("senderId").equals(r.userId())));
            return obj("conversation", obj("id", c.optString("id"), "title", c.optString("title")), "messages", arr(out));
        });
        post("/api/v1/messages/conversations/{id}/messages", r -> {
            JSONObject c = conversation(r), m;
            String type = r.s("type").isEmpty() ? "TEXT" : r.s("type").toUpperCase();
            if (type.equals("FEE_REQUEST")) {
                need(r.d("amount") > 0, "Amount must be more than 0");
                m = obj("type", type, "text", r.s("title") + ": ₹" + Math.round(r.d("amount")),
                        "meta", obj("title", r.s("title"), "note", r.s("note"), "amount", r.d("amount"), "status", "PENDING"),
                        "actions", new JSONArray().put(obj("key", "paid", "label", "Mark paid")).put(obj("key", "decline", "label", "Decline")));
            } else if (type.equals("TEMPLATE")) {
                StringBuilder text = new StringBuilder(r.s("templateKey").replace('_', ' '));
                JSONObject f = r.body.optJSONObject("fields");
                if (f != null) for (java.util.Iterator<String> it = f.keys(); it.hasNext(); ) { String k = it.next(); text.append("\n").append(k).append(": ").append(f.optString(k)); }
                m = obj("type", type, "text", text.toString(), "meta", obj("templateKey", r.s("templateKey"), "status", "SENT"),
                        "actions", new JSONArray().put(obj("key", "acknowledge", "label", "Acknowledge")));
            } else {
                need(!r.s("text").isEmpty(), "Message is empty");
                m = obj("type", "TEXT", "text", r.s("text"));
            }
            r.status = 201;
            return obj("success", true, "message", send(r.tid(), c, r.user, m));
        });
        post("/api/v1/messages/{messageId}/action", r -> {
            JSONObject m = must(r.tid(), "messages", r.p("messageId"));
            JSONObject c = find(r.tid(), "conversations", m.optString("conversationId"));
            if (c == null || !member(c, r)) throw fail(404, "Not found");
            String key = r.s("action");
            boolean known = false;
            JSONArray acts = m.optJSONArray("actions");
            for (int i = 0; acts != null && i < acts.length(); i++) known |= key.equals(acts.optJSONObject(i).optString("key"));
            need(known, "Unknown action");
            String status = key.equals("paid") ? "PAID" : key.equals("decline") ? "DECLINED" : "ACKNOWLEDGED";
            m.getJSONObject("meta").put("status", status);
            m.put("actions", new JSONArray());
            send(r.tid(), c, r.user, obj("type", "TEXT", "text", name(r.user) + " marked this " + status.toLowerCase()));
            return obj("success", true, "message", m);
        });
        get("/api/v1/messages/dues", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject s : all(r.tid(), "students")) {
                double due = dueOf(r.tid(), s);
                if (due > 0) out.add(obj("studentId", s.optString("id"), "name", name(s), "class_", s.optString("class_"), "due", due));
            }
            return obj("students", arr(out));
        });
        post("/api/v1/messages/dues/remind", r -> {
            JSONArray ids = r.body.optJSONArray("studentIds");
            need(ids != null && ids.length() > 0, "Select at least one student");
            int sent = 0;
            for (int i = 0; i < ids.length(); i++) {
                JSONObject s = find(r.tid(), "students", ids.optString(i));
                if (s == null) continue;
                double due = dueOf(r.tid(), s);
                if (due <= 0) continue;
                send(r.tid(), conversationFor(r, s), r.user, obj("type", "TEXT",
                        "text", "Fee reminder: ₹" + Math.round(due) + " is due for " + name(s) + "."));
                sent++;
            }
            return obj("success", true, "sent", sent);
        });

        // The published versions, newest last: seeded with the installed one.
        if (b.seed.has("appVersion")) add("", "appVersions", copy(b.seed.getJSONObject("appVersion")));
        open("GET", "/api/v1/app/version", r -> {
            List<JSONObject> v = all("", "appVersions");
            if (v.isEmpty()) throw fail(404, "No version published");
            return v.get(v.size() - 1);
        });
    }

    private Object login(Req r) throws Exception {
        String email = r.s("email"), pw = r.s("password"), role = r.s("role");
        String slug = r.s("tenantSlug").isEmpty() ? r.slugHeader : r.s("tenantSlug");
        JSONObject u;
        if ("SUPER_ADMIN".equals(role) || slug.isEmpty()) {
            u = null;
            for (JSONObject x : all("", "users"))
                if (x.optString("role").equals("SUPER_ADMIN") && x.optString("email").equalsIgnoreCase(email)) u = x;
        } else {
            JSONObject t = first("", "tenants", "slug", slug.toLowerCase());
            if (t == null) throw fail(404, "School not found");
            if (!"APPROVED".equals(t.optString("approvalStatus")) || !t.optBoolean("isActive", true)) throw fail(403, "This school account is not active");
            u = schoolUser(slug, email);
        }
        if (u == null || !passwordOk(u, pw)) {
            if (u != null) { u.put("failedLoginCount", u.optInt("failedLoginCount") + 1); event(r, u, "FAILED", "Wrong password"); }
            throw fail(401, "Invalid email or password");
        }
        if (!role.isEmpty() && !role.equals(u.optString("role"))) throw fail(401, "This account is not a " + role.replace('_', ' ').toLowerCase() + " account");
        if (!u.optBoolean("isActive", true)) throw fail(403, "This account is deactivated");
        JSONObject t = find("", "tenants", u.optString("tenantId"));
        JSONArray roles = t == null ? null : t.optJSONArray("enabledRoles");
        if (roles != null && !roles.toString().contains("\"" + u.optString("role") + "\"")) throw fail(403, "This role is not enabled for the school");
        if (u.optBoolean("totpEnabled")) {
            String ch = randomHex(16);
            add("", "challenges", obj("challengeToken", ch, "userId", u.optString("id"), "expiresAt", System.currentTimeMillis() + 300_000));
            event(r, u, "PENDING_2FA", "Waiting for the 2FA code");
            return obj("needs2fa", true, "challengeToken", ch, "user", userView(u), "needsPassword", u.optBoolean("needsPassword"));
        }
        return issue(r, u).put("needsPassword", u.optBoolean("needsPassword"));
    }

    JSONObject schoolUser(String slug, String email) {
        JSONObject t = first("", "tenants", "slug", slug.toLowerCase());
        if (t == null || email.isEmpty()) return null;
        for (JSONObject u : where("", "users", "tenantId", t.optString("id"))) if (u.optString("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    JSONObject issue(Req r, JSONObject u) throws Exception {
        String token = randomHex(24);
        add("", "sessions", obj("token", token, "userId", u.optString("id"), "ipAddress", r.ip, "userAgent", r.userAgent, "lastActiveAt", now()));
        u.put("lastLoginAt", now()).put("lastLoginIp", r.ip).put("failedLoginCount", 0);
        event(r, u, "SUCCESS", "Signed in");
        return obj("token", token, "user", userView(u));
    }

    void event(Req r, JSONObject u, String status, String detail) throws Exception {
        add("", "loginEvents", obj("userId", u.optString("id"), "status", status, "ipAddress", r.ip, "userAgent", r.userAgent, "detail", detail));
    }

    static JSONObject settings(JSONObject t) {
        JSONObject o = new JSONObject();
        try { for (String k : SETTINGS) o.put(k, t.optString(k, k.equals("primaryColor") ? "#2563eb" : "")); }
        catch (Exception e) { throw new IllegalStateException(e); }
        return o;
    }

    static boolean trialExpired(JSONObject t) { return System.currentTimeMillis() > t.optLong("trialEndsAt"); }

    boolean subscribed(JSONObject t) {
        for (JSONObject p : where("", "subscriptions", "tenantId", t.optString("id"))) if ("PAID".equals(p.optString("status"))) return true;
        return false;
    }

    /** The caller's notifications: their school's for their role (or all), the platform's for the super admin. */
    List<JSONObject> notifications(Req r, boolean view) throws Exception {
        boolean admin = r.is("SUPER_ADMIN") && (r.path.contains("/admin/") || r.tenant == null);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : newest(all(admin ? "" : r.tid(), admin ? "adminNotifications" : "notifications"))) {
            String to = n.optString("targetRole", "ALL");
            if (!admin && !to.equals("ALL") && !r.is(to, "SUPER_ADMIN", "SCHOOL_ADMIN")) continue;
            if (!view) { out.add(n); continue; }
            JSONObject v = copy(n).put("isRead", n.getJSONArray("readBy").toString().contains("\"" + r.userId() + "\"")).put("school", n.optString("schoolName"));
            v.remove("readBy");
            out.add(v);
        }
        return out;
    }

    Object markRead(Req r) throws Exception {
        int n = 0;
        for (JSONObject x : notifications(r, false)) {
            if (!r.body.optBoolean("markAll") && !x.optString("id").equals(r.s("id"))) continue;
            if (x.getJSONArray("readBy").toString().contains("\"" + r.userId() + "\"")) continue;
            x.getJSONArray("readBy").put(r.userId());
            n++;
        }
        return obj("success", true, "updated", n);
    }

    static boolean member(JSONObject c, Req r) { return c.optJSONArray("participants").toString().contains("\"" + r.userId() + "\""); }

    JSONObject conversation(Req r) {
        JSONObject c = find(r.tid(), "conversations", r.p("id"));
        if (c == null || !member(c, r)) throw fail(404, "Conversation not found");
        return c;
    }

    /** The caller's conversation about a student, with the student's parents (created on first use). */
    JSONObject conversationFor(Req r, JSONObject s) throws Exception {
        for (JSONObject c : where(r.tid(), "conversations", "studentId", s.optString("id"))) if (member(c, r)) return c;
        JSONArray people = new JSONArray().put(r.userId());
        for (JSONObject p : all(r.tid(), "parents")) {
            if (!p.optJSONArray("studentIds").toString().contains("\"" + s.optString("id") + "\"")) continue;
            for (JSONObject u : where("", "users", "tenantId", r.tid()))
                if (u.optString("role").equals("PARENT") && (u.optString("parentId").equals(p.optString("id"))
                        || u.optString("email").equalsIgnoreCase(p.optString("email"))) && !people.toString().contains("\"" + u.optString("id") + "\""))
                    people.put(u.optString("id"));
        }
        return add(r.tid(), "conversations", obj("studentId", s.optString("id"), "title", name(s),
                "subtitle", ("Class " + s.optString("class_") + " " + s.optString("section")).trim(), "participants", people,
                "unreadBy", new JSONObject(), "lastMessage", "", "lastMessageAt", now()));
    }

    JSONObject send(String tid, JSONObject c, JSONObject from, JSONObject m) throws Exception {
        m.put("conversationId", c.optString("id")).put("senderId", from.optString("id")).put("senderName", name(from));
        add(tid, "messages", m);
        c.put("lastMessage", m.optString("text")).put("lastMessageAt", m.optString("createdAt"));
        JSONArray people = c.getJSONArray("participants");
        JSONObject unread = c.getJSONObject("unreadBy");
        for (int i = 0; i < people.length(); i++) {
            String id = people.optString(i);
            if (!id.equals(from.optString("id"))) unread.put(id, unread.optInt(id) + 1);
        }
        return m;
    }
}
