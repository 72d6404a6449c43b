/*
 * Shows the school's tenant settings as cards and lets the admin edit them one section at a time.
 * onCreateView builds a scrolling container and starts loadSettings; the GET reply is kept in
 * tenant, and render rebuilds every card from it. An Edit click reaches a static entry that opens
 * showEditDialog with the current values. On Save, onSettingsDialogSave trims the inputs and hands
 * them to the section's SaveCallback. saveSection validates them, PUTs only that section's keys,
 * stores any tenant the server returns and posts a runnable to the UI thread with the result.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * The school admin's view of the tenant profile (GET/PUT /api/v1/tenants/settings), one card per
 * section. Each card's "Edit" opens a dialog of that section's fields; a save PUTs only those keys.
 */
public class SchoolAdminSettingsFragment extends Fragment {

    /** Receives the trimmed dialog values, in the order of the dialog's fields. */
    public interface SaveCallback { void onSave(String[] values); }

    /**
     * Each key array lines up index for index with the labels in render and in the section's edit
     * dialog, so the order decides which field maps to which key.
     */
    private static final String[] INFO_KEYS = {"schoolName", "motto", "foundedYear", "website"};
    private static final String[] ADDRESS_KEYS = {"address", "city", "state", "pincode"};
    private static final String[] BUSINESS_KEYS = {"gstinNumber", "panNumber"};
    private static final String[] CONTACT_KEYS = {"phone", "email"};
    private static final String[] ACADEMIC_KEYS = {"academicYear", "board", "medium"};

    /**
     * Created in onCreateView. It supplies the token and tenant slug and receives the saved school
     * info.
     */
    private SessionManager session;
    private ProgressBar loading;
    /**
     * Holds only the cards. render empties and refills it and leaves the heading and spinner above
     * it.
     */
    private LinearLayout sections;
    // The fragment's copy of the server's tenant object; a failed load leaves it empty ("--").
    private JSONObject tenant = new JSONObject();

