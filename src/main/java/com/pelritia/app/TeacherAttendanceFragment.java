/*
 * Builds the teacher attendance screen entirely in code, with no layout file: a swipe-to-refresh
 * scroll view whose content first shows a spinner, then either an empty message or the full form.
 * The class list loads once the view exists. Choosing a class, or changing the date after one is
 * chosen, fetches saved attendance for that class and date; if none comes back, it falls back to
 * the class roster with everyone marked present. Each student row has a tappable badge that flips
 * between present and absent and refreshes the totals line. Submitting reads the badges back out
 * of the view tree and posts one record per row, and every network callback checks the fragment is
 * still attached before touching views on the main thread.
 */
package com.pelritia.app;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherAttendanceFragment extends Fragment {
    /**
     * Created in onCreateView and used for the token and tenant slug on every request.
     */
    private SessionManager session;
    /**
     * content holds the whole screen and is cleared on every rebuild; attendanceList holds only
     * the student rows and dividers, and submitAttendance reads its children back, so its row
     * structure must stay as displayAttendanceList builds it.
     */
    LinearLayout content, attendanceList;
    ProgressBar loading;
    /**
     * Kept from the last class load; the spinner, its selection handler and resolveClassName all
     * index into or search this array.
     */
    private JSONArray classesArray;
    /**
     * The list last shown in attendanceList; submitAttendance requires it to be non-empty and uses
     * it to look up IDs by display name.
     */
    private JSONArray studentsArray;
    /**
     * Stays null until a class is picked in the spinner, so a date change before that only updates
     * the label.
     */
    private String currentClassId;
    /**
     * Always in "yyyy-MM-dd" form; starts as today's date and is sent both as a query parameter
     * and in the submit payload.
     */
    private String selectedDate;
    private JSONObject selectedClass;
    /**
     * Recreated by each buildUI call, so it always points at the copy currently on screen.
     */
    TextView statsText;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());
        // Locale.US keeps the digits ASCII and the pattern stable whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        selectedDate = sdf.format(new Date());

        // The refresh layout wraps the scroll view and is the root view handed back to the
        // fragment.
        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        // Lets content stretch to the full screen height even when it is shorter, leaving room for
        // the centered spinner and empty message.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        // Visible until loadClasses answers; buildUI and showEmpty both remove it when they clear
        // content.
        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams loadParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadParams.gravity = Gravity.CENTER;
        loadParams.topMargin = dp(60);
        loading.setLayoutParams(loadParams);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);

        // Pulling down rebuilds from scratch, discarding the chosen class's rows and any
        // unsubmitted badge changes.
        swipeRefresh.setOnRefreshListener(() -> {
            resetAndLoadClasses();
        });

        return swipeRefresh;
    }

    private void resetAndLoadClasses() {
        // Clears the form so a stale class list is not left on screen while the new one loads.
        content.removeAllViews();
        content.addView(loading);
        currentClassId = null;
        studentsArray = null;
        loading.setVisibility(View.VISIBLE);
        loadClasses();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in onCreateView, so the views the callbacks update
        // already exist.
        loadClasses();
    }

    private void loadClasses() {
        ApiClient.get("/api/v1/academic/classes", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A callback can arrive after the user has left the screen; requireActivity would
                // then throw, so results for a detached fragment are dropped.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showClasses(response));
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    showEmpty("Failed to load classes");
                });
            }
        });
    }

    void showClasses(JSONObject response) {
        // Accepts either a top-level "classes" array or one nested under "data"; if
        // both are missing, the empty message is shown.
        classesArray = response.optJSONArray("classes");
        if (classesArray == null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) classesArray = data.optJSONArray("classes");
        }
        loading.setVisibility(View.GONE);
        // Stops the pull-to-refresh indicator whether this load came from a swipe or
        // from onViewCreated.
        swipeRefresh.setRefreshing(false);
        if (classesArray != null && classesArray.length() > 0) {
            buildUI();
        } else {
            showEmpty("No classes assigned");
        }
    }

    private void buildUI() {
        // Removes the initial progress bar, or a previous build, before adding the form.
        content.removeAllViews();

        // The order of addition is the on-screen order: header, class picker, date row, student
        // card, submit button, then bottom spacing.
        content.addView(makeHeader());
        content.addView(makeClassSelector());
        content.addView(makeDateSelector());

        // The card wraps statsText and attendanceList; both fields are replaced here, so rows from
        // a previous build are dropped.
        LinearLayout studentsCard = makeCard();
        LinearLayout studentsInner = new LinearLayout(requireContext());
        studentsInner.setOrientation(LinearLayout.VERTICAL);
        studentsInner.setPadding(dp(8), dp(8), dp(8), dp(8));

        // Stats row
        statsText = new TextView(requireContext());
        // Holds a hint until updateStats or a load message replaces it.
        statsText.setText("Select a class to begin");
        statsText.setTextSize(13);
        statsText.setTextColor(0xFF64748B);
        statsText.setPadding(dp(4), dp(4), dp(4), dp(8));
        studentsInner.addView(statsText);

        attendanceList = new LinearLayout(requireContext());
        attendanceList.setOrientation(LinearLayout.VERTICAL);
        studentsInner.addView(attendanceList);

        studentsCard.addView(studentsInner);
        content.addView(studentsCard);

        content.addView(makeSubmitButton());

        // A blank 40dp view keeps the submit button off the bottom edge when the page is scrolled
        // to the end.
        View bottomSpace = new View(requireContext());
        bottomSpace.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        content.addView(bottomSpace);
    }

    private TextView makeHeader() {
        TextView tv = new TextView(requireContext());
        tv.setText("Take Attendance");
        tv.setTextSize(20);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(0xFF0F172A);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(16), dp(16), dp(16), dp(4));
        tv.setLayoutParams(lp);
        return tv;
    }

    private LinearLayout makeClassSelector() {
        LinearLayout wrapper = new LinearLayout(requireContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wlp.setMargins(dp(16), 0, dp(16), dp(12));
        wrapper.setLayoutParams(wlp);

        TextView label = new TextView(requireContext());
        label.setText("Select Class");
        label.setTextSize(13);
        label.setTextColor(0xFF64748B);
        label.setPadding(0, 0, 0, dp(4));
        wrapper.addView(label);

        Spinner spinner = new Spinner(requireContext());
        List<String> classNames = new ArrayList<>();
        // Entry 0 is a placeholder, so the selection handler subtracts one to reach the matching
        // class object.
        classNames.add("-- Choose Class --");
        if (classesArray != null) {
            for (int i = 0; i < classesArray.length(); i++) {
                JSONObject cls = classesArray.optJSONObject(i);
                if (cls != null) {
                    // Falls back through "name", then "classname", then the literal "Class"; a
                    // non-empty "section" or "sectionname" is appended, giving e.g. "Grade 5 - B".
                    String name = cls.optString("name", cls.optString("classname", "Class"));
                    String section = cls.optString("section", cls.optString("sectionname", ""));
                    if (!section.isEmpty()) name += " - " + section;
                    classNames.add(name);
                }
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
            android.R.layout.simple_spinner_item, classNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial position 0 once it is laid out; ignoring position
                // 0 keeps both that event and the placeholder from starting a load.
                if (position > 0) {
                    // Position 3, for example, picks classesArray index 2.
                    selectedClass = classesArray.optJSONObject(position - 1);
                    if (selectedClass != null) {
                        currentClassId = selectedClass.optString("id");
                        loadStudentsForClass(currentClassId);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        wrapper.addView(spinner);
        return wrapper;
    }

    private LinearLayout makeDateSelector() {
        LinearLayout wrapper = new LinearLayout(requireContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wlp.setMargins(dp(16), 0, dp(16), dp(12));
        wrapper.setLayoutParams(wlp);

        TextView label = new TextView(requireContext());
        label.setText("Date");
        label.setTextSize(13);
        label.setTextColor(0xFF64748B);
        label.setPadding(0, 0, 0, dp(4));
        wrapper.addView(label);

        // Date row with picker button
        LinearLayout dateRow = new LinearLayout(requireContext());
        dateRow.setOrientation(LinearLayout.HORIZONTAL);
        dateRow.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable dateBg = new GradientDrawable();
        dateBg.setCornerRadius(dp(12));
        dateBg.setColor(0xFFFFFFFF);
        dateRow.setBackground(dateBg);
        dateRow.setPadding(dp(14), dp(12), dp(14), dp(12));

        TextView dateText = new TextView(requireContext());
        dateText.setText(formatDateDisplay(selectedDate));
        dateText.setTextSize(14);
        dateText.setTextColor(0xFF0F172A);
        // Zero width with weight 1 lets the date text take the remaining row width, which pushes
        // "Change" to the right edge.
        dateText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        dateRow.addView(dateText);

        TextView changeBtn = new TextView(requireContext());
        changeBtn.setText("Change");
        changeBtn.setTextSize(13);
        changeBtn.setTextColor(0xFF2563EB);
        changeBtn.setTypeface(null, Typeface.BOLD);
        dateRow.addView(changeBtn);

        // The label is passed along so the picker can update this exact TextView.
        changeBtn.setOnClickListener(v -> openDatePicker(dateText, v));

        wrapper.addView(dateRow);
        return wrapper;
    }

    private void openDatePicker(TextView dateText, View v) {
        // The dialog opens on the current calendar date, not on selectedDate.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(),
            (view, year, month, day) -> {
                // DatePickerDialog months are zero-based, so month 0 and day 7 become "-01-07"
                // after the +1 and zero padding, which matches the "yyyy-MM-dd" form used by the
                // server calls and formatDateDisplay.
                selectedDate = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                dateText.setText(formatDateDisplay(selectedDate));
                // Reloads only once a class has been chosen; otherwise the new date is simply used
                // at the next class selection.
                if (currentClassId != null) loadStudentsForClass(currentClassId);
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void loadStudentsForClass(String classId) {
        // A small progress bar inside the list shows while the request runs; each callback clears
        // it first.
        attendanceList.removeAllViews();
        ProgressBar ploading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plp.gravity = Gravity.CENTER;
        plp.topMargin = dp(20);
        ploading.setLayoutParams(plp);
        attendanceList.addView(ploading);

        // Asks for attendance already saved for this class and date.
        String requestDate = selectedDate;
        ApiClient.get("/api/v1/teacher/attendance?classId=" + classId + "&date=" + selectedDate,
            session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    if (!classId.equals(currentClassId) || !requestDate.equals(selectedDate)) return;
                    showSavedAttendance(response, classId);
                });
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    if (!classId.equals(currentClassId) || !requestDate.equals(selectedDate)) return;
                    attendanceList.removeAllViews();
                    // Any error here also falls back to the roster, so the teacher can still mark
                    // attendance when this lookup fails.
                    loadStudentListForClass(classId);
                });
            }
        });
    }

    void showSavedAttendance(JSONObject response, String classId) {
        attendanceList.removeAllViews();
        JSONArray list = response.optJSONArray("data");
        // A non-empty "data" array means saved records exist, so rows show their
        // stored status; an empty or missing array falls back to the roster.
        if (list != null && list.length() > 0) {
            studentsArray = list;
            displayAttendanceList(list, true);
        } else {
            loadStudentListForClass(classId);
        }
    }

    void loadStudentListForClass(String classId) {
        // Resolved before the request so the filter compares against the class chosen when the
        // load began.
        String expectedClassName = resolveClassName(classId);
        String requestDate = selectedDate;
        ApiClient.get("/api/v1/students?classId=" + classId, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    if (!classId.equals(currentClassId) || !requestDate.equals(selectedDate)) return;
                    showRoster(response, expectedClassName);
                });
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    statsText.setText("Could not load students");
                });
            }
        });
    }

    void showRoster(JSONObject response, String expectedClassName) {
        attendanceList.removeAllViews();
        // The roster may arrive as "data", as "students", or as "students" nested in a
        // "data" object; the first one found wins.
        JSONArray list = response.optJSONArray("data");
        if (list == null) list = response.optJSONArray("students");
        if (list == null) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) list = data.optJSONArray("students");
        }
        if (list == null || list.length() == 0) {
            statsText.setText("No students found in this class");
        } else {
            // Keeps only students whose trimmed "class_" (or "class") field equals the
            // class name, ignoring case, so " grade 5 " matches "Grade 5"; an empty
            // expected name means the class was not found, and the list is used
            // unfiltered.
            if (!expectedClassName.isEmpty()) {
                JSONArray filtered = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject student = list.optJSONObject(i);
                    if (student == null) continue;
                    String studentClassName = student.optString("class_", student.optString("class", "")).trim();
                    if (studentClassName.equalsIgnoreCase(expectedClassName)) {
                        filtered.put(student);
                    }
                }
                list = filtered;
            }
            // Filtering can leave nothing even when the server returned students,
            // which shows the same message as an empty roster.
            if (list.length() == 0) {
                statsText.setText("No students found in this class");
                return;
            }
            studentsArray = list;
            // false makes every roster row start as PRESENT regardless of any status
            // field.
            displayAttendanceList(list, false);
        }
    }

    /**
     * Searches classesArray linearly for the entry whose "id" equals classId and returns its
     * trimmed "name" or "classname"; returns "" when either input is null or nothing matches.
     */
    private String resolveClassName(String classId) {
        if (classId == null || classesArray == null) return "";
        for (int i = 0; i < classesArray.length(); i++) {
            JSONObject cls = classesArray.optJSONObject(i);
            if (cls == null) continue;
            if (classId.equals(cls.optString("id"))) {
                return cls.optString("name", cls.optString("classname", "")).trim();
            }
        }
        return "";
    }

    /**
     * isAttendanceData decides whether each row's status comes from the record or defaults to
     * PRESENT; statusViews collects every badge so updateStats can recount them after each tap.
     */
    private void displayAttendanceList(JSONArray list, boolean isAttendanceData) {
        attendanceList.removeAllViews();
        List<View> statusViews = new ArrayList<>();

        for (int i = 0; i < list.length(); i++) {
            JSONObject student = list.optJSONObject(i);
            if (student == null) continue;

            // The student identifier: the first of "studentId", "student_id" or "id" present, or ""
            // if none is.
            String studentId = student.optString("studentId", student.optString("student_id", student.optString("id")));
            String firstName = student.optString("firstName", student.optString("firstname", student.optString("first_name", "")));
            String lastName = student.optString("lastName", student.optString("lastname", student.optString("last_name", "")));
            String fullName = firstName + (lastName.isEmpty() ? "" : " " + lastName);
            // With no first or last name, the label falls back to "name", "studentName",
            // "student_name", then "Student".
            String displayName = fullName.trim().isEmpty() ? student.optString("name", student.optString("studentName", student.optString("student_name", "Student"))) : fullName.trim();
            String rollNo = student.optString("rollNumber", student.optString("roll_number", student.optString("roll", "")));
            // Roster rows have no saved status, so they default to PRESENT.
            String status = isAttendanceData ? student.optString("status", "PRESENT") : "PRESENT";

            // Student row
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(10), dp(8), dp(10), dp(8));

            // Divider
            if (i > 0) {
                // Dividers go only between rows, added before each row after the first;
                // submitAttendance skips them because they are plain Views, not LinearLayouts.
                View divider = new View(requireContext());
                divider.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
                GradientDrawable dbg = new GradientDrawable();
                dbg.setColor(0xFFE2E8F0);
                divider.setBackground(dbg);
                attendanceList.addView(divider);
            }

            LinearLayout infoLayout = new LinearLayout(requireContext());
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            infoLayout.setPadding(dp(4), 0, 0, 0);

            TextView nameTv = new TextView(requireContext());
            nameTv.setText(displayName);
            nameTv.setTextSize(14);
            nameTv.setTypeface(null, Typeface.BOLD);
            nameTv.setTextColor(0xFF0F172A);
            infoLayout.addView(nameTv);

            if (!rollNo.isEmpty()) {
                TextView rollTv = new TextView(requireContext());
                rollTv.setText("Roll: " + rollNo);
                rollTv.setTextSize(11);
                rollTv.setTextColor(0xFF94A3B8);
                infoLayout.addView(rollTv);
            }
            row.addView(infoLayout);

            // Status badge (tappable)
            final boolean[] isPresent = {status.equalsIgnoreCase("PRESENT")};
            // Any status other than PRESENT, compared without case, shows as ABSENT, so a badge
            // only ever holds one of those two texts. The one-element array gives the click lambda
            // a mutable flag, since captured locals must be effectively final.
            TextView statusBadge = new TextView(requireContext());
            statusBadge.setText(isPresent[0] ? "PRESENT" : "ABSENT");
            statusBadge.setTextSize(12);
            statusBadge.setTypeface(null, Typeface.BOLD);
            statusBadge.setTextColor(0xFFFFFFFF);
            statusBadge.setPadding(dp(14), dp(6), dp(14), dp(6));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(20));
            bg.setColor(isPresent[0] ? 0xFF059669 : 0xFFEF4444);
            statusBadge.setBackground(bg);
            statusBadge.setGravity(Gravity.CENTER);
            // The margins set right after this apply because getLayoutParams returns this same
            // params object.
            statusBadge.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) statusBadge.getLayoutParams()).setMargins(dp(8), 0, 0, 0);
            statusViews.add(statusBadge);

            // Each tap flips the flag, relabels the badge, recolors it with a fresh drawable and
            // recounts every badge.
            statusBadge.setOnClickListener(v -> toggleStudentStatus(this, isPresent, statusBadge, list, statusViews, v));

            row.addView(statusBadge);
            attendanceList.addView(row);

            // The tag key must match the one submitAttendance reads; it only has to be set before
            // submit, not before the row is added.
            statusBadge.setTag(R.id.default_tag, studentId); // Store student ID for submit
        }

        // Sets the totals once for the initial statuses.
        updateStats(list.length(), statusViews);
    }

    static void toggleStudentStatus(TeacherAttendanceFragment f, boolean[] isPresent, TextView statusBadge, JSONArray list, List<View> statusViews, View v) {
        isPresent[0] = !isPresent[0];
        statusBadge.setText(isPresent[0] ? "PRESENT" : "ABSENT");
        GradientDrawable sbg = new GradientDrawable();
        sbg.setCornerRadius(f.dp(20));
        sbg.setColor(isPresent[0] ? 0xFF059669 : 0xFFEF4444);
        statusBadge.setBackground(sbg);
        f.updateStats(list.length(), statusViews);
    }

    /**
     * Counts badges whose text is exactly "PRESENT" and takes absent as the remainder: total 30
     * with 26 present prints "Total: 30  |  Present: 26  |  Absent: 4".
     */
    private void updateStats(int total, List<View> statusViews) {
        int present = 0;
        for (View v : statusViews) {
            TextView tv = (TextView) v;
            if (tv.getText().toString().equals("PRESENT")) present++;
        }
        statsText.setText("Total: " + total + "  |  Present: " + present + "  |  Absent: " + (total - present));
        // Switches from the grey hint style to dark bold once real counts are shown.
        statsText.setTextColor(0xFF0F172A);
        statsText.setTypeface(null, Typeface.BOLD);
    }

    private LinearLayout makeSubmitButton() {
        LinearLayout wrapper = new LinearLayout(requireContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wlp.setMargins(dp(16), dp(16), dp(16), 0);
        wrapper.setLayoutParams(wlp);

        TextView btn = new TextView(requireContext());
        btn.setText("Submit Attendance");
        btn.setTextSize(16);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(Color.WHITE);
        btn.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(14));
        bg.setColor(0xFF059669);
        btn.setBackground(bg);
        btn.setPadding(0, dp(14), 0, dp(14));

        // The button is a styled TextView; a click starts the submit flow.
        btn.setOnClickListener(v -> submitAttendance());

        wrapper.addView(btn);
        return wrapper;
    }

    private void submitAttendance() {
        // Blocks submitting before a class has been picked or before any students were shown.
        if (currentClassId == null || studentsArray == null || studentsArray.length() == 0) {
            Toast.makeText(requireContext(), "Please select a class with students first", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONArray records = new JSONArray();
            // Iterate over students and find their status from the UI views
            for (int row = 0; row < attendanceList.getChildCount(); row++) {
                // Reads status from the badges on screen rather than from studentsArray, so taps
                // made since loading are included.
                View child = attendanceList.getChildAt(row);
                if (!(child instanceof LinearLayout)) continue;
                LinearLayout rowLayout = (LinearLayout) child;
                // Dividers and the loading progress bar fail these checks, so only real student
                // rows are read.
                if (rowLayout.getChildCount() < 2) continue;

                // Find the status badge (last view in the row)
                View lastChild = rowLayout.getChildAt(rowLayout.getChildCount() - 1);
                // Relies on displayAttendanceList placing the badge last and the info column first
                // in each row.
                if (!(lastChild instanceof TextView)) continue;
                TextView statusBadge = (TextView) lastChild;
                // Sent exactly as displayed, either "PRESENT" or "ABSENT".
                String status = statusBadge.getText().toString();

                // Find the student name from the info layout
                View infoChild = rowLayout.getChildAt(0);
                if (!(infoChild instanceof LinearLayout)) continue;
                LinearLayout infoLayout = (LinearLayout) infoChild;
                if (infoLayout.getChildCount() == 0) continue;
                TextView nameTv = (TextView) infoLayout.getChildAt(0);

                // Get studentId from tag (stored during display)
                String studentId = (String) statusBadge.getTag(R.id.default_tag);
                // Only a badge without a tag falls back to matching by the visible name.
                if (studentId == null) {
                    // Fallback: find by name match
                    for (int i = 0; i < studentsArray.length(); i++) {
                        // Rebuilds each student's label the same way displayAttendanceList does
                        // and takes the ID of the first exact match, so duplicate names resolve to
                        // the first student.
                        JSONObject s = studentsArray.optJSONObject(i);
                        if (s == null) continue;
                        String sFirstName = s.optString("firstName", s.optString("firstname", s.optString("first_name", "")));
                        String sLastName = s.optString("lastName", s.optString("lastname", s.optString("last_name", "")));
                        String sFullName = sFirstName + (sLastName.isEmpty() ? "" : " " + sLastName);
                        String sDisplayName = sFullName.trim().isEmpty() ? s.optString("name", s.optString("studentName", s.optString("student_name", ""))) : sFullName.trim();
                        if (sDisplayName.equals(nameTv.getText().toString())) {
                            studentId = s.optString("studentId", s.optString("student_id", s.optString("id")));
                            break;
                        }
                    }
                }

                // Rows whose ID cannot be found are left out of the payload.
                if (studentId != null) {
                    JSONObject entry = new JSONObject();
                    entry.put("studentId", studentId);
                    entry.put("status", status);
                    records.put(entry);
                }
            }

            // Stops when no row yielded an ID, so an empty records array is never posted.
            if (records.length() == 0) {
                Toast.makeText(requireContext(), "No records to submit", Toast.LENGTH_SHORT).show();
                return;
            }

            // The payload holds classId, the date in "yyyy-MM-dd" form, and records as objects of
            // studentId and status.
            JSONObject payload = new JSONObject();
            payload.put("classId", currentClassId);
            payload.put("date", selectedDate);
            payload.put("records", records);

            ApiClient.post("/api/v1/teacher/attendance", payload, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), "Attendance saved!", Toast.LENGTH_SHORT).show();
                    });
                }
                @Override
                public void onError(String error) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } catch (Exception e) {
            // Catches JSON errors from put and cast failures while walking the views, and shows
            // the message in a toast instead of crashing.
            Toast.makeText(requireContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private LinearLayout makeCard() {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(12), dp(12), dp(12), dp(12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(16), 0, dp(16), dp(12));
        card.setLayoutParams(lp);
        return card;
    }

    /**
     * Turns the stored "yyyy-MM-dd" string into a weekday, day, month abbreviation and year label;
     * if parsing fails, the raw string is returned unchanged.
     */
    private String formatDateDisplay(String dateStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat display = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            Date d = sdf.parse(dateStr);
            return display.format(d);
        } catch (Exception e) { return dateStr; }
    }

    /**
     * Replaces the entire screen, form included, with one centered grey message.
     */
    void showEmpty(String msg) {
        content.removeAllViews();
        TextView tv = new TextView(requireContext());
        tv.setText(msg);
        tv.setTextSize(16);
        tv.setTextColor(0xFF94A3B8);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(80), 0, 0);
        content.addView(tv);
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result: at density 2.0,
     * dp(16) is 32; at 1.5, dp(5) is 7.
     */
    private int dp(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }

    // Entry points for the glue listeners.
    static void resetAndLoadClasses(TeacherAttendanceFragment f) { f.resetAndLoadClasses(); }

    static void openDatePicker(TeacherAttendanceFragment f, TextView dateText, View v) { f.openDatePicker(dateText, v); }

    static void onSubmitClicked(TeacherAttendanceFragment f, View v) { f.submitAttendance(); }
}
