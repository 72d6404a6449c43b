// Backend stand-in, library and transport: books, issues with fines, reservations;
// vehicles, routes, route assignments, trips, boarding and GPS posted by devices, cameras, issues.
package com.pelritia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LibraryTransportApi extends Api {
    LibraryTransportApi(Backend b) {
        super(b);
        get("/api/v1/library/books", r -> obj("books", arr(all(r.tid(), "books")), "data", arr(all(r.tid(), "books"))));
        post("/api/v1/library/books", r -> {
            need(!r.s("title").isEmpty() && !r.s("author").isEmpty(), "Title and author are required");
            int copies = Math.max(1, (int) r.d("totalCopies"));
            r.status = 201;
            return obj("success", true, "book", add(r.tid(), "books", clean(r.body).put("totalCopies", copies).put("availableCopies", copies)));
        });
        delete("/api/v1/library/books/{id}", r -> crud(r, r.tid(), "books", "books", "book"));
        get("/api/v1/library/issues", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject i : newest(all(r.tid(), "issues"))) out.add(copy(i).put("fine", fine(i)));
            return obj("issues", arr(out), "data", arr(out));
        });
        post("/api/v1/library/issues", r -> {
            JSONObject book = must(r.tid(), "books", r.s("bookId"));
            need(!r.s("studentId").isEmpty() && !r.s("dueDate").isEmpty(), "Student and due date are required");
            need(book.optInt("availableCopies") > 0, "No copies available");
            book.put("availableCopies", book.optInt("availableCopies") - 1);
            JSONObject s = lookupStudent(r.tid(), r.s("studentId"));
            r.status = 201;
            return obj("success", true, "issue", add(r.tid(), "issues", obj("bookId", book.optString("id"), "bookTitle", book.optString("title"),
                    "studentId", r.s("studentId"), "borrowerName", s == null ? r.s("studentId") : name(s), "issueDate", today(),
                    "dueDate", r.s("dueDate"), "status", "ISSUED", "fine", 0)));
        });
        put("/api/v1/library/issues/{id}", r -> {
            JSONObject i = must(r.tid(), "issues", r.p("id"));
            if ("RETURNED".equalsIgnoreCase(r.s("status")) && !"RETURNED".equals(i.optString("status"))) {
                i.put("status", "RETURNED").put("returnDate", r.s("returnDate").isEmpty() ? today() : r.s("returnDate"));
                JSONObject book = find(r.tid(), "books", i.optString("bookId"));
                if (book != null) book.put("availableCopies", book.optInt("availableCopies") + 1);
            }
            return obj("success", true, "issue", i.put("fine", fine(i)));
        });
        get("/api/v1/library/reservations", r -> obj("reservations", arr(newest(all(r.tid(), "reservations")))));
        post("/api/v1/library/reservations", r -> {
            JSONObject book = must(r.tid(), "books", r.s("bookId"));
            need(!r.s("studentId").isEmpty(), "Student is required");
            JSONObject s = lookupStudent(r.tid(), r.s("studentId"));
            r.status = 201;
            return obj("success", true, "reservation", add(r.tid(), "reservations", obj("bookId", book.optString("id"),
                    "bookTitle", book.optString("title"), "studentId", r.s("studentId"), "studentName", s == null ? r.s("studentId") : name(s),
                    "status", "PENDING", "reservedAt", today(), "expiresAt", day(System.currentTimeMillis() + 7 * 86_400_000L), "notes", r.s("notes"))));
        });
        put("/api/v1/library/reservations", r -> {
            String st = r.s("status").toUpperCase();
            need(st.equals("FULFILLED") || st.equals("CANCELLED"), "Unknown status");
            return obj("success", true, "reservation", must(r.tid(), "reservations", r.s("id")).put("status", st));
        });

        get("/api/v1/transport", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject v : all(r.tid(), "vehicles")) a.put(vehicleView(v));
            // The fleet screen parses a bare array; the super admin's school view reads "vehicles".
            return r.is("SUPER_ADMIN") ? obj("vehicles", a, "data", a) : a;
        });
        post("/api/v1/transport", r -> {
            need(!r.s("vehicleNo").isEmpty(), "Vehicle number is required");
            if (first(r.tid(), "vehicles", "vehicleNo", r.s("vehicleNo")) != null) throw fail(409, "Vehicle already exists");
            r.status = 201;
            return obj("success", true, "vehicle", vehicleView(add(r.tid(), "vehicles", clean(r.body).put("capacity", (int) r.d("capacity")).put("isActive", true))));
        });
        delete("/api/v1/transport", r -> crud(r, r.tid(), "vehicles", "vehicles", "vehicle"));
        get("/api/v1/transport/routes", r -> withIds(all(r.tid(), "routes")));
        post("/api/v1/transport/routes", r -> {
            need(!r.s("routeName").isEmpty(), "Route name is required");
            r.status = 201;
            return obj("success", true, "route", add(r.tid(), "routes", clean(r.body).put("isActive", true)
                    .put("capacity", (int) r.d("capacity")).put("farePerMonth", r.d("farePerMonth"))));
        });
        delete("/api/v1/transport/routes", r -> crud(r, r.tid(), "routes", "routes", "route"));
        get("/api/v1/transport/students", r -> withIds(all(r.tid(), "routeStudents")));
        post("/api/v1/transport/students", r -> {
            JSONObject route = must(r.tid(), "routes", r.s("routeId"));
            need(!r.s("studentId").isEmpty(), "Student is required");
            JSONObject s = lookupStudent(r.tid(), r.s("studentId"));
            r.status = 201;
            return obj("success", true, "mapping", add(r.tid(), "routeStudents", obj("studentId", s == null ? r.s("studentId") : s.optString("id"),
                    "studentName", s == null ? r.s("studentId") : name(s), "routeId", route.optString("id"), "routeName", route.optString("routeName"),
                    "pickupPoint", r.s("pickupPoint"), "dropPoint", r.s("dropPoint"), "monthlyFee", r.d("monthlyFee"), "isActive", true)));
        });
        delete("/api/v1/transport/students", r -> crud(r, r.tid(), "routeStudents", "mappings", "mapping"));
        get("/api/v1/transport/trips", r -> {
            for (JSONObject t : all(r.tid(), "trips")) t.put("boardedStudents", boarded(r.tid(), t.optString("id")));
            return withIds(all(r.tid(), "trips"));
        });
        post("/api/v1/transport/trips", r -> {
            JSONObject route = must(r.tid(), "routes", r.s("routeId"));
            int total = r.body.has("totalStudents") ? (int) r.d("totalStudents") : 0;
            if (!r.body.has("totalStudents")) for (JSONObject m : where(r.tid(), "routeStudents", "routeId", route.optString("id"))) if (m.optBoolean("isActive", true)) total++;
            r.status = 201;
            return obj("success", true, "trip", add(r.tid(), "trips", obj("routeId", route.optString("id"), "routeName", route.optString("routeName"),
                    "driverName", route.optString("driverName"), "tripType", r.s("tripType").isEmpty() ? "MORNING" : r.s("tripType").toUpperCase(),
                    "startTime", hm(), "endTime", "", "tripStatus", "IN_PROGRESS", "status", "IN_PROGRESS", "totalStudents", total, "boardedStudents", 0)));
        });

        open("POST", "/api/v1/transport/boarding", r -> {
            JSONObject[] dev = device(r);
            String tid = dev[0].optString("id");
            need(!r.s("studentId").isEmpty(), "studentId is required");
            JSONObject s = lookupStudent(tid, r.s("studentId"));
            JSONObject trip = find(tid, "trips", r.s("tripId"));
            r.status = 201;
            return obj("success", true, "record", add(tid, "boarding", obj("studentId", r.s("studentId"), "studentName", s == null ? r.s("studentId") : name(s),
                    "tripId", r.s("tripId"), "tripType", trip == null ? "" : trip.optString("tripType"), "date", today(), "boardTime", hm(),
                    "status", r.s("status").isEmpty() ? "boarded" : r.s("status").toLowerCase(), "deviceId", dev[1].optString("id"))));
        });
        get("/api/v1/transport/boarding", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : newest(all(r.tid(), "boarding"))) if (x.optString("date").equals(today())) out.add(x);
            return obj("boarding", arr(out), "data", arr(out));
        });
        open("POST", "/api/v1/gps", r -> {
            JSONObject[] dev = device(r);
            need(r.body.has("latitude") && r.body.has("longitude"), "latitude and longitude are required");
            JSONObject v = find(dev[0].optString("id"), "vehicles", dev[1].optString("vehicleId"));
            dev[1].put("status", "ONLINE").put("lastSeenAt", now());
            r.status = 201;
            return obj("success", true, "position", add(dev[0].optString("id"), "gps", obj("deviceId", dev[1].optString("id"),
                    "vehicleId", dev[1].optString("vehicleId"), "vehicleNo", v == null ? dev[1].optString("vehicle_no") : v.optString("vehicleNo"),
                    "latitude", r.d("latitude"), "longitude", r.d("longitude"), "speed", r.d("speed"), "timestamp", System.currentTimeMillis())));
        });
        get("/api/v1/gps", r -> {
            Map<String, JSONObject> latest = new LinkedHashMap<>();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : newest(all(r.tid(), "gps"))) {
                if (!r.q("latest").isEmpty()) latest.putIfAbsent(g.optString("vehicleId") + "/" + g.optString("deviceId"), g);
                else out.add(g);
            }
            return obj("positions", arr(r.q("latest").isEmpty() ? out : new ArrayList<>(latest.values())));
        });

        crudRoutes("/api/v1/cameras", "cameras", "cameras", "camera");
        Backend.Handler issues = r -> {
            if (r.method.equals("POST")) {
                need(!r.s("title").isEmpty(), "Title is required");
                JSONObject v = find(r.tid(), "vehicles", r.s("vehicleId"));
                r.body.put("vehicleNumber", v == null ? "" : v.optString("vehicleNo")).put("routeName", v == null ? "" : v.optString("routeName"))
                        .put("reportedBy", name(r.user)).put("status", r.s("status").isEmpty() ? "OPEN" : r.s("status"));
            }
            if (r.method.equals("PUT")) need(!r.s("status").isEmpty(), "Status is required");
            return crud(r, r.tid(), "transportIssues", "issues", "issue");
        };
        for (String m : METHODS) { b.route(m, "/api/v1/transport/issues", false, issues); b.route(m, "/api/v1/transport/issues/{id}", false, issues); }
    }

    static JSONObject vehicleView(JSONObject v) throws Exception {
        String no = v.optString("vehicleNo");
        return copy(v).put("_id", v.optString("id")).put("vehicleNumber", no).put("vehicle_no", no);
    }

    static JSONArray withIds(List<JSONObject> list) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.put(copy(o).put("_id", o.optString("id")));
        return a;
    }

    int boarded(String tid, String tripId) {
        int n = 0;
        for (JSONObject x : where(tid, "boarding", "tripId", tripId)) if ("boarded".equals(x.optString("status"))) n++;
        return n;
    }

    /** The school and device named by a device's API key (header X-Device-API-Key or ?apiKey=). */
    JSONObject[] device(Req r) {
        if (!r.deviceKey.isEmpty()) for (JSONObject t : all("", "tenants")) {
            JSONObject d = first(t.optString("id"), "devices", "apiKey", r.deviceKey);
            if (d != null) return new JSONObject[]{t, d};
        }
        throw fail(401, "Unknown device key");
    }

    /** Whole days late (to the return date, or today while out) times the daily rate. */
    double fine(JSONObject issue) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            String end = issue.optString("returnDate").isEmpty() ? today() : issue.optString("returnDate");
            long days = (f.parse(end.substring(0, 10)).getTime() - f.parse(issue.optString("dueDate").substring(0, 10)).getTime()) / 86_400_000L;
            return days > 0 ? days * b.seed.optDouble("libraryFinePerDay", 2) : 0;
        } catch (Exception e) { return 0; }
    }
}