    public SchoolAdminSettingsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole screen is built in code. session must exist before loadSettings uses it.
        session = new SessionManager(requireContext());
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF6F8FB);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        scroll.addView(root);
        root.addView(UiKit.sectionHeading(requireContext(), "⚙️", "School Settings"));
        loading = new ProgressBar(requireContext());
        root.addView(loading);
        sections = new LinearLayout(requireContext());
        sections.setOrientation(LinearLayout.VERTICAL);
        root.addView(sections);
        // Only starts the request; the cards appear when render runs from a callback.
        loadSettings();
        return scroll;
    }

    private void loadSettings() {
        loading.setVisibility(View.VISIBLE);
        ApiClient.get("/api/v1/tenants/settings", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject res) {
                        // A reply that arrives after detaching is dropped, since render calls
                        // requireContext.
                        if (!isAdded()) return;
                        JSONObject t = res.optJSONObject("tenant");
                        // A reply without a tenant keeps the previous object. It reports the
                        // server's error text, or "HTTP " plus the status code if there is none.
                        if (t != null) tenant = t;
                        else toast("Failed to load: " + res.optString("error", "HTTP " + res.optInt("_statusCode")));
                        // Called after success and failure alike, so once the fragment is attached
                        // the spinner is hidden and empty fields show "--".
                        render();
                    }
                    @Override public void onError(String error) {
                        if (!isAdded()) return;
                        toast("Failed to load: " + error);
                        render();
                    }
                });
    }

    private void render() {
        loading.setVisibility(View.GONE);
        sections.removeAllViews();
        // School Information, Address and Academic capture their current values when render runs;
        // Business and Contact read tenant when the click happens.
        addSection("🏫 School Information", new String[]{"School Name", "Motto", "Founded", "Website"}, INFO_KEYS,
                new RunnableClickListener(new SchoolSettingsRunnable(this, v("schoolName"), v("motto"),
                        v("foundedYear"), v("website"), 0), 1));
        addSection("📍 Address", new String[]{"Address", "City", "State", "Pincode"}, ADDRESS_KEYS,
                new RunnableClickListener(new SchoolSettingsRunnable(this, v("address"), v("city"),
                        v("state"), v("pincode"), 1), 1));
        addSection("🧾 Business Details", new String[]{"GSTIN", "PAN"}, BUSINESS_KEYS,
                new SchoolSettingsClickListener(this, 1));
        addSection("📞 Contact Details", new String[]{"Phone", "Email"}, CONTACT_KEYS,
                new SchoolSettingsClickListener(this, 2));
        addSection("🎓 Academic", new String[]{"Academic Year", "Board", "Medium"}, ACADEMIC_KEYS,
                new RunnableClickListener(new DeferredActionRunnable(2, v("academicYear"), this,
                        v("board"), v("medium")), 1));
        // Support has no keys and no Edit action, so its card holds only the title until the
        // contact row is added below.
        LinearLayout support = addSection("💬 Support", new String[0], new String[0], null);
        TextView contact = row(support, "Need help? Contact support", "›");
        contact.setOnClickListener(new SchoolSettingsClickListener(this, 0));
    }

    /**
     * A missing key gives an empty string, which addSection shows as "--".
     */
    private String v(String key) { return tenant.optString(key, ""); }

    /** A white card: title with an optional "Edit" action, then one "label: value" row per key. */
    private LinearLayout addSection(String title, String[] labels, String[] keys, View.OnClickListener onEdit) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(14), dp(12), dp(14), dp(12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(dp(12));
        bg.setStroke(dp(1), 0xFFE2E8F0);
        card.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(12);
        card.setLayoutParams(lp);

        LinearLayout head = new LinearLayout(requireContext());
        head.setGravity(Gravity.CENTER_VERTICAL);
        TextView t = new TextView(requireContext());
        ViewStyler.styleText(t, title, 15, 0xFF0F172A);
        t.setTypeface(null, Typeface.BOLD);
        // Zero width with weight 1 lets the title fill the row and pushes Edit to the right edge.
        t.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        head.addView(t);
        if (onEdit != null) {
            TextView edit = new TextView(requireContext());
            ViewStyler.styleText(edit, "Edit", 13, 0xFF2563EB);
            edit.setTypeface(null, Typeface.BOLD);
            edit.setPadding(dp(8), dp(4), dp(4), dp(4));
            edit.setOnClickListener(onEdit);
            head.addView(edit);
        }
        card.addView(head);
        // labels must be at least as long as keys. An empty value prints, for example, "Motto:
        // --".
        for (int i = 0; i < keys.length; i++) {
            String val = v(keys[i]);
            row(card, labels[i], val.isEmpty() ? "--" : val);
        }
        // Cards are appended in call order, so the order of render's calls is the order on screen.
        sections.addView(card);
        // Returned so a caller can add its own rows, as render does for Support.
        return card;
    }

    private TextView row(LinearLayout card, String label, String value) {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleText(tv, label + ": " + value, 13, 0xFF475569);
        tv.setPadding(0, dp(6), 0, 0);
        card.addView(tv);
        return tv;
    }

    /** One EditText per field, prefilled; Save goes through DialogButtonClickListener2 case 1. */
    private void showEditDialog(String title, String[] labels, String[] keys, String[] values, SaveCallback cb) {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(8), dp(20), dp(4));
        // inputs keeps the EditTexts so the Save listener can read them after the dialog is shown.
        // keys, labels and values must all have the same length.
        EditText[] inputs = new EditText[keys.length];
        for (int i = 0; i < keys.length; i++) {
            EditText et = new EditText(requireContext());
            et.setHint(labels[i]);
            et.setText(values[i]);
            et.setSingleLine(true);
            et.setTextSize(14);
            et.setPadding(dp(14), dp(10), dp(14), dp(10));
            et.setBackgroundResource(R.drawable.input_bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = dp(10);
            et.setLayoutParams(lp);
            form.addView(et);
            inputs[i] = et;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(title).setView(form)
                .setPositiveButton("Save", new DialogButtonClickListener2(keys, inputs, cb, 1))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Checks the two rules the server also enforces, then PUTs the section's keys. */
    private void saveSection(String section, String[] keys, String[] values) {
        JSONObject body = new JSONObject();
        // JSONObject.put declares JSONException; any failure is shown in a toast and nothing is
        // sent.
        try {
            // Only this section's keys go into the body, so fields of other sections are not sent.
            for (int i = 0; i < keys.length; i++) body.put(keys[i], values[i]);
        } catch (Exception e) { toast("Error: " + e.getMessage()); return; }
        // Applies only to School Information, the one section with schoolName. Values are already
        // trimmed, so a name made only of spaces is refused as well.
        if (body.has("schoolName") && body.optString("schoolName").isEmpty()) { toast("School name is required"); return; }
        String pin = body.optString("pincode", "");
        // An empty pincode is allowed; otherwise it must be exactly six digits. "560001" passes;
        // "56001" and "5600a1" are refused.
        if (!pin.isEmpty() && !pin.matches("\\d{6}")) { toast("Pincode must be 6 digits"); return; }
        ApiClient.put("/api/v1/tenants/settings", body, session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject res) {
                        if (!isAdded()) return;
                        // A missing status code counts as 200. A status of 300 or above goes to
                        // onError with the server's error text, or "HTTP " and the code.
                        int sc = res.optInt("_statusCode", 200);
                        if (sc >= 300) { onError(res.optString("error", "HTTP " + sc)); return; }
                        JSONObject t = res.optJSONObject("tenant");
                        // Keeps the old tenant when the reply carries none.
                        if (t != null) tenant = t;
                        // The result is posted to the main thread. Code 0 carries the section
                        // name, and code 1 in onError carries the "Failed: " prefix with the
                        // error.
                        requireActivity().runOnUiThread(new SchoolAdminSettingsRunnable(SchoolAdminSettingsFragment.this, section, null, 0));
                    }
                    @Override public void onError(String error) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(new SchoolAdminSettingsRunnable(SchoolAdminSettingsFragment.this, "Failed: ", error, 1));
                    }
                });
    }

    private void toast(String msg) { Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show(); }

    /**
     * Truncated: at density 2.75, dp(16) is 44.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    // ── Entry points of the glue (SettingsSaveCallback, SchoolSettings*, RunnableClickListener,
    // DeferredActionRunnable, DialogButtonClickListener2) ──

    static void onSettingsDialogSave(String[] keys, EditText[] inputs, SaveCallback cb, DialogInterface d, int which) {
        // Reads the inputs in key order and trims each one, so the callback's values line up with
        // the section's keys.
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) values[i] = inputs[i].getText().toString().trim();
        cb.onSave(values);
    }

    static void showSchoolInfoEditDialog(SchoolAdminSettingsFragment f, String schoolName, String motto, String foundedYear, String website) {
        // The asterisk marks the one field that saveSection requires.
        f.showEditDialog("School Information", new String[]{"School Name *", "Motto", "Founded Year", "Website"},
                INFO_KEYS, new String[]{schoolName, motto, foundedYear, website}, new SettingsSaveCallback(f, 0));
    }

    static void showAddressEditDialog(SchoolAdminSettingsFragment f, String address, String city, String state, String pincode) {
        f.showEditDialog("Address", new String[]{"Address", "City", "State", "Pincode"},
                ADDRESS_KEYS, new String[]{address, city, state, pincode}, new SettingsSaveCallback(f, 1));
    }

    static void showAcademicEditDialog(SchoolAdminSettingsFragment f, String academicYear, String board, String medium) {
        f.showEditDialog("Academic", new String[]{"Academic Year", "Board", "Medium"},
                ACADEMIC_KEYS, new String[]{academicYear, board, medium}, new SettingsSaveCallback(f, 4));
    }

    static void onBusinessDetailsClicked(SchoolAdminSettingsFragment f, View v) {
        // Business and Contact take their prefilled values from tenant at the moment of the click.
        f.showEditDialog("Business Details", new String[]{"GSTIN Number", "PAN Number"},
                BUSINESS_KEYS, new String[]{f.v("gstinNumber"), f.v("panNumber")}, new SettingsSaveCallback(f, 2));
    }

    static void onContactDetailsClicked(SchoolAdminSettingsFragment f, View v) {
        f.showEditDialog("Contact Details", new String[]{"Phone", "Email"},
                CONTACT_KEYS, new String[]{f.v("phone"), f.v("email")}, new SettingsSaveCallback(f, 3));
    }

    /**
     * The host activity must be a MainActivity. Opens the contact screen as a detail page titled
     * "Contact Us".
     */
    static void onSchoolContactClicked(SchoolAdminSettingsFragment f, View v) {
        ((MainActivity) f.requireActivity()).loadDetailFragment(new ContactFragment(), "Contact Us");
    }

    /**
     * Each entry pairs a section's key array with the display name that saveSection passes on for
     * the result message.
     */
    static void saveSchoolInfoFromDialog(SchoolAdminSettingsFragment f, String[] v) { f.saveSection("School information", INFO_KEYS, v); }

    static void saveAddressFromDialog(SchoolAdminSettingsFragment f, String[] v) { f.saveSection("Address", ADDRESS_KEYS, v); }

    static void saveBusinessFromDialog(SchoolAdminSettingsFragment f, String[] v) { f.saveSection("Business details", BUSINESS_KEYS, v); }

    static void saveContactDetailsFromDialog(SchoolAdminSettingsFragment f, String[] v) { f.saveSection("Contact details", CONTACT_KEYS, v); }

    static void saveAcademicFromDialog(SchoolAdminSettingsFragment f, String[] v) { f.saveSection("Academic", ACADEMIC_KEYS, v); }

    /** A saved section: store the school info in the session so the top bar shows it, then redraw. */
    static void postSettingResult(SchoolAdminSettingsFragment f, String key, String value) {
        // With key "Address" the toast reads "Address updated".
        f.toast(key + " updated");
        // Copies eleven fields from the current tenant object into the session, using an empty
        // string for any that are missing.
        f.session.saveSchoolInfo(f.v("schoolName"), f.v("gstinNumber"), f.v("address"), f.v("city"),
                f.v("state"), f.v("pincode"), f.v("foundedYear"), f.v("phone"), f.v("website"),
                f.v("motto"), f.v("logoUrl"));
        // Only a MainActivity host has a header to refresh; any other host skips this step.
        if (f.getActivity() instanceof MainActivity) ((MainActivity) f.getActivity()).refreshHeader();
        // Rebuilds the cards so they, and the values captured for the next Edit dialog, come from
        // the current tenant.
        f.render();
    }

    /**
     * Joins the two parts with nothing between: "Failed: " and "timeout" give "Failed: timeout".
     */
    static void postSettingMessage(SchoolAdminSettingsFragment f, String key, String value) { f.toast(key + value); }

    /**
     * Runs the wrapped action for a click; the clicked view is not passed on.
     */
    static void runClickAction(Runnable action, View v) { action.run(); }
}
