/*
 * Lets a super admin pick a school and edit GST settings for each of a fixed set of fee types,
 * with the whole screen built in code rather than from XML. The schools list is loaded first and
 * feeds a spinner. Choosing a school clears configMap, fetches that school's saved configs into
 * it, and then builds one card per fee type seeded from that map. Each card's Save button posts
 * only that fee type and, on success, writes the posted values back into configMap. The loading
 * spinner and the content container are swapped between visible and gone around each request.
 */
package com.pelritia.app;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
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
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Super Admin fee GST config — pick a school, configure per-fee-type GST.
 */
public class SuperAdminFeeGstConfigFragment extends Fragment {

    private static final String TAG = "SuperAdminFeeGstConfigFragment";
    /**
     * Opaque violet, used for headings, the Save button and the thumb of a switch that is on.
     */
    private final int ACCENT = 0xFF7C3AED;
    /**
     * Shift binds tighter than OR, so this is (0x15 << 24) | 0x7C3AED = 0x157C3AED: the same
     * violet with alpha 0x15 (21 of 255, about 8% opacity), used for the track of a switch that is
     * on.
     */
    private final int ACCENT_LIGHT = 0x15 << 24 | 0x7C3AED;

    /**
     * Created in onViewCreated, so nothing that reads the token may run before then.
     */
    private SessionManager session;
    private ProgressBar loading;
    /**
     * Holds the school selector card at index 0, then any error banner and the fee type cards;
     * starts GONE and is shown once a request finishes.
     */
    private LinearLayout content;

    /**
     * Filled in the same order as the spinner items after its placeholder, so spinner position p
     * maps to schoolsList index p - 1.
     */
    List<JSONObject> schoolsList = new ArrayList<>();
    /**
     * Null until a real school is picked, and reset to null when the placeholder is picked. A
     * school without an "id" gives an empty string, which loadGstConfigs and saveFeeTypeConfig
     * treat the same as no selection.
     */
    private String selectedTenantId = null;

    /**
     * Parallel arrays indexed together by createFeeTypeCard, so all three must keep the same
     * length and order. The lowercase keys are both the configMap keys and the feeType sent to the
     * server.
     */
    private final String[] FEE_TYPES = {"tuition", "hostel", "transport", "library", "lab", "exam", "other"};
    private final String[] FEE_TYPE_LABELS = {"Tuition", "Hostel", "Transport", "Library", "Lab", "Exam", "Other"};
    private final String[] FEE_TYPE_ICONS = {"🎓", "🏠", "🚌", "📕", "🔬", "📝", "📋"};

    /**
     * Cache of configs for the selected school, keyed by lowercase fee type. An entry decides a
     * card's starting values, and a missing entry gives the defaults in createFeeTypeCard.
     */
    final Map<String, JSONObject> configMap = new HashMap<>();

