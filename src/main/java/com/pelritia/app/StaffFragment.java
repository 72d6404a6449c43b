/*
 * Shows a tenant's staff records in a searchable list and lets the user view, add, edit and delete
 * them through the staff REST endpoint. loadStaff fetches the full list into staff. filterStaff
 * then copies the matches into filteredStaff, which is the same list object the adapter renders,
 * and updateEmptyState keeps the count and placeholder in step. Row taps and the popup menu open
 * the profile, edit and delete dialogs. Add and edit share one form built by buildStaffForm and
 * read back by extractFormData through integer view tags. Every successful write reloads the whole
 * list from the server instead of patching local state.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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


/**
 * Staff tab — full CRUD with search, filter, pull-to-refresh.
 */
public class StaffFragment extends Fragment {

    /**
     * Supplies the token and tenant slug sent with every API call; it is created in onViewCreated,
     * so no request can be made before that runs.
     */
    private SessionManager session;
    private RecyclerView staffList;
    private LinearLayout emptyState;
    private ProgressBar loading;
    private TextView staffCount, addButton;
    private EditText searchInput;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * staff holds the last full server result and filteredStaff the subset shown. filteredStaff is
     * handed to the adapter by reference, so it must be cleared and refilled in place, never
     * reassigned, or the adapter would keep rendering the old list.
     */
    private ArrayList<StaffItem> staff = new ArrayList<>();
    private ArrayList<StaffItem> filteredStaff = new ArrayList<>();

    private StaffAdapter adapter;

