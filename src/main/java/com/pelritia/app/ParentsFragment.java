/*
 * Builds the parents admin screen entirely in code and keeps two lists. The parents list holds the
 * last server load, and the filtered list holds the rows on screen, which filter() rebuilds from
 * parents and the current search text. load() sends a GET whose callback ends in showParents or
 * showLoadError. Both end in filter(), so the count line and the empty text follow the rows shown.
 * Each request sends the session's token and tenant slug. The static methods near the end take the
 * fragment, and where needed the parent or child, as arguments and start the dialogs and requests.
 * The listener objects created in the views carry those same values.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parents directory of the school admin (/api/v1/parents): search, add, edit, delete, an active
 * switch per row, and linking or unlinking children. Every write ends in a reload from the server.
 * The requests answer through ParentsFragment$2…$8 and the nested callbacks, which reach the
 * screen through the package-private members below.
 */
public class ParentsFragment extends Fragment {

    /**
     * These are the raw relation values, in the order the form shows its radio buttons. Each
     * button's tag keeps the raw value, so readForm sends it unchanged, while the label is
     * title-cased (MOTHER is shown as Mother).
     */
    private static final String[] RELATIONS = {"FATHER", "MOTHER", "GUARDIAN"};
    /**
     * These tags let readForm find the form's EditTexts with findViewWithTag, which compares tags
     * with equals, so the boxed Integer set in field() matches. The four values must stay
     * distinct.
     */
    private static final int TAG_NAME = 4001, TAG_EMAIL = 4002, TAG_PHONE = 4003, TAG_OCCUPATION = 4004;

    /**
     * This is package-private because the static handlers read the token and tenant slug from it.
     * It is set in onCreateView before the first load().
     */
    SessionManager session;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView list;
    private TextView countText, emptyText;
    private EditText searchInput;
    private ParentAdapter adapter;
    /**
     * Holds every parent from the last usable load, before filtering. Only showParents refills it,
     * so a failed load keeps the rows from before.
     */
    private final ArrayList<ParentItem> parents = new ArrayList<>();
    // The adapter holds this list itself; it is refilled, never reassigned.
    private final ArrayList<ParentItem> filtered = new ArrayList<>();

    public static ParentsFragment newInstance() { return new ParentsFragment(); }

    public static class ParentItem {
        String id, name, email, phone, relation, occupation;
        boolean isActive;
        // Each child: {id, firstName, lastName, class_, section, admissionNo}
        JSONArray children;

        /**
         * Every field gets a default when its key is missing: strings become empty, relation
         * becomes GUARDIAN and isActive becomes true.
         */
        ParentItem(JSONObject o) {
            id = o.optString("id", "");
            name = o.optString("name", "");
            email = o.optString("email", "");
            phone = o.optString("phone", "");
            relation = o.optString("relation", "GUARDIAN");
            occupation = o.optString("occupation", "");
            isActive = o.optBoolean("isActive", true);
            // optJSONArray gives null for a missing or non-array value. The empty array lets
            // filter, isLinked, showDetail and the adapter loop over children without a null
            // check.
            children = o.optJSONArray("children") != null ? o.optJSONArray("children") : new JSONArray();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session is created first because load(), at the end of this method, reads the token
        // and tenant slug from it.
        session = new SessionManager(requireContext());
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF6F8FB);
        root.setPadding(dp(16), dp(12), dp(16), 0);