    /** Builds one GST card per fee type; shows a banner when existing configs could not be loaded. */
    private void buildFeeTypeCards(String loadError) {
        // The view may already be detached when this runs from a network callback, and
        // requireContext would then throw.
        if (!isAdded()) return;
        // The previous school's cards and banner go; only the selector card at index 0 stays, so
        // no card of another school is left to save under the new selection.
        while (content.getChildCount() > 1) content.removeViewAt(1);

        for (int i = 0; i < FEE_TYPES.length; i++) {
            content.addView(createFeeTypeCard(i));
        }

        // Null or empty means the configs were read; a transport failure or a non-200 answer
        // passes its message here.
        if (loadError != null && !loadError.isEmpty()) {
            TextView warn = new TextView(requireContext());
            warn.setTag("error_banner");
            warn.setText("Could not load existing configs. Defaults shown. Error: " + loadError);
            warn.setTextSize(12);
            warn.setTextColor(0xFFDC2626);
            GradientDrawable wbg = UiMessages.ViewStyler.paddedDrawable(warn, dp(12), dp(10), dp(12), dp(10));
            wbg.setColor(0xFFFEE2E2);
            wbg.setCornerRadius(dp(8));
            warn.setBackground(wbg);
            LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(-1, -2);
            wlp.bottomMargin = dp(12);
            // Index 1 puts the banner just below the school selector card at index 0 and above the
            // fee type cards added before it.
            content.addView(warn, 1, wlp);
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Everything is built in code. In the LayoutParams below, -1 is MATCH_PARENT and -2 is
     * WRAP_CONTENT. The loading and content fields are assigned here and used by every later
     * method, so this must run before any load.
     */
    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF1E3A5F, 0xFF2563EB}));
        header.setPadding(dp(20), dp(20), dp(20), dp(20));

        TextView title = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(title, "📋 Fee GST Config", 20, 0xFFFFFFFF);
        title.setTypeface(null, Typeface.BOLD);
        header.addView(title);

        TextView sub = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(sub, "Configure GST settings per fee type for each school", 13, 0xCCFFFFFF);
        sub.setPadding(0, dp(6), 0, 0);
        header.addView(sub);
        root.addView(header);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(12), dp(16), dp(16));
        // Stays hidden behind the progress bar until loadSchools reaches a result.
        content.setVisibility(View.GONE);
        root.addView(content);

        scroll.addView(root);
        return scroll;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session must exist before loadSchools reads the token, so it is created here after
        // the view exists and before the first request.
        session = new SessionManager(requireContext());
        loadSchools();
    }

    /**
     * Resets the screen to a loading state and fetches all schools. Each outcome (no token,
     * non-200 status, network error, empty list, success) hides the spinner and shows content with
     * either an error plus retry link or the school selector. Because it clears content and
     * schoolsList first, the retry link can call it again from any state.
     */
    private void loadSchools() {
        if (!isAdded()) return;
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        content.removeAllViews();
        schoolsList.clear();

        // Without a token no request is sent; the error is shown at once on the current thread.
        String token = session.getToken();
        if (token == null || token.isEmpty()) {
            loading.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            showError("Not logged in. Please log in again.");
            return;
        }

        ApiClient.get("/api/v1/admin/schools", token, "", new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject r) {
                if (!isAdded()) return;
                // The HTTP status is read from the "_statusCode" field of the response object; a
                // missing field gives 0, which is treated as failure and, with no "error" field,
                // shows as "Error 0".
                int code = r.optInt("_statusCode", 0);
                if (code != 200) {
                    String err = r.optString("error", "Error " + code);
                    // View changes go through runOnUiThread so they run on the main thread
                    // whichever thread delivers the callback.
                    requireActivity().runOnUiThread(() -> {
                        loading.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        showError("Failed to load schools (HTTP " + code + "): " + err);
                    });
                    return;
                }
                try {
                    // A missing or non-array "schools" field leaves the list empty, and a bad
                    // element stops the loop. Both cases then fall to the "No schools found."
                    // branch unless some elements were already added.
                    JSONArray arr = r.optJSONArray("schools");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            schoolsList.add(arr.getJSONObject(i));
                        }
                    }
                } catch (Exception ignored) {}
                if (schoolsList.isEmpty()) {
                    requireActivity().runOnUiThread(() -> {
                        loading.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        showError("No schools found.");
                    });
                    return;
                }
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    buildSchoolSelector();
                });
            }
            @Override public void onError(String e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    showError("Failed to load schools: " + e);
                });
            }
        });
    }

    /**
     * Replaces content with a single card holding a spinner of school names; selecting a school
     * triggers loadGstConfigs.
     */
    private void buildSchoolSelector() {
        if (!isAdded()) return;
        content.removeAllViews();
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xFFFFFFFF);
        gd.setCornerRadius(dp(14));
        card.setBackground(gd);
        card.setElevation(dp(4));
        card.setPadding(dp(16), dp(14), dp(16), dp(14));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
        cp.bottomMargin = dp(16);
        card.setLayoutParams(cp);

        TextView label = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(label, "Select School", 14, ACCENT);
        label.setTypeface(null, Typeface.BOLD);
        card.addView(label);

        Spinner spinner = new Spinner(requireContext());
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-1, -2);
        sp.topMargin = dp(8);
        spinner.setLayoutParams(sp);

        ArrayList<String> items = new ArrayList<>();
        // Placeholder at position 0 shifts every school by one, which onItemSelected undoes with
        // pos - 1.
        items.add("-- Choose a school --");
        for (JSONObject tenant : schoolsList) {
            // Display name order: the nested "user" object's "name" if that object exists, else
            // the school's own "name", else "Unknown". A user object without a name keeps the
            // school name.
            JSONObject user = tenant.optJSONObject("user");
            String displayName = tenant.optString("name", "Unknown");
            if (user != null) displayName = user.optString("name", displayName);
            items.add(displayName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner reports position 0 when its adapter is first set, so this guard also
                // keeps the initial callback from loading anything.
                if (pos == 0) {
                    selectedTenantId = null;
                    loading.setVisibility(View.GONE);
                    return;
                }
                // Example: position 3 is the third school, schoolsList.get(2).
                JSONObject sel = schoolsList.get(pos - 1);
                selectedTenantId = sel.optString("id", "");
                // Cleared before loading so configs from a previously selected school cannot seed
                // the new cards.
                configMap.clear();
                loadGstConfigs();
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        card.addView(spinner);
        content.addView(card);
    }

    /**
     * Builds one card for the fee type at index: header, GST switch, rate, HSN code, exemption
     * switch and reason, and a Save button. Starting values come from configMap; with no entry GST
     * is off, the rate is 18, HSN and reason are empty and the exemption is off. The inputs are
     * captured by the Save listener, so saving reads the live widget state rather than configMap.
     */
    private LinearLayout createFeeTypeCard(int index) {
        String type = FEE_TYPES[index];
        String label = FEE_TYPE_LABELS[index];
        String icon = FEE_TYPE_ICONS[index];

        JSONObject existing = configMap.get(type);
        boolean gstApplicable = existing != null && existing.optBoolean("gstApplicable", false);
        // A config without "gstRate" also falls back to 18.
        double gstRate = existing != null ? existing.optDouble("gstRate", 18) : 18;
        String hsnCode = existing != null ? existing.optString("hsnCode", "") : "";
        boolean isExempt = existing != null && existing.optBoolean("isExempt", false);
        String exemptReason = existing != null ? existing.optString("exemptionReason", "") : "";

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xFFFFFFFF);
        gd.setCornerRadius(dp(14));
        card.setBackground(gd);
        card.setElevation(dp(4));
        card.setPadding(dp(16), dp(14), dp(16), dp(14));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
        cp.bottomMargin = dp(16);
        card.setLayoutParams(cp);

        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView iconTv = new TextView(requireContext());
        iconTv.setText(icon + " ");
        iconTv.setTextSize(18);
        iconTv.setGravity(Gravity.CENTER_VERTICAL);
        headerRow.addView(iconTv);

        TextView labelTv = new TextView(requireContext());
        labelTv.setText(label + " Fee");
        labelTv.setTextSize(16);
        labelTv.setTextColor(ACCENT);
        labelTv.setTypeface(null, Typeface.BOLD);
        UiMessages.ViewStyler.setLayoutWeight(0, -2, 1f, labelTv);
        headerRow.addView(labelTv);
        card.addView(headerRow);

        View divider = new View(requireContext());
        divider.setBackgroundColor(0xFFE2E8F0);
        card.addView(divider, new LinearLayout.LayoutParams(-1, 1));

        LinearLayout gstRow = new LinearLayout(requireContext());
        gstRow.setOrientation(LinearLayout.HORIZONTAL);
        gstRow.setGravity(Gravity.CENTER_VERTICAL);
        gstRow.setPadding(0, dp(12), 0, dp(8));

        TextView gstLabel = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(gstLabel, "GST Applicable", 14, 0xFF334155);
        gstLabel.setTypeface(null, Typeface.BOLD);
        UiMessages.ViewStyler.setLayoutWeight(0, -2, 1f, gstLabel);
        gstRow.addView(gstLabel);

        Switch gstSwitch = new Switch(requireContext());
        // The checked state is set before any listener is attached, so the initial style is
        // applied explicitly by the next call rather than by a change callback.
        gstSwitch.setChecked(gstApplicable);
        // Tags such as "gst_tuition" pair each input with its fee type; the values themselves
        // reach the save through the lambda below.
        gstSwitch.setTag("gst_" + type);
        updateSwitchStyle(gstSwitch, gstApplicable);
        gstRow.addView(gstSwitch);
        card.addView(gstRow);

        LinearLayout rateRow = new LinearLayout(requireContext());
        rateRow.setOrientation(LinearLayout.HORIZONTAL);
        rateRow.setGravity(Gravity.CENTER_VERTICAL);
        rateRow.setPadding(0, dp(4), 0, dp(4));

        TextView rateLabel = new TextView(requireContext());
        rateLabel.setText("GST Rate (%)");
        rateLabel.setTextSize(13);
        rateLabel.setTextColor(0xFF64748B);
        UiMessages.ViewStyler.setLayoutWeight(0, -2, 1f, rateLabel);
        rateRow.addView(rateLabel);

        EditText rateInput = new EditText(requireContext());
        // String.valueOf on a double always shows a decimal point, so the default appears as
        // "18.0".
        rateInput.setText(String.valueOf(gstRate));
        rateInput.setTextSize(14);
        rateInput.setTextColor(0xFF334155);
        // Numeric keyboard with a decimal point, so a rate such as 12.5 can be entered; no sign
        // flag is set.
        rateInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        rateInput.setTag("rate_" + type);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(dp(80), -2);
        rateInput.setLayoutParams(rp);
        GradientDrawable rg = new GradientDrawable();
        rg.setColor(0xFFF8FAFC);
        rg.setCornerRadius(dp(8));
        rg.setStroke(1, 0xFFE2E8F0);
        rateInput.setBackground(rg);
        rateInput.setPadding(dp(10), dp(8), dp(10), dp(8));
        rateRow.addView(rateInput);
        card.addView(rateRow);

        LinearLayout hsnRow = new LinearLayout(requireContext());
        hsnRow.setOrientation(LinearLayout.HORIZONTAL);
        hsnRow.setGravity(Gravity.CENTER_VERTICAL);
        hsnRow.setPadding(0, dp(4), 0, dp(4));

        TextView hsnLabel = new TextView(requireContext());
        hsnLabel.setText("HSN Code");
        hsnLabel.setTextSize(13);
        hsnLabel.setTextColor(0xFF64748B);
        UiMessages.ViewStyler.setLayoutWeight(0, -2, 1f, hsnLabel);
        hsnRow.addView(hsnLabel);

        EditText hsnInput = new EditText(requireContext());
        hsnInput.setText(hsnCode);
        hsnInput.setTextSize(14);
        hsnInput.setTextColor(0xFF334155);
        hsnInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        hsnInput.setHint("e.g. 998314");
        hsnInput.setTag("hsn_" + type);
        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(dp(120), -2);
        hsnInput.setLayoutParams(hp);
        GradientDrawable hg = new GradientDrawable();
        hg.setColor(0xFFF8FAFC);
        hg.setCornerRadius(dp(8));
        hg.setStroke(1, 0xFFE2E8F0);
        hsnInput.setBackground(hg);
        hsnInput.setPadding(dp(10), dp(8), dp(10), dp(8));
        hsnRow.addView(hsnInput);
        card.addView(hsnRow);

        View divider2 = new View(requireContext());
        divider2.setBackgroundColor(0xFFE2E8F0);
        card.addView(divider2, new LinearLayout.LayoutParams(-1, 1));

        LinearLayout exemptRow = new LinearLayout(requireContext());
        exemptRow.setOrientation(LinearLayout.HORIZONTAL);
        exemptRow.setGravity(Gravity.CENTER_VERTICAL);
        exemptRow.setPadding(0, dp(10), 0, dp(4));

        TextView exemptLabel = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(exemptLabel, "Exempt from GST", 14, 0xFF334155);
        exemptLabel.setTypeface(null, Typeface.BOLD);
        UiMessages.ViewStyler.setLayoutWeight(0, -2, 1f, exemptLabel);
        exemptRow.addView(exemptLabel);

        Switch exemptSwitch = new Switch(requireContext());
        exemptSwitch.setChecked(isExempt);
        exemptSwitch.setTag("exempt_" + type);
        updateSwitchStyle(exemptSwitch, isExempt);
        exemptRow.addView(exemptSwitch);
        card.addView(exemptRow);

        LinearLayout reasonRow = new LinearLayout(requireContext());
        reasonRow.setOrientation(LinearLayout.VERTICAL);
        reasonRow.setPadding(0, dp(4), 0, dp(4));

        TextView reasonLabel = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(reasonLabel, "Exemption Reason", 13, 0xFF64748B);
        reasonLabel.setPadding(0, 0, 0, dp(4));
        reasonRow.addView(reasonLabel);

        EditText reasonInput = new EditText(requireContext());
        reasonInput.setText(exemptReason);
        reasonInput.setTextSize(13);
        reasonInput.setTextColor(0xFF334155);
        reasonInput.setHint("e.g. Education fees exempt under CGST Act");
        reasonInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        reasonInput.setMinLines(2);
        reasonInput.setMaxLines(3);
        reasonInput.setTag("reason_" + type);
        LinearLayout.LayoutParams reasonLp = new LinearLayout.LayoutParams(-1, -2);
        reasonInput.setLayoutParams(reasonLp);
        GradientDrawable rg2 = new GradientDrawable();
        rg2.setColor(0xFFF8FAFC);
        rg2.setCornerRadius(dp(8));
        rg2.setStroke(1, 0xFFE2E8F0);
        reasonInput.setBackground(rg2);
        reasonInput.setPadding(dp(10), dp(8), dp(10), dp(8));
        reasonRow.addView(reasonInput);
        card.addView(reasonRow);
        // Listeners are added only after the switches are configured; they restyle the switch and
        // change nothing else, with data read only at save time.
        gstSwitch.setOnCheckedChangeListener((btn, checked) -> updateSwitchStyle(gstSwitch, checked));
        exemptSwitch.setOnCheckedChangeListener((btn, checked) -> updateSwitchStyle(exemptSwitch, checked));

        LinearLayout saveRow = new LinearLayout(requireContext());
        saveRow.setOrientation(LinearLayout.HORIZONTAL);
        saveRow.setGravity(Gravity.END);
        saveRow.setPadding(0, dp(12), 0, 0);

        TextView saveBtn = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(saveBtn, "Save", 14, 0xFFFFFFFF);
        saveBtn.setTypeface(null, Typeface.BOLD);
        saveBtn.setGravity(Gravity.CENTER);
        GradientDrawable sg = UiMessages.ViewStyler.paddedDrawable(saveBtn, dp(24), dp(10), dp(24), dp(10));
        sg.setColor(ACCENT);
        sg.setCornerRadius(dp(10));
        saveBtn.setBackground(sg);
        saveBtn.setTag("save_" + type);
        // Each card's button saves only its own fee type, passing that card's own widgets.
        saveBtn.setOnClickListener(v -> saveFeeTypeConfig(type, gstSwitch, rateInput, hsnInput, exemptSwitch, reasonInput, saveBtn));
        saveRow.addView(saveBtn);
        card.addView(saveRow);

        return card;
    }

    /** Loads the selected school's GST configs into configMap, then builds the fee type cards. */
    private void loadGstConfigs() {
        if (!isAdded()) return;
        if (selectedTenantId == null || selectedTenantId.isEmpty()) return;
        String token = session.getToken();
        if (token == null || token.isEmpty()) return;

        loading.setVisibility(View.VISIBLE);
        // The tenant id is placed in the query string as it stands.
        final String requestedTenantId = selectedTenantId;
        ApiClient.get("/api/v1/admin/fee-gst-config?tenantId=" + selectedTenantId, token, "", new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject r) {
                if (!isAdded() || !requestedTenantId.equals(selectedTenantId)) return;
                int code = r.optInt("_statusCode", 0);
                if (code == 200) {
                    try {
                        JSONArray arr = r.optJSONArray("configs");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject cfg = arr.getJSONObject(i);
                                String ft = cfg.optString("feeType", "");
                                // Entries without a "feeType" are skipped.
                                if (!ft.isEmpty()) {
                                    // Lowercased so a server value like "Tuition" matches the
                                    // "tuition" key used by the cards. Later entries with the same
                                    // fee type replace earlier ones.
                                    configMap.put(ft.toLowerCase(), cfg);
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                    requireActivity().runOnUiThread(() -> {
                        loading.setVisibility(View.GONE);
                        buildFeeTypeCards(null);
                    });
                } else {
                    // A non-200 answer builds the cards from whatever configMap holds, which after
                    // a new selection is empty, so every card shows defaults under the banner.
                    requireActivity().runOnUiThread(() -> {
                        loading.setVisibility(View.GONE);
                        buildFeeTypeCards(r.optString("error", "Error " + code));
                    });
                }
            }
            @Override public void onError(String e) {
                if (!isAdded() || !requestedTenantId.equals(selectedTenantId)) return;
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    buildFeeTypeCards(e);
                });
            }
        });
    }

    /** Posts one fee type's GST config for the selected school and reports the result. */
    private void saveFeeTypeConfig(String type, Switch gstSwitch, EditText rateInput, EditText hsnInput,
                                    Switch exemptSwitch, EditText reasonInput, TextView saveBtn) {
        if (!isAdded()) return;
        // Cards are built only after a school is chosen, but picking the placeholder later sets
        // the id back to null, so this check still applies.
        if (selectedTenantId == null || selectedTenantId.isEmpty()) {
            Toast.makeText(requireContext(), "Please select a school first", Toast.LENGTH_SHORT).show();
            return;
        }
        String token = session.getToken();
        if (token == null || token.isEmpty()) {
            Toast.makeText(requireContext(), "Not logged in", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean gstApplicable = gstSwitch.isChecked();
        // Blank or unparseable rate text saves as 18; for example "" gives 18, while "12.5" gives
        // 12.5.
        double gstRate = 18;
        try { gstRate = Double.parseDouble(rateInput.getText().toString().trim()); } catch (NumberFormatException ignored) {}
        String hsnCode = UiMessages.ViewStyler.getTrimmedText(hsnInput);
        boolean isExempt = exemptSwitch.isChecked();
        String exemptionReason = reasonInput.getText().toString().trim();

        saveBtn.setEnabled(false);
        saveBtn.setText("Saving...");

        try {
            org.json.JSONArray configs = new org.json.JSONArray();
            JSONObject cfg = new JSONObject();
            cfg.put("feeType", type);
            cfg.put("gstApplicable", gstApplicable);
            cfg.put("gstRate", gstRate);
            cfg.put("hsnCode", hsnCode);
            cfg.put("isExempt", isExempt);
            cfg.put("exemptionReason", exemptionReason);
            configs.put(cfg);

            JSONObject body = new JSONObject();
            final String tenantId = selectedTenantId;
            body.put("tenantId", selectedTenantId);
            body.put("configs", configs);

            ApiClient.post("/api/v1/admin/fee-gst-config", body, token, "", new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    int code = r.optInt("_statusCode", 0);
                    if (code != 200) { onError(r.optString("error", "Error " + code)); return; }
                    // Only a 200 status counts as saved; while the same school is still selected,
                    // the cache takes the posted object so cards rebuilt later for it show these
                    // values.
                    if (tenantId.equals(selectedTenantId)) configMap.put(type, cfg);
                    requireActivity().runOnUiThread(() -> {
                        saveBtn.setEnabled(true);
                        saveBtn.setText("Save");
                        // Capitalises the first letter of the key for the message, for example
                        // "tuition" gives "✓ Tuition config saved".
                        Toast.makeText(requireContext(), "✓ " + type.substring(0, 1).toUpperCase() + type.substring(1) + " config saved", Toast.LENGTH_SHORT).show();
                    });
                }
                @Override public void onError(String e) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        saveBtn.setEnabled(true);
                        saveBtn.setText("Save");
                        UiMessages.ViewStyler.showToast("Failed to save: ", e, requireContext(), Toast.LENGTH_SHORT);
                    });
                }
            });
        } catch (Exception e) {
            saveBtn.setEnabled(true);
            saveBtn.setText("Save");
            Toast.makeText(requireContext(), "Error building request", Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows an error message followed by a tap-to-retry link. */
    private void showError(String msg) {
        TextView err = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithGravity(err, msg, 14, 0xFF94A3B8, Gravity.CENTER);
        err.setPadding(0, dp(40), 0, dp(40));
        content.addView(err);

        TextView retry = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(retry, "Tap to retry", 13, 0xFF2563EB);
        retry.setTypeface(null, Typeface.BOLD);
        retry.setGravity(Gravity.CENTER);
        retry.setPadding(0, dp(8), 0, dp(40));
        retry.setOnClickListener(v -> loadSchools());
        content.addView(retry);
    }

    /**
     * On uses the violet thumb with the faint violet track; off uses a grey thumb with a track of
     * that grey at alpha 0x33.
     */
    private void updateSwitchStyle(Switch sw, boolean on) {
        if (on) {
            sw.setThumbTintList(ColorStateList.valueOf(ACCENT));
            sw.setTrackTintList(ColorStateList.valueOf(ACCENT_LIGHT));
        } else {
            sw.setThumbTintList(ColorStateList.valueOf(0xFF94A3B8));
            sw.setTrackTintList(ColorStateList.valueOf(0x3394A3B8));
        }
    }

    /** Converts dp to px. */
    private int dp(int v) {
        return (int)(v * getResources().getDisplayMetrics().density);
    }

    // Static forms for the retry and switch glue, and bridges for the numbered callbacks.
    static void onRetryClicked(SuperAdminFeeGstConfigFragment f, View v) { f.loadSchools(); }
    static void onGstSwitchChecked(SuperAdminFeeGstConfigFragment f, Switch sw, CompoundButton b, boolean checked) { f.updateSwitchStyle(sw, checked); }
    static void onExemptSwitchChecked(SuperAdminFeeGstConfigFragment f, Switch sw, CompoundButton b, boolean checked) { f.updateSwitchStyle(sw, checked); }

    static void showFailure(SuperAdminFeeGstConfigFragment f, String msg) {
        f.loading.setVisibility(View.GONE);
        f.content.setVisibility(View.VISIBLE);
        f.showError(msg);
    }

    static void showSelector(SuperAdminFeeGstConfigFragment f) {
        f.loading.setVisibility(View.GONE);
        f.content.setVisibility(View.VISIBLE);
        f.buildSchoolSelector();
    }

    static void showCards(SuperAdminFeeGstConfigFragment f, String err) {
        f.loading.setVisibility(View.GONE);
        f.buildFeeTypeCards(err);
    }
}
