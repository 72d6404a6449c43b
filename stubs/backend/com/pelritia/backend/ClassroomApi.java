// Backend stand-in, teacher / student / parent screens: class attendance, marks,
// homework, results, the parent's children and the role dashboards. Exams and subjects are generic.
package com.pelritia.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ClassroomApi extends Api {
    ClassroomApi(Backend b) {
        super(b);
        get("/api/v1/teacher/attendance", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : where(r.tid(), "attendance", "classId", r.q("classId"))) {
                JSONObject s = find(r.tid(), "students", a.optString("studentId"));
                if (s == null || !a.optString("date").equals(r.q("date"))) continue;
                out.add(obj("studentId", s.optString("id"), "firstName", s.optString("firstName"), "lastName", s.optString("lastName"),
                        "name", name(s), "rollNumber", s.optString("rollNo"), "status", a.optString("status")));
            }
            return obj("data", arr(out));
        });
        post("/api/v1/teacher/attendance", this::saveClassAttendance);
        post("/api/v1/teacher/marks", r -> {
            JSONObject exam = must(r.tid(), "exams", r.s("examId"));
            must(r.tid(), "subjects", r.s("subjectId"));
            JSONArray marks = r.body.optJSONArray("marks");
            need(marks != null && marks.length() > 0, "No marks entered");
            int n = 0;
            for (int i = 0; i < marks.length(); i++) {
                JSONObject m = marks.optJSONObject(i);
                if (m == null || find(r.tid(), "students", m.optString("studentId")) == null) continue;
                JSONObject row = null;
                for (JSONObject x : where(r.tid(), "marks", "studentId", m.optString("studentId")))
                    if (x.optString("examId").equals(r.s("examId")) && x.optString("subjectId").equals(r.s("subjectId"))) row = x;
                if (row == null) row = add(r.tid(), "marks", obj("examId", r.s("examId"), "subjectId", r.s("subjectId"), "studentId", m.optString("studentId")));
                row.put("classId", r.s("classId")).put("marksObtained", num(m.opt("marksObtained"))).put("maxMarks", (int) num(exam.opt("maxMarks")) > 0 ? (int) num(exam.opt("maxMarks")) : 100);
                n++;
            }
            return obj("success", true, "saved", n);
        });
        get("/api/v1/teacher/homework", r -> obj("homework", arr(newest(where(r.tid(), "homework", "teacherId", r.userId())))));
        post("/api/v1/teacher/homework", r -> {
            JSONObject c = find(r.tid(), "classes", r.s("classId"));
            need(c != null, "Select a class");
            need(!r.s("title").isEmpty(), "Title is required");
            JSONObject h = add(r.tid(), "homework", obj("classId", c.optString("id"), "className", c.optString("name"),
                    "section", c.optString("section"), "title", r.s("title"), "subject", r.s("subject"), "description", r.s("description"),
                    "dueDate", r.s("dueDate"), "teacherId", r.userId(), "teacherName", name(r.user)));
            for (String role : new String[]{"STUDENT", "PARENT"}) notify(r.tid(), "New homework: " + r.s("title"), r.s("subject") + " for class " + h.optString("className") + " - " + h.optString("section"), "HOMEWORK", role);
            r.status = 201;
            return obj("success", true, "homework", h);
        });
        get("/api/v1/teacher", r -> {
            JSONObject st = find(r.tid(), "staff", r.user.optString("staffId"));
            List<String> classIds = teacherClasses(r, st);
            int students = 0, marked = 0;
            for (String c : classIds) students += studentsOfClass(r.tid(), c).size();
            for (JSONObject a : all(r.tid(), "attendance")) if (a.optString("date").equals(today()) && classIds.contains(a.optString("classId"))) marked++;
            return obj("teacher", obj("id", st == null ? r.userId() : st.optString("id"), "name", name(r.user)),
                    "stats", obj("totalClasses", classIds.size(), "totalStudents", students,
                            "homeworkCount", where(r.tid(), "homework", "teacherId", r.userId()).size(), "attendanceMarkedToday", marked));
        });

        get("/api/v1/student", r -> {
            JSONObject s = studentFor(r, r.q("studentId"));
            int[] att = presence(r.tid(), s);
            return obj("student", obj("id", s.optString("id"), "name", name(s), "class", s.optString("class_"), "section", s.optString("section"), "rollNo", s.optString("rollNo")),
                    "stats", obj("attendancePct", att[1] == 0 ? 0 : Math.round(att[0] * 100f / att[1]), "pendingHomework", homeworkOf(r.tid(), s).size(),
                            "resultsCount", where(r.tid(), "marks", "studentId", s.optString("id")).size(), "upcomingExams", upcomingExams(r.tid())));
        });
        get("/api/v1/student/homework", r -> homework(r, studentFor(r, "")));
        get("/api/v1/student/results", r -> results(r, studentFor(r, "")));
        get("/api/v1/student/attendance", r -> attendance(r, studentFor(r, "")));

        get("/api/v1/parent", r -> {
            if (!r.is("PARENT")) throw fail(403, "Parents only");
            JSONObject p = parentOf(r);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject s : childrenOf(r)) {
                JSONObject v = studentView(s);
                out.add(v.put("relation", p == null ? "" : cap(p.optString("relation"))));
            }
            return obj("children", arr(out), "data", arr(out));
        });
        get("/api/v1/parent/attendance", r -> attendance(r, studentFor(r, r.q("studentId"))));
        get("/api/v1/parent/results", r -> results(r, studentFor(r, r.q("studentId"))));
        get("/api/v1/parent/homework", r -> homework(r, studentFor(r, r.q("studentId"))));
        get("/api/v1/parent/canteen", r -> {
            JSONObject s = studentFor(r, r.q("studentId"));
            double balance = 0;
            List<JSONObject> tx = where(r.tid(), "canteen", "studentId", s.optString("id"));
            for (JSONObject t : tx) balance += num(t.opt("amount"));
            return obj("balance", round2(balance), "transactions", arr(newest(tx)));
        });
    }

    static String cap(String s) { return s.isEmpty() ? s : s.charAt(0) + s.substring(1).toLowerCase(); }

    List<String> teacherClasses(Req r, JSONObject staff) {
        List<String> mine = new ArrayList<>(), every = new ArrayList<>();
        for (JSONObject c : all(r.tid(), "classes")) {
            every.add(c.optString("id"));
            if (staff != null && staff.optString("id").equals(c.optString("classTeacherId"))) mine.add(c.optString("id"));
        }
        return mine.isEmpty() ? every : mine;
    }

    /** present-or-late days and all recorded days of a student. */
    int[] presence(String tid, JSONObject s) {
        int[] c = new int[2];
        for (JSONObject a : where(tid, "attendance", "personId", s.optString("id"))) {
            c[1]++;
            if (a.optString("status").equals("PRESENT") || a.optString("status").equals("LATE")) c[0]++;
        }
        return c;
    }

    Object attendance(Req r, JSONObject s) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : where(r.tid(), "attendance", "personId", s.optString("id"))) rows.add(obj("date", a.optString("date"), "status", a.optString("status")));
        rows.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
        return obj("attendance", arr(rows), "data", arr(rows));
    }

    /** The homework set for the student's class (or for the whole school). */
    List<JSONObject> homeworkOf(String tid, JSONObject s) {
        JSONObject c = classOf(tid, s);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : newest(all(tid, "homework")))
            if (h.optString("classId").isEmpty() || (c != null && c.optString("id").equals(h.optString("classId")))) out.add(h);
        return out;
    }

    Object homework(Req r, JSONObject s) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // The teacher's card joins className and section itself; the parent's shows className alone.
        for (JSONObject h : homeworkOf(r.tid(), s)) out.add(copy(h).put("className", h.optString("className") + " - " + h.optString("section")).put("status", "pending"));
        return obj("homework", arr(out), "data", arr(out));
    }

    Object results(Req r, JSONObject s) throws Exception {
        List<JSONObject> marks = new ArrayList<>();
        Map<String, double[]> perExam = new LinkedHashMap<>();
        Map<String, JSONObject> latest = new HashMap<>(); // per exam, the mark row saved last (rows lie in saving order): its class and time
        for (JSONObject m : where(r.tid(), "marks", "studentId", s.optString("id"))) {
            JSONObject e = find(r.tid(), "exams", m.optString("examId")), sub = find(r.tid(), "subjects", m.optString("subjectId"));
            String exam = e == null ? "Exam" : e.optString("name", e.optString("title", "Exam"));
            String subject = sub == null ? "" : sub.optString("name");
            marks.add(obj("examId", m.optString("examId"), "examName", exam, "subject", subject, "subjectName", subject,
                    "marksObtained", m.optDouble("marksObtained"), "maxMarks", m.optInt("maxMarks", 100), "remarks", ""));
            String key = m.optString("examId") + "\n" + exam;
            double[] t = perExam.computeIfAbsent(key, k -> new double[2]);
            t[0] += m.optDouble("marksObtained");
            t[1] += m.optInt("maxMarks", 100);
            latest.put(key, m);
        }
        JSONArray cards = new JSONArray();
        for (Map.Entry<String, double[]> e : perExam.entrySet()) {
            double pct = percent(e.getValue());
            String[] k = e.getKey().split("\n", 2);
            JSONObject last = latest.get(e.getKey());
            cards.put(obj("examId", k[0], "examName", k[1], "totalMarks", e.getValue()[1], "obtainedMarks", e.getValue()[0],
                    "marksObtained", e.getValue()[0], "percentage", pct, "grade", grade(pct), "remarks", "",
                    "rank", rank(r.tid(), k[0], last.optString("classId"), pct), "createdAt", last.optString("createdAt")));
        }
        return obj("marks", arr(marks), "reportCards", cards);
    }

    /** Obtained over maximum marks, as a percentage to one decimal. */
    static double percent(double[] t) { return t[1] == 0 ? 0 : Math.round(t[0] * 1000 / t[1]) / 10.0; }

    /** 1 + the students of the same class with a higher percentage in the exam (equal ones share a rank). */
    int rank(String tid, String examId, String classId, double pct) {
        Map<String, double[]> perStudent = new HashMap<>();
        for (JSONObject m : where(tid, "marks", "examId", examId)) {
            if (!m.optString("classId").equals(classId)) continue;
            double[] t = perStudent.computeIfAbsent(m.optString("studentId"), k -> new double[2]);
            t[0] += m.optDouble("marksObtained");
            t[1] += m.optInt("maxMarks", 100);
        }
        int rank = 1;
        for (double[] t : perStudent.values()) if (percent(t) > pct) rank++;
        return rank;
    }

    static String grade(double pct) {
        return pct >= 90 ? "A+" : pct >= 80 ? "A" : pct >= 70 ? "B+" : pct >= 60 ? "B" : pct >= 50 ? "C" : pct >= 33 ? "D" : "F";
    }
}
