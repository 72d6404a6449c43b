// Backend stand-in, school administration: dashboard, students, staff, notices,
// classes, attendance (manual and QR), devices and vehicles, parents.
package com.pelritia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class SchoolApi extends Api {
    SchoolApi(Backend b) {
        super(b);
        get("/api/v1/dashboard", r -> {
            String t = r.tid();
            int active = 0; double fees = 0;
            for (JSONObject s : all(t, "staff")) if (s.optBoolean("isActive", true)) active++;
            for (JSONObject x : all(t, "feeTxns")) if ("PAID".equals(x.optString("status"))) fees += num(x.opt("amountPaid"));
            JSONObject stats = obj("totalStudents", all(t, "students").size(), "activeStaff", active, "totalStaff", all(t, "staff").size(),
                    "totalFeeCollected", Math.round(fees), "totalFeesCollected", Math.round(fees), "totalNotices", all(t, "notices").size(),
                    "presentToday", presentToday(t).size(), "totalExams", all(t, "exams").size(), "upcomingExams", upcomingExams(t));
            return obj("stats", stats);
        });

        get("/api/v1/students", r -> {
            String classId = r.q("classId").isEmpty() ? r.q("class") : r.q("classId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject s : classId.isEmpty() ? all(r.tid(), "students") : studentsOfClass(r.tid(), classId)) out.add(studentView(s));
            return obj("students", arr(out));
        });
        post("/api/v1/students", r -> {
            need(!r.s("admissionNo").isEmpty() && !r.s("firstName").isEmpty() && !r.s("class_").isEmpty(),
                    "Admission no, first name and class are required");
            if (first(r.tid(), "students", "admissionNo", r.s("admissionNo")) != null) throw fail(409, "Admission number already exists");
            JSONObject s = add(r.tid(), "students", clean(r.body).put("isActive", true).put("admissionDate", today()));
            s.put("qrToken", "STU-" + s.getString("id"));
            r.status = 201;
            return obj("success", true, "student", studentView(s));
        });
        put("/api/v1/students/{id}", r -> {
            JSONObject s = must(r.tid(), "students", r.p("id"));
            JSONObject in = clean(r.body);
            in.remove("admissionNo");
            return obj("success", true, "student", studentView(merge(s, in)));
        });
        delete("/api/v1/students/{id}", r -> {
            if (!remove(r.tid(), "students", r.p("id"))) throw fail(404, "Student not found");
            for (JSONObject p : all(r.tid(), "parents")) unlink(p, r.p("id"));
            return ok();
        });

        get("/api/v1/staff", r -> obj("staff", arr(all(r.tid(), "staff"))));
        post("/api/v1/staff", r -> {
            need(!r.s("firstName").isEmpty(), "First name is required");
            if (!r.s("employeeId").isEmpty() && first(r.tid(), "staff", "employeeId", r.s("employeeId")) != null)
                throw fail(409, "Employee ID already exists");
            JSONObject s = add(r.tid(), "staff", clean(r.body).put("isActive", true));
            s.put("qrToken", "STF-" + s.getString("id"));
            r.status = 201;
            return obj("success", true, "staff", s);
        });
        put("/api/v1/staff", r -> obj("success", true, "staff", merge(must(r.tid(), "staff", r.s("id")), r.body)));
        delete("/api/v1/staff/{id}", r -> crud(r, r.tid(), "staff", "staff", "staff"));

        Backend.Handler notices = r -> {
            if (r.method.equals("GET") && r.p("id").isEmpty()) {
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject n : newest(all(r.tid(), "notices"))) {
                    String to = n.optString("targetRole", "ALL");
                    if (!r.is("STUDENT", "TEACHER", "PARENT") || to.equals("ALL") || r.is(to)) out.add(n);
                }
                return obj("notices", arr(out), "data", arr(out));
            }
            if (r.method.equals("POST")) {
                need(!r.s("title").isEmpty(), "Title is required");
                if (r.s("type").isEmpty()) r.body.put("type", "GENERAL");
                if (r.s("targetRole").isEmpty()) r.body.put("targetRole", "ALL");
                notify(r.tid(), r.s("title"), r.s("content"), "NOTICE", r.s("targetRole"));
            }
            return crud(r, r.tid(), "notices", "notices", "notice");
        };
        for (String m : METHODS) { b.route(m, "/api/v1/notices", false, notices); b.route(m, "/api/v1/notices/{id}", false, notices); }

        get("/api/v1/academic/classes", r -> obj("classes", arr(all(r.tid(), "classes"))));

        get("/api/v1/attendance/manual", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : newest(all(r.tid(), "attendance"))) out.add(copy(a).put("studentName", a.optString("personName")));
            return obj("records", arr(out), "data", arr(out));
        });
        post("/api/v1/attendance/manual", this::saveClassAttendance);
        post("/api/v1/attendance/biometric", r -> {
            String tok = r.s("qrToken");
            String status = r.s("status").isEmpty() ? "PRESENT" : r.s("status").toUpperCase();
            JSONObject p = null; boolean staff = false;
            for (String key : new String[]{"qrToken", "id", "admissionNo"}) {
                if (p == null && !tok.isEmpty()) p = first(r.tid(), "students", key, tok);
                if (p == null && !tok.isEmpty()) { p = first(r.tid(), "staff", key.equals("admissionNo") ? "employeeId" : key, tok); staff = p != null; }
            }
            if (p == null) throw fail(404, "Invalid or unknown QR code");
            JSONObject c = staff ? null : classOf(r.tid(), p);
            JSONObject a = mark(r.tid(), p.getString("id"), staff ? "staff" : "student", name(p), c, today(), status);
            JSONObject person = staff
                    ? obj("name", name(p), "personType", "staff", "designation", p.optString("designation"), "department", p.optString("department"))
                    : obj("name", name(p), "personType", "student", "class", (p.optString("class_") + "-" + p.optString("section")).replaceAll("-$", ""));
            return obj("success", true, "student", person, "attendance", obj("status", a.optString("status"), "time", a.optString("timestamp")));
        });

        get("/api/v1/devices", r -> obj("devices", arr(all(r.tid(), "devices"))));
        post("/api/v1/devices", r -> {
            need(!r.s("name").isEmpty(), "Device name is required");
            String type = r.s("type").isEmpty() ? "OTHER" : r.s("type").toUpperCase();
            need(!type.equals("GPS_TRACKER") || !r.s("vehicleId").isEmpty(), "A GPS tracker needs a vehicle");
            JSONObject d = clean(r.body).put("type", type).put("status", "OFFLINE").put("lastSeenAt", "Never").put("apiKey", "dev_" + randomHex(12));
            withVehicle(r, d);
            r.status = 201;
            return obj("success", true, "device", add(r.tid(), "devices", d));
        });
        put("/api/v1/devices", r -> {
            JSONObject d = must(r.tid(), "devices", r.s("id"));
            JSONObject in = clean(r.body);
            for (String k : new String[]{"type", "status", "apiKey", "lastSeenAt"}) in.remove(k);
            return obj("success", true, "device", withVehicle(r, merge(d, in)));
        });
        delete("/api/v1/devices", r -> {
            if (!remove(r.tid(), "devices", r.q("id"))) throw fail(404, "Device not found");
            all(r.tid(), "deviceLogs").removeIf(l -> l.optString("deviceId").equals(r.q("id")));
            return ok();
        });
        get("/api/v1/devices/x", r -> {
            must(r.tid(), "devices", r.q("deviceId"));
            return obj("logs", arr(where(r.tid(), "deviceLogs", "deviceId", r.q("deviceId"))));
        });
        post("/api/v1/devices/{id}", r -> {
            JSONObject d = must(r.tid(), "devices", r.p("id"));
            need("command".equals(r.s("action")) && !r.s("command").isEmpty(), "Unknown action");
            String cmd = r.s("command");
            boolean online = "ONLINE".equals(d.optString("status"));
            add(r.tid(), "deviceLogs", obj("deviceId", d.getString("id"), "level", "INFO", "message", ("Command '" + cmd + "' sent " + r.s("params")).trim()));
            JSONObject res = cmd.equals("ping")
                    ? obj("status", online ? "reachable" : "unreachable", "message", online ? "Device answered" : "Device is offline")
                    : obj("status", online ? "done" : "queued", "message", online ? "Command '" + cmd + "' sent" : "Device offline; command queued");
            return obj("success", true, "result", res);
        });
        get("/api/v1/vehicles", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : all(r.tid(), "vehicles")) out.add(LibraryTransportApi.vehicleView(v));
            return obj("vehicles", arr(out));
        });

        get("/api/v1/parents", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : all(r.tid(), "parents")) out.add(parentView(r.tid(), p));
            return obj("parents", arr(out));
        });
        post("/api/v1/parents", r -> {
            need(!r.s("name").isEmpty(), "Name is required");
            String email = r.s("email").toLowerCase();
            for (JSONObject u : where("", "users", "tenantId", r.tid()))
                if (!email.isEmpty() && u.optString("email").equalsIgnoreCase(email)) throw fail(409, "Email already in use");
            JSONObject p = add(r.tid(), "parents", clean(r.body).put("email", email).put("isActive", true).put("studentIds", new JSONArray()));
            JSONObject out = obj("success", true, "parent", parentView(r.tid(), p));
            if (!email.isEmpty()) {
                String[] n = (r.s("name") + " ").split(" ", 2);
                String pw = b.seed.optString("newUserPassword");
                JSONObject u = add("", "users", obj("tenantId", r.tid(), "role", "PARENT", "email", email, "firstName", n[0],
                        "lastName", n[1].trim(), "phone", r.s("phone"), "parentId", p.getString("id"), "isActive", true));
                setPassword(u, pw);
                out.put("credentials", obj("email", email, "password", pw));
            }
            r.status = 201;
            return out;
        });
        put("/api/v1/parents", r -> {
            JSONObject in = clean(r.body);
            in.remove("studentIds");
            return obj("success", true, "parent", parentView(r.tid(), merge(must(r.tid(), "parents", r.s("id")), in)));
        });
        delete("/api/v1/parents", r -> {
            must(r.tid(), "parents", r.q("id"));
            remove(r.tid(), "parents", r.q("id"));
            all("", "users").removeIf(u -> u.optString("tenantId").equals(r.tid()) && u.optString("parentId").equals(r.q("id")));
            return ok();
        });
        post("/api/v1/parents/link", r -> {
            JSONObject p = must(r.tid(), "parents", r.s("parentId"));
            JSONArray ids = r.body.optJSONArray("studentIds");
            need(ids != null && ids.length() > 0, "Select at least one student");
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i);
                if (find(r.tid(), "students", id) == null) throw fail(404, "Student not found");
                if (!p.getJSONArray("studentIds").toString().contains("\"" + id + "\"")) p.getJSONArray("studentIds").put(id);
            }
            return obj("success", true, "parent", parentView(r.tid(), p));
        });
        post("/api/v1/parents/unlink", r -> {
            JSONObject p = must(r.tid(), "parents", r.s("parentId"));
            unlink(p, r.s("studentId"));
            return obj("success", true, "parent", parentView(r.tid(), p));
        });
    }

    static void unlink(JSONObject p, String studentId) {
        JSONArray ids = p.optJSONArray("studentIds");
        for (int i = ids == null ? -1 : ids.length() - 1; i >= 0; i--) if (ids.optString(i).equals(studentId)) ids.remove(i);
    }

    JSONObject parentView(String tid, JSONObject p) throws Exception {
        JSONArray kids = new JSONArray();
        JSONArray ids = p.optJSONArray("studentIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject s = find(tid, "students", ids.optString(i));
            if (s != null) kids.put(obj("id", s.optString("id"), "firstName", s.optString("firstName"), "lastName", s.optString("lastName"),
                    "class_", s.optString("class_"), "section", s.optString("section"), "admissionNo", s.optString("admissionNo")));
        }
        return copy(p).put("children", kids);
    }

    JSONObject withVehicle(Req r, JSONObject d) throws Exception {
        JSONObject v = find(r.tid(), "vehicles", d.optString("vehicleId"));
        if (!d.optString("vehicleId").isEmpty() && v == null) throw fail(404, "Vehicle not found");
        String no = v == null ? "" : v.optString("vehicleNo");
        return d.put("vehicle_no", no).put("vehicle_number", no);
    }
}
