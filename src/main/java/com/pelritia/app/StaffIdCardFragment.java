package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

/**
 * Staff ID cards: the list of /api/v1/staff, and per member a card with a QR of the member's
 * qrToken (the id when the server gives none).
 */
public class StaffIdCardFragment extends IdCardFragment<StaffIdCardFragment.Staff> {

    public static class Staff {
        String id, name, employeeId, designation, department, phone, email, qrToken;
    }

    public StaffIdCardFragment() {}

    @Override String path() { return "/api/v1/staff"; }

    @Override Staff parse(JSONObject o) {
        Staff s = new Staff();
        s.id = o.optString("id", "");
        s.name = (o.optString("firstName", "") + " " + o.optString("lastName", "")).trim();
        s.employeeId = o.optString("employeeId", "");
        s.designation = o.optString("designation", "");
        s.department = o.optString("department", "");
        s.phone = o.optString("phone", "");
        s.email = o.optString("email", "");
        s.qrToken = o.optString("qrToken", s.id);
        return s;
    }

    @Override String rowText(Staff s) { return s.name + "\n" + s.designation + " · " + s.department + " · " + s.employeeId; }

    @Override View.OnClickListener rowClick(Staff s) { return new FragmentClickListener(6, this, s); }

    static void onStaffCardClick(StaffIdCardFragment f, Staff s, View v) {
        f.showCard(s.name, "STAFF ID CARD", new String[][]{
                {"", s.designation}, {"Department: ", s.department}, {"Emp ID: ", s.employeeId},
                {"Phone: ", s.phone}, {"Email: ", s.email}},
                s.qrToken, new FragmentViewClickListener(f, 14));
    }

    static void backToList(StaffIdCardFragment f, View v) { f.showList(); }
}