        LinearLayout header = new LinearLayout(requireContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        countText = new TextView(requireContext());
        ViewStyler.styleText(countText, "0 parents", 14, 0xFF64748B);
        // Width 0 with weight 1 makes the count take all the free width, which pushes the add
        // button to the right edge.
        countText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(countText);
        TextView addBtn = new TextView(requireContext());
        ViewStyler.styleText(addBtn, "+ Add Parent", 13, 0xFFFFFFFF);
        addBtn.setTypeface(null, Typeface.BOLD);
        addBtn.setPadding(dp(14), dp(8), dp(14), dp(8));
        addBtn.setBackground(round(0xFF2563EB, 10));
        addBtn.setOnClickListener(new FragmentViewClickListener(this, 12));
        header.addView(addBtn);
        root.addView(header);

        searchInput = new EditText(requireContext());
        searchInput.setHint("Search name, phone, email or child");
        searchInput.setSingleLine(true);
        searchInput.setTextSize(14);
        searchInput.setPadding(dp(14), dp(10), dp(14), dp(10));
        searchInput.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        slp.topMargin = dp(10);
        slp.bottomMargin = dp(6);
        searchInput.setLayoutParams(slp);
        // Each keystroke filters the cached parents again on the device; typing sends no request.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) { filter(); }
            public void afterTextChanged(Editable s) {}
        });
        root.addView(searchInput);