    /**
     * Integer view tags that tie each field made in buildStaffForm to its read in extractFormData.
     * findViewWithTag matches by equals on the boxed value, so each tag must be distinct within
     * the form, and a new field needs the same tag in both methods.
     */
    private static final int TAG_FIRST_NAME = 2001;
    private static final int TAG_LAST_NAME = 2002;
    private static final int TAG_EMP_ID = 2003;
    private static final int TAG_DESIGNATION = 2004;
    private static final int TAG_DEPARTMENT = 2005;
    private static final int TAG_EMAIL = 2006;
    private static final int TAG_PHONE = 2007;
    private static final int TAG_SALARY = 2008;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public StaffFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_staff, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());

        staffList = view.findViewById(R.id.staffList);
        emptyState = view.findViewById(R.id.emptyState);
        loading = view.findViewById(R.id.listLoading);
        staffCount = view.findViewById(R.id.staffCount);
        addButton = view.findViewById(R.id.addStaffButton);
        searchInput = view.findViewById(R.id.searchStaff);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // The adapter must exist before loadStaff or any search text change, because both end in
        // filterStaff calling adapter.notifyDataSetChanged.
        adapter = new StaffAdapter(filteredStaff);
        staffList.setLayoutManager(new LinearLayoutManager(requireContext()));
        staffList.setAdapter(adapter);

        swipeRefresh.setColorSchemeColors(0xFF2563EB);
        // Pull-to-refresh reruns the same fetch; both callbacks of loadStaff stop the refresh
        // spinner.
        swipeRefresh.setOnRefreshListener(this::loadStaff);

        addButton.setOnClickListener(v -> showAddDialog());

        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Filtering runs on every keystroke against the in-memory list, with no network call.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterStaff(s.toString());
            }
            public void afterTextChanged(Editable s) {}
        });

        // The initial load; its result is filtered against whatever text is already in the search
        // box.
        loadStaff();
    }

    /**
     * Rebuilds filteredStaff from staff. An empty query copies everything; otherwise an item is
     * kept when its lowercased name, email, department or designation contains the lowercased
     * query. For example, "math" keeps an item whose department is "Mathematics". The fields are
     * dereferenced directly, which holds for items built in loadStaff because every optString
     * there falls back to "".
     */
    private void filterStaff(String query) {
        filteredStaff.clear();
        if (query.isEmpty()) { filteredStaff.addAll(staff); }
        else {
            String lower = query.toLowerCase();
            for (StaffItem s : staff) {
                if (s.name.toLowerCase().contains(lower)
                        || s.email.toLowerCase().contains(lower)
                        || s.department.toLowerCase().contains(lower)
                        || s.designation.toLowerCase().contains(lower)) {
                    filteredStaff.add(s);
                }
            }
        }
        // A whole-list notification, since the filtered contents can change arbitrarily between
        // calls.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Holds the raw text read from the form; extractFormData fills it, and its values go straight
     * into the add and edit request bodies.
     */
    public static class StaffFormData {
        String firstName, lastName, employeeId, designation, department, email, phone, salary;
    }

    // ── Data Classes ──

    public static class StaffItem {
        /**
         * name is the display name joined from first and last name; salary is kept as text and is
         * "" when absent.
         */
        String id, name, firstName, lastName, employeeId, designation, department, email, phone, salary;
        boolean isActive;

        public StaffItem(String id, String name, String firstName, String lastName, String employeeId,
                  String designation, String department, String email, String phone, String salary,
                  boolean isActive) {
            this.id = id;
            this.name = name;
            this.firstName = firstName;
            this.lastName = lastName;
            this.employeeId = employeeId;
            this.designation = designation;
            this.department = department;
            this.email = email;
            this.phone = phone;
            this.salary = salary;
            this.isActive = isActive;
        }
    }

    // ── Staff API ──

    private void loadStaff() {
        // Shows the spinner and hides the empty placeholder until one of the callbacks settles the
        // state.
        loading.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);

        ApiClient.get("/api/v1/staff", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The response can arrive after the fragment has been detached; returning early
                // avoids touching views or requireContext on a fragment that is no longer added.
                if (!isAdded()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                try {
                    // If the response has no "staff" key, the previous list and filter are left as
                    // they were.
                    if (data.has("staff")) {
                        JSONArray arr = data.getJSONArray("staff");
                        // Replaces the list rather than appending, so repeated refreshes do not
                        // duplicate rows.
                        staff.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject s = arr.getJSONObject(i);
                            String first = s.optString("firstName", "");
                            String last = s.optString("lastName", "");
                            // For example, "Ana" and "" give "Ana ", which trims to "Ana"; if both
                            // are empty the name is "", which the adapter shows as "Unknown
                            // Staff".
                            String name = (first + " " + last).trim();
                            // A record without isActive counts as active.
                            boolean active = s.optBoolean("isActive", true);
                            String rawSalary = s.optString("salary", "");
                            // The literal text "null" becomes "", so the profile dialog skips the
                            // salary row and the edit form opens with an empty salary field.
                            String salary = "null".equals(rawSalary) ? "" : rawSalary;
                            staff.add(new StaffItem(
                                    s.optString("id", ""),
                                    name,
                                    first,
                                    last,
                                    s.optString("employeeId", ""),
                                    s.optString("designation", ""),
                                    s.optString("department", ""),
                                    s.optString("email", ""),
                                    s.optString("phone", ""),
                                    salary,
                                    active));
                        }
                        // Reapplies the current search text so a refresh keeps the user's filter
                        // and updates the count.
                        filterStaff(searchInput.getText().toString());
                    }
                } catch (Exception e) {
                    // A parse failure shows only the placeholder; filteredStaff and the count are
                    // not rebuilt on this path.
                    emptyState.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) {
                    return;
                }
                loading.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // The previously loaded list stays, and updateEmptyState then reflects whatever
                // filteredStaff already holds.
                ViewStyler.showMessage("Failed to load: ", error, requireContext(),
                        Toast.LENGTH_SHORT);
                updateEmptyState();
            }
        });
    }

    // ── Add / Edit / Delete ──

    private void showAddDialog() {
        // Passing null builds an empty form; showEditDialog passes an item to the same builder to
        // prefill it.
        LinearLayout form = buildStaffForm(null);

        new AlertDialog.Builder(requireContext())
                .setTitle("Add New Staff")
                .setView(form)
                .setPositiveButton("Add", (d, w) -> {
                    StaffFormData sf = extractFormData(form);

                    // First name is the only required field; when it is empty a toast is shown and
                    // no request is made.
                    if (sf.firstName.isEmpty()) {
                        Toast.makeText(requireContext(), "First name is required",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    performAddStaff(sf);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void performAddStaff(StaffFormData sf) {
        Toast.makeText(requireContext(), "Adding staff...", Toast.LENGTH_SHORT).show();

        try {
            // The body mirrors the form field for field, and every value is sent as a string,
            // salary included.
            JSONObject body = new JSONObject();
            body.put("employeeId", sf.employeeId);
            body.put("firstName", sf.firstName);
            body.put("lastName", sf.lastName);
            body.put("designation", sf.designation);
            body.put("department", sf.department);
            body.put("email", sf.email);
            body.put("phone", sf.phone);
            body.put("salary", sf.salary);

            ApiClient.post("/api/v1/staff", body, session.getToken(),
                    session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    if (!isAdded()) {
                        return;
                    }
                    // The toasts and the reload are posted to the main thread, whichever thread
                    // delivers the callback.
                    requireActivity().runOnUiThread(() -> showWriteResult(StaffFragment.this, data,
                            "Staff added", "Unknown error"));
                }
                @Override
                public void onError(String error) {
                    if (!isAdded()) {
                        return;
                    }
                    requireActivity().runOnUiThread(() ->
                            ViewStyler.showMessage("Failed: ", error, requireContext(),
                                    Toast.LENGTH_SHORT));
                }
            });
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException, which ends up here along with
            // anything else thrown while starting the request.
            ViewStyler.showError(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_SHORT);
        }
    }

    private void performEditStaff(String id, StaffFormData sf) {
        Toast.makeText(requireContext(), "Updating staff...", Toast.LENGTH_SHORT).show();

        try {
            JSONObject body = new JSONObject();
            // The record id travels in the body, and the body is sent with PUT to the collection
            // path; delete, by contrast, puts the id in the URL.
            body.put("id", id);
            body.put("employeeId", sf.employeeId);
            body.put("firstName", sf.firstName);
            body.put("lastName", sf.lastName);
            body.put("designation", sf.designation);
            body.put("department", sf.department);
            body.put("email", sf.email);
            body.put("phone", sf.phone);
            body.put("salary", sf.salary);

            ApiClient.put("/api/v1/staff", body, session.getToken(),
                    session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    if (!isAdded()) {
                        return;
                    }
                    requireActivity().runOnUiThread(() -> showWriteResult(StaffFragment.this, data,
                            "Staff updated", "Unknown error"));
                }
                @Override
                public void onError(String error) {
                    if (!isAdded()) {
                        return;
                    }
                    requireActivity().runOnUiThread(() ->
                            ViewStyler.showMessage("Failed: ", error, requireContext(),
                                    Toast.LENGTH_SHORT));
                }
            });
        } catch (Exception e) {
            ViewStyler.showError(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_SHORT);
        }
    }

    private void performDeleteStaff(StaffItem item) {
        Toast.makeText(requireContext(), "Deleting " + item.name + "...", Toast.LENGTH_SHORT).show();

        // The id is appended to the path; for example, id "42" targets /api/v1/staff/42.
        ApiClient.delete("/api/v1/staff/" + item.id, session.getToken(),
                session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (!isAdded()) {
                    return;
                }
                requireActivity().runOnUiThread(() -> showWriteResult(StaffFragment.this, data,
                        "Staff deleted", "Delete failed"));
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) {
                    return;
                }
                requireActivity().runOnUiThread(() ->
                        ViewStyler.showMessage("Failed: ", error, requireContext(),
                                Toast.LENGTH_SHORT));
            }
        });
    }

    /**
     * Builds a read-only two-column profile from label and value pairs, one row plus a separator
     * per shown field.
     */
    private void showViewDialog(StaffItem item) {
        LinearLayout view = new LinearLayout(requireContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        String[][] fields = {
                {"Name", item.name},
                {"Employee ID", item.employeeId},
                {"Designation", item.designation},
                {"Department", item.department},
                {"Email", item.email},
                {"Phone", item.phone},
                {"Salary", item.salary},
                {"Status", item.isActive ? "Active" : "Inactive"},
        };

        for (String[] f : fields) {
            // Null or empty values are skipped, so a missing employee ID or salary leaves no row;
            // Status always has a value and always appears.
            if (f[1] == null || f[1].isEmpty()) continue;
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dpToPx(6), 0, dpToPx(6));

            TextView label = new TextView(requireContext());
            ViewStyler.setStyledText(label, f[0], 13, null, Typeface.BOLD);
            label.setTextColor(0xFF64748B);
            // A fixed 110dp label width lines the values up in one column.
            label.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(label);

            TextView val = new TextView(requireContext());
            ViewStyler.setColoredText(val, f[1], 13, 0xFF0F172A);
            row.addView(val);
            view.addView(row);

            View sep = new View(requireContext());
            sep.setBackgroundColor(0xFFE2E8F0);
            // The separator is 1 raw pixel high, not 1dp.
            sep.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            view.addView(sep);
        }

        new AlertDialog.Builder(requireContext())
                .setTitle("Staff Profile")
                .setView(view)
                .setPositiveButton("Close", null)
                .show();
    }

    // ── Action Menu ──

    private void showActionMenu(View anchor, StaffItem item) {
        android.widget.PopupMenu popup = new android.widget.PopupMenu(requireContext(), anchor);
        // The item ids 1–3 are what the switch below dispatches on; the fourth argument sets the
        // display order.
        popup.getMenu().add(0, 1, 0, "View Profile");
        popup.getMenu().add(0, 2, 1, "Edit");
        popup.getMenu().add(0, 3, 2, "Delete");

        // Returning true marks the click as handled; any other id returns false.
        popup.setOnMenuItemClickListener(menuItem -> onActionMenuItemClick(this, item, menuItem));
        popup.show();
    }

    // ── Edit Dialog ──

    private LinearLayout buildStaffForm(StaffItem item) {
        // Builds eight fields in a fixed order, each tagged for extractFormData. With a non-null
        // item the fields are prefilled for editing; with null they start empty for adding.
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        EditText etFirst = makeFormField("First Name *"); etFirst.setTag(TAG_FIRST_NAME);
        EditText etLast = makeFormField("Last Name"); etLast.setTag(TAG_LAST_NAME);
        EditText etEmpId = makeFormField("Employee ID"); etEmpId.setTag(TAG_EMP_ID);
        EditText etDesig = makeFormField("Designation"); etDesig.setTag(TAG_DESIGNATION);
        EditText etDept = makeFormField("Department"); etDept.setTag(TAG_DEPARTMENT);
        EditText etEmail = makeFormField("Email"); etEmail.setTag(TAG_EMAIL);
        etEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText etPhone = makeFormField("Phone"); etPhone.setTag(TAG_PHONE);
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        EditText etSalary = makeFormField("Salary"); etSalary.setTag(TAG_SALARY);
        etSalary.setInputType(InputType.TYPE_CLASS_NUMBER);

        form.addView(etFirst);
        form.addView(etLast);
        form.addView(etEmpId);
        form.addView(etDesig);
        form.addView(etDept);
        form.addView(etEmail);
        form.addView(etPhone);
        form.addView(etSalary);

        // Prefills only in edit mode; the texts come from the list item, not from a fresh server
        // fetch.
        if (item != null) {
            etFirst.setText(item.firstName);
            etLast.setText(item.lastName);
            etEmpId.setText(item.employeeId);
            etDesig.setText(item.designation);
            etDept.setText(item.department);
            etEmail.setText(item.email);
            etPhone.setText(item.phone);
            etSalary.setText(item.salary);
        }

        return form;
    }

    /**
     * Reads each field back by its tag, so it works on any form from buildStaffForm whatever the
     * order of the fields.
     */
    private StaffFormData extractFormData(LinearLayout form) {
        StaffFormData sf = new StaffFormData();
        sf.firstName = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_FIRST_NAME));
        sf.lastName = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_LAST_NAME));
        sf.employeeId = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_EMP_ID));
        sf.designation = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_DESIGNATION));
        sf.department = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_DEPARTMENT));
        sf.email = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_EMAIL));
        sf.phone = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_PHONE));
        sf.salary = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_SALARY));
        return sf;
    }

    /**
     * The shared look of a form field: full width, input background and a 10dp gap below.
     */
    private EditText makeFormField(String hint) {
        EditText field = new EditText(requireContext());
        field.setHint(hint);
        field.setTextSize(14);
        field.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        field.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(10);
        field.setLayoutParams(lp);
        return field;
    }

    private void showEditDialog(StaffItem item) {
        // The form is prefilled from the tapped item; item is captured by the Save lambda below.
        LinearLayout form = buildStaffForm(item);

        new AlertDialog.Builder(requireContext())
                .setTitle("Edit Staff")
                .setView(form)
                .setPositiveButton("Save", (d, w) -> onStaffDialogConfirm(this, form, item, d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ── Delete Dialog ──

    private void showDeleteDialog(StaffItem item) {
        // Asks for confirmation; only the Delete button calls performDeleteStaff.
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Staff")
                .setMessage("Are you sure you want to delete " + item.name
                        + "? This action cannot be undone.")
                .setPositiveButton("Delete", (d, w) -> performDeleteStaff(item))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The count reflects the filtered list, not the total; for example, 30 loaded and 3 matching
     * the search shows "3 staff". The list and the placeholder always have opposite visibility.
     */
    private void updateEmptyState() {
        staffCount.setText(filteredStaff.size() + " staff");
        emptyState.setVisibility(filteredStaff.isEmpty() ? View.VISIBLE : View.GONE);
        staffList.setVisibility(filteredStaff.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ── Adapter ──

    // ── Entry points (the inline listeners and the glue classes call these) ──

    static void onAddButtonClick(StaffFragment f, View v) { f.showAddDialog(); }

    static void reloadStaff(StaffFragment f) { f.loadStaff(); }

    static void onStaffDialogConfirm(StaffFragment f, LinearLayout form, StaffItem item, DialogInterface d, int w) {
        StaffFormData sf = f.extractFormData(form);

        if (sf.firstName.isEmpty()) {
            Toast.makeText(f.requireContext(), "First name is required",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The id comes from the captured item, not from the form, so changing the
        // employee ID field never changes which record is updated.
        f.performEditStaff(item.id, sf);
    }

    static boolean onActionMenuItemClick(StaffFragment f, StaffItem item, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1: f.showViewDialog(item); return true;
            case 2: f.showEditDialog(item); return true;
            case 3: f.showDeleteDialog(item); return true;
            default: return false;
        }
    }

    /**
     * The outcome of an add, edit or delete. A missing _statusCode counts as 200, so only an
     * explicit code outside 200–299 is a failure: 409 shows "Failed: " plus the response's error
     * field, or the fallback when that field is absent. A success reloads, so new ids, edited
     * values and the sort order come from the server.
     */
    static void showWriteResult(StaffFragment f, JSONObject data, String okText, String fallback) {
        int sc = data.optInt("_statusCode", 200);
        if (sc >= 200 && sc < 300) {
            Toast.makeText(f.requireContext(), okText, Toast.LENGTH_SHORT).show();
            f.loadStaff();
        } else {
            Toast.makeText(f.requireContext(), "Failed: "
                    + data.optString("error", fallback), Toast.LENGTH_SHORT).show();
        }
    }

    public class StaffAdapter extends RecyclerView.Adapter<StaffAdapter.VH> {

        /**
         * The same list object as the fragment's filteredStaff, so filterStaff's in-place changes
         * show up here.
         */
        ArrayList<StaffItem> items;

        public StaffAdapter(ArrayList<StaffItem> items) {
            this.items = items;
        }

        StaffFragment host() { return StaffFragment.this; }

        // The glue's names aside, by lambda order these are the ⋮ button and the row tap.
        static void onEditClick(StaffAdapter a, StaffItem s, View v) { a.host().showActionMenu(v, s); }

        static void onDeleteClick(StaffAdapter a, StaffItem s, View v) { a.host().showViewDialog(s); }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup p, int vt) {
            // attachToRoot is false because RecyclerView attaches row views itself.
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.item_staff, p, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH h, int pos) {
            StaffItem s = items.get(pos);

            // Falls back to "Unknown Staff" when both first and last name were empty.
            h.name.setText(s.name.isEmpty() ? "Unknown Staff" : s.name);
            h.email.setText(s.email);

            // For example, "Lecturer" and "Physics" give "Lecturer · Physics"; an empty
            // designation gives "Physics"; an empty department leaves the designation alone.
            String sub = s.designation;
            if (!s.department.isEmpty()) {
                sub = sub.isEmpty() ? s.department : s.designation + " · " + s.department;
            }
            h.designation.setText(sub);

            // Avatar from initials
            String initials = s.name.length() >= 2 ? s.name.substring(0, 2) : s.name;
            // Uses the first two characters of the display name, uppercased; for example, "Ana
            // Ruiz" gives "AN", and a one-letter name is used whole.
            h.avatar.setText(initials.toUpperCase());

            // Avatar color from name hash
            int idx = Math.abs(s.name.hashCode()) % 6;
            // The palette index comes from the name's hash modulo 6, so the same name gets the
            // same colour on every bind.
            int[] colors = {0xFF059669, 0xFF2563EB, 0xFF7C3AED, 0xFFDC2626,
                    0xFFD97706, 0xFF0891B2};
            GradientDrawable avatarBg = new GradientDrawable();
            avatarBg.setShape(GradientDrawable.OVAL);
            avatarBg.setColor(colors[idx]);
            h.avatar.setBackground(avatarBg);

            // Status badge
            h.status.setText(s.isActive ? "Active" : "Inactive");
            // A new drawable is made for each bind, and its fill, border and text colour are all
            // chosen by isActive, so recycled rows never keep another row's badge colours.
            GradientDrawable badge = new GradientDrawable();
            badge.setCornerRadius(dpToPx(12));
            if (s.isActive) {
                badge.setColor(0xFFDCFCE7);
                badge.setStroke(dpToPx(1), 0xFFBBF7D0);
                h.status.setTextColor(0xFF166534);
            } else {
                badge.setColor(0xFFFEE2E2);
                badge.setStroke(dpToPx(1), 0xFFFECACA);
                h.status.setTextColor(0xFF991B1B);
            }
            h.status.setBackground(badge);

            // 3-dot menu
            h.menuButton.setOnClickListener(v -> onEditClick(this, s, v));

            // Click → view profile
            h.itemView.setOnClickListener(v -> onDeleteClick(this, s, v));
        }

        @Override
        public int getItemCount() { return items.size(); }

        /**
         * Looks up each row view once when the holder is created, so binding only sets values.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView name, email, designation, avatar, status, menuButton;
            public VH(@NonNull View v) {
                super(v);
                name = v.findViewById(R.id.staffName);
                email = v.findViewById(R.id.staffEmail);
                designation = v.findViewById(R.id.staffDesignation);
                avatar = v.findViewById(R.id.staffAvatar);
                status = v.findViewById(R.id.staffStatus);
                menuButton = v.findViewById(R.id.menuButton);
            }
        }
    }

    // ── Helpers ──

    private int dpToPx(int dp) {
        // Converts dp to pixels with the screen density and truncates the result. For example,
        // density 2.0 turns 20 into 40, and density 1.5 turns 1 into 1.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
