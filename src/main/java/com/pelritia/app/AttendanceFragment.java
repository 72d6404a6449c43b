/*
 * Shows a teacher-facing attendance screen with two modes: taking attendance for one class on one
 * date, and browsing earlier attendance records with summary counts. Classes are fetched once to
 * fill a spinner. Picking a class or a date refetches the students of that class, each starting as
 * present. The teacher can toggle students one by one or all at once, then submit them in a single
 * POST. After a successful submit the screen switches to history mode, which reloads the records
 * and recomputes the present, absent and percentage figures. The in-memory lists are shared with
 * their RecyclerView adapters, so every reload clears and refills them in place and then notifies
 * the adapter.
 */
package com.pelritia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

public class AttendanceFragment extends Fragment {
    private SessionManager session;
    private ProgressBar loading;
    private LinearLayout takeAttendanceView, historyView, emptyState, filterBar, summaryCards;
    private TextView tabTake, tabHistory, datePickBtn, attendanceDateDisplay, attendanceStudentCount;
    private Spinner classSpinner;
    private LinearLayout markAllBar;
    private TextView markAllPresent, markAllAbsent, submitBtn;
    private RecyclerView attendanceStudentList, historyList;
    private TextView summaryPresentCount, summaryAbsentCount, summaryPercentText;

    /**
     * Backs the class spinner's ArrayAdapter, so spinner positions map directly to indexes here.
     * It always holds at least the "Select Class" placeholder once a load finishes.
     */
    private ArrayList<ClassItem> classes = new ArrayList<>();
    /**
     * The same list instance is handed to attendAdapter, so it must be cleared and refilled, never
     * reassigned. Toggles in the list rows write into these items, and submitAttendance reads them
     * back.
     */
    private ArrayList<StudentAttendItem> attendStudents = new ArrayList<>();
    /**
     * Shared with historyAdapter in the same way; updateSummaryStats also counts over it.
     */
    private ArrayList<AttendanceRecord> historyRecords = new ArrayList<>();
    private AttendanceStudentAdapter attendAdapter;
    private AttendanceHistoryAdapter historyAdapter;
    /**
     * Decides whether a class or date change triggers a student reload; history mode ignores both.
     */
    private boolean isTakeMode = true;
    /**
     * Always kept as yyyy-MM-dd, whether set from today's date or from the picker, because it is
     * sent unchanged as the submit payload's "date".
     */
    private String selectedDate = "";
    /**
     * Null until the spinner reports a selection. An entry with an empty id is the placeholder and
     * blocks submission.
     */
    private ClassItem selectedClass = null;
    /**
     * Counts student loads; only the answer to the latest one is applied.
     */
    private int studentsRequestSeq = 0;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        loading = view.findViewById(R.id.loading);
        takeAttendanceView = view.findViewById(R.id.takeAttendanceView);
        historyView = view.findViewById(R.id.historyView);
        emptyState = view.findViewById(R.id.emptyState);
        filterBar = view.findViewById(R.id.filterBar);
        summaryCards = view.findViewById(R.id.summaryCards);
        tabTake = view.findViewById(R.id.tabTakeAttendance);
        tabHistory = view.findViewById(R.id.tabHistory);
        datePickBtn = view.findViewById(R.id.datePickerBtn);
        classSpinner = view.findViewById(R.id.classSpinner);
        attendanceDateDisplay = view.findViewById(R.id.attendanceDateDisplay);
        attendanceStudentCount = view.findViewById(R.id.attendanceStudentCount);
        markAllBar = view.findViewById(R.id.markAllBar);
        markAllPresent = view.findViewById(R.id.markAllPresent);
        markAllAbsent = view.findViewById(R.id.markAllAbsent);
        submitBtn = view.findViewById(R.id.submitAttendanceBtn);
        attendanceStudentList = view.findViewById(R.id.attendanceStudentList);
        historyList = view.findViewById(R.id.historyList);
        summaryPresentCount = view.findViewById(R.id.summaryPresentCount);
        summaryAbsentCount = view.findViewById(R.id.summaryAbsentCount);
        summaryPercentText = view.findViewById(R.id.summaryPercentText);