        emptyText = new TextView(requireContext());
        ViewStyler.styleText(emptyText, "No parents found", 14, 0xFF94A3B8);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setPadding(0, dp(40), 0, dp(40));
        // Starts hidden; filter() shows it whenever no row matches.
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText);

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeColors(0xFF2563EB);
        swipeRefresh.setOnRefreshListener(new RefreshDispatcher(this, 20));
        list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ParentAdapter(filtered);
        list.setAdapter(adapter);
        swipeRefresh.addView(list);
        // Height 0 with weight 1 lets the list fill whatever height the header, search box and
        // empty text leave.
        root.addView(swipeRefresh, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // The first load starts as soon as the views exist. Its callback checks isAdded before it
        // touches them.
        load();
        return root;
    }

    // ── Loading and the list ──

    void load() {
        // The spinner is turned on before the request. showParents and showLoadError both turn it
        // off again.
        swipeRefresh.setRefreshing(true);
        ApiClient.get("/api/v1/parents", session.getToken(), session.getTenantSlug(), new ParentsFragment$2(this));
    }

    void showParents(JSONObject res) {
        swipeRefresh.setRefreshing(false);
        // The list is read from "parents" or, if that key is absent, from "data".
        JSONArray arr = res.optJSONArray("parents");
        if (arr == null) arr = res.optJSONArray("data");
        // A reply with neither key counts as a load error. For example, a 401 reply with no
        // "error" field gives "Failed to load: HTTP 401", and a missing _statusCode gives "HTTP
        // 0", since optInt defaults to 0.
        if (arr == null) { showLoadError(res.optString("error", "HTTP " + res.optInt("_statusCode"))); return; }
        // The old rows are cleared only after a usable array has been found, so a bad reply leaves
        // the current list on screen.
        parents.clear();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            // Entries that are not JSON objects are skipped instead of becoming empty rows.
            if (o != null) parents.add(new ParentItem(o));
        }
        // Filtering again with the current search text keeps the user's search in place across
        // reloads.
        filter();
    }

    void showLoadError(String error) {
        swipeRefresh.setRefreshing(false);
        toast("Failed to load: " + error);
        // filter() still runs, so the count and empty text match the rows kept from the previous
        // load.
        filter();
    }

    /** Matches name, phone, email and the children's names, case-insensitively. */
    private void filter() {
        // The query is trimmed and lower-cased, and an empty query keeps every parent. For
        // example, "  ANNA " becomes "anna", which matches a child named "Anna Lee".
        String q = searchInput.getText().toString().trim().toLowerCase();
        filtered.clear();
        for (ParentItem p : parents) {
            // The fields are joined with single spaces, so a query can span two fields. For
            // example, a parent "Ravi" with phone "555" matches "ravi 555".
            StringBuilder hay = new StringBuilder(p.name).append(' ').append(p.phone).append(' ').append(p.email);
            // childName returns "" for a child entry that is not an object, so such an entry only
            // adds a space.
            for (int i = 0; i < p.children.length(); i++) hay.append(' ').append(childName(p.children.optJSONObject(i)));
            if (q.isEmpty() || hay.toString().toLowerCase().contains(q)) filtered.add(p);
        }
        // The adapter reads the same list object, so clearing and refilling it and then calling
        // notifyDataSetChanged is enough to redraw.
        adapter.notifyDataSetChanged();
        countText.setText(filtered.size() + " parents");
        emptyText.setVisibility(filtered.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Shared by every write: a 2xx toasts {@code okText} and reloads, anything else shows the error. */
    void onWriteResult(JSONObject res, String okText) {
        // A missing _statusCode counts as 200, so a reply without one is treated as success. For
        // example, 201 toasts okText and reloads, while 409 toasts "Failed: " followed by the
        // server's error or "Unknown error".
        int sc = res.optInt("_statusCode", 200);
        if (sc >= 200 && sc < 300) { toast(okText); load(); }
        else toast("Failed: " + res.optString("error", "Unknown error"));
    }

    /**
     * requireContext throws when the fragment is detached, which is why the callbacks test isAdded
     * before they reach this.
     */
    void toast(String msg) { Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show(); }

    /**
     * Returns "" for null. trim removes the joining space when one part is missing, so a firstName
     * of "Ana" with no lastName gives "Ana".
     */
    private static String childName(JSONObject c) {
        return c == null ? "" : (c.optString("firstName", "") + " " + c.optString("lastName", "")).trim();
    }

    /**
     * Adds class and section in brackets. Class 5 with section B gives "Ana Lee (5-B)", class
     * alone gives "(5)", section alone gives "(-B)", and neither gives just the name.
     */
    private static String childLabel(JSONObject c) {
        String cls = c.optString("class_", ""), sec = c.optString("section", "");
        String cs = cls + (sec.isEmpty() ? "" : "-" + sec);
        return childName(c) + (cs.isEmpty() ? "" : " (" + cs + ")");
    }

    // ── Add / edit form ──

    private void showForm(ParentItem p) {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(8), dp(20), dp(4));
        // A null p means add mode: the fields start empty and FATHER is preselected. In edit mode,
        // the fields are prefilled from p.
        form.addView(field("Name *", TAG_NAME, p == null ? "" : p.name));
        form.addView(field("Email", TAG_EMAIL, p == null ? "" : p.email));
        form.addView(field("Phone *", TAG_PHONE, p == null ? "" : p.phone));
        form.addView(field("Occupation", TAG_OCCUPATION, p == null ? "" : p.occupation));
        RadioGroup rg = new RadioGroup(requireContext());
        rg.setOrientation(RadioGroup.HORIZONTAL);
        for (String r : RELATIONS) {
            RadioButton rb = new RadioButton(requireContext());
            // The label is title-cased for display, while the tag keeps the raw value that
            // readForm sends.
            rb.setText(r.charAt(0) + r.substring(1).toLowerCase());
            rb.setTag(r);
            // RadioGroup tracks the checked button by view id, so each button needs a unique id
            // for getCheckedRadioButtonId to work in readForm.
            rb.setId(View.generateViewId());
            rg.addView(rb);
            // If p.relation is none of the RELATIONS, no button is checked, and readForm then
            // sends GUARDIAN.
            if (r.equals(p == null ? "FATHER" : p.relation)) rb.setChecked(true);
        }
        form.addView(rg);
        // The ScrollView lets the form scroll when it is taller than the dialog.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(form);

        // The positive button gets its listener once shown, so a failed check keeps the dialog open.
        AlertDialog dlg = new AlertDialog.Builder(requireContext())
                .setTitle(p == null ? "Add Parent" : "Edit Parent").setView(scroll)
                .setPositiveButton(p == null ? "Add" : "Save", null)
                .setNegativeButton("Cancel", null).create();
        // getButton returns null until the dialog has been shown. Add mode therefore attaches the
        // listener in the show listener, and edit mode attaches it right after show().
        if (p == null) {
            dlg.setOnShowListener(new DialogShowListener(this, dlg, form, rg, 1));
            dlg.show();
        } else {
            dlg.show();
            dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MultiArgClickListener(this, form, rg, dlg, p, 0));
        }
    }

    /**
     * Each field carries its TAG_ value so that readForm can find it inside the form.
     */
    private EditText field(String hint, int tag, String value) {
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setText(value);
        et.setTag(tag);
        et.setSingleLine(true);
        et.setTextSize(14);
        et.setPadding(dp(14), dp(10), dp(14), dp(10));
        et.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dp(10);
        et.setLayoutParams(lp);
        return et;
    }

    /** The form as the request body, or null (after a toast) when name or phone is empty. */
    private JSONObject readForm(LinearLayout form, RadioGroup rg) {
        String name = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_NAME));
        String phone = ViewStyler.textOf((EditText) form.findViewWithTag(TAG_PHONE));
        // Name is checked before phone, so when both are empty only "Name is required" appears.
        // The caller returns before dismissing, so the dialog stays open.
        if (name.isEmpty()) { toast("Name is required"); return null; }
        if (phone.isEmpty()) { toast("Phone is required"); return null; }
        // With no button checked, getCheckedRadioButtonId returns View.NO_ID, findViewById returns
        // null, and relation falls back to GUARDIAN.
        View checked = rg.findViewById(rg.getCheckedRadioButtonId());
        // JSONObject.put declares a checked JSONException, so any failure here becomes an error
        // toast and a null result.
        try {
            return new JSONObject().put("name", name)
                    .put("email", ViewStyler.textOf((EditText) form.findViewWithTag(TAG_EMAIL)))
                    .put("phone", phone)
                    .put("occupation", ViewStyler.textOf((EditText) form.findViewWithTag(TAG_OCCUPATION)))
                    .put("relation", checked != null ? checked.getTag() : "GUARDIAN");
        } catch (Exception e) { toast("Error: " + e.getMessage()); return null; }
    }

    // ── Detail dialog ──

    private void showDetail(ParentItem p) {
        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(20), dp(8), dp(20), dp(4));
        // Rows with an empty value are skipped. Status always has a value, so it always shows.
        String[][] rows = {{"Relation", p.relation}, {"Phone", p.phone}, {"Email", p.email},
                {"Occupation", p.occupation}, {"Status", p.isActive ? "Active" : "Inactive"}};
        for (String[] r : rows) {
            if (r[1].isEmpty()) continue;
            TextView tv = new TextView(requireContext());
            ViewStyler.styleText(tv, r[0] + ": " + r[1], 13, 0xFF0F172A);
            tv.setPadding(0, dp(4), 0, dp(4));
            box.addView(tv);
        }
        TextView kids = new TextView(requireContext());
        StringBuilder sb = new StringBuilder("Children: ");
        // The children are joined with commas, for example "Children: Ana Lee (5-B), Raj Lee".
        for (int i = 0; i < p.children.length(); i++) sb.append(i > 0 ? ", " : "").append(childLabel(p.children.optJSONObject(i)));
        ViewStyler.styleText(kids, p.children.length() == 0 ? "No children linked" : sb.toString(), 13, 0xFF475569);
        kids.setPadding(0, dp(8), 0, dp(8));
        box.addView(kids);
        TextView link = new TextView(requireContext());
        ViewStyler.styleText(link, "🔗 Link students", 14, 0xFF2563EB);
        link.setTypeface(null, Typeface.BOLD);
        link.setPadding(0, dp(6), 0, dp(6));
        box.addView(link);

        link.setOnClickListener(new FragmentClickListener(4, this, p));
        // As AlertDialog does by default, each of the three buttons closes this dialog before the
        // Edit or Delete listener opens its next dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(p.name).setView(box)
                .setPositiveButton("Close", null)
                .setNeutralButton("Edit", new ParentsDialogClickListener(this, p, 0))
                .setNegativeButton("Delete", new ParentsDialogClickListener(this, p, 1))
                .show();
    }

    /** The picker of students to link: every student not linked to this parent yet. */
    void showLinkPicker(ParentItem p, JSONObject res) {
        // "students" is missing when the reply is an error. The loop guard tolerates a null arr,
        // and that case is reported after the loop.
        JSONArray arr = res.optJSONArray("students");
        ArrayList<JSONObject> students = new ArrayList<>();
        // These ids change as boxes are checked and unchecked, through onStudentChecked. The Link
        // button gets the same list, so it sees the final selection.
        ArrayList<String> selectedIds = new ArrayList<>();
        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(20), dp(8), dp(20), dp(4));
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject s = arr.optJSONObject(i);
            // Students already linked to this parent and entries that are not objects are left
            // out, so the picker offers only new links.
            if (s == null || isLinked(p, s.optString("id"))) continue;
            students.add(s);
            CheckBox cb = new CheckBox(requireContext());
            cb.setText(childLabel(s) + " · " + s.optString("admissionNo", ""));
            cb.setOnCheckedChangeListener(new CheckedChangeDispatchListener(2, selectedIds, s));
            box.addView(cb);
        }
        // No dialog opens when nothing is left to pick. A null arr shows the reply's error or "No
        // students". Otherwise every student is already linked or the list was empty, and "No
        // students to link" is shown.
        if (students.isEmpty()) { toast(arr == null ? "Failed: " + res.optString("error", "No students") : "No students to link"); return; }
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(box);
        new AlertDialog.Builder(requireContext())
                .setTitle("Link students to " + p.name).setView(scroll)
                .setPositiveButton("Link", new MultiDialogClickListener(this, students, selectedIds, p, 1))
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Compares ids as strings by scanning all of the parent's children. showLinkPicker calls it
     * once for each student.
     */
    private static boolean isLinked(ParentItem p, String studentId) {
        for (int i = 0; i < p.children.length(); i++)
            if (studentId.equals(p.children.optJSONObject(i).optString("id"))) return true;
        return false;
    }

    /**
     * Builds a solid background with rounded corners; the radius is given in dp and converted to
     * pixels.
     */
    private GradientDrawable round(int color, int radiusDp) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(radiusDp));
        return g;
    }

    /**
     * Scales by screen density and truncates. At density 2.75, dp(16) is 44 and dp(1) is 2.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    // ── Entry points of the glue ──

    static void refreshParents(ParentsFragment f) { f.load(); }

    /**
     * Passing null opens the form in add mode.
     */
    static void handleAddClick(ParentsFragment f, View v) { f.showForm(null); }

    /**
     * Runs once the add dialog is showing, the first moment its positive button exists. Replacing
     * the button's click listener stops the dialog from dismissing itself, so readForm can keep it
     * open.
     */
    static void handleAddDialogShow(ParentsFragment f, AlertDialog dlg, LinearLayout form, RadioGroup rg, DialogInterface d) {
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MultiFieldClickListener(f, form, rg, dlg, 7));
    }

    /**
     * The dialog is dismissed only after readForm passes, so a missing name or phone leaves the
     * typed values in place.
     */
    static void handleAddSave(ParentsFragment f, LinearLayout form, RadioGroup rg, AlertDialog dlg, View v) {
        JSONObject body = f.readForm(form, rg);
        if (body == null) return;
        dlg.dismiss();
        ApiClient.post("/api/v1/parents", body, f.session.getToken(), f.session.getTenantSlug(), new ParentsFragment$3(f));
    }

    /**
     * Opens the same form in edit mode, prefilled from p.
     */
    static void handleEditClick(ParentsFragment f, ParentItem p, DialogInterface d, int which) { f.showForm(p); }

    static void handleEditSave(ParentsFragment f, LinearLayout form, RadioGroup rg, AlertDialog dlg, ParentItem p, View v) {
        JSONObject body = f.readForm(form, rg);
        if (body == null) return;
        dlg.dismiss();
        // The PUT body is the whole form plus the parent's id, so empty email and occupation
        // fields are sent too.
        try { body.put("id", p.id); } catch (Exception ignored) {}
        ApiClient.put("/api/v1/parents", body, f.session.getToken(), f.session.getTenantSlug(), new ParentsFragment$8(f, p));
    }

    /**
     * Nothing is sent yet; the DELETE request goes out only from this second dialog's Delete
     * button.
     */
    static void handleDeleteClick(ParentsFragment f, ParentItem p, DialogInterface d, int which) {
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Delete Parent")
                .setMessage("Delete " + p.name + "? Their children stay enrolled.")
                .setPositiveButton("Delete", new ParentsDialogClickListener(f, p, 2))
                .setNegativeButton("Cancel", null).show();
    }

    static void handleDeleteConfirm(ParentsFragment f, ParentItem p, DialogInterface d, int which) {
        // The id is sent in the query string, and the DELETE has no body.
        ApiClient.delete("/api/v1/parents?id=" + p.id, f.session.getToken(), f.session.getTenantSlug(), new ParentsFragment$4(f));
    }

    static void onParentClick(ParentsFragment f, ParentItem p, View v) {
        // Fetches the full student list on every open. ParentsFragment$5 remembers p so that
        // showLinkPicker can drop that parent's current children.
        ApiClient.get("/api/v1/students", f.session.getToken(), f.session.getTenantSlug(), new ParentsFragment$5(f, p));
    }

    /**
     * Keeps selected free of duplicates: checking again adds nothing, and unchecking removes the
     * id. With a raw ArrayList and a String id, remove(Object) is the overload called.
     */
    static void onStudentChecked(ArrayList selected, JSONObject student, CompoundButton b, boolean checked) {
        String id = student.optString("id");
        if (checked) { if (!selected.contains(id)) selected.add(id); }
        else selected.remove(id);
    }

    static void handleLinkSelected(ParentsFragment f, ArrayList students, ArrayList selectedIds, ParentItem p, DialogInterface d, int which) {
        // The positive button has already closed the picker, so the user must reopen it to choose
        // again.
        if (selectedIds.isEmpty()) { f.toast("Select at least one student"); return; }
        try {
            // new JSONArray(collection) turns the ids into an array, giving for example {parentId:
            // "p1", studentIds: ["s1", "s2"]}.
            JSONObject body = new JSONObject().put("parentId", p.id).put("studentIds", new JSONArray(selectedIds));
            ApiClient.post("/api/v1/parents/link", body, f.session.getToken(), f.session.getTenantSlug(), new ParentsFragment$6(f));
        } catch (Exception e) { f.toast("Error: " + e.getMessage()); }
    }

    /**
     * Opens a confirmation first; the unlink request is sent only from its Unlink button.
     */
    static void handleUnlinkClick(ParentsFragment f, String childName, ParentItem p, JSONObject child, View v) {
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Unlink Student")
                .setMessage("Unlink " + childName + "?")
                .setPositiveButton("Unlink", new MultiDialogClickListener(f, p, child, childName, 2))
                .setNegativeButton("Cancel", null).show();
    }

    static void handleUnlinkConfirm(ParentsFragment f, ParentItem p, JSONObject child, String childName, DialogInterface d, int which) {
        try {
            // Each request unlinks one child, identified by the child's id.
            JSONObject body = new JSONObject().put("parentId", p.id).put("studentId", child.optString("id"));
            ApiClient.post("/api/v1/parents/unlink", body, f.session.getToken(), f.session.getTenantSlug(), new ParentsFragment$7(f));
        } catch (Exception e) { f.toast("Error: " + e.getMessage()); }
    }

    // ── Nested callbacks (FragmentCallbackRunnable 10 / 11) ──

    /** Result of an edit; ParentsFragment$8 hands its replies here. */
    static class ParentUpdateCallback implements ApiClient.ApiCallback {
        final ParentsFragment fragment;
        final ParentItem item;

        ParentUpdateCallback(ParentsFragment fragment, ParentItem item) { this.fragment = fragment; this.item = item; }

        /**
         * Called directly by ParentsFragment$8 for every reply with a body; it posts to the UI
         * thread only if the fragment is still added.
         */
        @Override public void onSuccess(JSONObject resp) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, resp, item, 10));
        }

        @Override public void onError(String error) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> fragment.toast("Failed: " + error));
        }

        static void applyParentResponse(ParentUpdateCallback cb, JSONObject resp, ParentItem item) {
            // Gives the same outcome as the other writes: "Parent updated" and a reload for a 2xx
            // status, and the server's error otherwise.
            cb.fragment.onWriteResult(resp, "Parent updated");
        }
    }

    /** Result of a link; ParentsFragment$6 hands its replies here. */
    static class ParentActionCallback implements ApiClient.ApiCallback {
        final ParentsFragment fragment;
        final String successMsg;

        /**
         * successMsg lets one class report any write; ParentsFragment$6 passes "Students linked".
         */
        ParentActionCallback(ParentsFragment fragment, String successMsg) { this.fragment = fragment; this.successMsg = successMsg; }

        @Override public void onSuccess(JSONObject resp) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, resp, successMsg, 11));
        }

        @Override public void onError(String error) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(() -> fragment.toast("Failed: " + error));
        }

        static void handleResponse(ParentActionCallback cb, JSONObject resp, String successMsg) {
            cb.fragment.onWriteResult(resp, successMsg);
        }
    }

    // ── Adapter: rows built in code ──

    public class ParentAdapter extends RecyclerView.Adapter<ParentAdapter.VH> {
        final ArrayList<ParentItem> items;

        ParentAdapter(ArrayList<ParentItem> items) { this.items = items; }

        /**
         * Gives the static helpers and ParentsFragment$ParentAdapter$1 access to the outer
         * fragment, which they cannot name as ParentsFragment.this.
         */
        ParentsFragment host() { return ParentsFragment.this; }

        /**
         * A click on a row opens that parent's detail dialog.
         */
        static void onParentItemClick(ParentAdapter a, ParentItem p, View v) { a.host().showDetail(p); }

        /**
         * Only the card shell with its background and margin is built here. VH adds the fixed
         * child views, and onBindViewHolder fills them in.
         */
        @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout card = new LinearLayout(parent.getContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setPadding(dp(14), dp(12), dp(14), dp(12));
            GradientDrawable bg = round(0xFFFFFFFF, 12);
            bg.setStroke(dp(1), 0xFFE2E8F0);
            card.setBackground(bg);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(8);
            card.setLayoutParams(lp);
            return new VH(card);
        }

        @Override public void onBindViewHolder(@NonNull VH h, int pos) {
            ParentItem p = items.get(pos);
            // The avatar shows the first two letters in upper case, so "meera" gives "ME". A
            // one-letter name shows that letter, and an empty name shows nothing.
            h.avatar.setText(p.name.length() >= 2 ? p.name.substring(0, 2).toUpperCase() : p.name.toUpperCase());
            GradientDrawable av = new GradientDrawable();
            av.setShape(GradientDrawable.OVAL);
            av.setColor(0xFF7C3AED);
            h.avatar.setBackground(av);
            h.name.setText(p.name.isEmpty() ? "Unknown Parent" : p.name);
            h.relation.setText(p.relation);
            h.contact.setText(p.phone + (p.email.isEmpty() ? "" : " · " + p.email));
            // Cleared first so that setChecked on a recycled row does not send a request.
            h.active.setOnCheckedChangeListener(null);
            h.active.setChecked(p.isActive);
            // The lambda captures this bind's p, so a toggle goes to the parent shown in the row
            // now, not to one from before the row was recycled.
            h.active.setOnCheckedChangeListener((b, checked) -> toggleActive(p, checked));
            // Chips are rebuilt on every bind because a recycled row may still hold another
            // parent's children.
            h.children.removeAllViews();
            for (int i = 0; i < p.children.length(); i++) {
                JSONObject c = p.children.optJSONObject(i);
                TextView chip = new TextView(h.itemView.getContext());
                ViewStyler.styleText(chip, childLabel(c) + "  ✕", 12, 0xFF1D4ED8);
                chip.setPadding(dp(10), dp(4), dp(10), dp(4));
                chip.setBackground(round(0xFFEFF6FF, 12));
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                clp.topMargin = dp(6);
                chip.setLayoutParams(clp);
                // The chip's listener receives the child's name, the parent and the child object,
                // the same values the unlink confirmation takes.
                chip.setOnClickListener(new MultiFieldClickListener(ParentsFragment.this, childName(c), p, c, 0));
                h.children.addView(chip);
            }
            h.itemView.setOnClickListener(new FragmentClickListener(5, this, p));
        }

        /**
         * Sends only id and isActive, and leaves p.isActive unchanged; the row gets the new value
         * from the reload that follows the reply.
         */
        private void toggleActive(ParentItem p, boolean checked) {
            try {
                JSONObject body = new JSONObject().put("id", p.id).put("isActive", checked);
                ApiClient.put("/api/v1/parents", body, session.getToken(), session.getTenantSlug(),
                        new ParentsFragment$ParentAdapter$1(this));
            } catch (Exception e) { toast("Error: " + e.getMessage()); }
        }

        @Override public int getItemCount() { return items.size(); }

        /**
         * Builds each row's fixed views once: avatar, a name and contact column, relation badge,
         * switch, and a vertical box for child chips. Binding changes only their content.
         */
        class VH extends RecyclerView.ViewHolder {
            final TextView avatar, name, relation, contact;
            final Switch active;
            final LinearLayout children;

            VH(LinearLayout card) {
                super(card);
                android.content.Context ctx = card.getContext();
                LinearLayout top = new LinearLayout(ctx);
                top.setGravity(Gravity.CENTER_VERTICAL);
                avatar = new TextView(ctx);
                ViewStyler.styleText(avatar, "", 14, 0xFFFFFFFF);
                avatar.setGravity(Gravity.CENTER);
                // The fixed 40dp square makes the oval background drawn at bind time a circle.
                avatar.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
                top.addView(avatar);
                LinearLayout mid = new LinearLayout(ctx);
                mid.setOrientation(LinearLayout.VERTICAL);
                mid.setPadding(dp(12), 0, dp(8), 0);
                // Width 0 with weight 1 lets this column take the free width, which pushes the
                // relation badge and switch to the right.
                mid.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                name = new TextView(ctx);
                ViewStyler.styleText(name, "", 15, 0xFF0F172A);
                name.setTypeface(null, Typeface.BOLD);
                mid.addView(name);
                contact = new TextView(ctx);
                ViewStyler.styleText(contact, "", 12, 0xFF64748B);
                mid.addView(contact);
                top.addView(mid);
                relation = new TextView(ctx);
                ViewStyler.styleText(relation, "", 10, 0xFF7C3AED);
                relation.setTypeface(null, Typeface.BOLD);
                relation.setPadding(dp(8), dp(3), dp(8), dp(3));
                relation.setBackground(round(0xFFF5F3FF, 10));
                top.addView(relation);
                active = new Switch(ctx);
                top.addView(active);
                card.addView(top);
                children = new LinearLayout(ctx);
                children.setOrientation(LinearLayout.VERTICAL);
                card.addView(children);
            }
        }
    }
}
