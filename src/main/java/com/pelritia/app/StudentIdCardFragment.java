/*
 * Supplies the student-specific parts to the generic IdCardFragment: the endpoint, how each JSON
 * entry becomes a Student, the row text and the row click listener. onStudentCardClick asks
 * showCard for a card with labelled lines and a QR payload. backToList returns to the roster
 * through showList.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

/**
 * Student ID cards: the roster of /api/v1/students, and per student a card with a QR of the
 * student's qrToken (its id when the server gives none).
 */
public class StudentIdCardFragment extends IdCardFragment<StudentIdCardFragment.Student> {

    public static class Student {
        /**
         * parse fills every field with a non-null string, so classLine can call isEmpty without
         * null checks.
         */
        String id, name, admissionNo, className, section, rollNo, guardianName, guardianPhone, bloodGroup, qrToken;
    }

    public StudentIdCardFragment() {}

    @Override String path() { return "/api/v1/students"; }

    @Override Student parse(JSONObject o) {
        Student s = new Student();
        s.id = o.optString("id", "");
        // Missing parts become empty strings, and trim removes the space they leave. For example,
        // firstName "Ann" with no lastName gives "Ann " and then "Ann", and with both missing the
        // name is empty.
        s.name = (o.optString("firstName", "") + " " + o.optString("lastName", "")).trim();
        s.admissionNo = o.optString("admissionNo", "");
        s.className = o.optString("class_", "");
        s.section = o.optString("section", "");
        s.rollNo = o.optString("rollNo", "");
        s.guardianName = o.optString("guardianName", "");
        s.guardianPhone = o.optString("guardianPhone", "");
        s.bloodGroup = o.optString("bloodGroup", "");
        // A missing qrToken falls back to the id, so the card's QR carries the id instead.
        s.qrToken = o.optString("qrToken", s.id);
        return s;
    }

    private static String classLine(Student s) {
        // For example, class "5", section "B" and roll "12" give "Class 5 - B · Roll 12", while an
        // empty section and roll give just "Class 5".
        return "Class " + s.className + (s.section.isEmpty() ? "" : " - " + s.section)
                + (s.rollNo.isEmpty() ? "" : " · Roll " + s.rollNo);
    }

    /**
     * The name goes on the first line and the class line plus admission number on the second, for
     * example "Class 5 - B · Roll 12 · Adm 1001".
     */
    @Override String rowText(Student s) { return s.name + "\n" + classLine(s) + " · Adm " + s.admissionNo; }

    @Override View.OnClickListener rowClick(Student s) { return new FragmentClickListener(7, this, s); }

    static void onStudentCardClick(StudentIdCardFragment f, Student s, View v) {
        // The first pair has an empty label, so the class line shows unlabelled. qrToken becomes
        // the QR payload, and the last argument is the listener handed to the card.
        f.showCard(s.name, "STUDENT ID CARD", new String[][]{
                {"", classLine(s)}, {"Adm No: ", s.admissionNo}, {"Guardian: ", s.guardianName},
                {"Phone: ", s.guardianPhone}, {"Blood Group: ", s.bloodGroup}},
                s.qrToken, new FragmentViewClickListener(f, 15));
    }

    static void backToList(StudentIdCardFragment f, View v) { f.showList(); }
}