        // Each adapter gets the field's list itself rather than a copy, which is why later loads
        // only need notifyDataSetChanged.
        attendAdapter = new AttendanceStudentAdapter(attendStudents);
        attendanceStudentList.setLayoutManager(new LinearLayoutManager(requireContext()));
        attendanceStudentList.setAdapter(attendAdapter);

        historyAdapter = new AttendanceHistoryAdapter(historyRecords);
        historyList.setLayoutManager(new LinearLayoutManager(requireContext()));
        historyList.setAdapter(historyAdapter);

        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Defaults to today in the same pattern the picker produces, so attendance can be taken
        // without opening the picker.
        selectedDate = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(cal.getTime());

        tabTake.setOnClickListener(v -> switchMode(true));
        tabHistory.setOnClickListener(v -> switchMode(false));
        datePickBtn.setOnClickListener(v -> showDatePicker());
        markAllPresent.setOnClickListener(v -> setAllPresent());
        markAllAbsent.setOnClickListener(v -> setAllAbsent());
        submitBtn.setOnClickListener(v -> submitAttendance());

        classSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(android.widget.AdapterView<?> parent, View v, int pos, long id) {
                // Guards against a position that no longer exists after classes was cleared and
                // refilled by a load.
                if (pos >= 0 && pos < classes.size()) {
                    selectedClass = classes.get(pos);
                    // Only take mode loads students on selection; history mode keeps the selection
                    // for later use.
                    if (isTakeMode && !selectedDate.isEmpty()) loadStudentsForClass();
                }
            }
            @Override public void onNothingSelected(android.widget.AdapterView<?> parent) {}
        });

        // Both requests start together. Each callback returns early if the fragment has been
        // detached by the time it answers.
        loadClasses();
        loadHistory();
    }

    /**
     * Toggles the two panels and the summary cards. Entering a mode also refreshes its data: take
     * mode reloads the current class's students, which resets every toggle to present, and history
     * mode refetches the records.
     */
    private void switchMode(boolean take) {
        isTakeMode = take;
        updateTabStyles();
        if (take) {
            takeAttendanceView.setVisibility(View.VISIBLE);
            historyView.setVisibility(View.GONE);
            summaryCards.setVisibility(View.GONE);
            if (!selectedDate.isEmpty()) loadStudentsForClass();
        } else {
            takeAttendanceView.setVisibility(View.GONE);
            historyView.setVisibility(View.VISIBLE);
            summaryCards.setVisibility(View.VISIBLE);
            loadHistory();
        }
    }

    /**
     * Gives the active tab the primary button background and the other tab the card background,
     * with matching text colors.
     */
    private void updateTabStyles() {
        if (isTakeMode) {
            tabTake.setBackgroundResource(R.drawable.btn_primary_small);
            tabTake.setTextColor(0xFFFFFFFF);
            tabHistory.setBackgroundResource(R.drawable.card_bg);
            tabHistory.setTextColor(0xFF64748B);
        } else {
            tabHistory.setBackgroundResource(R.drawable.btn_primary_small);
            tabHistory.setTextColor(0xFFFFFFFF);
            tabTake.setBackgroundResource(R.drawable.card_bg);
            tabTake.setTextColor(0xFF64748B);
        }
    }

    // ── Entry points of the glue (AttendanceClickListener, DateSetListener, AttendanceFragment$4) ──

    static void callTakeTabClick(AttendanceFragment f, View v) { f.switchMode(true); }

    static void callHistoryTabClick(AttendanceFragment f, View v) { f.switchMode(false); }

    static void callShowDatePicker(AttendanceFragment f, View v) { f.showDatePicker(); }

    static void callSetAllPresent(AttendanceFragment f, View v) { f.setAllPresent(); }

    static void callSetAllAbsent(AttendanceFragment f, View v) { f.setAllAbsent(); }

    static void callSubmitAttendance(AttendanceFragment f, View v) { f.submitAttendance(); }

    static void callOnDateSet(AttendanceFragment f, android.widget.DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, so picker month 2 becomes "03". Day 7 becomes
        // "07", which keeps the yyyy-MM-dd shape.
        f.selectedDate = year + "-" + String.format(java.util.Locale.US, "%02d", month + 1) + "-" + String.format(java.util.Locale.US, "%02d", day);
        f.datePickBtn.setText(f.selectedDate);
        f.attendanceDateDisplay.setText(f.selectedDate);
        // Reloads students only when a class has already been chosen; otherwise the new
        // date waits for the first class selection.
        if (f.isTakeMode && f.selectedClass != null) f.loadStudentsForClass();
    }

    static void onSubmitDone(AttendanceFragment f) {
        f.submitBtn.setEnabled(true);
        f.submitBtn.setText("Submit Attendance");
        Toast.makeText(f.requireContext(), "Attendance submitted successfully!", Toast.LENGTH_SHORT).show();
        // Switching to history mode reloads the records, so the submitted entries can appear in
        // the list and the summary.
        f.switchMode(false);
    }

    static void onSubmitFailed(AttendanceFragment f, String error) {
        f.submitBtn.setEnabled(true);
        f.submitBtn.setText("Submit Attendance");
        ViewStyler.showMessage("Failed: ", error, f.requireContext(), Toast.LENGTH_SHORT);
    }

    /**
     * Opens a date picker that starts on today. The picked date replaces selectedDate and is shown
     * on both the button and the take-mode header.
     */
    private void showDatePicker() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        android.app.DatePickerDialog dp = new android.app.DatePickerDialog(requireContext(),
            (view, year, month, day) -> callOnDateSet(this, view, year, month, day),
            cal.get(java.util.Calendar.YEAR),
            cal.get(java.util.Calendar.MONTH),
            cal.get(java.util.Calendar.DAY_OF_MONTH));
        dp.show();
    }

    /**
     * Fetches the tenant's classes with the session token and tenant slug, rebuilds the spinner
     * adapter, and falls back to a single placeholder entry on an empty result, a parse failure or
     * a request error.
     */
    private void loadClasses() {
        ApiClient.get("/api/v1/academic/classes", session.getToken(), session.getTenantSlug(),
            new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject json) {
                    if (!isAdded()) return;
                    try {
                        classes.clear();
                        org.json.JSONArray arr = json.optJSONArray("classes");
                        // Accepts the list under either "classes" or "data". If neither key is
                        // present, the list stays empty and the placeholder is used.
                        if (arr == null) arr = json.optJSONArray("data");
                        if (arr != null) for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            classes.add(new ClassItem(
                                o.optString("id", ""),
                                o.optString("name", o.optString("className", "")),
                                o.optString("section", "")));
                        }
                        // An empty id marks the placeholder, which submitAttendance rejects with
                        // "Please select a class".
                        if (classes.isEmpty()) classes.add(new ClassItem("", "Select Class", ""));
                        ArrayAdapter<ClassItem> adapter = new ArrayAdapter<>(requireContext(),
                            android.R.layout.simple_spinner_item, classes);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        classSpinner.setAdapter(adapter);
                        // Selects position 0 explicitly only when that entry has an empty id.
                        if (!classes.isEmpty() && classes.get(0).id.isEmpty()) classSpinner.setSelection(0);
                    } catch (Exception e) {
                        // A malformed entry partway through discards any classes already parsed
                        // and leaves only the placeholder.
                        classes.clear();
                        classes.add(new ClassItem("", "Select Class", ""));
                        ArrayAdapter<ClassItem> adapter = new ArrayAdapter<>(requireContext(),
                            android.R.layout.simple_spinner_item, classes);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        classSpinner.setAdapter(adapter);
                    }
                }
                @Override public void onError(String error) {
                    if (!isAdded()) return;
                    classes.clear();
                    classes.add(new ClassItem("", "Select Class", ""));
                    ArrayAdapter<ClassItem> adapter = new ArrayAdapter<>(requireContext(),
                        android.R.layout.simple_spinner_item, classes);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    classSpinner.setAdapter(adapter);
                }
            });
    }

    /**
     * Shows the spinner while hiding the history panel and empty state, then fetches all manual
     * attendance records. On success it fills historyRecords, refreshes the adapter and summary,
     * and chooses between the list and the empty state. Any failure shows the empty state.
     */
    private void loadHistory() {
        loading.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.GONE);
        emptyState.setVisibility(View.GONE);
        ApiClient.get("/api/v1/attendance/manual", session.getToken(), session.getTenantSlug(),
            new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject json) {
                    if (!isAdded()) return;
                    loading.setVisibility(View.GONE);
                    try {
                        historyRecords.clear();
                        org.json.JSONArray arr = json.optJSONArray("records");
                        // Like loadClasses, this accepts either "records" or "data" as the array
                        // key.
                        if (arr == null) arr = json.optJSONArray("data");
                        if (arr != null) for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            historyRecords.add(new AttendanceRecord(
                                o.optString("id", ""),
                                formatDate(o.optString("timestamp", o.optString("date", ""))),
                                o.optString("personName", o.optString("studentName", o.optString("studentId", ""))),
                                o.optString("className", ""),
                                o.optString("section", ""),
                                o.optString("status", "PRESENT")));
                        }
                        historyAdapter.notifyDataSetChanged();
                        updateSummaryStats();
                        // The first load runs in take mode; the panel shows only in history mode.
                        historyView.setVisibility(isTakeMode ? View.GONE : View.VISIBLE);
                        // The history panel stays visible; only the empty state and the list swap,
                        // based on whether any record was parsed.
                        emptyState.setVisibility(historyRecords.isEmpty() ? View.VISIBLE : View.GONE);
                        historyList.setVisibility(historyRecords.isEmpty() ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        historyView.setVisibility(isTakeMode ? View.GONE : View.VISIBLE);
                        emptyState.setVisibility(View.VISIBLE);
                    }
                }
                @Override public void onError(String error) {
                    if (!isAdded()) return;
                    loading.setVisibility(View.GONE);
                    historyView.setVisibility(isTakeMode ? View.GONE : View.VISIBLE);
                    emptyState.setVisibility(View.VISIBLE);
                }
            });
    }

    /**
     * Hides the list, the mark-all bar and the submit button while fetching, then rebuilds
     * attendStudents from the response. Every kept student starts as present, so reloading
     * discards unsent toggles.
     */
    private void loadStudentsForClass() {
        final int seq = ++studentsRequestSeq;
        loading.setVisibility(View.VISIBLE);
        attendanceStudentList.setVisibility(View.GONE);
        markAllBar.setVisibility(View.GONE);
        submitBtn.setVisibility(View.GONE);

        String endpoint = "/api/v1/students";
        if (selectedClass != null && !selectedClass.id.isEmpty()) {
            // The class id is only added as a query when a real class is selected. Either way, the
            // response is also filtered on the client below.
            endpoint += "?class=" + selectedClass.id;
        }

        // Students are matched against the class name, or the class id when the name is empty
        final String filterClass = (selectedClass != null && selectedClass.name != null && !selectedClass.name.isEmpty())
                ? selectedClass.name.trim()
                : (selectedClass != null ? selectedClass.id : "");

        ApiClient.get(endpoint, session.getToken(), session.getTenantSlug(),
            new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject json) {
                    if (!isAdded() || seq != studentsRequestSeq) return;
                    loading.setVisibility(View.GONE);
                    try {
                        attendStudents.clear();
                        org.json.JSONArray arr = json.optJSONArray("students");
                        if (arr != null) for (int i = 0; i < arr.length(); i++) {
                            JSONObject o = arr.getJSONObject(i);
                            String sid = o.optString("id", o.optString("_id", ""));
                            // Reads "class_" first and then "class". A student with neither gets
                            // an empty class string and is kept only when filterClass is empty
                            // too.
                            String studentClass = o.optString("class_", o.optString("class", ""));
                            // Keep only students of the selected class
                            if (filterClass.isEmpty() || studentClass.trim().equalsIgnoreCase(filterClass)) {
                                String sname = (o.optString("firstName", "") + " " + o.optString("lastName", "")).trim();
                                // When first and last name are both blank, "name" is used, or else
                                // a positional label: the student at index 2 becomes "Student 3".
                                // The index counts every array entry, including ones filtered out.
                                if (sname.isEmpty()) sname = o.optString("name", "Student " + (i + 1));
                                attendStudents.add(new StudentAttendItem(sid, sname, true));
                            }
                        }
                        // The header count and the visibility of the controls follow the filtered
                        // size, so an empty class shows "0 students" with no submit button.
                        attendAdapter.notifyDataSetChanged();
                        attendanceDateDisplay.setText(selectedDate);
                        attendanceStudentCount.setText(attendStudents.size() + " students");
                        markAllBar.setVisibility(attendStudents.isEmpty() ? View.GONE : View.VISIBLE);
                        submitBtn.setVisibility(attendStudents.isEmpty() ? View.GONE : View.VISIBLE);
                        attendanceStudentList.setVisibility(attendStudents.isEmpty() ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        Toast.makeText(requireContext(), "Error loading students", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override public void onError(String error) {
                    if (!isAdded() || seq != studentsRequestSeq) return;
                    loading.setVisibility(View.GONE);
                    ViewStyler.showMessage("Failed to load students: ", error, requireContext(), Toast.LENGTH_SHORT);
                }
            });
    }

    /**
     * Marks every loaded student present. Rebinding redraws each row's toggle from the changed
     * flags.
     */
    private void setAllPresent() {
        for (StudentAttendItem item : attendStudents) item.present = true;
        attendAdapter.notifyDataSetChanged();
    }

    /**
     * Same as setAllPresent, but marks every student absent.
     */
    private void setAllAbsent() {
        for (StudentAttendItem item : attendStudents) item.present = false;
        attendAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one payload with the date, class id, section and a record per loaded student, then
     * posts it. The button is disabled while the request runs and is restored by whichever
     * callback answers.
     */
    private void submitAttendance() {
        if (attendStudents.isEmpty()) {
            Toast.makeText(requireContext(), "No students to submit", Toast.LENGTH_SHORT).show();
            return;
        }
        // Refuses both a missing selection and the placeholder entry, whose id is empty.
        if (selectedClass == null || selectedClass.id.isEmpty()) {
            Toast.makeText(requireContext(), "Please select a class", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Every loaded student is sent, with the present flag mapped to "PRESENT" or "ABSENT",
            // the same strings the history view and the summary compare against.
            JSONObject payload = new JSONObject();
            payload.put("date", selectedDate);
            payload.put("classId", selectedClass.id);
            payload.put("section", selectedClass.section);
            org.json.JSONArray records = new org.json.JSONArray();
            for (StudentAttendItem item : attendStudents) {
                JSONObject rec = new JSONObject();
                rec.put("studentId", item.id);
                rec.put("status", item.present ? "PRESENT" : "ABSENT");
                records.put(rec);
            }
            payload.put("records", records);

            // Disabling the button before posting stops a second tap from sending the same records
            // again while the first request is running.
            submitBtn.setEnabled(false);
            submitBtn.setText("Submitting...");
            ApiClient.post("/api/v1/attendance/manual", payload, session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject json) {
                        // A 4xx reply reaches onSuccess too (it carries _statusCode); it is a
                        // failure, not a submitted sheet.
                        int sc = json.optInt("_statusCode", 200);
                        if (sc >= 300) { onError(json.optString("error", "HTTP " + sc)); return; }
                        if (!isAdded()) return;
                        // UI changes in both callbacks are posted to the main thread through the
                        // activity.
                        requireActivity().runOnUiThread(() -> onSubmitDone(AttendanceFragment.this));
                    }
                    @Override public void onError(String error) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> onSubmitFailed(AttendanceFragment.this, error));
                    }
                });
        } catch (Exception e) {
            // Reached when building the JSON throws. The button is reset here because it may
            // already have been disabled.
            submitBtn.setEnabled(true);
            submitBtn.setText("Submit Attendance");
            Toast.makeText(requireContext(), "Error creating request", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts only status "PRESENT" as present and every other value as absent. The percentage is
     * truncated toward zero.
     */
    private void updateSummaryStats() {
        int present = 0, absent = 0;
        for (AttendanceRecord r : historyRecords) {
            if ("PRESENT".equals(r.status)) present++;
            else absent++;
        }
        summaryPresentCount.setText(String.valueOf(present));
        summaryAbsentCount.setText(String.valueOf(absent));
        int total = present + absent;
        // For example, 2 present and 1 absent gives 200.0 / 3 = 66.67, shown as "66%". With no
        // records the figure is "0%" instead of a division by zero.
        String pct = total > 0 ? (int)(present * 100.0 / total) + "%" : "0%";
        summaryPercentText.setText(pct);
    }

    /**
     * Parses the first 19 characters as a local date-time without a zone, so any fractional
     * seconds or zone suffix after them are ignored. The result is reformatted as day, short month
     * name and year. If parsing fails, the first 10 characters are returned, or the whole value if
     * it is shorter.
     */
    private String formatDate(String raw) {
        if (raw == null || raw.isEmpty()) return "";
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            java.util.Date date = sdf.parse(raw.length() > 19 ? raw.substring(0, 19) : raw);
            return new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.US).format(date);
        } catch (Exception e) { return raw.length() > 10 ? raw.substring(0, 10) : raw; }
    }

    private int dpToPx(int dp) {
        // Truncates after scaling: on a density of 1.5, 20dp becomes 30px and 1dp becomes 1px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The spinner's ArrayAdapter shows toString(), which gives "name - section" or just the name
     * when the section is empty.
     */
    public static class ClassItem {
        String id, name, section;
        public ClassItem(String id, String name, String section) { this.id = id; this.name = name; this.section = section; }
        @Override public String toString() {
            return (section != null && !section.isEmpty()) ? name + " - " + section : name;
        }
    }

    /**
     * One row of the take-mode list; present is changed in place by the row buttons and the
     * mark-all actions.
     */
    public static class StudentAttendItem {
        String id, name;
        boolean present;
        public StudentAttendItem(String id, String name, boolean present) { this.id = id; this.name = name; this.present = present; }
    }

    /**
     * One parsed history entry; date already holds the formatted text, not the raw server value.
     */
    public static class AttendanceRecord {
        String id, date, studentName, className, section, status;
        public AttendanceRecord(String id, String date, String studentName, String className, String section, String status) {
            this.id = id; this.date = date; this.studentName = studentName; this.className = className; this.section = section; this.status = status;
        }
    }

    /**
     * Binds attendStudents to rows with an initials avatar and a present/absent toggle pair.
     */
    public class AttendanceStudentAdapter extends RecyclerView.Adapter<AttendanceStudentAdapter.VH> {
        ArrayList<StudentAttendItem> items;
        public AttendanceStudentAdapter(ArrayList<StudentAttendItem> items) { this.items = items; }

        @NonNull @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_attendance, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            StudentAttendItem item = items.get(position);
            holder.name.setText(item.name);
            // Takes the first two characters as they are, so "Ann Lee" becomes "AN", and a
            // one-letter name shows just that letter.
            String initials = item.name.length() >= 2 ? item.name.substring(0, 2) : item.name;
            holder.avatar.setText(initials.toUpperCase());

            updateToggle(holder, item.present);

            // Listeners are set again on every bind because holders are recycled. Each listener
            // updates the item it was bound with, so the change reaches submitAttendance without
            // notifying the adapter.
            holder.presentBtn.setOnClickListener(v -> callPresentClick(this, item, holder, v));
            holder.absentBtn.setOnClickListener(v -> callAbsentClick(this, item, holder, v));
        }

        static void callPresentClick(AttendanceStudentAdapter a, StudentAttendItem item, VH holder, View v) {
            item.present = true;
            a.updateToggle(holder, true);
        }

        static void callAbsentClick(AttendanceStudentAdapter a, StudentAttendItem item, VH holder, View v) {
            item.present = false;
            a.updateToggle(holder, false);
        }

        /**
         * Builds fresh rounded backgrounds for both buttons on every call, filling the chosen one
         * with its accent color and giving the other a neutral fill and border, so exactly one
         * button looks selected.
         */
        private void updateToggle(VH holder, boolean present) {
            android.graphics.drawable.GradientDrawable pBg = new android.graphics.drawable.GradientDrawable();
            pBg.setCornerRadius(dpToPx(20));
            pBg.setColor(present ? 0xFF22C55E : 0xFFF1F5F9);
            pBg.setStroke(dpToPx(1), present ? 0xFF22C55E : 0xFFE2E8F0);
            holder.presentBtn.setBackground(pBg);
            holder.presentBtn.setTextColor(present ? 0xFFFFFFFF : 0xFF22C55E);

            android.graphics.drawable.GradientDrawable aBg = new android.graphics.drawable.GradientDrawable();
            aBg.setCornerRadius(dpToPx(20));
            aBg.setColor(!present ? 0xFFEF4444 : 0xFFF1F5F9);
            aBg.setStroke(dpToPx(1), !present ? 0xFFEF4444 : 0xFFE2E8F0);
            holder.absentBtn.setBackground(aBg);
            holder.absentBtn.setTextColor(!present ? 0xFFFFFFFF : 0xFFEF4444);
        }

        @Override public int getItemCount() { return items.size(); }

        public class VH extends RecyclerView.ViewHolder {
            TextView name, avatar, presentBtn, absentBtn;
            public VH(@NonNull View v) {
                super(v);
                name = v.findViewById(R.id.attendStudentName);
                avatar = v.findViewById(R.id.attendStudentAvatar);
                presentBtn = v.findViewById(R.id.attendPresentBtn);
                absentBtn = v.findViewById(R.id.attendAbsentBtn);
            }
        }
    }

    /**
     * Read-only rows for historyRecords; nothing in a row changes data.
     */
    public class AttendanceHistoryAdapter extends RecyclerView.Adapter<AttendanceHistoryAdapter.VH> {
        ArrayList<AttendanceRecord> items;
        public AttendanceHistoryAdapter(ArrayList<AttendanceRecord> items) { this.items = items; }

        @NonNull @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_record, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            AttendanceRecord rec = items.get(position);
            holder.studentName.setText(rec.studentName);
            holder.date.setText(rec.date);
            // Trimming drops the trailing space when the section is empty, so only the class name
            // remains.
            holder.className.setText((rec.className + " " + rec.section).trim());
            // Uses the same "PRESENT" comparison as updateSummaryStats, so the row badges and the
            // summary counts always agree.
            boolean present = "PRESENT".equals(rec.status);
            holder.status.setText(present ? "Present" : "Absent");
            android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
            bg.setCornerRadius(dpToPx(12));
            bg.setColor(present ? 0xFFDCFCE7 : 0xFFFEE2E2);
            holder.status.setBackground(bg);
            holder.status.setTextColor(present ? 0xFF22C55E : 0xFFEF4444);
        }

        @Override public int getItemCount() { return items.size(); }

        public class VH extends RecyclerView.ViewHolder {
            TextView studentName, date, className, status;
            public VH(@NonNull View v) {
                super(v);
                studentName = v.findViewById(R.id.recordStudentName);
                date = v.findViewById(R.id.recordDate);
                className = v.findViewById(R.id.recordClassName);
                status = v.findViewById(R.id.recordStatus);
            }
        }
    }
}
