// Backend stand-in, finance: fee structures and transactions, parent fees, UPI
// and card payment intents, income, expenses, the director's figures. (School billing: CoreApi.)
package com.pelritia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the fee, payment, income, expense and director routes in its constructor. Card and UPI
 * payments take two steps: intent stores a payIntent with a receipt number, then the UPI confirm
 * or card verify route calls settle, which marks the intent USED, so a second confirmation gets
 * 409, and writes a fee transaction through txn. The pay route calls txn directly, and txn calls
 * notify with FEE and ACCOUNTANT for each transaction it writes. UPI confirmations are stored as
 * PENDING and card verifications as PAID, and the director routes recompute attendance and fee
 * totals from the stored records on each call.
 */
final class FinanceApi extends Api {
    FinanceApi(Backend b) {
        super(b);
        get("/api/v1/fees/structures", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : all(r.tid(), "feeStructures")) out.add(structureView(f));
            return obj("structures", arr(out));
        });
        get("/api/v1/fees/transactions", r -> {
            String sid = r.q("studentId");
            if (r.is("STUDENT", "PARENT")) sid = studentFor(r, sid).getString("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : newest(all(r.tid(), "feeTxns"))) if (sid.isEmpty() || sid.equals(t.optString("studentId"))) out.add(t);
            return obj("transactions", arr(out));
        });
        put("/api/v1/fees/transactions/{id}", r -> {
            JSONObject t = find(r.tid(), "feeTxns", r.p("id"));
            if (t == null) throw fail(404, "Transaction not found");
            String st = r.s("status").toUpperCase();
            need(st.equals("PAID") || st.equals("REJECTED"), "Status must be PAID or REJECTED");
            t.put("status", st).put("verifiedAt", now()).put("verifiedBy", name(r.user));
            return obj("success", true, "transaction", t);
        });
        post("/api/v1/fees/pay", r -> {
            need(r.d("amountPaid") > 0, "Amount must be more than 0");
            JSONObject s = r.is("STUDENT", "PARENT") ? studentFor(r, r.s("studentId")) : lookupStudent(r.tid(), r.s("studentId"));
            if (s == null) s = obj("id", r.s("studentId"), "name", r.s("studentName"));
            need(!s.optString("id").isEmpty(), "Student ID is required");
            String status = r.is("ACCOUNTANT", "SCHOOL_ADMIN", "DIRECTOR") ? "PAID" : "PENDING";
            JSONObject t = txn(r.tid(), s, r.s("feeStructureId"), null, r.d("amountPaid"),
                    r.s("paymentMode").isEmpty() ? "Cash" : r.s("paymentMode"), r.s("transactionId"), status);
            if (!r.s("feeType").isEmpty()) t.put("feeType", r.s("feeType"));
            r.status = 201;
            return obj("success", true, "transaction", t, "receiptNo", t.optString("receiptNo"));
        });
        get("/api/v1/parent/fees", r -> {
            JSONObject s = studentFor(r, r.q("studentId"));
            List<JSONObject> fs = new ArrayList<>();
            for (JSONObject f : structuresFor(r.tid(), s)) fs.add(structureView(f).put("feeStructureId", f.optString("id")));
            List<JSONObject> tx = newest(where(r.tid(), "feeTxns", "studentId", s.getString("id")));
            return obj("feeStructures", arr(fs), "transactions", arr(tx), "data", arr(tx));
        });
        post("/api/v1/fees/upi-qr", r -> {
            JSONObject in = intent(r, "UPI");
            JSONObject cfg = first("", "paymentConfigs", "tenantId", r.tid());
            String pa = cfg == null || cfg.optString("upiId").isEmpty() ? "school@upi" : cfg.optString("upiId");
            String pn = cfg == null || cfg.optString("upiName").isEmpty() ? r.tenant.optString("schoolName") : cfg.optString("upiName");
            String rc = in.getString("receiptNo");
            // The payee address keeps its "@", as in the UPI linking spec's own links.
            String url = "upi://pay?pa=" + enc(pa).replace("%40", "@") + "&pn=" + enc(pn) + "&am=" + String.format("%.2f", in.getDouble("amount"))
                    + "&cu=INR&tn=" + enc("Fee " + rc) + "&tr=" + rc;
            return obj("success", true, "receiptNo", rc, "upiUrl", url, "qrData", url);
        });
        post("/api/v1/fees/upi-confirm", r -> {
            JSONObject in = first(r.tid(), "payIntents", "receiptNo", r.s("receiptNo"));
            if (in == null || !"UPI".equals(in.optString("method"))) throw fail(400, "Receipt not found");
            if ("USED".equals(in.optString("status"))) throw fail(409, "This payment was already submitted");
            need(r.s("upiTransactionId").length() >= 6, "Enter a valid UTR");
            settle(r, in, "UPI", r.s("upiTransactionId"), "PENDING").put("upiTransactionId", r.s("upiTransactionId"));
            return obj("success", true, "status", "PENDING");
        });
        post("/api/v1/fees/razorpay/order", r -> {
            JSONObject cfg = first("", "paymentConfigs", "tenantId", r.tid());
            // A school's own gateway config wins; without one the stand-in's test key is used.
            String key = cfg == null ? "rzp_test_standin" : cfg.optString("gatewayPublicKey");
            JSONObject in = intent(r, "Razorpay").put("orderId", "order_" + (++b.seq));
            JSONObject s = find(r.tid(), "students", in.optString("studentId"));
            return obj("success", true, "orderId", in.getString("orderId"), "keyId", key, "receiptNo", in.getString("receiptNo"),
                    "studentEmail", s == null ? "" : s.optString("email"), "amount", Math.round(in.getDouble("amount") * 100), "currency", "INR");
        });
        post("/api/v1/fees/razorpay/verify", r -> {
            JSONObject in = first(r.tid(), "payIntents", "orderId", r.s("orderId"));
            if (in == null) in = first(r.tid(), "payIntents", "receiptNo", r.s("receiptNo"));
            if (in == null || !"Razorpay".equals(in.optString("method"))) throw fail(400, "Order not found");
            if ("USED".equals(in.optString("status"))) throw fail(409, "This payment was already recorded");
            need(!r.s("paymentId").isEmpty(), "Payment id is required");
            settle(r, in, "Razorpay", r.s("paymentId"), "PAID");
            return obj("success", true, "receiptNo", in.getString("receiptNo"));
        });

        crudRoutes("/api/v1/finance/income", "income", "incomeRecords", "income");
        Backend.Handler expenses = r -> {
            if (r.method.equals("POST")) {
                need(!r.s("description").isEmpty() && r.d("amount") > 0, "Description and amount are required");
                r.body.put("paidBy", name(r.user)).put("status", "approved");
            }
            return crud(r, r.tid(), "expenses", "expenses", "expense");
        };
        for (String m : METHODS) { b.route(m, "/api/v1/finance/expenses", false, expenses); b.route(m, "/api/v1/finance/expenses/{id}", false, expenses); }

        get("/api/v1/director", r -> {
            JSONObject o = overview(r.tid());
            return merge(obj("overview", o), o);
        });
        get("/api/v1/director/analytics", r -> {
            String t = r.tid();
            int[] att = attendanceToday(t);
            double collected = 0, pending = 0, overdue = 0, expected = 0;
            for (JSONObject x : all(t, "feeTxns")) {
                String st = x.optString("status").toUpperCase();
                if (isPaid(x)) collected += num(x.opt("amountPaid"));
                else if (st.equals("PENDING")) pending += num(x.opt("amountPaid"));
                else if (st.equals("OVERDUE")) overdue += num(x.opt("amountPaid"));
            }
            for (JSONObject s : all(t, "students")) for (JSONObject f : structuresFor(t, s)) expected += num(f.opt("amount"));
            Map<String, int[]> dept = new LinkedHashMap<>();
            for (JSONObject s : all(t, "staff")) {
                int[] c = dept.computeIfAbsent(s.optString("department").isEmpty() ? "Other" : s.optString("department"), k -> new int[2]);
                c[0]++;
                if (s.optBoolean("isActive", true)) c[1]++;
            }
            JSONArray dist = new JSONArray();
            for (Map.Entry<String, int[]> e : dept.entrySet()) dist.put(obj("department", e.getKey(), "count", e.getValue()[0], "active", e.getValue()[1]));
            int n = att[0] + att[1] + att[2];
            return obj("attendance", obj("present", att[0], "absent", att[1], "late", att[2], "rate", n == 0 ? 0.0 : round2((att[0] + att[2]) * 100.0 / n)),
                    "fees", obj("collected", Math.round(collected), "pending", Math.round(pending), "overdue", Math.round(overdue),
                            "totalExpected", Math.round(expected), "collectionRate", expected == 0 ? 0.0 : round2(collected * 100 / expected)),
                    "staffDistribution", dist);
        });
        get("/api/v1/director/fees", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : all(r.tid(), "feeStructures")) out.add(structureView(f));
            return obj("feeStructures", arr(out), "data", arr(out));
        });
        get("/api/v1/director/staff", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject s : all(r.tid(), "staff")) out.add(obj("id", s.optString("id"), "name", name(s),
                    "department", s.optString("department"), "designation", s.optString("designation"), "isActive", s.optBoolean("isActive", true)));
            return obj("staff", arr(out), "pagination", obj("total", out.size()));
        });
    }

    static JSONObject structureView(JSONObject f) throws Exception {
        return copy(f).put("class", f.optString("class_")).put("className", f.optString("class_"));
    }

    static String enc(String s) throws Exception { return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20"); }

    /** A payment started by a parent or student; listed as a transaction only once confirmed. */
    JSONObject intent(Req r, String method) throws Exception {
        JSONObject s = studentFor(r, r.s("studentId"));
        need(r.d("amount") > 0, "Amount must be more than 0");
        JSONArray ids = r.body.optJSONArray("feeStructureIds");
        if (ids == null) ids = new JSONArray().put(r.s("feeStructureId"));
        return add(r.tid(), "payIntents", obj("receiptNo", receiptNo(), "studentId", s.getString("id"), "feeStructureIds", ids,
                "amount", r.d("amount"), "method", method, "status", method.equals("UPI") ? "INITIATED" : "CREATED"));
    }

    JSONObject settle(Req r, JSONObject in, String mode, String ref, String status) throws Exception {
        in.put("status", "USED");
        JSONObject s = find(r.tid(), "students", in.optString("studentId"));
        JSONArray ids = in.optJSONArray("feeStructureIds");
        JSONObject t = txn(r.tid(), s == null ? obj("id", in.optString("studentId")) : s, ids == null ? "" : ids.optString(0), ids,
                in.getDouble("amount"), mode, ref, status);
        return t.put("receiptNo", in.getString("receiptNo"));
    }

    JSONObject txn(String tid, JSONObject s, String fsId, JSONArray fsIds, double amount, String mode, String ref, String status) throws Exception {
        JSONObject t = add(tid, "feeTxns", obj("receiptNo", receiptNo(), "studentId", s.optString("id"), "studentName", name(s),
                "feeStructureId", fsId, "feeStructureIds", fsIds == null ? new JSONArray().put(fsId) : fsIds, "amountPaid", amount,
                "paymentMode", mode, "transactionId", ref, "upiTransactionId", "", "paidAt", now(), "status", status));
        notify(tid, "Fee payment " + status.toLowerCase(), name(s) + ": ₹" + Math.round(amount) + " by " + mode, "FEE", "ACCOUNTANT");
        return t;
    }

    String receiptNo() { return "RCPT-" + today().replace("-", "") + "-" + (++b.seq); }

    int[] attendanceToday(String tid) {
        int[] c = new int[3];
        for (JSONObject a : all(tid, "attendance")) {
            if (!a.optString("date").equals(today())) continue;
            String st = a.optString("status");
            c[st.equals("PRESENT") ? 0 : st.equals("LATE") ? 2 : 1]++;
        }
        return c;
    }

    JSONObject overview(String tid) {
        int[] a = attendanceToday(tid);
        int n = a[0] + a[1] + a[2];
        return obj("totalStudents", all(tid, "students").size(), "totalStaff", all(tid, "staff").size(),
                "totalClasses", all(tid, "classes").size(), "attendanceRate", n == 0 ? 0 : Math.round((a[0] + a[2]) * 100f / n));
    }
}
