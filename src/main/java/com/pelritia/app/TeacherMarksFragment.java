/*
 * Builds a teacher's marks-entry screen entirely in code: dropdowns for exam, class and subject, a
 * button that loads the class's students, and a list of per-student numeric inputs that are posted
 * back as one batch. On view creation it fetches exams, then classes, then subjects in a strict
 * chain, each request started from the previous one's callback, and it draws the form only after
 * the third finishes. The spinners write their choices into the selected* fields, which the load
 * and save steps read later. marksContainer and statsText exist only after buildUI has run. Saving
 * walks the rows of marksContainer and reads the student id stored as a tag on each input.
 */
package com.pelritia.app;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherMarksFragment extends Fragment {

    /**
     * Callback for makeDropdownCard; it receives the chosen item's value field, or null when the
     * placeholder entry is picked.
     */
    public interface OnItemSelectedListener {
        void onSelected(String id);
    }

    private SessionManager session;
    private LinearLayout content;
    ProgressBar loading;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Null until a real entry is chosen in the matching spinner; onLoadStudentsClick refuses to
     * continue while any of the three ids is null.
     */
    private String selectedExamId;
    private String selectedClassId;
    private String selectedSubjectId;
    /**
     * Trimmed display name of the chosen class, or empty when none matched; loadStudentMarks uses
     * it to filter the returned students.
     */
    private String selectedClassName;
    /**
     * Both views are created in buildUI, so the student load and save steps must run after the
     * form has been built.
     */
    LinearLayout marksContainer;
    TextView statsText;

    /**
     * Filled by the load chain and never left null once a load finishes, because every error path
     * or unexpected shape falls back to an empty array.
     */
    private JSONArray examsArray;
    private JSONArray classesArray;
    JSONArray subjectsArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        // The hierarchy is SwipeRefreshLayout around a ScrollView around one vertical
        // LinearLayout, since SwipeRefreshLayout and ScrollView each hold a single child.
        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        // Shown centred in content until loadSubjects's callback hides it and buildUI replaces the
        // content.
        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scrollView.addView(content);
        swipeRefresh.addView(scrollView);

        // Pulling down clears the form and reruns the whole exams, classes and subjects chain; the
        // refresh indicator stays on until loadSubjects's callback turns it off.
        swipeRefresh.setOnRefreshListener(this::resetAndLoad);

        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the load only once the view exists, because the callbacks later touch content,
        // loading and swipeRefresh.
        loadInitialData();
    }

    private void resetAndLoad() {
        // Old spinners and the student list are dropped here so that buildUI starts from an empty
        // container.
        content.removeAllViews();
        content.addView(loading);
        loading.setVisibility(View.VISIBLE);
        loadInitialData();
    }

    private void loadInitialData() {
        // First step of the chain. The exams list is read from a top-level "data" array, or else
        // from data.exams, and becomes an empty array otherwise.
        ApiClient.get("/api/v1/exams", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(org.json.JSONObject data) {
                // The fragment may have been detached while the request was running; returning
                // here stops the chain so requireActivity and requireContext are not called on a
                // detached fragment.
                if (!isAdded()) return;
                examsArray = data.optJSONArray("data");
                if (examsArray == null) {
                    org.json.JSONObject dataObj = data.optJSONObject("data");
                    if (dataObj != null) examsArray = dataObj.optJSONArray("exams");
                }
                if (examsArray == null) examsArray = new JSONArray();
                loadClasses();
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                // A failed exams request does not stop the screen: the exam dropdown just shows
                // only its placeholder and the chain goes on.
                examsArray = new JSONArray();
                loadClasses();
            }
        });
    }

    private void loadClasses() {
        // Second step. Classes come from a top-level "classes" array or from data.classes; failure
        // again yields an empty list and continues.
        ApiClient.get("/api/v1/academic/classes", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(org.json.JSONObject data) {
                if (!isAdded()) return;
                classesArray = data.optJSONArray("classes");
                if (classesArray == null) {
                    org.json.JSONObject dataObj = data.optJSONObject("data");
                    if (dataObj != null) classesArray = dataObj.optJSONArray("classes");
                }
                if (classesArray == null) classesArray = new JSONArray();
                loadSubjects();
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                classesArray = new JSONArray();
                loadSubjects();
            }
        });
    }

    private void loadSubjects() {
        // Last step. Subjects come from a top-level "data" array or from data.subjects, and both
        // outcomes end by building the form.
        ApiClient.get("/api/v1/subjects", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(org.json.JSONObject data) {
                if (!isAdded()) return;
                readSubjects(data);
                // The view changes are handed to the main thread with runOnUiThread, which runs
                // them immediately if the callback is already on that thread.
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    buildUI();
                });
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                subjectsArray = new JSONArray();
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    buildUI();
                });
            }
        });
    }

    void readSubjects(org.json.JSONObject data) {
        subjectsArray = data.optJSONArray("data");
        if (subjectsArray == null) {
            org.json.JSONObject dataObj = data.optJSONObject("data");
            if (dataObj != null) subjectsArray = dataObj.optJSONArray("subjects");
        }
        if (subjectsArray == null) subjectsArray = new JSONArray();
    }

    void buildUI() {
        // Clears any earlier form so that a second call, for example after a refresh, does not
        // stack duplicate dropdowns.
        content.removeAllViews();

        // Header
        content.addView(makeHeader());

        // Exam dropdown
        content.addView(makeDropdownCard("Select Exam", examsArray,
                "name", "id", this::selectExam));

        // Class dropdown
        content.addView(makeDropdownCard("Select Class", classesArray,
                "name", "id", this::selectClass));

        // Subject dropdown
        content.addView(makeDropdownCard("Select Subject", subjectsArray,
                "name", "id", this::selectSubject));

        // Load Students button
        TextView btnLoad = new TextView(requireContext());
        btnLoad.setText("Load Students");
        btnLoad.setTextSize(14);
        btnLoad.setTextColor(0xFFFFFFFF);
        btnLoad.setTypeface(null, android.graphics.Typeface.BOLD);
        btnLoad.setPadding(dp(16), dp(12), dp(16), dp(12));
        btnLoad.setGravity(android.view.Gravity.CENTER);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setCornerRadius(dp(12));
        btnBg.setColor(0xFF2563EB);
        btnLoad.setBackground(btnBg);
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLp.leftMargin = dp(16); btnLp.rightMargin = dp(16);
        btnLp.topMargin = dp(8); btnLp.bottomMargin = dp(12);
        btnLoad.setLayoutParams(btnLp);
        // The button only checks that all three ids are set and then fetches students; marks entry
        // appears inside the list card below.
        btnLoad.setOnClickListener(v -> onLoadStudentsClick(v));
        content.addView(btnLoad);

        // Students list
        LinearLayout listCard = makeCard();
        listCard.setPadding(dp(8), dp(8), dp(8), dp(8));

        // Doubles as the status line: it shows the prompt, the "no students" or error messages,
        // and later the student count.
        statsText = new TextView(requireContext());
        statsText.setText("Select exam, class, and subject above, then load students");
        statsText.setTextSize(13); statsText.setTextColor(0xFF64748B);
        statsText.setPadding(dp(4), dp(4), dp(4), dp(8));
        listCard.addView(statsText);

        // Holds a progress bar, then the student rows with their dividers and the Save button;
        // saveMarks scans exactly these children.
        marksContainer = new LinearLayout(requireContext());
        marksContainer.setOrientation(LinearLayout.VERTICAL);
        listCard.addView(marksContainer);

        content.addView(listCard);

        View bottomSpacer = new View(requireContext());
        bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(60)));
        content.addView(bottomSpacer);
    }

    private void selectExam(String id) {
        selectedExamId = id;
    }

    /**
     * Stores the class id and looks up its name by matching the string "id" field. The name is
     * taken from "name", falling back to "classname", then trimmed; for example an entry
     * {"id":"7","name":"Grade 5 "} gives "Grade 5". Null or no match leaves the name empty, which
     * turns off the name filter when students are loaded.
     */
    private void selectClass(String id) {
        selectedClassId = id;
        selectedClassName = "";
        if (id != null && classesArray != null) {
            for (int i = 0; i < classesArray.length(); i++) {
                org.json.JSONObject cls = classesArray.optJSONObject(i);
                if (cls != null && id.equals(cls.optString("id"))) {
                    selectedClassName = cls.optString("name", cls.optString("classname", "")).trim();
                    break;
                }
            }
        }
    }

    private void selectSubject(String id) {
        selectedSubjectId = id;
    }

    private void onLoadStudentsClick(View v) {
        // The spinners report null for the placeholder, so picking "-- Choose --" again after a
        // real choice also blocks the load.
        if (selectedExamId == null || selectedClassId == null || selectedSubjectId == null) {
            Toast.makeText(requireContext(), "Please select all 3 dropdowns first", Toast.LENGTH_SHORT).show();
            return;
        }
        loadStudentMarks();
    }

    private void loadStudentMarks() {
        // Replaces any earlier student rows with a progress bar while the request runs; the
        // success and error callbacks both clear it.
        marksContainer.removeAllViews();
        ProgressBar pb = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.CENTER;
        lp.topMargin = dp(20);
        pb.setLayoutParams(lp);
        marksContainer.addView(pb);

        // Only the class id goes into the query; exam and subject are not sent until the marks are
        // saved.
        ApiClient.get("/api/v1/students?classId=" + selectedClassId,
                session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(org.json.JSONObject data) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showStudents(data));
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    marksContainer.removeAllViews();
                    statsText.setText("Could not load students");
                });
            }
        });
    }

    void showStudents(org.json.JSONObject data) {
        marksContainer.removeAllViews();

        // Accepts the students as a top-level "data" array, a top-level "students"
        // array, or data.students, tried in that order.
        JSONArray studentsArr = data.optJSONArray("data");
        if (studentsArr == null) studentsArr = data.optJSONArray("students");
        if (studentsArr == null) {
            org.json.JSONObject obj = data.optJSONObject("data");
            if (obj != null) studentsArr = obj.optJSONArray("students");
        }

        if (studentsArr == null || studentsArr.length() == 0) {
            statsText.setText("No students found in this class");
            return;
        }

        // Filter students to match the selected class by name
        if (selectedClassName != null && !selectedClassName.isEmpty()) {
            JSONArray filtered = new JSONArray();
            for (int fi = 0; fi < studentsArr.length(); fi++) {
                org.json.JSONObject s = studentsArr.optJSONObject(fi);
                if (s == null) continue;
                String sClass = s.optString("class_", s.optString("class", "")).trim();
                if (sClass.equalsIgnoreCase(selectedClassName)) {
                    filtered.put(s);
                }
            }
            studentsArr = filtered;
        }

        // Checked again because the name filter can remove every student even when the
        // server returned some.
        if (studentsArr.length() == 0) {
            statsText.setText("No students found in this class");
            return;
        }

        buildMarksEntryList(studentsArr);
    }

    /**
     * Draws one row per student: a name and optional roll column that takes the spare width, and a
     * fixed-width numeric input on the right.
     */
    private void buildMarksEntryList(JSONArray students) {
        marksContainer.removeAllViews();
        for (int i = 0; i < students.length(); i++) {
            org.json.JSONObject s = students.optJSONObject(i);
            if (s == null) continue;

            // Each field is tried under several key spellings; the id falls back to an empty
            // string when none exists, the name to "Student", and the roll to empty, which hides
            // the roll line.
            String id = s.optString("id", s.optString("studentId", s.optString("student_id")));
            String name = s.optString("name", s.optString("studentName", s.optString("student_name", "Student")));
            String roll = s.optString("rollNumber", s.optString("roll_number", s.optString("roll", "")));

            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setPadding(dp(10), dp(8), dp(10), dp(8));

            // A 1-pixel divider goes before every row except the first; it is a plain View, so
            // saveMarks skips it when scanning for rows.
            if (i > 0) {
                android.view.View divider = new android.view.View(requireContext());
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                GradientDrawable dBg = new GradientDrawable(); dBg.setColor(0xFFE2E8F0);
                divider.setBackground(dBg);
                marksContainer.addView(divider);
            }

            // Student info
            LinearLayout infoCol = new LinearLayout(requireContext());
            infoCol.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            infoCol.setLayoutParams(infoLp); infoCol.setPadding(dp(4), 0, 0, 0);

            TextView nameTv = new TextView(requireContext());
            nameTv.setText(name); nameTv.setTextSize(14); nameTv.setTextColor(0xFF0F172A);
            nameTv.setTypeface(null, android.graphics.Typeface.BOLD);
            infoCol.addView(nameTv);

            if (!roll.isEmpty()) {
                TextView rollTv = new TextView(requireContext());
                rollTv.setText("Roll: " + roll); rollTv.setTextSize(11); rollTv.setTextColor(0xFF94A3B8);
                infoCol.addView(rollTv);
            }
            row.addView(infoCol);

            // Marks input
            EditText marksInput = new EditText(requireContext());
            marksInput.setHint("Marks");
            marksInput.setTextSize(14);
            marksInput.setTextColor(0xFF0F172A);
            marksInput.setHintTextColor(0xFF94A3B8);
            // Number input with the decimal flag lets the keyboard offer a decimal point, so
            // values such as 78.5 can be typed.
            marksInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
            marksInput.setGravity(android.view.Gravity.CENTER);
            marksInput.setMaxLines(1);
            GradientDrawable inputBg = new GradientDrawable();
            inputBg.setCornerRadius(dp(10)); inputBg.setColor(0xFFF8FAFC); inputBg.setStroke(1, 0xFFE2E8F0);
            marksInput.setBackground(inputBg);
            marksInput.setPadding(dp(10), dp(8), dp(10), dp(8));
            LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(dp(80), LinearLayout.LayoutParams.WRAP_CONTENT);
            inputLp.leftMargin = dp(8);
            marksInput.setLayoutParams(inputLp);
            // The student id travels on the input as a tag under R.id.default_tag; saveMarks reads
            // it back from there, so the row layout and the tag key must stay in step with that
            // method.
            marksInput.setTag(R.id.default_tag, id);
            row.addView(marksInput);

            marksContainer.addView(row);
        }

        // The count is the length of the array passed in, after the class-name filter.
        statsText.setText("Enter marks for " + students.length() + " students");
        statsText.setTextColor(0xFF0F172A);
        statsText.setTypeface(null, android.graphics.Typeface.BOLD);

        // Save button
        TextView btnSave = new TextView(requireContext());
        btnSave.setText("Save Marks");
        btnSave.setTextSize(15);
        btnSave.setTextColor(0xFFFFFFFF);
        btnSave.setTypeface(null, android.graphics.Typeface.BOLD);
        btnSave.setPadding(dp(16), dp(12), dp(16), dp(12));
        btnSave.setGravity(android.view.Gravity.CENTER);
        GradientDrawable saveBg = new GradientDrawable();
        saveBg.setCornerRadius(dp(12));
        saveBg.setColor(0xFF059669);
        btnSave.setBackground(saveBg);
        LinearLayout.LayoutParams saveLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        saveLp.leftMargin = dp(16); saveLp.rightMargin = dp(16);
        saveLp.topMargin = dp(16); saveLp.bottomMargin = dp(8);
        btnSave.setLayoutParams(saveLp);
        btnSave.setOnClickListener(v -> onSaveMarksClick(v));
        // The Save button is added to marksContainer after the rows; because it is a TextView and
        // not a LinearLayout, the row scan in saveMarks ignores it.
        marksContainer.addView(btnSave);
    }

    private void onSaveMarksClick(View v) {
        saveMarks();
    }

    /**
     * Collects a mark for each row whose input is non-empty and posts them with the three selected
     * ids as {"examId","classId","subjectId","marks":[{"studentId","marksObtained"}]}. Rows left
     * blank are simply not sent. For example, entries "78.5" and "" for two students produce one
     * marks element with marksObtained 78.5.
     */
    private void saveMarks() {
        try {
            JSONArray marksArr = new JSONArray();
            for (int i = 0; i < marksContainer.getChildCount(); i++) {
                View child = marksContainer.getChildAt(i);
                // Dividers, the progress bar and the Save button are not LinearLayouts and are
                // skipped; a row must have at least the info column and the input.
                if (!(child instanceof LinearLayout)) continue;
                LinearLayout row = (LinearLayout) child;
                if (row.getChildCount() < 2) continue;
                // The input is found by position as the row's last child, matching the order in
                // which buildMarksEntryList adds the info column and then the input.
                View lastChild = row.getChildAt(row.getChildCount() - 1);
                if (!(lastChild instanceof EditText)) continue;
                EditText marksInput = (EditText) lastChild;
                String marksStr = marksInput.getText().toString().trim();
                String studentId = (String) marksInput.getTag(R.id.default_tag);
                if (!marksStr.isEmpty() && studentId != null) {
                    JSONObject m = new JSONObject();
                    m.put("studentId", studentId);
                    // Text that is not a valid number, such as a lone ".", makes parseDouble
                    // throw; the catch below shows the message in a toast and nothing is posted.
                    m.put("marksObtained", Double.parseDouble(marksStr));
                    marksArr.put(m);
                }
            }

            // Nothing is sent when every input is blank; the teacher is asked to fill at least
            // one.
            if (marksArr.length() == 0) {
                Toast.makeText(requireContext(), "Please enter marks for at least one student", Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject body = new JSONObject();
            body.put("examId", selectedExamId);
            body.put("classId", selectedClassId);
            body.put("subjectId", selectedSubjectId);
            body.put("marks", marksArr);

            ApiClient.post("/api/v1/teacher/marks", body, session.getToken(), session.getTenantSlug(),
                    new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(org.json.JSONObject data) {
                    // The success and error toasts are the only feedback; the entered marks stay
                    // in the inputs either way.
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), "Marks saved!", Toast.LENGTH_SHORT).show();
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
            Toast.makeText(requireContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // ==================== UI Helpers ====================

    private LinearLayout makeCard() {
        // Card container with the card_bg drawable and side and bottom margins; only the student
        // list uses it.
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(16); lp.rightMargin = dp(16); lp.bottomMargin = dp(12);
        card.setLayoutParams(lp);
        return card;
    }

    /**
     * Builds a labelled spinner whose first entry is the "-- Choose --" placeholder, followed by
     * one label per non-null item.
     */
    private LinearLayout makeDropdownCard(String header, JSONArray items, String labelField,
                                           String valueField, OnItemSelectedListener onSelect) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardLp.leftMargin = dp(16); cardLp.rightMargin = dp(16); cardLp.bottomMargin = dp(10);
        card.setLayoutParams(cardLp);

        TextView headerTv = new TextView(requireContext());
        headerTv.setText(header);
        headerTv.setTextSize(13); headerTv.setTextColor(0xFF64748B);
        headerTv.setPadding(0, 0, 0, dp(4));
        card.addView(headerTv);

        Spinner spinner = new Spinner(requireContext());
        ArrayList<String> displayNames = new ArrayList<>();
        displayNames.add("-- Choose --");
        for (int i = 0; i < items.length(); i++) {
            org.json.JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            // The label comes from labelField, then "title", then "name", and finally "Item".
            String label = item.optString(labelField, item.optString("title", item.optString("name", "Item")));
            String section = item.optString("section", "");
            // A section is appended only when the label field is "name", which all three dropdowns
            // use; for example {"name":"Grade 5","section":"A"} shows as "Grade 5 - A".
            if (!section.isEmpty() && labelField.equals("name")) label += " - " + section;
            displayNames.add(label);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_item, displayNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Position 0 is the placeholder, so picking it reports null; other positions
                // subtract one to index back into items.
                if (pos == 0) { onSelect.onSelected(null); return; }
                org.json.JSONObject selected = items.optJSONObject(pos - 1);
                // Reports the item's valueField, falling back to its "id" field.
                if (selected != null) onSelect.onSelected(selected.optString(valueField, selected.optString("id")));
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        card.addView(spinner);
        return card;
    }

    /**
     * Bold title at the top of the form, with the same 16dp side margins as the cards below.
     */
    private TextView makeHeader() {
        TextView h = new TextView(requireContext());
        h.setText("Marks Entry");
        h.setTextSize(20); h.setTextColor(0xFF0F172A);
        h.setTypeface(null, android.graphics.Typeface.BOLD);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(16); lp.bottomMargin = dp(4);
        lp.leftMargin = dp(16); lp.rightMargin = dp(16);
        h.setLayoutParams(lp);
        return h;
    }

    // Entry points for the glue listeners.
    static void selectExam(TeacherMarksFragment f, String id) { f.selectExam(id); }

    static void selectClass(TeacherMarksFragment f, String id) { f.selectClass(id); }

    static void selectSubject(TeacherMarksFragment f, String id) { f.selectSubject(id); }

    static void resetAndLoad(TeacherMarksFragment f) { f.resetAndLoad(); }

    static void onSaveMarksClick(TeacherMarksFragment f, View v) { f.onSaveMarksClick(v); }

    static void onLoadStudentsClick(TeacherMarksFragment f, View v) { f.onLoadStudentsClick(v); }

    /**
     * Converts density-independent pixels to whole pixels by scaling and truncating; for example
     * dp(10) at density 1.75 gives 17.5, which becomes 17.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
