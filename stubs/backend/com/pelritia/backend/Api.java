// Shared parts of the backend stand-in's endpoint files: routing, the in-memory store (one list per
// school and store; "" is the platform), JSON helpers, the generic collection handler and the seed.
package com.pelritia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Api {
    static final String[] METHODS = {"GET", "POST", "PUT", "PATCH", "DELETE"};
    static final String[] SCHOOL_ROLES = {"SCHOOL_ADMIN", "DIRECTOR", "TEACHER", "STUDENT", "PARENT", "LIBRARIAN", "TRANSPORT", "ACCOUNTANT"};
    static final SecureRandom RANDOM = new SecureRandom();
    final Backend b;

    Api(Backend b) { this.b = b; }

    // ── routing ──
    void get(String p, Backend.Handler h) { b.route("GET", p, false, h); }
    void post(String p, Backend.Handler h) { b.route("POST", p, false, h); }
    void put(String p, Backend.Handler h) { b.route("PUT", p, false, h); }
    void patch(String p, Backend.Handler h) { b.route("PATCH", p, false, h); }
    void delete(String p, Backend.Handler h) { b.route("DELETE", p, false, h); }
    void open(String m, String p, Backend.Handler h) { b.route(m, p, true, h); }
    /** Plain CRUD of one school store at a path (and path/{id}). */
    void crudRoutes(String path, String coll, String listKey, String itemKey) {
        Backend.Handler h = r -> crud(r, r.tid(), coll, listKey, itemKey);
        for (String m : METHODS) { b.route(m, path, false, h); b.route(m, path + "/{id}", false, h); }
    }

    /** Paths that only the generic list screen shows (/api/v1/exams, /homework, …): one store each. */
    void genericRoutes() {
        Backend.Handler h = r -> {
            if (b.specific.contains(r.p("coll"))) throw fail(404, "Not found: " + r.path);
            return crud(r, r.tid(), r.p("coll"), camel(r.p("coll")), "item");
        };
        b.route("*", "/api/v1/{coll}", false, h);
        b.route("*", "/api/v1/{coll}/{id}", false, h);
    }

    /** GET lists (newest first) or one; POST creates; PUT/PATCH merge (id in the path, query or body); DELETE. */
    Object crud(Req r, String tid, String coll, String listKey, String itemKey) throws Exception {
        String id = r.p("id").isEmpty() ? r.q("id") : r.p("id");
        if (id.isEmpty() && !r.method.equals("POST")) id = r.s("id");
        switch (r.method) {
            case "GET":
                if (!id.isEmpty()) return obj(itemKey, must(tid, coll, id));
                JSONArray a = arr(newest(all(tid, coll)));
                return listKey.equals("data") ? obj("data", a) : obj(listKey, a, "data", a);
            case "POST":
                r.status = 201;
                return obj("success", true, itemKey, add(tid, coll, clean(r.body)));
            case "DELETE":
                if (!remove(tid, coll, id)) throw fail(404, "Not found");
                return ok();
            default:
                return obj("success", true, itemKey, merge(must(tid, coll, id), r.body));
        }
    }

    // ── store ──
    List<JSONObject> all(String tid, String coll) { return b.colls.computeIfAbsent(tid + "/" + coll, k -> new ArrayList<>()); }

    static JSONObject first(Backend b, String tid, String coll, String key, String val) {
        for (JSONObject o : b.colls.getOrDefault(tid + "/" + coll, Collections.emptyList()))
            if (val.equals(o.optString(key))) return o;
        return null;
    }

    JSONObject first(String tid, String coll, String key, String val) { return first(b, tid, coll, key, val); }

    List<JSONObject> where(String tid, String coll, String key, String val) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all(tid, coll)) if (val.equals(o.optString(key))) out.add(o);
        return out;
    }

    JSONObject find(String tid, String coll, String id) { return id.isEmpty() ? null : first(tid, coll, "id", id); }

    JSONObject must(String tid, String coll, String id) {
        JSONObject o = find(tid, coll, id);
        if (o == null) throw fail(404, "Not found");
        return o;
    }

    JSONObject add(String tid, String coll, JSONObject o) throws Exception {
        if (o.optString("id").isEmpty()) o.put("id", coll.replaceAll("[^A-Za-z]", "").substring(0, Math.min(3, coll.length())) + (++b.seq));
        if (!o.has("createdAt")) o.put("createdAt", now());
        all(tid, coll).add(o);
        return o;
    }

    boolean remove(String tid, String coll, String id) { return all(tid, coll).removeIf(o -> id.equals(o.optString("id"))); }

    String tenantName(String tid) {
        JSONObject t = find("", "tenants", tid);
        return t == null ? "" : t.optString("schoolName");
    }

    /** A notification for a school's users of one role (or ALL), or for the platform admins when tid is "". */
    JSONObject notify(String tid, String title, String message, String type, String targetRole) throws Exception {
        return add(tid, tid.isEmpty() ? "adminNotifications" : "notifications", obj("title", title, "message", message,
                "type", type, "targetRole", targetRole, "readBy", new JSONArray(), "schoolName", tenantName(tid)));
    }

    // ── people shared by several areas ──
    static String name(JSONObject o) {
        String n = (o.optString("firstName") + " " + o.optString("lastName")).trim();
        return n.isEmpty() ? o.optString("name") : n;
    }

    /** A student with every key any reader reads (name, rollNumber, class, className). */
    static JSONObject studentView(JSONObject s) throws Exception {
        JSONObject v = copy(s);
        v.put("name", name(s)).put("rollNumber", s.optString("rollNo")).put("rollNo", s.optString("rollNo"))
                .put("class", s.optString("class_")).put("className", s.optString("class_"));
        return v;
    }

    JSONObject classOf(String tid, JSONObject student) {
        JSONObject any = null;
        for (JSONObject c : all(tid, "classes")) {
            if (!c.optString("name").equalsIgnoreCase(student.optString("class_").trim())) continue;
            if (c.optString("section").equalsIgnoreCase(student.optString("section").trim())) return c;
            if (any == null) any = c;
        }
        return any;
    }

    List<JSONObject> studentsOfClass(String tid, String classId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : all(tid, "students")) {
            JSONObject c = classOf(tid, s);
            if (c != null && c.optString("id").equals(classId)) out.add(s);
        }
        return out;
    }

    JSONObject parentOf(Req r) {
        JSONObject p = find(r.tid(), "parents", r.user.optString("parentId"));
        return p != null ? p : first(r.tid(), "parents", "email", r.user.optString("email"));
    }

    List<JSONObject> childrenOf(Req r) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject p = parentOf(r);
        JSONArray ids = p == null ? null : p.optJSONArray("studentIds");
        if (ids != null) for (int i = 0; i < ids.length(); i++) {
            JSONObject s = find(r.tid(), "students", ids.optString(i));
            if (s != null) out.add(s);
        }
        return out;
    }

    /** The student a request may see: a parent only their children, a student only themself. */
    JSONObject studentFor(Req r, String id) {
        if (r.is("PARENT")) {
            List<JSONObject> kids = childrenOf(r);
            for (JSONObject s : kids) if (id.isEmpty() || s.optString("id").equals(id)) return s;
            throw fail(kids.isEmpty() ? 404 : 403, kids.isEmpty() ? "No children linked" : "Not your child");
        }
        if (r.is("STUDENT")) id = r.user.optString("studentId");
        JSONObject s = find(r.tid(), "students", id);
        if (s == null) throw fail(404, "Student not found");
        return s;
    }

    /** A student named by id or admission number, or null. */
    JSONObject lookupStudent(String tid, String key) {
        JSONObject s = find(tid, "students", key);
        return s != null || key.isEmpty() ? s : first(tid, "students", "admissionNo", key);
    }

    /** Distinct persons present (or late) today. */
    Set<String> presentToday(String tid) {
        Set<String> ids = new HashSet<>();
        for (JSONObject a : all(tid, "attendance"))
            if (a.optString("date").equals(today()) && (a.optString("status").equals("PRESENT") || a.optString("status").equals("LATE")))
                ids.add(a.optString("personId"));
        return ids;
    }

    /** One attendance record per person and day: stored or updated. */
    JSONObject mark(String tid, String personId, String type, String personName, JSONObject cls, String date, String status) throws Exception {
        JSONObject a = null;
        for (JSONObject x : where(tid, "attendance", "personId", personId)) if (x.optString("date").equals(date)) a = x;
        if (a == null) a = add(tid, "attendance", obj("personId", personId, "personType", type, "date", date,
                "studentId", type.equals("student") ? personId : null));
        return a.put("personName", personName).put("status", status).put("timestamp", date + "T" + now().substring(11))
                .put("classId", cls == null ? "" : cls.optString("id")).put("className", cls == null ? "" : cls.optString("name"))
                .put("section", cls == null ? "" : cls.optString("section"));
    }

    /** Saves a class's records ({studentId, status}) for a day; the admin's and the teacher's attendance both post here. */
    Object saveClassAttendance(Req r) throws Exception {
        JSONObject c = find(r.tid(), "classes", r.s("classId"));
        JSONArray recs = r.body.optJSONArray("records");
        need(c != null, "Unknown class");
        need(recs != null && recs.length() > 0, "No attendance records");
        String date = r.s("date").isEmpty() ? today() : r.s("date");
        int n = 0;
        for (int i = 0; i < recs.length(); i++) {
            JSONObject x = recs.optJSONObject(i);
            JSONObject s = x == null ? null : find(r.tid(), "students", x.optString("studentId"));
            if (s == null) continue;
            mark(r.tid(), s.getString("id"), "student", name(s), c, date, x.optString("status", "PRESENT").toUpperCase());
            n++;
        }
        return obj("success", true, "saved", n);
    }

    /** Exams whose last day (endDate, else startDate) is today or later; one with no date yet has not passed. */
    int upcomingExams(String tid) {
        int n = 0;
        for (JSONObject e : all(tid, "exams")) {
            String day = e.optString("endDate").isEmpty() ? e.optString("startDate") : e.optString("endDate");
            if (day.isEmpty() || day.compareTo(today()) >= 0) n++;
        }
        return n;
    }

    static boolean isPaid(JSONObject txn) {
        String s = txn.optString("status").toUpperCase();
        return s.isEmpty() || s.equals("PAID") || s.equals("COMPLETED") || s.equals("APPROVED");
    }

    List<JSONObject> structuresFor(String tid, JSONObject student) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : all(tid, "feeStructures")) {
            String c = f.optString("class_");
            if (c.isEmpty() || c.equalsIgnoreCase(student.optString("class_"))) out.add(f);
        }
        return out;
    }

    double dueOf(String tid, JSONObject student) {
        double due = 0;
        for (JSONObject f : structuresFor(tid, student)) due += num(f.opt("amount"));
        for (JSONObject t : where(tid, "feeTxns", "studentId", student.optString("id"))) if (isPaid(t)) due -= num(t.opt("amountPaid"));
        return Math.max(0, due);
    }

    // ── accounts ──
    static void setPassword(JSONObject u, String pw) throws Exception {
        u.put("passwordHash", hash(u.optString("id") + ":" + pw)).put("lastPasswordChange", now());
    }

    static boolean passwordOk(JSONObject u, String pw) {
        return !u.optString("passwordHash").isEmpty() && u.optString("passwordHash").equals(hash(u.optString("id") + ":" + pw));
    }

    static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    JSONObject userView(JSONObject u) {
        JSONObject t = find("", "tenants", u.optString("tenantId"));
        return obj("id", u.optString("id"), "email", u.optString("email"), "firstName", u.optString("firstName"),
                "lastName", u.optString("lastName"), "role", u.optString("role"), "tenantSlug", t == null ? null : t.optString("slug"));
    }

    static String randomHex(int bytes) {
        byte[] x = new byte[bytes];
        RANDOM.nextBytes(x);
        StringBuilder sb = new StringBuilder();
        for (byte v : x) sb.append(String.format("%02x", v));
        return sb.toString();
    }

    static String otp() { return String.format("%06d", RANDOM.nextInt(1000000)); }

    // ── TOTP (RFC 6238) for the super admin's 2FA; an unused recovery code also passes ──
    static final String B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static String base32(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int buf = 0, bits = 0;
        for (byte x : data) {
            buf = (buf << 8) | (x & 0xff); bits += 8;
            while (bits >= 5) { sb.append(B32.charAt((buf >> (bits - 5)) & 31)); bits -= 5; }
        }
        if (bits > 0) sb.append(B32.charAt((buf << (5 - bits)) & 31));
        return sb.toString();
    }

    static String totp(String secret, long step) {
        try {
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            int buf = 0, bits = 0;
            for (char c : secret.toUpperCase().toCharArray()) {
                int v = B32.indexOf(c);
                if (v < 0) continue;
                buf = (buf << 5) | v; bits += 5;
                if (bits >= 8) { key.write((buf >> (bits - 8)) & 0xff); bits -= 8; }
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.toByteArray(), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 15;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static boolean codeOk(JSONObject u, String code) {
        code = code.replace(" ", "");
        if (code.isEmpty()) return false;
        String secret = u.optString("totpSecret");
        long step = System.currentTimeMillis() / 30000;
        if (!secret.isEmpty()) for (long d = -1; d <= 1; d++) if (totp(secret, step + d).equals(code)) return true;
        JSONArray rc = u.optJSONArray("recoveryCodes");
        if (rc != null) for (int i = 0; i < rc.length(); i++) if (rc.optString(i).equalsIgnoreCase(code)) { rc.remove(i); return true; }
        return false;
    }

    // ── JSON and time ──
    /** An object from key/value pairs; a null value leaves its key out, so no JSON null is sent. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try { for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]); }
        catch (Exception e) { throw new IllegalStateException(e); }
        return o;
    }

    static JSONArray arr(List<JSONObject> list) { return new JSONArray(list); }

    static List<JSONObject> newest(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** A posted body as a new record: no id of its own, no JSON nulls. */
    static JSONObject clean(JSONObject body) {
        JSONObject o = new JSONObject();
        return merge(o, body);
    }

    /** Copies the given fields over the record, leaving its id and any JSON null aside. */
    static JSONObject merge(JSONObject dst, JSONObject src) {
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = src.opt(k);
            if (k.equals("id") || k.equals("_id") || v == null || v == JSONObject.NULL) continue;
            try { dst.put(k, v); } catch (Exception e) { throw new IllegalStateException(e); }
        }
        return dst;
    }

    static double num(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try { return v == null ? 0 : Double.parseDouble(String.valueOf(v).trim()); } catch (Exception e) { return 0; }
    }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }
    static String now() { return at(System.currentTimeMillis()); }
    static String at(long ms) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(ms)); }
    static String today() { return now().substring(0, 10); }
    static String hm() { return now().substring(11, 16); }
    static String day(long ms) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)); }
    static Backend.Fail fail(int code, String msg) { return new Backend.Fail(code, msg); }
    static JSONObject ok() { return obj("success", true); }
    static void need(boolean cond, String msg) { if (!cond) throw fail(400, msg); }

    static String camel(String seg) {
        StringBuilder sb = new StringBuilder();
        for (String p : seg.split("-")) sb.append(sb.length() == 0 ? p : p.isEmpty() ? "" : Character.toUpperCase(p.charAt(0)) + p.substring(1));
        return sb.toString();
    }

    // ── the seed: the super admin, one school on a trial from now, one account per role, and what the website sent ──
    static void seed(Backend b) throws Exception {
        Api a = new Api(b);
        JSONObject sd = b.seed, sa = sd.getJSONObject("superAdmin");
        JSONObject admin = a.add("", "users", copy(sa).put("role", "SUPER_ADMIN").put("tenantId", "").put("isActive", true));
        setPassword(admin, sa.getString("password"));
        admin.remove("password");
        JSONObject t = seedSchool(a, sd.getJSONObject("school"), sd.getJSONArray("users"));
        JSONObject recs = sd.getJSONObject("records");
        for (Iterator<String> it = recs.keys(); it.hasNext(); ) {
            String coll = it.next();
            JSONArray rows = recs.getJSONArray(coll);
            for (int i = 0; i < rows.length(); i++) a.add(t.getString("id"), coll, copy(rows.getJSONObject(i)));
        }
        for (JSONObject s : a.all(t.getString("id"), "students")) s.put("qrToken", "STU-" + s.getString("id"));
        for (JSONObject s : a.all(t.getString("id"), "staff")) s.put("qrToken", "STF-" + s.getString("id"));
        JSONArray perms = sd.getJSONArray("permissions");
        for (int i = 0; i < perms.length(); i++) {
            String n = perms.getString(i);
            a.add("", "permissions", obj("id", "perm" + (i + 1), "name", n, "module", n.substring(0, n.indexOf('.'))));
        }
        a.add("", "roles", obj("id", "super_admin", "name", "SUPER_ADMIN", "description", "Platform administrator", "isSystem", true, "permissionIds", new JSONArray()));
        for (String role : SCHOOL_ROLES) a.add("", "roles", obj("id", role.toLowerCase(), "name", role,
                "description", role.charAt(0) + role.substring(1).toLowerCase().replace('_', ' '), "isSystem", true, "permissionIds", new JSONArray()));
        JSONArray web = sd.getJSONArray("signups");
        for (int i = 0; i < web.length(); i++) {
            JSONObject w = web.getJSONObject(i), s = seedSchool(a, w, w.optJSONArray("users"));
            JSONArray paid = w.optJSONArray("payments");
            for (int j = 0; paid != null && j < paid.length(); j++) {
                JSONObject p = copy(paid.getJSONObject(j)).put("tenantId", s.getString("id"));
                a.add("", "subscriptions", p.put("createdAt", at(b.startedAt - p.optLong("daysAgo") * 86_400_000L)));
                p.remove("daysAgo");
            }
        }
        JSONArray demo = sd.getJSONArray("demoRequests");
        for (int i = 0; i < demo.length(); i++) a.add("", "demoRequests", copy(demo.getJSONObject(i)));
    }

    /** A school and its accounts: it signed up daysAgo days before the start, and its trial runs trialDays from then. */
    static JSONObject seedSchool(Api a, JSONObject sd, JSONArray users) throws Exception {
        long signedUp = a.b.startedAt - sd.optLong("daysAgo") * 86_400_000L;
        String status = sd.optString("approvalStatus", "APPROVED");
        JSONObject t = clean(sd);
        t.remove("users");
        t.remove("payments");
        t.remove("daysAgo");
        t.put("id", sd.getString("id")).put("name", t.optString("schoolName")).put("approvalStatus", status)
                .put("isActive", status.equals("APPROVED")).put("createdAt", at(signedUp))
                .put("trialEndsAt", signedUp + t.optLong("trialDays", 14) * 86_400_000L);
        a.add("", "tenants", t);
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject u = a.add("", "users", copy(users.getJSONObject(i)).put("tenantId", t.getString("id")).put("isActive", true));
            setPassword(u, u.getString("password"));
            u.remove("password");
        }
        return t;
    }
}
