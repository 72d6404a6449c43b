// Backend stand-in, platform administration: stats, schools, users,
// invoices, school subscription payments and status, demo requests. Super admin only.
package com.pelritia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class AdminApi extends Api {
    private int lastInvoice; // the highest invoice number given, so a deleted invoice's number is not given again

    AdminApi(Backend b) {
        super(b);
        get("/api/v1/admin/stats", r -> {
            r.superAdminOnly();
            int pending = 0, students = 0, staff = 0, unpaid = 0;
            double revenue = 0;
            List<JSONObject> recent = new ArrayList<>(), recentInv = new ArrayList<>();
            for (JSONObject t : all("", "tenants")) {
                if ("PENDING".equals(t.optString("approvalStatus"))) pending++;
                students += all(t.optString("id"), "students").size();
                staff += all(t.optString("id"), "staff").size();
            }
            for (JSONObject t : newest(all("", "tenants"))) if (recent.size() < 5) recent.add(school(t));
            for (JSONObject i : all("", "invoices")) if ("PAID".equals(i.optString("paymentStatus"))) revenue += num(i.opt("grandTotal")); else unpaid++;
            for (JSONObject i : newest(all("", "invoices"))) if (recentInv.size() < 5) recentInv.add(i);
            return obj("totalSchools", all("", "tenants").size(), "pendingSchools", pending, "totalStudents", students, "totalStaff", staff,
                    "totalUsers", all("", "users").size(), "pendingInvoices", unpaid, "totalInvoices", all("", "invoices").size(),
                    "totalRevenue", round2(revenue), "recentSchools", arr(recent), "recentInvoices", arr(recentInv));
        });
        get("/api/v1/admin/schools", r -> {
            r.superAdminOnly();
            if (!r.q("id").isEmpty()) return obj("school", school(must("", "tenants", r.q("id"))));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : all("", "tenants")) out.add(school(t));
            return obj("schools", arr(out));
        });
        patch("/api/v1/admin/schools", r -> {
            r.superAdminOnly();
            JSONObject t = must("", "tenants", r.s("tenantId"));
            JSONObject out = obj("success", true);
            switch (r.s("action")) {
                case "approve":
                    JSONArray roles = r.body.optJSONArray("enabledRoles");
                    if (roles != null && roles.length() > 0) t.put("enabledRoles", roles);
                    t.put("approvalStatus", "APPROVED").put("isActive", true).put("deactivationReason", "").put("rejectionReason", "");
                    out.put("credentials", createRoleUsers(t));
                    notify("", "School approved", t.optString("schoolName") + " is now live", "SCHOOL_APPROVED", "ALL").put("schoolName", t.optString("schoolName"));
                    break;
                case "reject":
                    t.put("approvalStatus", "REJECTED").put("isActive", false).put("rejectionReason", r.s("reason"));
                    notify("", "School rejected", t.optString("schoolName") + ": " + r.s("reason"), "SCHOOL_REJECTED", "ALL").put("schoolName", t.optString("schoolName"));
                    break;
                case "deactivate":
                    t.put("isActive", false).put("deactivationReason", r.s("reason"));
                    break;
                case "activate":
                    t.put("isActive", true).put("approvalStatus", "APPROVED").put("deactivationReason", "").put("rejectionReason", "");
                    break;
                case "fixSlug":
                    String slug = r.s("newSlug").toLowerCase();
                    need(slug.matches("[a-z0-9-]{2,}"), "Slug may use a-z, 0-9 and - (2 or more)");
                    JSONObject other = first("", "tenants", "slug", slug);
                    if (other != null && other != t) throw fail(409, "Slug already taken");
                    t.put("slug", slug);
                    break;
                case "setSchoolCode":
                    String code = r.s("schoolCode").toUpperCase();
                    need(code.matches("[A-Z0-9]{3,20}"), "School code must be 3-20 letters or digits");
                    JSONObject same = first("", "tenants", "schoolCode", code);
                    if (same != null && same != t) throw fail(409, "School code already taken");
                    t.put("schoolCode", code);
                    break;
                default:
                    throw fail(400, "Unknown action");
            }
            return out.put("school", school(t));
        });

        get("/api/v1/admin/users", r -> {
            r.superAdminOnly();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : all("", "users")) {
                String tn = tenantName(u.optString("tenantId"));
                out.add(merge(userView(u), obj("phone", u.optString("phone"), "isActive", u.optBoolean("isActive", true), "tenantId", u.optString("tenantId"),
                        "schoolId", u.optString("tenantId"), "schoolName", tn, "tenantName", tn, "createdAt", u.optString("createdAt"))));
            }
            return obj("users", arr(out));
        });
        patch("/api/v1/admin/users", r -> {
            r.superAdminOnly();
            JSONObject u = must("", "users", r.s("userId"));
            need(!u.optString("id").equals(r.userId()), "You cannot deactivate yourself");
            u.put("isActive", !u.optBoolean("isActive", true));
            if (!u.optBoolean("isActive")) all("", "sessions").removeIf(s -> s.optString("userId").equals(u.optString("id")));
            return obj("success", true, "user", obj("id", u.optString("id"), "isActive", u.optBoolean("isActive")));
        });
        post("/api/v1/admin/users/reset-password", r -> {
            r.superAdminOnly();
            JSONObject u = must("", "users", r.s("userId"));
            need(r.s("newPassword").length() >= 6, "Password must be at least 6 characters");
            setPassword(u, r.s("newPassword"));
            return obj("success", true, "user", obj("email", u.optString("email")));
        });

        get("/api/v1/admin/invoices", r -> { r.superAdminOnly(); return obj("invoices", arr(newest(all("", "invoices")))); });
        post("/api/v1/admin/invoices", r -> {
            r.superAdminOnly();
            JSONObject t = must("", "tenants", r.s("tenantId"));
            JSONArray items = r.body.optJSONArray("items");
            double sub = 0;
            for (int i = 0; items != null && i < items.length(); i++) sub += num(items.optJSONObject(i) == null ? null : items.optJSONObject(i).opt("amount"));
            if (items == null || items.length() == 0) { sub = r.d("amount"); items = new JSONArray().put(obj("description", r.s("title"), "amount", sub)); }
            need(sub > 0, "Amount must be more than 0");
            r.status = 201;
            return obj("success", true, "invoice", invoice(t, r.s("invoiceType").isEmpty() ? "subscription" : r.s("invoiceType"), r.s("title"),
                    items, sub, r.d("taxPercent"), r.s("dueDate"), r.s("notes")));
        });
        patch("/api/v1/admin/invoices", r -> {
            r.superAdminOnly();
            JSONObject i = must("", "invoices", r.s("invoiceId"));
            if (r.s("action").equals("send")) i.put("status", "SENT").put("sentAt", now());
            else if (r.s("action").equals("markPaid")) i.put("paymentStatus", "PAID").put("paidAt", now());
            else throw fail(400, "Unknown action");
            return obj("success", true, "invoice", i);
        });
        delete("/api/v1/admin/invoices", r -> { r.superAdminOnly(); return crud(r, "", "invoices", "invoices", "invoice"); });
        get("/api/v1/admin/invoices/pdf", r -> {
            r.superAdminOnly();
            JSONObject i = must("", "invoices", r.q("id"));
            return obj("success", true, "pdfBase64", Base64.getEncoder().encodeToString(pdf(i)), "fileName", i.optString("invoiceNumber") + ".pdf");
        });

        get("/api/v1/admin/school-payments", r -> {
            r.superAdminOnly();
            boolean pendingOnly = !r.q("status").equalsIgnoreCase("ALL");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : newest(all("", "subscriptions"))) {
                String st = p.optString("status");
                if (!pendingOnly || st.equals("PENDING") || st.equals("SUBMITTED")) out.add(copy(p).put("schoolName", tenantName(p.optString("tenantId"))));
            }
            return obj("payments", arr(out));
        });
        post("/api/v1/admin/school-payments", r -> {
            r.superAdminOnly();
            if (r.body.optBoolean("allDue")) return remindAll();
            JSONObject p = must("", "subscriptions", r.s("paymentId"));
            String action = r.s("action").toUpperCase();
            if (action.equals("APPROVE")) {
                p.put("status", "PAID").put("paidAt", now()).put("note", r.s("note"));
                JSONObject t = find("", "tenants", p.optString("tenantId"));
                if (t != null) t.put("planType", p.optString("planType", "annual"));
                if (t != null && first("", "invoices", "paymentId", p.optString("id")) == null) paymentInvoice(t, p);
            } else if (action.equals("REJECT")) p.put("status", "REJECTED").put("note", r.s("note"));
            else throw fail(400, "Unknown action");
            return obj("success", true, "payment", p);
        });
        get("/api/v1/admin/subscription-status", r -> {
            r.superAdminOnly();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : all("", "tenants")) out.add(status(t));
            return obj("schools", arr(out));
        });
        post("/api/v1/admin/subscription-status", r -> {
            r.superAdminOnly();
            if (r.body.optBoolean("allDue")) return remindAll();
            JSONObject t = must("", "tenants", r.s("tenantId"));
            t.put("lastRemindedAt", now());
            JSONObject wa = first("", "whatsappConfig", "id", "config");
            return obj("results", new JSONArray().put(obj("tenantId", t.optString("id"), "email", contactEmail(t).isEmpty() ? "skipped" : "sent",
                    "whatsapp", wa != null && wa.optBoolean("connected") ? "sent" : "not_configured")));
        });
        post("/api/v1/admin/billing/backfill-invoices", r -> {
            r.superAdminOnly();
            int created = 0, skipped = 0, failed = 0;
            for (JSONObject p : all("", "subscriptions")) {
                if (!"PAID".equals(p.optString("status"))) continue;
                JSONObject t = find("", "tenants", p.optString("tenantId"));
                if (first("", "invoices", "paymentId", p.optString("id")) != null) skipped++;
                else if (t == null || num(p.opt("grandTotal")) <= 0) failed++;
                else { paymentInvoice(t, p); created++; }
            }
            return obj("success", true, "created", created, "skipped", skipped, "failed", failed);
        });

        get("/api/v1/admin/demo-requests", r -> { r.superAdminOnly(); return obj("requests", arr(newest(all("", "demoRequests")))); });
        patch("/api/v1/admin/demo-requests", r -> {
            r.superAdminOnly();
            need(r.s("status").matches("NEW|CONTACTED|SCHEDULED|CONVERTED|REJECTED"), "Unknown status");
            return obj("success", true, "request", must("", "demoRequests", r.s("id")).put("status", r.s("status")));
        });
    }

    JSONObject school(JSONObject t) throws Exception {
        String tid = t.optString("id");
        int students = all(tid, "students").size(), staff = all(tid, "staff").size();
        JSONObject o = obj("id", tid, "_id", tid, "schoolName", t.optString("schoolName"), "name", t.optString("schoolName"),
                "slug", t.optString("slug"), "code", t.optString("slug"), "schoolCode", t.optString("schoolCode"),
                "approvalStatus", t.optString("approvalStatus"), "status", t.optString("approvalStatus"), "isActive", t.optBoolean("isActive", true),
                "studentCount", students, "totalStudents", students, "staffCount", staff, "totalStaff", staff,
                "planType", t.optString("planType", "trial"), "plan", t.optString("planType", "trial"),
                "deactivationReason", t.optString("deactivationReason"), "rejectionReason", t.optString("rejectionReason"),
                "city", t.optString("city"), "location", t.optString("city"), "createdAt", t.optString("createdAt"));
        for (String k : new String[]{"email", "phone", "address", "state", "logoUrl"}) o.put(k, t.optString(k));
        return o.put("enabledRoles", t.optJSONArray("enabledRoles") == null ? new JSONArray() : t.optJSONArray("enabledRoles"));
    }

    /** One account per enabled role that has none yet, with a fresh password (shown once). */
    JSONArray createRoleUsers(JSONObject t) throws Exception {
        JSONArray creds = new JSONArray();
        JSONArray roles = t.optJSONArray("enabledRoles");
        for (int i = 0; roles != null && i < roles.length(); i++) {
            String role = roles.optString(i), email = role.toLowerCase() + "@" + t.optString("slug") + ".school";
            boolean exists = false;
            for (JSONObject u : where("", "users", "tenantId", t.optString("id"))) exists |= u.optString("email").equalsIgnoreCase(email);
            if (exists) continue;
            String pw = "Pw-" + randomHex(5);
            JSONObject u = add("", "users", obj("tenantId", t.optString("id"), "role", role, "email", email,
                    "firstName", ClassroomApi.cap(role.replace('_', ' ')), "lastName", "", "isActive", true));
            setPassword(u, pw);
            creds.put(obj("role", role, "email", email, "password", pw));
        }
        return creds;
    }

    JSONObject invoice(JSONObject t, String type, String title, JSONArray items, double sub, double taxPct, String due, String notes) throws Exception {
        double gst = round2(sub * taxPct / 100);
        for (JSONObject i : all("", "invoices")) lastInvoice = Math.max(lastInvoice, (int) num(i.optString("invoiceNumber").replaceAll(".*-", "")));
        String no = String.format("INV-%s-%04d", today().substring(0, 4), ++lastInvoice);
        return add("", "invoices", obj("invoiceNumber", no, "tenantId", t.optString("id"), "schoolName", t.optString("schoolName"),
                "invoiceType", type, "title", title.isEmpty() ? "Invoice " + no : title, "items", items, "subTotal", round2(sub), "taxPercent", taxPct,
                "cgstAmount", round2(gst / 2), "sgstAmount", round2(gst / 2), "igstAmount", 0, "gstTotal", gst, "grandTotal", round2(sub + gst),
                "dueDate", due.isEmpty() ? day(System.currentTimeMillis() + 15 * 86_400_000L) : due, "notes", notes,
                "paymentStatus", "UNPAID", "status", "DRAFT"));
    }

    void paymentInvoice(JSONObject t, JSONObject p) throws Exception {
        double sub = num(p.opt("subTotal")) > 0 ? num(p.opt("subTotal")) : num(p.opt("grandTotal"));
        double pct = sub > 0 && num(p.opt("gstTotal")) > 0 ? round2(num(p.opt("gstTotal")) * 100 / sub) : 0;
        invoice(t, "subscription", "Subscription " + p.optString("planType"), new JSONArray().put(obj("description", "Subscription", "amount", sub)),
                sub, pct, today(), "Payment " + p.optString("utr")).put("paymentStatus", "PAID").put("paidAt", now()).put("paymentId", p.optString("id")).put("status", "SENT");
    }

    String contactEmail(JSONObject t) {
        if (!t.optString("email").isEmpty()) return t.optString("email");
        for (JSONObject u : where("", "users", "tenantId", t.optString("id"))) if ("SCHOOL_ADMIN".equals(u.optString("role"))) return u.optString("email");
        return "";
    }

    JSONObject status(JSONObject t) throws Exception {
        JSONObject paid = null, latest = null;
        for (JSONObject p : where("", "subscriptions", "tenantId", t.optString("id"))) {
            latest = p;
            if ("PAID".equals(p.optString("status"))) paid = p;
        }
        long end = t.optLong("trialEndsAt");
        String st = paid != null ? "PAID" : latest != null && "REJECTED".equals(latest.optString("status")) ? "REJECTED"
                : end > System.currentTimeMillis() ? "TRIAL" : end > 0 ? "TRIAL_EXPIRED" : "NO_PAYMENT";
        return obj("tenantId", t.optString("id"), "schoolName", t.optString("schoolName"), "status", st, "slug", t.optString("slug"),
                "planType", t.optString("planType", "trial"), "email", contactEmail(t),
                "dueDays", st.equals("TRIAL_EXPIRED") ? (System.currentTimeMillis() - end) / 86_400_000L : 0,
                "lastPayment", paid == null ? JSONObject.NULL : obj("grandTotal", num(paid.opt("grandTotal")), "paidAt", paid.optString("paidAt")));
    }

    JSONObject remindAll() throws Exception {
        int n = 0;
        for (JSONObject t : all("", "tenants")) if (status(t).optString("status").equals("TRIAL_EXPIRED")) { t.put("lastRemindedAt", now()); n++; }
        return obj("success", true, "reminded", n);
    }

    /** A small valid one-page PDF naming the invoice and its total. */
    static byte[] pdf(JSONObject i) {
        String text = ("Invoice " + i.optString("invoiceNumber") + " - " + i.optString("schoolName") + " - Total INR " + i.optDouble("grandTotal"))
                .replaceAll("[()\\\\]", "");
        String stream = "BT /F1 12 Tf 50 780 Td (" + text + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int k = 0; k < objs.length; k++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(k + 1).append(" 0 obj\n").append(objs[k]).append("\nendobj\n");
        }
        int at = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
