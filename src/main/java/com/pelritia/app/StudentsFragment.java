/*
 * Shows a school's student roster in a searchable list and lets the user admit, view, edit and
 * delete students through the /api/v1/students endpoints. loadStudents fills students from the
 * server, filterStudents copies the matching subset into filteredStudents, and StudentAdapter
 * renders that same list object, so every refresh and every keystroke passes through
 * filterStudents before the list redraws. Adding and editing share one form built in code by
 * buildStudentForm; its inputs are found later by integer view tags and read into a
 * StudentFormData by extractFormData. Each successful POST, PUT or DELETE ends by calling
 * loadStudents, so the screen reloads from the server instead of patching local state. Every
 * request carries the token and tenant slug held by SessionManager.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentsFragment extends Fragment {

    private static final String TAG = "StudentsFragment";

    // Tags for form fields
    private static final int TAG_ADMISSION_NO = 1000;
    /**
     * setTag boxes each value to an Integer and findViewWithTag matches it with equals, so the
     * numbers only need to differ from each other and from any other tag inside the form. If two
     * fields shared a value, extractFormData would read the wrong view.
     */
    private static final int TAG_FIRST_NAME = 1001;
    private static final int TAG_LAST_NAME = 1002;
    private static final int TAG_CLASS = 1003;
    private static final int TAG_SECTION = 1004;
    private static final int TAG_ROLL_NO = 1005;
    private static final int TAG_PHONE = 1006;
    private static final int TAG_EMAIL = 1007;
    private static final int TAG_GUARDIAN_NAME = 1008;
    private static final int TAG_GUARDIAN_PHONE = 1009;
    private static final int TAG_ADDRESS = 1010;
    /**
     * This tag marks the RadioGroup, not an EditText. setFieldValue passes over it because of its
     * instanceof check, and extractFormData casts it to RadioGroup.
     */
    private static final int TAG_GENDER_GROUP = 1011;

    /**
     * Created in onViewCreated and read by every API call for the token and tenant slug, so no
     * request method may run before the view is created.
     */
    private SessionManager session;
    private RecyclerView studentList;
    private LinearLayout emptyState;
    private ProgressBar loading;
    private TextView studentCount;
    private TextView admitButton;
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefresh;

    private StudentAdapter adapter;
    /**
     * Full roster as last parsed from the server. It is cleared and rebuilt on each successful
     * load and is never edited in place anywhere else.
     */
    private ArrayList<StudentItem> students = new ArrayList<>();
    /**
     * The adapter holds a reference to this exact list. It must be cleared and refilled, never
     * reassigned, or the RecyclerView would keep showing the old object.
     */
    private ArrayList<StudentItem> filteredStudents = new ArrayList<>();

    // ================================================================
    // DATA MODELS
    // ================================================================
    public static class StudentItem {
        /**
         * Every string in items built by loadStudents comes from optString with an empty default,
         * so these fields are empty rather than null. The filter and the adapter call isEmpty and
         * toLowerCase on them without null checks.
         */
        String id;
        String admissionNo;
        String firstName;
        String lastName;
        /**
         * Holds the display form joining class and section, such as "10 - A", while section keeps
         * the raw section alone.
         */
        String className;
        String section;
        String rollNo;
        String gender;
        String phone;
        String email;
        String guardianName;
        String guardianPhone;
        String address;
        String bloodGroup;
        String admissionDate;
        boolean isActive;

        /**
         * The arguments come in the order loadStudents passes them, with the combined name second
         * and className third, which is not the field declaration order. Swapping two adjacent
         * String arguments would still compile.
         */
        public StudentItem(String id, String name, String className, String admissionNo,
                String firstName, String lastName, String section, String rollNo,
                String gender, String phone, String email, String guardianName,
                String guardianPhone, String address, String bloodGroup,
                String admissionDate, boolean isActive) {
            this.id = id;
            this.name = name;
            this.className = className;
            this.admissionNo = admissionNo;
            this.firstName = firstName;
            this.lastName = lastName;
            this.section = section;
            this.rollNo = rollNo;
            this.gender = gender;
            this.phone = phone;
            this.email = email;
            this.guardianName = guardianName;
            this.guardianPhone = guardianPhone;
            this.address = address;
            this.bloodGroup = bloodGroup;
            this.admissionDate = admissionDate;
            this.isActive = isActive;
        }

        /**
         * First and last name joined by a space and trimmed, so a student with only a first name
         * has no trailing space. It drives display, search, avatar initials and avatar color.
         */
        String name;
    }

    /**
     * Trimmed text read back from the form. classSection holds only what was typed in the Class
     * field, and gender stays null when no radio button is checked.
     */
    public static class StudentFormData {
        String admissionNo, firstName, lastName, classSection, section, rollNo;
        String gender, phone, email, guardianName, guardianPhone, address;
    }

    // ================================================================
    // LIFECYCLE
    // ================================================================
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflates the layout without attaching it; all wiring waits for onViewCreated, when the
        // view hierarchy exists.
        return inflater.inflate(R.layout.fragment_students, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        session = new SessionManager(requireContext());

        studentList = view.findViewById(R.id.studentList);
        emptyState = view.findViewById(R.id.emptyState);
        loading = view.findViewById(R.id.listLoading);
        studentCount = view.findViewById(R.id.studentCount);
        admitButton = view.findViewById(R.id.admitButton);
        searchInput = view.findViewById(R.id.searchStudents);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // The adapter receives filteredStudents itself rather than a copy, which lets
        // filterStudents update the list just by mutating it.
        adapter = new StudentAdapter(filteredStudents);
        studentList.setLayoutManager(new LinearLayoutManager(requireContext()));
        studentList.setAdapter(adapter);

        swipeRefresh.setColorSchemeColors(0xFF2563EB);
        // A pull-to-refresh reruns the full load, and both callbacks in loadStudents stop the
        // spinner.
        swipeRefresh.setOnRefreshListener(() -> loadStudents());

        admitButton.setOnClickListener(v -> showAddStudentDialog());

        // Search
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the in-memory roster on every character change, with no network call.
                filterStudents(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // The first load starts as soon as the views are wired. Later loads come from
        // pull-to-refresh or from a successful add, edit or delete.
        loadStudents();
    }

    // ================================================================
    // DATA LOADING
    // ================================================================
    private void loadStudents() {
        // Shows the progress bar and hides the empty state before the request. Both callbacks
        // reset these views.
        loading.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);

        ApiClient.get("/api/v1/students", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The callback can arrive after the fragment has left its activity.
                        // Returning early avoids touching stale views and avoids requireContext,
                        // which throws when the fragment is detached.
                        if (!isAdded())
                            return;
                        loading.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        try {
                            // When the response has no students key, the old roster and the
                            // visible list stay as they were, and only the spinners are cleared.
                            if (response.has("students")) {
                                JSONArray arr = response.getJSONArray("students");
                                // Clearing here, just before the rebuild, makes a reload replace
                                // the roster instead of appending to it.
                                students.clear();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject s = arr.getJSONObject(i);
                                    String firstName = s.optString("firstName", "");
                                    String lastName = s.optString("lastName", "");
                                    // For example, firstName "Asha" with an empty lastName gives
                                    // "Asha" and not "Asha ".
                                    String name = (firstName + " " + lastName).trim();
                                    String cls = s.optString("class_", "");
                                    String sec = s.optString("section", "");
                                    // Class "10" with section "A" gives "10 - A". An empty class
                                    // with section "A" gives just "A". Class "10" with an empty
                                    // section gives "10".
                                    String classSec = cls.isEmpty() ? sec
                                            : (cls + (sec.isEmpty() ? "" : " - " + sec));
                                    // A record without isActive counts as active.
                                    boolean isActive = s.optBoolean("isActive", true);
                                    students.add(new StudentItem(
                                            s.optString("id", ""),
                                            name, classSec,
                                            s.optString("admissionNo", ""),
                                            firstName, lastName, sec,
                                            s.optString("rollNo", ""),
                                            s.optString("gender", ""),
                                            s.optString("phone", ""),
                                            s.optString("email", ""),
                                            s.optString("guardianName", ""),
                                            s.optString("guardianPhone", ""),
                                            s.optString("address", ""),
                                            s.optString("bloodGroup", ""),
                                            s.optString("admissionDate", ""),
                                            isActive));
                                }
                                // Reapplies the current search text, so a refresh keeps the user's
                                // filter. This call also redraws the list and updates the count.
                                filterStudents(searchInput.getText().toString());
                            }
                        } catch (Exception e) {
                            // Any JSON error while reading the array shows the empty-state panel.
                            // The list is not redrawn from here.
                            emptyState.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (!isAdded())
                            return;
                        loading.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(requireContext(), "Failed to load: " + error, Toast.LENGTH_SHORT).show();
                        // Recomputes the count and empty state from whatever is already in
                        // filteredStudents, so a failed refresh keeps the rows shown before.
                        updateEmptyState();
                    }
                });
    }

    /**
     * Rebuilds filteredStudents by case-insensitive substring match on name, className,
     * admissionNo and section. For example, the query "10" keeps a student in class "10 - A" and
     * also one whose admission number is "ADM-2026-010". An empty query keeps everyone. The
     * adapter then gets a full data-set change, and the count and empty state are refreshed.
     */
    private void filterStudents(String query) {
        filteredStudents.clear();
        if (query.isEmpty()) {
            filteredStudents.addAll(students);
        } else {
            // The query is lower-cased once. Each student field is lower-cased on every pass,
            // using the default locale.
            String q = query.toLowerCase();
            for (StudentItem s : students) {
                if (s.name.toLowerCase().contains(q) ||
                        s.className.toLowerCase().contains(q) ||
                        s.admissionNo.toLowerCase().contains(q) ||
                        s.section.toLowerCase().contains(q)) {
                    filteredStudents.add(s);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        // The count reflects the filtered list, not the full roster; a search with two matches
        // shows "2 students".
        studentCount.setText(filteredStudents.size() + " students");
        emptyState.setVisibility(filteredStudents.isEmpty() ? View.VISIBLE : View.GONE);
        // The list and the empty panel are always toggled as opposites, so exactly one of them is
        // visible.
        studentList.setVisibility(filteredStudents.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ================================================================
    // ADMIT NEW STUDENT — POST
    // ================================================================
    private void showAddStudentDialog() {
        // The form sits inside a ScrollView so fields below the dialog's height stay reachable.
        ScrollView scroll = new ScrollView(requireContext());
        // Passing null builds an empty form with only hints.
        LinearLayout container = buildStudentForm(null);
        scroll.addView(container);

        // The positive button gets a null listener here. The real listener is attached after the
        // dialog is shown, which keeps the dialog from closing on its own when validation fails.
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Admit New Student")
                .setView(scroll)
                .setPositiveButton("Admit Student", null)
                .setNegativeButton("Cancel", null)
                .create();

        dialog.setOnShowListener(d -> {
            // getButton returns the button only once the dialog is showing, which is why this
            // lookup happens in the show listener.
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ok.setOnClickListener(v -> handleAddSave(this, container, dialog, v));
        });
        dialog.show();
    }

    /**
     * Builds the form in code and returns the vertical container that extractFormData and
     * setFieldValue search by tag. A non-null StudentItem fills the fields from that student; null
     * leaves them empty.
     */
    private LinearLayout buildStudentForm(@Nullable StudentItem existing) {
        LinearLayout container = new LinearLayout(requireContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        // ── Section: Admission Info ────────────────────────────────────────
        container.addView(makeSectionHeader("Admission Details"));
        // The required flag only changes the label's text and color. validateStudentData is what
        // actually enforces the required fields.
        container.addView(makeLabeledField("Admission No", true, TAG_ADMISSION_NO, "e.g. ADM-2026-001"));

        // ── Section: Personal Info ─────────────────────────────────────────
        container.addView(makeSectionHeader("Personal Information"));
        container.addView(makeLabeledField("First Name", true, TAG_FIRST_NAME, ""));
        container.addView(makeLabeledField("Last Name", true, TAG_LAST_NAME, ""));
        container.addView(makeLabeledField("Phone", false, TAG_PHONE, ""));
        container.addView(makeLabeledField("Email", false, TAG_EMAIL, ""));
        container.addView(makeLabeledField("Address", false, TAG_ADDRESS, ""));

        // Gender radio
        TextView genderLabel = new TextView(requireContext());
        genderLabel.setText("Gender");
        genderLabel.setTextSize(12);
        genderLabel.setTextColor(0xFF64748B);
        genderLabel.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams glp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        glp.topMargin = dpToPx(4);
        glp.bottomMargin = dpToPx(3);
        genderLabel.setLayoutParams(glp);
        container.addView(genderLabel);

        RadioGroup rg = new RadioGroup(requireContext());
        rg.setTag(TAG_GENDER_GROUP);
        rg.setOrientation(RadioGroup.HORIZONTAL);
        rg.setPadding(0, 0, 0, dpToPx(4));
        // These labels are also what the edit pre-fill compares against a stored gender and what
        // extractFormData sends as the gender value.
        for (String g : new String[] { "Male", "Female", "Other" }) {
            RadioButton rb = new RadioButton(requireContext());
            rb.setText(g);
            rb.setTextSize(13);
            // RadioGroup tracks the checked button by its id, so each button needs a generated id
            // for getCheckedRadioButtonId to work.
            rb.setId(View.generateViewId());
            rg.addView(rb);
        }
        container.addView(rg);

        // ── Section: Academic Info ─────────────────────────────────────────
        container.addView(makeSectionHeader("Academic Details"));
        container.addView(makeLabeledField("Class", true, TAG_CLASS, "e.g. 10"));
        container.addView(makeLabeledField("Section", false, TAG_SECTION, "e.g. A"));
        container.addView(makeLabeledField("Roll Number", false, TAG_ROLL_NO, ""));

        // ── Section: Guardian Info ─────────────────────────────────────────
        container.addView(makeSectionHeader("Guardian Information"));
        container.addView(makeLabeledField("Guardian Name", false, TAG_GUARDIAN_NAME, ""));
        container.addView(makeLabeledField("Guardian Phone", false, TAG_GUARDIAN_PHONE, ""));

        // Pre-fill in edit mode
        if (existing != null) {
            // Each value is written by tag. setFieldValue leaves a field empty when its value is
            // null.
            setFieldValue(container, TAG_ADMISSION_NO, existing.admissionNo);
            setFieldValue(container, TAG_FIRST_NAME, existing.firstName);
            setFieldValue(container, TAG_LAST_NAME, existing.lastName);
            // className is the display form ("10 - A"); the field takes the raw class ("10"), so an
            // edit does not send the section back inside class_.
            String c = existing.className;
            String suf = " - " + existing.section;
            if (!existing.section.isEmpty())
                c = c.equals(existing.section) ? "" : (c.endsWith(suf) ? c.substring(0, c.length() - suf.length()) : c);
            setFieldValue(container, TAG_CLASS, c);
            setFieldValue(container, TAG_SECTION, existing.section);
            setFieldValue(container, TAG_ROLL_NO, existing.rollNo);
            setFieldValue(container, TAG_PHONE, existing.phone);
            setFieldValue(container, TAG_EMAIL, existing.email);
            setFieldValue(container, TAG_GUARDIAN_NAME, existing.guardianName);
            setFieldValue(container, TAG_GUARDIAN_PHONE, existing.guardianPhone);
            setFieldValue(container, TAG_ADDRESS, existing.address);
            // Matching ignores case, so a stored "male" checks the Male button. A value matching
            // no label leaves all three buttons unchecked.
            if (existing.gender != null && !existing.gender.isEmpty()) {
                for (int i = 0; i < rg.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) rg.getChildAt(i);
                    if (rb.getText().toString().equalsIgnoreCase(existing.gender)) {
                        rb.setChecked(true);
                        break;
                    }
                }
            }
        }

        return container;
    }

    /**
     * Returns a vertical wrapper holding a horizontal row with a narrow accent bar and a bold
     * title, followed by a divider line.
     */
    private LinearLayout makeSectionHeader(String title) {
        LinearLayout wrapper = new LinearLayout(requireContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wlp.topMargin = dpToPx(12);
        wlp.bottomMargin = dpToPx(6);
        wrapper.setLayoutParams(wlp);

        // Left accent bar
        View accent = new View(requireContext());
        accent.setBackgroundColor(0xFF2563EB);
        // The bar is 3dp wide, and MATCH_PARENT height makes it as tall as the title row.
        LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(dpToPx(3), ViewGroup.LayoutParams.MATCH_PARENT);
        ap.rightMargin = dpToPx(8);
        accent.setLayoutParams(ap);

        TextView tv = new TextView(requireContext());
        tv.setText(title);
        tv.setTextSize(13);
        tv.setTextColor(0xFF0F172A);
        tv.setTypeface(null, Typeface.BOLD);

        LinearLayout inner = new LinearLayout(requireContext());
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(android.view.Gravity.CENTER_VERTICAL);
        inner.addView(accent);
        inner.addView(tv);
        wrapper.addView(inner);

        View line = new View(requireContext());
        line.setBackgroundColor(0xFFE2E8F0);
        // The height is a raw 1 pixel, not converted from dp, so the divider stays a hairline on
        // every screen density.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp2.topMargin = dpToPx(6);
        line.setLayoutParams(lp2);
        wrapper.addView(line);

        return wrapper;
    }

    /**
     * Builds a full-width styled EditText with the given hint. Unlike makeLabeledField, it adds no
     * label, no tag and no single-line limit.
     */
    private EditText makeFormField(String hint) {
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setTextSize(14);
        et.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        et.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(10);
        et.setLayoutParams(lp);
        return et;
    }

    /**
     * Returns a wrapper with a bold label above a single-line EditText that carries the given tag.
     * Required fields get a " *" suffix and a red label. An empty or null hint falls back to
     * "Enter " plus the lower-cased label, so "Guardian Phone" gets "Enter guardian phone".
     */
    private LinearLayout makeLabeledField(String label, boolean required, int tag, String hint) {
        LinearLayout wrapper = new LinearLayout(requireContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wlp.bottomMargin = dpToPx(6);
        wrapper.setLayoutParams(wlp);

        TextView lbl = new TextView(requireContext());
        lbl.setText(label + (required ? " *" : ""));
        lbl.setTextSize(12);
        lbl.setTextColor(required ? 0xFFDC2626 : 0xFF64748B);
        lbl.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.bottomMargin = dpToPx(3);
        lbl.setLayoutParams(llp);
        wrapper.addView(lbl);

        EditText et = new EditText(requireContext());
        et.setHint(hint != null && !hint.isEmpty() ? hint : "Enter " + label.toLowerCase());
        et.setTextSize(14);
        et.setSingleLine(true);
        // extractFormData and setFieldValue find this field by this tag.
        et.setTag(tag);
        et.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        et.setBackgroundResource(R.drawable.input_bg);
        wrapper.addView(et);

        return wrapper;
    }

    /**
     * Searches for the tag anywhere under the container. Nothing happens if the view is missing,
     * is not an EditText, or the value is null.
     */
    private void setFieldValue(LinearLayout container, int tag, String value) {
        android.view.View v = container.findViewWithTag(tag);
        if (v instanceof EditText && value != null)
            ((EditText) v).setText(value);
    }

    private int dpToPx(int dp) {
        // Multiplies by the display density and truncates. At density 2.625, 20dp is 52.5 and
        // becomes 52, and 1dp becomes 2.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Checks the four starred fields in form order and returns the message for the first empty
     * one, or null when all are filled. Values are already trimmed, so spaces alone count as
     * empty. Formats of phone or email are not checked.
     */
    private String validateStudentData(StudentFormData form) {
        if (form.admissionNo.isEmpty())
            return "Admission Number is required";
        if (form.firstName.isEmpty())
            return "First Name is required";
        if (form.lastName.isEmpty())
            return "Last Name is required";
        if (form.classSection.isEmpty())
            return "Class is required";
        return null;
    }

    /**
     * Reads every tagged input back, trimming each value. The casts assume the container came from
     * buildStudentForm; a missing tag would make findViewWithTag return null and the call would
     * throw.
     */
    private StudentFormData extractFormData(LinearLayout container) {
        StudentFormData f = new StudentFormData();
        f.admissionNo = ((EditText) container.findViewWithTag(TAG_ADMISSION_NO)).getText().toString().trim();
        f.firstName = ((EditText) container.findViewWithTag(TAG_FIRST_NAME)).getText().toString().trim();
        f.lastName = ((EditText) container.findViewWithTag(TAG_LAST_NAME)).getText().toString().trim();
        f.classSection = ((EditText) container.findViewWithTag(TAG_CLASS)).getText().toString().trim();
        f.section = ((EditText) container.findViewWithTag(TAG_SECTION)).getText().toString().trim();
        f.rollNo = ((EditText) container.findViewWithTag(TAG_ROLL_NO)).getText().toString().trim();
        f.phone = ((EditText) container.findViewWithTag(TAG_PHONE)).getText().toString().trim();
        f.email = ((EditText) container.findViewWithTag(TAG_EMAIL)).getText().toString().trim();
        f.guardianName = ((EditText) container.findViewWithTag(TAG_GUARDIAN_NAME)).getText().toString().trim();
        f.guardianPhone = ((EditText) container.findViewWithTag(TAG_GUARDIAN_PHONE)).getText().toString().trim();
        f.address = ((EditText) container.findViewWithTag(TAG_ADDRESS)).getText().toString().trim();
        RadioGroup rg = (RadioGroup) container.findViewWithTag(TAG_GENDER_GROUP);
        // A value of -1 means no button is checked, which leaves gender null.
        int checked = rg.getCheckedRadioButtonId();
        if (checked != -1) {
            RadioButton rb = rg.findViewById(checked);
            if (rb != null)
                f.gender = rb.getText().toString();
        }
        return f;
    }

    /**
     * Sends a POST built from validated form data. The four required fields and section are always
     * included, even when section is empty; every other optional field is added only when
     * non-empty.
     */
    private void performAddStudent(StudentFormData form) {
        Toast.makeText(requireContext(), "Adding student...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject();
            body.put("admissionNo", form.admissionNo);
            body.put("firstName", form.firstName);
            body.put("lastName", form.lastName);
            body.put("class_", form.classSection);
            body.put("section", form.section);
            if (form.rollNo != null && !form.rollNo.isEmpty()) {
                try {
                    // The roll number is sent as an integer: "12" becomes 12. Input such as "12a"
                    // throws NumberFormatException, which is caught here, so the rollNo key is
                    // simply left out.
                    body.put("rollNo", Integer.parseInt(form.rollNo));
                } catch (NumberFormatException ignored) {
                }
            }
            // Optional fields only if non-empty
            if (form.gender != null && !form.gender.isEmpty())
                body.put("gender", form.gender);
            if (form.phone != null && !form.phone.isEmpty())
                body.put("phone", form.phone);
            if (form.email != null && !form.email.isEmpty())
                body.put("email", form.email);
            if (form.guardianName != null && !form.guardianName.isEmpty())
                body.put("guardianName", form.guardianName);
            if (form.guardianPhone != null && !form.guardianPhone.isEmpty())
                body.put("guardianPhone", form.guardianPhone);
            if (form.address != null && !form.address.isEmpty())
                body.put("address", form.address);

            ApiClient.post("/api/v1/students", body, session.getToken(), session.getTenantSlug(),
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // The same detached-fragment guard as in loadStudents. After it, the
                            // UI work is posted to the main thread with runOnUiThread.
                            if (!isAdded())
                                return;
                            requireActivity().runOnUiThread(() -> showWriteResult(StudentsFragment.this,
                                    response, "Student added", "Unknown error"));
                        }

                        @Override
                        public void onError(String err) {
                            if (!isAdded())
                                return;
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(),
                                    "Failed: " + err, Toast.LENGTH_SHORT).show());
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown while building the JSON body or issuing the request, and
            // shows the exception message.
            Toast.makeText(requireContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // ================================================================
    // DELETE STUDENT
    // ================================================================
    private void performDeleteStudent(StudentItem student) {
        // Issues a DELETE on the path ending in the student's id. It uses the same status-code
        // handling as add, with "Delete failed" as the fallback text.
        Toast.makeText(requireContext(), "Deleting " + student.name + "...", Toast.LENGTH_SHORT).show();
        ApiClient.delete("/api/v1/students/" + student.id, session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (!isAdded())
                            return;
                        requireActivity().runOnUiThread(() -> showWriteResult(StudentsFragment.this,
                                response, "Student deleted", "Delete failed"));
                    }

                    @Override
                    public void onError(String error) {
                        if (!isAdded())
                            return;
                        requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(),
                                "Failed: " + error, Toast.LENGTH_SHORT).show());
                    }
                });
    }

    private void showActionMenu(View anchor, StudentItem student) {
        // The popup is anchored to the row's menu button that was tapped.
        PopupMenu menu = new PopupMenu(requireContext(), anchor);
        // Item ids 1 to 3 are matched in the switch below, and the order arguments keep View, Edit
        // and Delete in that sequence.
        menu.getMenu().add(0, 1, 0, "View Profile");
        menu.getMenu().add(0, 2, 1, "Edit");
        menu.getMenu().add(0, 3, 2, "Delete");

        menu.setOnMenuItemClickListener(item -> handleActionMenuItem(this, student, item));
        menu.show();
    }

    /**
     * Shows a read-only profile as label and value rows. Null or empty values are skipped, so a
     * student without an email has no Email row.
     */
    private void showViewDialog(StudentItem s) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        String[][] fields = {
                { "Name", s.name },
                { "Class", s.className },
                { "Section", s.section },
                { "Roll No", s.rollNo },
                { "Admission No", s.admissionNo },
                { "Gender", s.gender },
                { "Phone", s.phone },
                { "Email", s.email },
                { "Guardian", s.guardianName },
                { "Guardian Phone", s.guardianPhone },
                { "Blood Group", s.bloodGroup },
                { "Address", s.address },
                { "Admission Date", s.admissionDate },
        };

        for (String[] field : fields) {
            if (field[1] == null || field[1].isEmpty())
                continue;
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dpToPx(6), 0, dpToPx(6));

            TextView lbl = new TextView(requireContext());
            lbl.setText(field[0]);
            lbl.setTextSize(13);
            lbl.setTypeface(null, Typeface.BOLD);
            lbl.setTextColor(0xFF64748B);
            // A fixed 110dp label column keeps the values aligned from row to row.
            lbl.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(lbl);

            TextView val = new TextView(requireContext());
            val.setText(field[1]);
            val.setTextSize(13);
            val.setTextColor(0xFF0F172A);
            row.addView(val);

            layout.addView(row);
            // Thin divider between rows
            View divider = new View(requireContext());
            divider.setBackgroundColor(0xFFE2E8F0);
            divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            layout.addView(divider);
        }

        new AlertDialog.Builder(requireContext())
                .setTitle("Student Profile")
                .setView(layout)
                .setPositiveButton("Close", null)
                .show();
    }

    // ================================================================
    // EDIT STUDENT PUT
    // ================================================================
    private void showEditDialog(StudentItem student) {
        // Uses the same form and deferred-button pattern as the add dialog. The form is pre-filled
        // from the student, and the result goes to performEditStudent with that student's id.
        ScrollView scroll = new ScrollView(requireContext());
        LinearLayout container = buildStudentForm(student);
        scroll.addView(container);

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Edit Student")
                .setView(scroll)
                .setPositiveButton("Save Changes", null)
                .setNegativeButton("Cancel", null)
                .create();

        dialog.setOnShowListener(d -> handleEditShow(this, dialog, container, student, d));
        dialog.show();
    }

    /**
     * Sends a PUT to the path ending in the id and also puts the id in the body. The body always
     * carries first name, last name, class and section, and adds the other fields only when
     * non-empty. Unlike the add body, it has no admissionNo key.
     */
    private void performEditStudent(String studentId, StudentFormData form) {
        Toast.makeText(requireContext(), "Updating student...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject();
            body.put("id", studentId);
            body.put("firstName", form.firstName);
            body.put("lastName", form.lastName);
            body.put("class_", form.classSection);
            body.put("section", form.section);
            if (form.rollNo != null && !form.rollNo.isEmpty()) {
                try {
                    // Same integer conversion as in performAddStudent: unparsable roll numbers are
                    // left out of the body instead of failing the request.
                    body.put("rollNo", Integer.parseInt(form.rollNo));
                } catch (NumberFormatException ignored) {
                }
            }
            if (form.gender != null && !form.gender.isEmpty())
                body.put("gender", form.gender);
            if (form.phone != null && !form.phone.isEmpty())
                body.put("phone", form.phone);
            if (form.email != null && !form.email.isEmpty())
                body.put("email", form.email);
            if (form.guardianName != null && !form.guardianName.isEmpty())
                body.put("guardianName", form.guardianName);
            if (form.guardianPhone != null && !form.guardianPhone.isEmpty())
                body.put("guardianPhone", form.guardianPhone);
            if (form.address != null && !form.address.isEmpty())
                body.put("address", form.address);

            ApiClient.put("/api/v1/students/" + studentId, body, session.getToken(), session.getTenantSlug(),
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (!isAdded())
                                return;
                            requireActivity().runOnUiThread(() -> showWriteResult(StudentsFragment.this,
                                    response, "Student updated", "Unknown error"));
                        }

                        @Override
                        public void onError(String error) {
                            if (!isAdded())
                                return;
                            requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(),
                                    "Failed: " + error, Toast.LENGTH_SHORT).show());
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // ================================================================
    // DELETE STUDENT
    // ================================================================
    private void showDeleteDialog(StudentItem student) {
        // Asks for confirmation first. Only the Delete button starts the request; Cancel just
        // closes the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Student")
                .setMessage("Are you sure you want to delete " + student.name
                        + "? This action cannot be undone.")
                .setPositiveButton("Delete", (d, w) -> performDeleteStudent(student))
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ================================================================
    // ENTRY POINTS (the inline listeners and the glue classes call these)
    // ================================================================
    static void handleAdmitClick(StudentsFragment f, View v) {
        f.showAddStudentDialog();
    }

    static void reloadStudents(StudentsFragment f) {
        f.loadStudents();
    }

    static void handleAddSave(StudentsFragment f, LinearLayout container, AlertDialog dialog, View v) {
        StudentFormData form = f.extractFormData(container);
        String validation = f.validateStudentData(form);
        // When validation returns a message, the dialog stays open with the user's input intact.
        if (validation != null) {
            Toast.makeText(f.requireContext(), validation, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed before the request starts, and toasts report the outcome later.
        dialog.dismiss();
        f.performAddStudent(form);
    }

    static void handleEditShow(StudentsFragment f, AlertDialog dialog, LinearLayout container, StudentItem student,
            DialogInterface d) {
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setOnClickListener(v -> handleEditSave(f, container, dialog, student, v));
    }

    static void handleEditSave(StudentsFragment f, LinearLayout container, AlertDialog dialog, StudentItem student, View v) {
        StudentFormData form = f.extractFormData(container);
        String validation = f.validateStudentData(form);
        if (validation != null) {
            Toast.makeText(f.requireContext(), validation, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.dismiss();
        f.performEditStudent(student.id, form);
    }

    static boolean handleActionMenuItem(StudentsFragment f, StudentItem student, MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                f.showViewDialog(student);
                return true;
            case 2:
                f.showEditDialog(student);
                return true;
            case 3:
                f.showDeleteDialog(student);
                return true;
        }
        // Any other id is reported as not handled.
        return false;
    }

    /**
     * The outcome of an add, edit or delete. A missing _statusCode is treated as 200, and any 2xx
     * code reloads the roster. A code such as 409 shows the response's error text, or the fallback
     * when there is none.
     */
    static void showWriteResult(StudentsFragment f, JSONObject response, String okText, String fallback) {
        int status = response.optInt("_statusCode", 200);
        if (status >= 200 && status < 300) {
            Toast.makeText(f.requireContext(), okText, Toast.LENGTH_SHORT).show();
            f.loadStudents();
        } else {
            Toast.makeText(f.requireContext(), "Failed: " + response.optString("error", fallback),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // ================================================================
    // STUDENT ADAPTER
    // ================================================================
    public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.VH> {

        /**
         * This is the fragment's filteredStudents list itself, so changes made there appear after
         * notifyDataSetChanged.
         */
        ArrayList<StudentItem> items;

        public StudentAdapter(ArrayList<StudentItem> items) {
            this.items = items;
        }

        StudentsFragment host() {
            return StudentsFragment.this;
        }

        static void handleMenuClick(StudentAdapter a, StudentItem s, View v) {
            a.host().showActionMenu(v, s);
        }

        static void handleItemClick(StudentAdapter a, StudentItem s, View v) {
            a.host().showViewDialog(s);
        }

        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int pos) {
            // The listeners set at the end of this method capture this item and are reassigned on
            // every bind, so a recycled row always acts on the student it currently shows.
            StudentItem s = items.get(pos);
            // Falls back to placeholder text when the name or class is empty, since the model
            // stores empty strings and not null.
            h.name.setText(s.name.isEmpty() ? "Unknown Student" : s.name);
            h.className.setText(s.className.isEmpty() ? "N/A" : s.className);
            h.admission.setText(s.admissionNo);

            // Uses the first two characters of the full name, upper-cased. "Asha Rao" gives "AS",
            // a one-letter name gives that letter, and an empty name gives an empty avatar.
            String initials = s.name.length() >= 2
                    ? s.name.substring(0, 2).toUpperCase()
                    : s.name.toUpperCase();
            h.avatar.setText(initials);

            // The color is picked from the name's hash, so the same name always gets the same one
            // of six colors; a hash of 20 gives index 2.
            int colorIdx = Math.abs(s.name.hashCode()) % 6;
            int[] avatarColors = { 0xFF2563EB, 0xFF7C3AED, 0xFF059669, 0xFFDC2626, 0xFFD97706, 0xFF0891B2 };
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(avatarColors[colorIdx]);
            h.avatar.setBackground(bg);

            // Active/Inactive status badge
            h.status.setText(s.isActive ? "Active" : "Inactive");
            GradientDrawable statusBg = new GradientDrawable();
            // A 12dp corner radius turns the status badge into a rounded pill. Its fill, border
            // and text color are chosen together from isActive below.
            statusBg.setCornerRadius(dpToPx(12));
            if (s.isActive) {
                statusBg.setColor(0xFFDCFCE7);
                statusBg.setStroke(dpToPx(1), 0xFFBBF7D0);
                h.status.setTextColor(0xFF166534);
            } else {
                statusBg.setColor(0xFFFEE2E2);
                statusBg.setStroke(dpToPx(1), 0xFFFECACA);
                h.status.setTextColor(0xFF991B1B);
            }
            h.status.setBackground(statusBg);

            // Menu button
            h.menuButton.setOnClickListener(v -> handleMenuClick(this, s, v));

            // Tap row to view
            h.itemView.setOnClickListener(v -> handleItemClick(this, s, v));
        }

        @Override
        public int getItemCount() {
            // The count is taken from the filtered list, so it matches what the search currently
            // shows.
            return items.size();
        }

        /**
         * Caches the six TextViews of item_student, including the avatar circle and the menu
         * trigger, so each bind avoids repeated findViewById calls.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView name, className, admission, avatar, status, menuButton;

            public VH(View v) {
                super(v);
                name = v.findViewById(R.id.studentName);
                className = v.findViewById(R.id.studentClass);
                admission = v.findViewById(R.id.studentAdmission);
                avatar = v.findViewById(R.id.studentAvatar);
                status = v.findViewById(R.id.studentStatus);
                menuButton = v.findViewById(R.id.menuButton);
            }
        }
    }
}
