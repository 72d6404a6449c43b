/*
 * Builds a super-admin screen that lists every school returned by the admin schools endpoint and
 * lets the user act on each one. onCreateView assembles the whole view tree in code. onViewCreated
 * creates the session and starts the first load. parseSchools fills allSchools, and applyFilter
 * rebuilds the summary counts, a pending banner and one card per school that matches the current
 * tab and search text. Each card opens dialogs that send PATCH requests to the same endpoint:
 * approve with roles, reject or deactivate with a reason, activate, set the URL slug, or set the
 * school code. Every successful change calls loadSchools again, so the list is always rebuilt from
 * the server instead of being edited in place.
 */
package com.pelritia.app;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * View fields are assigned in onCreateView and read by the load, filter and card helpers, so none
 * of those helpers may run before the view hierarchy exists.
 */
public class SuperAdminSchoolsFragment extends Fragment {

    private static final String TAG = "SuperAdminSchools";
    /**
     * Created in onViewCreated and read for its token by every request below, so loadSchools must
     * not be called before onViewCreated.
     */
    private SessionManager session;

    private EditText searchInput;
    /**
     * Cleared with removeAllViews and refilled by applyFilter and by both failure paths. Nothing
     * else keeps references to its children.
     */
    LinearLayout content;
    ProgressBar loading;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Holds "all" or one of the tab codes "PENDING", "APPROVED" or "INACTIVE". applyFilter and the
     * tab styling compare it exactly, so the case must match the codes given to makeTab.
     */
    private String currentFilter = "all";

    /**
     * These point at the value text inside each mini stat card. applyFilter overwrites them on
     * every pass.
     */
    private TextView statTotal, statActive2, statPending2, statStudents;
    private TextView tabAll, tabPending, tabActive, tabInactive;

    /**
     * allSchools keeps the full parsed server list and is cleared at the start of each parse.
     * filteredSchools is rebuilt by every applyFilter call and holds only what the cards show.
     */
    private ArrayList<SchoolItem> allSchools = new ArrayList<>();
    private ArrayList<SchoolItem> filteredSchools = new ArrayList<>();

    /**
     * Plain holder filled by parseSchools. name, slug, schoolCode and status always get a non-null
     * default there. deactivationReason stays null when the server omits it.
     */
    public static class SchoolItem {
        String id, name, slug, status, schoolCode;
        boolean isActive;
        int studentCount;
        long createdAt;
        String planType, deactivationReason;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tree is SwipeRefreshLayout, then ScrollView, then a vertical root. The root holds
        // the header, stat row, search bar, tab row, progress bar and content area in that order.
        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // Header
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.VERTICAL);
        // The helper returns the drawable it creates for the header. Its orientation, colours and
        // corners are then adjusted before it is set as the background.
        GradientDrawable headerBg = ViewHelper.paddedBackground(header, dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(12));
        headerBg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        headerBg.setColors(new int[]{0xFF1E40AF, 0xFF2563EB});
        headerBg.setCornerRadii(new float[]{0, 0, dpToPx(20), dpToPx(20), 0, 0, dpToPx(20), dpToPx(20)});
        header.setBackground(headerBg);

        TextView pageTitle = new TextView(requireContext());
        ViewHelper.styleText(pageTitle, "Schools Management", 20, 0xFFFFFFFF);
        pageTitle.setTypeface(null, Typeface.BOLD);
        header.addView(pageTitle);
        TextView pageSub = new TextView(requireContext());
        ViewHelper.styleText(pageSub, "Review, approve, and manage all registered schools", 13, 0xCCFFFFFF);
        pageSub.setPadding(0, dpToPx(4), 0, 0);
        header.addView(pageSub);
        LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(-1, -2);
        lpHeader.bottomMargin = dpToPx(8);
        header.setLayoutParams(lpHeader);
        root.addView(header);

        // Summary cards
        LinearLayout summaryRow = new LinearLayout(requireContext());
        summaryRow.setOrientation(LinearLayout.HORIZONTAL);
        summaryRow.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(4));

        // Each card starts at "0" and keeps that value until the first applyFilter run writes the
        // real counts.
        LinearLayout sc1 = makeStatMini("0", "Total", 0xFF2563EB, 0xFFEFF6FF);
        LinearLayout sc2 = makeStatMini("0", "Active", 0xFF22C55E, 0xFFF0FDF4);
        LinearLayout sc3 = makeStatMini("0", "Pending", 0xFFF59E0B, 0xFFFFFBEB);
        LinearLayout sc4 = makeStatMini("0", "Students", 0xFF7C3AED, 0xFFF5F3FF);
        // makeStatMini puts an inner LinearLayout at index 0 with the value TextView as its first
        // child. These casts depend on that exact nesting, so any change to the child order in
        // makeStatMini breaks them.
        statTotal = (TextView) ((LinearLayout) sc1.getChildAt(0)).getChildAt(0);
        statActive2 = (TextView) ((LinearLayout) sc2.getChildAt(0)).getChildAt(0);
        statPending2 = (TextView) ((LinearLayout) sc3.getChildAt(0)).getChildAt(0);
        statStudents = (TextView) ((LinearLayout) sc4.getChildAt(0)).getChildAt(0);
        // Width 0 with weight 1 gives the four cards equal shares of the row. The outer margins
        // are 6dp and the inner ones 3dp, so each gap between cards adds up to 6dp.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, -2, 1);p.rightMargin = dpToPx(6);sc1.setLayoutParams(p);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0, -2, 1);p2.leftMargin = dpToPx(3);p2.rightMargin = dpToPx(3);sc2.setLayoutParams(p2);
        LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(0, -2, 1);p3.leftMargin = dpToPx(3);p3.rightMargin = dpToPx(3);sc3.setLayoutParams(p3);
        LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(0, -2, 1);p4.leftMargin = dpToPx(6);sc4.setLayoutParams(p4);
        summaryRow.addView(sc1);summaryRow.addView(sc2);summaryRow.addView(sc3);summaryRow.addView(sc4);
        root.addView(summaryRow);

        // Search bar
        LinearLayout searchRow = new LinearLayout(requireContext());
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        searchInput = new EditText(requireContext());
        searchInput.setHint("Search schools...");
        searchInput.setTextSize(14);
        searchInput.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        searchInput.setBackgroundResource(R.drawable.input_bg);
        searchInput.setSingleLine(true);
        searchInput.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // Every keystroke re-runs applyFilter, which rebuilds all cards from allSchools. Before
        // the first load arrives it just renders an empty list.
        searchInput.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { applyFilter(); }
            public void afterTextChanged(android.text.Editable s) {}
        });
        searchRow.addView(searchInput);
        root.addView(searchRow);

        // Filter tabs
        LinearLayout tabRow = new LinearLayout(requireContext());
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(8));
        tabRow.setGravity(Gravity.START);
        // The second argument is the filter code stored in currentFilter. It must match the codes
        // used by updateTabStyles and the comparisons in applyFilter.
        tabAll = makeTab("All", "all");
        tabPending = makeTab("Pending", "PENDING");
        tabActive = makeTab("Active", "APPROVED");
        tabInactive = makeTab("Inactive", "INACTIVE");
        tabRow.addView(tabAll);tabRow.addView(tabPending);tabRow.addView(tabActive);tabRow.addView(tabInactive);
        root.addView(tabRow);

        // The progress bar starts visible and the content area starts hidden. loadSchools and its
        // callbacks toggle the two.
        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lpL = new LinearLayout.LayoutParams(-2, -2);lpL.gravity = Gravity.CENTER;lpL.topMargin = dpToPx(60);
        loading.setLayoutParams(lpL);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(16), dpToPx(4), dpToPx(16), dpToPx(16));
        content.setVisibility(View.GONE);
        root.addView(content);

        scroll.addView(root);
        swipeRefresh.addView(scroll);
        // A pull gesture triggers a full reload. Both callbacks clear the refreshing indicator, so
        // the spinner stops on success and on failure.
        swipeRefresh.setOnRefreshListener(() -> loadSchools());
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        // The session is created on the line above because loadSchools reads its token at once.
        loadSchools();
    }

    void loadSchools() {
        // The list stays hidden while a request is in flight, so a pull-to-refresh briefly shows
        // only the progress bar.
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);

        // The callbacks post their view work through runOnUiThread. Each callback first returns
        // early when the fragment is no longer added, because requireActivity would throw once it
        // is detached.
        ApiClient.get("/api/v1/admin/schools", session.getToken(), null, new ApiClient.ApiCallback() {
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "API Error: " + error, Toast.LENGTH_LONG).show();
                }
                // On failure allSchools keeps the previous data, but the content area is replaced
                // by a single retry message. The stat cards keep their last values.
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    content.removeAllViews();
                    content.addView(makeEmptyState("Connection error. Pull to retry."));
                });
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                // Visibility changes before parsing, so even a parse failure leaves the content
                // area visible to show its message.
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    parseSchools(response);
                });
            }
        });
    }

    void parseSchools(JSONObject response) {
        try {
            // The list is read from "schools" first, then "data". When both are missing an empty
            // array is used, which produces the "No schools registered yet" state.
            JSONArray list = response.optJSONArray("schools");
            if (list == null) list = response.optJSONArray("data");
            if (list == null) list = new JSONArray();
            // Clearing here means a reload replaces the list rather than appending to it. If a
            // later element throws, the list holds only the items read before the failure.
            allSchools.clear();

            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                SchoolItem item = new SchoolItem();
                // The inner optString is evaluated first as the default. The outer key wins
                // whenever it is present, so "id" takes priority over "_id", and the same pattern
                // applies to name, status, studentCount and planType.
                item.id = s.optString("id", s.optString("_id", ""));
                item.name = s.optString("schoolName", s.optString("name", "Unknown"));
                item.slug = s.optString("slug", "");
                item.schoolCode = s.optString("schoolCode", "");
                item.status = s.optString("approvalStatus", s.optString("status", "UNKNOWN"));
                item.studentCount = s.optInt("studentCount", s.optInt("totalStudents", 0));
                // When the server omits isActive, it is derived from status. For example,
                // "APPROVED" gives true and "PENDING" gives false.
                item.isActive = s.optBoolean("isActive", "APPROVED".equals(item.status));
                item.planType = s.optString("planType", s.optString("plan", ""));

                item.deactivationReason = s.optString("deactivationReason", null);
                allSchools.add(item);
            }

            // Rendering happens only after the whole array parsed. A malformed element jumps to
            // the catch block, which shows the failure text in place of the cards.
            applyFilter();
        } catch (Exception e) {
            content.removeAllViews();
            content.addView(makeEmptyState("Failed to load schools"));
        }
    }

private void applyFilter() {
    content.removeAllViews();
    // The query is lowercased and trimmed, and the fields are lowercased below, so matching
    // ignores case and surrounding spaces.
    String search = searchInput != null ? searchInput.getText().toString().toLowerCase().trim() : "";

    // The filtered list is rebuilt from scratch on every call, so it always reflects the current
    // tab, query and data together.
    filteredSchools.clear();
    for (SchoolItem s : allSchools) {
        // A school passes the Inactive tab only when it is not active and is neither PENDING nor
        // REJECTED, so pending and rejected schools appear only under All or their own status tab.
        // The other tabs match the raw status string exactly, and Active also needs isActive, so a
        // status outside the tab codes shows only under All or Inactive.
        boolean matchTab = currentFilter.equals("all")
                || (currentFilter.equals(s.status) && (!"APPROVED".equals(s.status) || s.isActive))
                || ("INACTIVE".equals(currentFilter)
                    && (!s.isActive && !"PENDING".equals(s.status) && !"REJECTED".equals(s.status)));
        // Matching is a substring test on name, slug and school code. For example, "ab" matches a
        // school named "Fabian Academy". parseSchools guarantees these three fields are non-null,
        // so the calls cannot fail on null.
        boolean matchSearch = search.isEmpty()
                || s.name.toLowerCase().contains(search)
                || s.slug.toLowerCase().contains(search)
                || s.schoolCode.toLowerCase().contains(search);
        if (matchTab && matchSearch) filteredSchools.add(s);
    }

    // Compute stats
    int active = 0, pending = 0, students = 0;
    // The counts use allSchools, not the filtered list, so they do not change with the tab or
    // search. For example, one approved active school with 120 students, one approved inactive
    // school with 30, and one pending school with 0 give Total 3, Active 1, Pending 1 and Students
    // 150.
    for (SchoolItem s : allSchools) {
        students += s.studentCount;
        if ("APPROVED".equals(s.status) && s.isActive) active++;
        if ("PENDING".equals(s.status)) pending++;
    }
    statTotal.setText(String.valueOf(allSchools.size()));
    statActive2.setText(String.valueOf(active));
    statPending2.setText(String.valueOf(pending));
    statStudents.setText(String.valueOf(students));

    // Priority banner — pending schools
    if (pending > 0) {
        // The banner is driven by the unfiltered pending count, so it stays visible even while
        // another tab or a search is active.
        LinearLayout banner = new LinearLayout(requireContext());
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bannerBg = ViewHelper.paddedBackground(banner, dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        bannerBg.setCornerRadius(dpToPx(10));
        bannerBg.setColor(0xFFFFFBEB);
        bannerBg.setStroke(dpToPx(1), 0xFFFDE68A);
        banner.setBackground(bannerBg);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-1, -2);
        bp.bottomMargin = dpToPx(12);
        banner.setLayoutParams(bp);

        TextView bI = new TextView(requireContext());
        bI.setText("\u26A0");bI.setTextSize(16);bI.setPadding(dpToPx(4), 0, dpToPx(10), 0);
        banner.addView(bI);
        TextView bT = new TextView(requireContext());
        // The noun is pluralised only above one, so 1 reads "1 school pending approval" and 3
        // reads "3 schools pending approval".
        bT.setText(pending + " school" + (pending > 1 ? "s" : "") + " pending approval");
        bT.setTextSize(13);bT.setTextColor(0xFF92400E);bT.setTypeface(null, Typeface.BOLD);
        bT.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        banner.addView(bT);
        TextView bA = new TextView(requireContext());
        ViewHelper.styleText(bA, "Review", 12, 0xFF2563EB);bA.setTypeface(null, Typeface.BOLD);
        GradientDrawable abg = ViewHelper.paddedTextBackground(bA, dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));
        ViewHelper.applyRoundedBackground(abg, dpToPx(8), 0xFFEFF6FF, bA, abg);
        // This does the same as tapping the Pending tab: it sets the filter, restyles all four
        // tabs and rebuilds the content area.
        bA.setClickable(true);bA.setOnClickListener(v -> {
            currentFilter = "PENDING";updateTabStyles();applyFilter();
        });
        banner.addView(bA);
        content.addView(banner);
    }

    // School cards
    TextView schoolsHeader = new TextView(requireContext());
    // The count in the heading is the filtered count, not the total shown in the stat card.
    schoolsHeader.setText("Schools (" + filteredSchools.size() + ")");
    schoolsHeader.setTextSize(16);schoolsHeader.setTextColor(0xFF0F172A);schoolsHeader.setTypeface(null, Typeface.BOLD);
    LinearLayout.LayoutParams sh = new LinearLayout.LayoutParams(-2, -2);sh.bottomMargin = dpToPx(10);
    schoolsHeader.setLayoutParams(sh);
    content.addView(schoolsHeader);

    for (SchoolItem s : filteredSchools) { content.addView(makeSchoolCard(s)); }
    // The message depends only on currentFilter, so a search that finds nothing under the All tab
    // shows the same text as an empty server list.
    if (filteredSchools.isEmpty()) { content.addView(makeEmptyState(currentFilter.equals("all") ? "No schools registered yet" : "No schools match this filter")); }
}

    /**
     * The layout is an outer card holding an inner centred container with the value TextView
     * first, then the label. The onCreateView lookups depend on this order.
     */
    private LinearLayout makeStatMini(String val, String label, int color, int bgColor) {
        LinearLayout c = new LinearLayout(requireContext());
        c.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = ViewHelper.paddedBackground(c, dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        bg.setCornerRadius(dpToPx(10));bg.setColor(bgColor);
        c.setBackground(bg);
        LinearLayout vc = new LinearLayout(requireContext());vc.setOrientation(LinearLayout.VERTICAL);vc.setGravity(Gravity.CENTER);
        TextView v = new TextView(requireContext());
        ViewHelper.styleText(v, val, 18, color);v.setTypeface(null, Typeface.BOLD);v.setGravity(Gravity.CENTER);
        vc.addView(v);c.addView(vc);
        TextView labelView = new TextView(requireContext());
        ViewHelper.styleTextWithGravity(labelView, label, 10, 0xFF64748B, Gravity.CENTER);
        c.addView(labelView);
        return c;
    }

    /**
     * The initial highlight reads currentFilter when the tab is built, which is "all" at that
     * point. Later highlights come from updateTabStyles, which repeats the same colour rule.
     */
    private TextView makeTab(String text, String filter) {
        TextView tab = new TextView(requireContext());
        ViewHelper.styleTextWithTypeface(tab, text, 12, null, Typeface.BOLD);
        tab.setPadding(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));
        tab.setClickable(true);tab.setFocusable(true);
        GradientDrawable bg = new GradientDrawable();bg.setCornerRadius(dpToPx(20));
        if (filter.equals(currentFilter)) { bg.setColor(0xFF2563EB);tab.setTextColor(0xFFFFFFFF); }
        else { bg.setColor(0xFFF1F5F9);tab.setTextColor(0xFF64748B); }
        tab.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);lp.rightMargin = dpToPx(6);
        tab.setLayoutParams(lp);
        // The lambda captures this tab's code. It must restyle all the tabs before re-filtering,
        // because no other code updates the highlight.
        tab.setOnClickListener(v -> {
            currentFilter = filter;
            updateTabStyles();
            applyFilter();
        });
        return tab;
    }

    /**
     * The codes here must match those passed to makeTab, or a tab will not light up when selected.
     */
    private void updateTabStyles() {
        updateTabStyle(tabAll, "all");
        updateTabStyle(tabPending, "PENDING");
        updateTabStyle(tabActive, "APPROVED");
        updateTabStyle(tabInactive, "INACTIVE");
    }

    /**
     * A new drawable is created on each call, so tabs never share a background instance.
     */
    private void updateTabStyle(TextView tab, String filter) {
        GradientDrawable bg = new GradientDrawable();bg.setCornerRadius(dpToPx(20));
        if (filter.equals(currentFilter)) { bg.setColor(0xFF2563EB);tab.setTextColor(0xFFFFFFFF); }
        else { bg.setColor(0xFFF1F5F9);tab.setTextColor(0xFF64748B); }
        tab.setBackground(bg);
    }

    /**
     * Builds one card from a SchoolItem. The header row holds an avatar, text and a status badge,
     * followed by a divider and a row of action chips chosen by status and isActive.
     */
    private LinearLayout makeSchoolCard(SchoolItem school) {
        LinearLayout card = new LinearLayout(requireContext());card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);card.setPadding(dpToPx(14), dpToPx(14), dpToPx(14), dpToPx(14));
        LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(-1, -2);cLp.bottomMargin = dpToPx(10);
        card.setLayoutParams(cLp);

        // Top
        LinearLayout top = new LinearLayout(requireContext());top.setOrientation(LinearLayout.HORIZONTAL);top.setGravity(Gravity.CENTER_VERTICAL);

        // The avatar shows the uppercased first character of the name. Its circle colour uses the
        // same rule as the badge, so an inactive school gets the inactive colour here too.
        TextView av = new TextView(requireContext());av.setText(school.name.substring(0, 1).toUpperCase());
        av.setTextSize(16);av.setTextColor(0xFFFFFFFF);av.setGravity(Gravity.CENTER);
        GradientDrawable avBg = new GradientDrawable();avBg.setShape(GradientDrawable.OVAL);
        avBg.setColor(getStatusColor(school.status, school.isActive));av.setBackground(avBg);
        LinearLayout.LayoutParams aLp = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(40));aLp.rightMargin = dpToPx(12);
        av.setLayoutParams(aLp);top.addView(av);

        LinearLayout info = new LinearLayout(requireContext());info.setOrientation(LinearLayout.VERTICAL);
        info.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        TextView name = new TextView(requireContext());
        ViewHelper.styleText(name, school.name, 15, 0xFF0F172A);name.setTypeface(null, Typeface.BOLD);name.setMaxLines(1);
        info.addView(name);
        TextView meta = new TextView(requireContext());
        StringBuilder metaText = new StringBuilder();
        // Slug and code are joined with a bullet only when both are present. With one present it
        // appears alone, and with neither the line is empty text.
        if (!school.slug.isEmpty()) metaText.append(school.slug);
        if (!school.schoolCode.isEmpty()) { if (metaText.length() > 0) metaText.append("  •  "); metaText.append(school.schoolCode); }
        meta.setText(metaText.toString());meta.setTextSize(12);meta.setTextColor(0xFF64748B);
        info.addView(meta);
        TextView sub = new TextView(requireContext());sub.setText(school.studentCount + " students");sub.setTextSize(11);sub.setTextColor(0xFF94A3B8);
        info.addView(sub);
        top.addView(info);

        TextView badge = new TextView(requireContext());
        // The label and colour come from the static helpers below. For example, an approved but
        // inactive school reads "Inactive".
        String statusLabel = getDisplayStatus(school.status, school.isActive);int statusColor = getStatusColor(school.status, school.isActive);
        // A plan type of "trial" in any letter case replaces both the label and the colour,
        // whatever the status is.
        if ("trial".equalsIgnoreCase(school.planType)) { statusLabel = "Trial"; statusColor = 0xFF0D9488; }
        ViewHelper.styleTextWithTypeface(badge, statusLabel, 10, null, Typeface.BOLD);badge.setTextColor(0xFFFFFFFF);
        GradientDrawable badgeBg = ViewHelper.paddedTextBackground(badge, dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        ViewHelper.applyRoundedBackground(badgeBg, dpToPx(12), statusColor, badge, badgeBg);
        top.addView(badge);card.addView(top);

        View div = new View(requireContext());div.setBackgroundColor(0xFFE2E8F0);
        LinearLayout.LayoutParams dLp = new LinearLayout.LayoutParams(-1, 1);dLp.topMargin = dpToPx(10);dLp.bottomMargin = dpToPx(8);
        div.setLayoutParams(dLp);
        card.addView(div);

        // Action buttons
        LinearLayout actions = new LinearLayout(requireContext());
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.END);
        // This second call replaces the first, so the chips are aligned to the end and centred
        // vertically.
        actions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        // Always: Set URL + Set Code + View
        TextView urlBtn = makeActionChip("Set URL", 0xFF2563EB, 0xFFEFF6FF);
        // The URL, code and view chips appear on every card. The branch below adds only the
        // status-dependent actions.
        urlBtn.setOnClickListener(v -> showSetUrlDialog(school));actions.addView(urlBtn);
        TextView codeBtn = makeActionChip("Set Code", 0xFF7C3AED, 0xFFF5F3FF);
        codeBtn.setOnClickListener(v -> showSetCodeDialog(school));actions.addView(codeBtn);
        TextView viewBtn = makeActionChip("View", 0xFF2563EB, 0xFFEFF6FF);
        // Navigation happens only when the host activity is MainActivity. Otherwise the tap does
        // nothing.
        viewBtn.setOnClickListener(v -> {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).loadDetailFragment(SuperAdminSchoolDetailFragment.newInstance(school.id, school.name), school.name);
        });actions.addView(viewBtn);

        // Exactly one branch applies. PENDING gets Approve and Reject, approved and active gets
        // Deactivate, and everything else gets Activate. For example, a REJECTED school or an
        // approved school with isActive false is offered Activate.
        if ("PENDING".equals(school.status)) {
            TextView apBtn = makeActionChip("Approve", 0xFF22C55E, 0xFFF0FDF4);
            apBtn.setOnClickListener(v -> showApproveDialog(school));actions.addView(apBtn);
            TextView rejBtn = makeActionChip("Reject", 0xFFEF4444, 0xFFFEF2F2);
            rejBtn.setOnClickListener(v -> showReasonDialog(school, "reject"));actions.addView(rejBtn);
        } else if ("APPROVED".equals(school.status) && school.isActive) {
            TextView deactBtn = makeActionChip("Deactivate", 0xFFF59E0B, 0xFFFFFBEB);
            deactBtn.setOnClickListener(v -> showReasonDialog(school, "deactivate"));actions.addView(deactBtn);
        } else {
            // Activate sends no reason and asks for no confirmation. It uses the two-argument
            // overload, which passes a null reason.
            TextView actBtn = makeActionChip("Activate", 0xFF22C55E, 0xFFF0FDF4);
            actBtn.setOnClickListener(v -> performAction(school.id, "activate"));actions.addView(actBtn);
        }

        card.addView(actions);

        card.setClickable(true);card.setFocusable(true);
        // A tap on the card body opens the same detail screen as the View chip.
        card.setOnClickListener(v -> {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).loadDetailFragment(SuperAdminSchoolDetailFragment.newInstance(school.id, school.name), school.name);
        });

        return card;
    }

    /**
     * Returns a styled, clickable chip with no listener. Callers attach the click action and add
     * it to the row.
     */
    private TextView makeActionChip(String text, int color, int bgColor) {
        TextView btn = new TextView(requireContext());
        ViewHelper.styleText(btn, text, 11, color);
        btn.setTypeface(null, Typeface.BOLD);btn.setPadding(dpToPx(8), dpToPx(5), dpToPx(8), dpToPx(5));
        btn.setClickable(true);btn.setFocusable(true);
        GradientDrawable bg = new GradientDrawable();bg.setCornerRadius(dpToPx(6));bg.setColor(bgColor);
        btn.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);lp.leftMargin = dpToPx(4);
        btn.setLayoutParams(lp);
        return btn;
    }

    /**
     * The 60dp top padding roughly centres the message under the header area, where the cards
     * would be.
     */
    TextView makeEmptyState(String text) {
        TextView tv = new TextView(requireContext());
        ViewHelper.styleTextWithGravity(tv, text, 14, 0xFF94A3B8, Gravity.CENTER);
        tv.setPadding(0, dpToPx(60), 0, 0);
        return tv;
    }

    // ─── Actions ─────────────────────────────────────

    /**
     * Approve dialog with role selection.
     * Shows checkboxes for each role so admin can select which accounts to create.
     */
    private void showApproveDialog(SchoolItem school) {
        // The dialog is built in code with the system title removed, so the title TextView below
        // is the only heading.
        android.app.Dialog dialog = new android.app.Dialog(requireContext());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(16));

        TextView title = new TextView(requireContext());
        ViewHelper.styleText(title, "Approve School", 18, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        layout.addView(title);

        TextView sub = new TextView(requireContext());
        ViewHelper.styleText(sub, school.name, 14, 0xFF64748B);
        sub.setPadding(0, dpToPx(2), 0, dpToPx(12));
        layout.addView(sub);

        // Role selection hint
        TextView roleHint = new TextView(requireContext());
        ViewHelper.styleText(roleHint,
            "Select which roles to enable. Accounts will be created automatically.", 13, 0xFF475569);
        roleHint.setPadding(0, 0, 0, dpToPx(12));
        layout.addView(roleHint);

        // Checkboxes for each role: code, label, description, checked by default
        String[][] roleOptions = {
            { "SCHOOL_ADMIN", "School Admin", "Full school administration", "true" },
            { "TEACHER", "Teacher", "Teaching, attendance, homework", "true" },
            { "STUDENT", "Student", "View attendance, homework, results", "true" },
            { "PARENT", "Parent", "Child progress, fees, notifications", "true" },
            { "ACCOUNTANT", "Accountant", "Fees, salary, finance reports", "false" },
            { "LIBRARIAN", "Librarian", "Book management and issue tracking", "false" },
            { "TRANSPORT", "Transport Manager", "Bus routes, drivers, vehicles", "false" },
        };

        // The role checkboxes are collected here. Select All, Deselect All and confirmApproval all
        // read this list. They run only on click, after the loop below has filled it.
        ArrayList<CheckBox> roleChecks = new ArrayList<>();

        LinearLayout rolesContainer = new LinearLayout(requireContext());
        rolesContainer.setOrientation(LinearLayout.VERTICAL);

        // Header row — Select All / Deselect All
        LinearLayout selectRow = new LinearLayout(requireContext());
        selectRow.setOrientation(LinearLayout.HORIZONTAL);
        selectRow.setPadding(0, 0, 0, dpToPx(8));

        TextView selectAll = new TextView(requireContext());
        ViewHelper.styleText(selectAll, "Select All", 12, 0xFF2563EB);
        selectAll.setTypeface(null, Typeface.BOLD);
        selectAll.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        selectAll.setClickable(true);
        GradientDrawable saBg = new GradientDrawable();saBg.setCornerRadius(dpToPx(6));saBg.setColor(0xFFEFF6FF);
        selectAll.setBackground(saBg);
        // The lambdas read the list when clicked, so they cover every checkbox even though the
        // checkboxes are added further down.
        selectAll.setOnClickListener(v -> { for (CheckBox cb : roleChecks) cb.setChecked(true); });
        selectRow.addView(selectAll);

        TextView deselectAll = new TextView(requireContext());
        ViewHelper.styleText(deselectAll, "Deselect All", 12, 0xFFEF4444);
        deselectAll.setTypeface(null, Typeface.BOLD);
        deselectAll.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        deselectAll.setClickable(true);
        GradientDrawable daBg = new GradientDrawable();daBg.setCornerRadius(dpToPx(6));daBg.setColor(0xFFFEF2F2);
        deselectAll.setBackground(daBg);
        LinearLayout.LayoutParams daLp = new LinearLayout.LayoutParams(-2, -2);daLp.leftMargin = dpToPx(8);
        deselectAll.setLayoutParams(daLp);
        deselectAll.setOnClickListener(v -> { for (CheckBox cb : roleChecks) cb.setChecked(false); });
        selectRow.addView(deselectAll);
        rolesContainer.addView(selectRow);

        for (String[] opt : roleOptions) {
            CheckBox cb = new CheckBox(requireContext());
            // The fourth column is a string flag, so only the exact text "true" starts a box
            // checked. The first four roles start checked and the last three unchecked.
            cb.setChecked("true".equals(opt[3]));
            cb.setPadding(dpToPx(4), dpToPx(4), dpToPx(8), dpToPx(4));
            cb.setText(opt[1] + " — " + opt[2]);
            cb.setTextSize(13);
            cb.setTextColor(0xFF334155);
            // confirmApproval reads the role code back from this tag, so the code sent to the
            // server is the first column, not the label text.
            cb.setTag(opt[0]); // store role code

            GradientDrawable cbBg = new GradientDrawable();cbBg.setCornerRadius(dpToPx(8));
            // The tint is chosen once from the starting checked state and is not recomputed when
            // the box is toggled.
            cbBg.setColor(cb.isChecked() ? 0xFFF0FDF4 : 0xFFF8FAFC);
            cbBg.setStroke(dpToPx(1), cb.isChecked() ? 0xFFBBF7D0 : 0xFFE2E8F0);
            cb.setBackground(cbBg);

            roleChecks.add(cb);
            rolesContainer.addView(cb);
        }

        ScrollView roleScroll = new ScrollView(requireContext());
        roleScroll.addView(rolesContainer);
        // The role list has a fixed height of 250dp and scrolls, so the buttons below stay on
        // screen whatever the screen height.
        roleScroll.setLayoutParams(new LinearLayout.LayoutParams(-1, dpToPx(250)));
        layout.addView(roleScroll);

        // Buttons
        LinearLayout btnRow = new LinearLayout(requireContext());
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.END);
        btnRow.setPadding(0, dpToPx(12), 0, 0);

        TextView cancelBtn = new TextView(requireContext());
        ViewHelper.styleText(cancelBtn, "Cancel", 14, 0xFF64748B);
        cancelBtn.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        cancelBtn.setClickable(true);cancelBtn.setOnClickListener(v -> dialog.dismiss());
        btnRow.addView(cancelBtn);

        TextView approveBtn = new TextView(requireContext());
        ViewHelper.styleText(approveBtn, "Approve & Create Accounts", 14, 0xFFFFFFFF);
        approveBtn.setTypeface(null, Typeface.BOLD);
        GradientDrawable apBg = ViewHelper.paddedTextBackground(approveBtn, dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        ViewHelper.applyRoundedBackground(apBg, dpToPx(8), 0xFF22C55E, approveBtn, apBg);
        approveBtn.setClickable(true);
        LinearLayout.LayoutParams apLp = new LinearLayout.LayoutParams(-2, -2);apLp.leftMargin = dpToPx(8);
        approveBtn.setLayoutParams(apLp);
        // Validation and submission live in confirmApproval. The dialog closes only once at least
        // one role is checked.
        approveBtn.setOnClickListener(v -> confirmApproval(this, roleChecks, dialog, school, v));
        btnRow.addView(approveBtn);

        layout.addView(btnRow);
        dialog.setContentView(layout);
        // The window, when present, gets a white background, full width, content height and
        // centred gravity. The other dialogs in this class repeat the same settings.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
            dialog.getWindow().setLayout(-1, -2);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        dialog.show();
    }

    /**
     * Performs approve with selected enabledRoles.
     * Shows a credentials dialog when the response contains generated credentials.
     */
    private void performApprove(String tenantId, ArrayList<String> enabledRoles) {
        // The toast is shown before the request is built, so it also appears when building the
        // body fails.
        Toast.makeText(requireContext(), "Approving...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject();
            // The body carries the tenant id, the fixed action "approve" and the role codes as a
            // JSON array, kept in checkbox order.
            body.put("tenantId", tenantId);
            body.put("action", "approve");
            org.json.JSONArray rolesArr = new org.json.JSONArray();
            for (String role : enabledRoles) rolesArr.put(role);
            body.put("enabledRoles", rolesArr);

            // This goes to the same PATCH path as every other school change. The "action" field
            // selects the operation.
            ApiClient.patch("/api/v1/admin/schools", body, session.getToken(), null, new ApiClient.ApiCallback() {
                public void onSuccess(JSONObject response) {
                    if (!isAdded()) return; requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), "School approved!", Toast.LENGTH_SHORT).show();
                        // Parse and show credentials dialog
                        JSONArray credsArr = response.optJSONArray("credentials");
                        // The slug is read from the nested "school" object in the response. It
                        // becomes an empty string when that object is missing, which hides the URL
                        // line in the credentials dialog.
                        JSONObject school = response.optJSONObject("school");
                        String schoolSlug = school != null ? school.optString("slug", "") : "";
                        // The credentials dialog opens only for a non-empty "credentials" array.
                        // The list reloads either way.
                        if (credsArr != null && credsArr.length() > 0) {
                            showCredentialsDialog(credsArr, schoolSlug);
                        }
                        loadSchools();
                    });
                }
                public void onError(String e) {
                    // The error text is shown with a "Failed: " prefix through the helper. The
                    // list is not reloaded, so the school stays pending on screen.
                    if (!isAdded()) return; requireActivity().runOnUiThread(() -> ViewHelper.toastWithPrefix("Failed: ", e, requireContext(), Toast.LENGTH_SHORT));
                }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show(); }
    }

    // ─── Credentials Dialog — Shows generated accounts after approval ──────

    void showCredentialsDialog(JSONArray credentials, String slug) {
        // Shows one table row per returned account, with role, email and password columns, then
        // the optional school URL and a Done button that only closes the dialog.
        android.app.Dialog dialog = new android.app.Dialog(requireContext());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(requireContext());layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(16));

        // Success header
        LinearLayout headerRow = new LinearLayout(requireContext());headerRow.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable headerBg = ViewHelper.paddedBackground(headerRow, dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        headerBg.setCornerRadius(dpToPx(10));headerBg.setColor(0xFFF0FDF4);
        headerBg.setStroke(dpToPx(1), 0xFFBBF7D0);headerRow.setBackground(headerBg);
        LinearLayout.LayoutParams hLp = new LinearLayout.LayoutParams(-1, -2);hLp.bottomMargin = dpToPx(12);
        headerRow.setLayoutParams(hLp);
        TextView successTitle = new TextView(requireContext());
        ViewHelper.styleText(successTitle, "School Approved!", 16, 0xFF166534);
        successTitle.setTypeface(null, Typeface.BOLD);headerRow.addView(successTitle);
        TextView successSub = new TextView(requireContext());
        ViewHelper.styleText(successSub, "Share these credentials securely with the school.", 13, 0xFF15803D);
        successSub.setPadding(0, dpToPx(2), 0, 0);headerRow.addView(successSub);
        layout.addView(headerRow);

        // Credentials table
        ScrollView scroll = new ScrollView(requireContext());
        LinearLayout credList = new LinearLayout(requireContext());credList.setOrientation(LinearLayout.VERTICAL);

        // Header row
        LinearLayout headerCreds = new LinearLayout(requireContext());headerCreds.setOrientation(LinearLayout.HORIZONTAL);
        headerCreds.setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(6));
        headerCreds.setBackgroundColor(0xFFF8FAFC);
        // Weights of 2, 3 and 2 give the email column the widest share. Data rows use the same
        // weights so the columns line up.
        TextView hRole = makeTableCell("Role", true, 2);
        TextView hEmail = makeTableCell("Email", true, 3);
        TextView hPw = makeTableCell("Password", true, 2);
        headerCreds.addView(hRole);headerCreds.addView(hEmail);headerCreds.addView(hPw);
        credList.addView(headerCreds);

        // An element that is not a JSON object is skipped by the empty catch block, so the
        // remaining rows still render.
        for (int i = 0; i < credentials.length(); i++) {
            try {
                JSONObject cred = credentials.getJSONObject(i);
                LinearLayout row = new LinearLayout(requireContext());row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
                // Rows alternate background colours, starting with the tinted colour on index 0.
                row.setBackgroundColor(i % 2 == 0 ? 0xFFF8FAFC : 0xFFFFFFFF);
                // Underscores in the role become spaces, so "SCHOOL_ADMIN" is shown as "SCHOOL
                // ADMIN". Missing fields show as empty cells.
                TextView rCell = makeTableCell(cred.optString("role", "").replace("_", " "), false, 2);
                TextView eCell = makeTableCell(cred.optString("email", ""), false, 3);
                TextView pCell = makeTableCell(cred.optString("password", ""), false, 2);
                row.addView(rCell);row.addView(eCell);row.addView(pCell);
                credList.addView(row);
            } catch (Exception ignored) {}
        }
        scroll.addView(credList);
        layout.addView(scroll);

        // School URL info
        if (!slug.isEmpty()) {
            // This line appears only when the approval response supplied a non-empty slug.
            TextView urlInfo = new TextView(requireContext());
            ViewHelper.styleLabeledText("School URL: ", slug, urlInfo, 12, 0xFF64748B);
            urlInfo.setPadding(0, dpToPx(8), 0, dpToPx(12));
            layout.addView(urlInfo);
        }

        // Close button
        LinearLayout btnRow = new LinearLayout(requireContext());btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.END);
        TextView closeBtn = new TextView(requireContext());
        ViewHelper.styleText(closeBtn, "Done", 14, 0xFFFFFFFF);
        closeBtn.setTypeface(null, Typeface.BOLD);
        GradientDrawable cBg = ViewHelper.paddedTextBackground(closeBtn, dpToPx(20), dpToPx(10), dpToPx(20), dpToPx(10));
        ViewHelper.applyRoundedBackground(cBg, dpToPx(8), 0xFF22C55E, closeBtn, cBg);
        closeBtn.setClickable(true);closeBtn.setOnClickListener(v -> dialog.dismiss());
        btnRow.addView(closeBtn);layout.addView(btnRow);

        dialog.setContentView(layout);
        if (dialog.getWindow() != null) { dialog.getWindow().setBackgroundDrawableResource(android.R.color.white); dialog.getWindow().setLayout(-1, -2); dialog.getWindow().setGravity(Gravity.CENTER); }
        dialog.show();
    }

    /**
     * Width 0 plus a weight makes cells share the row in proportion to their weights. Header cells
     * use bold text and a different colour from data cells.
     */
    private TextView makeTableCell(String text, boolean bold, float weight) {
        TextView tv = new TextView(requireContext());tv.setText(text);tv.setTextSize(12);
        tv.setTextColor(bold ? 0xFF475569 : 0xFF334155);
        if (bold) tv.setTypeface(null, Typeface.BOLD);
        tv.setPadding(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(2));
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, -2, weight));
        return tv;
    }

    /**
     * The dialog shows a fixed prefix label next to an input prefilled with the current slug.
     * Saving is handled by saveSchoolUrl, which cleans and checks the text.
     */
    private void showSetUrlDialog(SchoolItem school) {
        android.app.Dialog dialog = new android.app.Dialog(requireContext());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(requireContext());layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(16));

        TextView title = new TextView(requireContext());
        ViewHelper.styleText(title, "Set School URL", 18, 0xFF0F172A);title.setTypeface(null, Typeface.BOLD);
        layout.addView(title);
        TextView sub = new TextView(requireContext());
        ViewHelper.styleText(sub, school.name, 14, 0xFF64748B);
        sub.setPadding(0, dpToPx(2), 0, dpToPx(12));layout.addView(sub);

        // URL prefix + slug input
        LinearLayout urlRow = new LinearLayout(requireContext());urlRow.setOrientation(LinearLayout.HORIZONTAL);urlRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView prefix = new TextView(requireContext());
        // The prefix is display text only. saveSchoolUrl reads just the input field, so the prefix
        // is never sent.
        ViewHelper.styleText(prefix, "www.schoolportal.example/", 13, 0xFF94A3B8);
        GradientDrawable prBg = ViewHelper.paddedTextBackground(prefix, dpToPx(10), dpToPx(10), dpToPx(4), dpToPx(10));
        prBg.setCornerRadii(new float[]{dpToPx(6), 0, 0, dpToPx(6), dpToPx(6), 0, 0, dpToPx(6)});
        prBg.setColor(0xFFF8FAFC);prBg.setStroke(dpToPx(1), 0xFFE2E8F0);
        prefix.setBackground(prBg);urlRow.addView(prefix);

        EditText slugInput = new EditText(requireContext());
        // Prefilling lets the user edit the current slug. An empty slug leaves the field blank.
        slugInput.setText(school.slug);
        slugInput.setTextSize(14); slugInput.setSingleLine(true);
        slugInput.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        slugInput.setBackgroundResource(R.drawable.input_bg);
        slugInput.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        urlRow.addView(slugInput);
        layout.addView(urlRow);

        TextView hint = new TextView(requireContext());
        ViewHelper.styleText(hint, "Lowercase letters, numbers, hyphens only. This becomes the school's login URL.", 11, 0xFF94A3B8);
        hint.setPadding(0, dpToPx(6), 0, dpToPx(12));layout.addView(hint);

        // Buttons
        LinearLayout btnRow = new LinearLayout(requireContext());btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.END);
        TextView cancelBtn = new TextView(requireContext());
        ViewHelper.styleText(cancelBtn, "Cancel", 14, 0xFF64748B);
        cancelBtn.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        cancelBtn.setClickable(true);cancelBtn.setOnClickListener(v -> dialog.dismiss());
        btnRow.addView(cancelBtn);

        TextView saveBtn = new TextView(requireContext());
        ViewHelper.styleText(saveBtn, "Save URL", 14, 0xFFFFFFFF);
        saveBtn.setTypeface(null, Typeface.BOLD);
        GradientDrawable sBg = ViewHelper.paddedTextBackground(saveBtn, dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        ViewHelper.applyRoundedBackground(sBg, dpToPx(8), 0xFF2563EB, saveBtn, sBg);saveBtn.setClickable(true);
        LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(-2, -2);sLp.leftMargin = dpToPx(8);
        saveBtn.setLayoutParams(sLp);
        // The dialog is passed along so saveSchoolUrl can keep it open when the input is rejected.
        saveBtn.setOnClickListener(v -> saveSchoolUrl(this, slugInput, dialog, school, v));
        btnRow.addView(saveBtn);
        layout.addView(btnRow);

        dialog.setContentView(layout);
        if (dialog.getWindow() != null) { dialog.getWindow().setBackgroundDrawableResource(android.R.color.white); dialog.getWindow().setLayout(-1, -2); dialog.getWindow().setGravity(Gravity.CENTER); }
        dialog.show();
    }

    /**
     * The layout mirrors the URL dialog but without a prefix. Monospace input makes the characters
     * of a code easy to tell apart.
     */
    private void showSetCodeDialog(SchoolItem school) {
        android.app.Dialog dialog = new android.app.Dialog(requireContext());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(requireContext());layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(16));

        TextView title = new TextView(requireContext());
        ViewHelper.styleText(title, "Set School Code", 18, 0xFF0F172A);title.setTypeface(null, Typeface.BOLD);
        layout.addView(title);
        TextView sub = new TextView(requireContext());
        ViewHelper.styleText(sub, school.name, 14, 0xFF64748B);
        sub.setPadding(0, dpToPx(2), 0, dpToPx(12));layout.addView(sub);

        EditText codeInput = new EditText(requireContext());
        // The null guard leaves an empty field when no code is set. Parsed items always carry at
        // least an empty string here.
        codeInput.setText(school.schoolCode != null ? school.schoolCode : "");
        codeInput.setHint("e.g. DPS001");codeInput.setTextSize(14);codeInput.setTypeface(Typeface.MONOSPACE);
        codeInput.setSingleLine(true);codeInput.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        codeInput.setBackgroundResource(R.drawable.input_bg);
        layout.addView(codeInput);

        TextView hint = new TextView(requireContext());
        ViewHelper.styleText(hint, "3-20 letters/numbers. Students can also use this code to log in.", 11, 0xFF94A3B8);
        hint.setPadding(0, dpToPx(6), 0, dpToPx(12));layout.addView(hint);

        LinearLayout btnRow = new LinearLayout(requireContext());btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.END);
        TextView cancelBtn = new TextView(requireContext());
        ViewHelper.styleText(cancelBtn, "Cancel", 14, 0xFF64748B);
        cancelBtn.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        cancelBtn.setClickable(true);cancelBtn.setOnClickListener(v -> dialog.dismiss());
        btnRow.addView(cancelBtn);

        TextView saveBtn = new TextView(requireContext());
        ViewHelper.styleText(saveBtn, "Save Code", 14, 0xFFFFFFFF);
        saveBtn.setTypeface(null, Typeface.BOLD);
        GradientDrawable sBg = ViewHelper.paddedTextBackground(saveBtn, dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        ViewHelper.applyRoundedBackground(sBg, dpToPx(8), 0xFF7C3AED, saveBtn, sBg);saveBtn.setClickable(true);
        LinearLayout.LayoutParams sLp = new LinearLayout.LayoutParams(-2, -2);sLp.leftMargin = dpToPx(8);
        saveBtn.setLayoutParams(sLp);
        // saveSchoolCode cleans and checks the text, and dismisses the dialog only when the code
        // is accepted.
        saveBtn.setOnClickListener(v -> saveSchoolCode(this, codeInput, dialog, school, v));
        btnRow.addView(saveBtn);
        layout.addView(btnRow);

        dialog.setContentView(layout);
        if (dialog.getWindow() != null) { dialog.getWindow().setBackgroundDrawableResource(android.R.color.white); dialog.getWindow().setLayout(-1, -2); dialog.getWindow().setGravity(Gravity.CENTER); }
        dialog.show();
    }

    /**
     * Activate has no reason, so it passes null. The three-argument version then leaves "reason"
     * out of the body.
     */
    private void performAction(String tenantId, String action) { performAction(tenantId, action, null); }

    /**
     * Sends a status change through the shared schools PATCH endpoint. The reason is included only
     * when it is non-empty. The success toast adds "d" to a verb ending in "e" and "ed" otherwise,
     * so "activate" becomes "activated" and "reject" "rejected".
     */
    private void performAction(String tenantId, String action, String reason) {
        Toast.makeText(requireContext(), "Processing...", Toast.LENGTH_SHORT).show();
        try {
            // The body always carries tenantId and action. The action string is sent exactly as
            // given, for example "activate", "reject" or "deactivate".
            JSONObject body = new JSONObject();body.put("tenantId", tenantId);body.put("action", action);
            if (reason != null && !reason.isEmpty()) body.put("reason", reason);
            ApiClient.patch("/api/v1/admin/schools", body, session.getToken(), null, new ApiClient.ApiCallback() {
                public void onSuccess(JSONObject response) {
                    if (!isAdded()) return; requireActivity().runOnUiThread(() -> { Toast.makeText(requireContext(), "School " + action + (action.endsWith("e") ? "d" : "ed") + " successfully", Toast.LENGTH_SHORT).show(); loadSchools(); });
                }
                public void onError(String error) {
                    if (!isAdded()) return; requireActivity().runOnUiThread(() -> ViewHelper.toastWithPrefix("Failed: ", error, requireContext(), Toast.LENGTH_SHORT));
                }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * The same dialog serves both reject and deactivate. The action string picks the title, reason
     * list, button text and button colour.
     */
    private void showReasonDialog(SchoolItem school, String action) {
        android.app.Dialog dialog = new android.app.Dialog(requireContext());
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(requireContext());layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(16));

        TextView title = new TextView(requireContext());
        ViewHelper.styleText(title, "reject".equals(action) ? "Reject School" : "Deactivate School", 18, 0xFF0F172A);title.setTypeface(null, Typeface.BOLD);
        layout.addView(title);
        TextView subtitle = new TextView(requireContext());
        ViewHelper.styleText(subtitle, school.name, 14, 0xFF64748B);subtitle.setPadding(0, dpToPx(2), 0, dpToPx(12));
        layout.addView(subtitle);

        String[] rejectReasons = {"Incomplete registration details","Invalid school documentation","Duplicate account","Suspicious activity detected","Does not meet platform requirements","OTHER"};
        String[] deactivateReasons = {"Payment issue - subscription expired","Unwanted activities detected","Violation of platform terms","School requested temporary deactivation","Account under review","OTHER"};
        // Both lists end with "OTHER", which is the only entry that reveals the free-text box.
        String[] reasons = "reject".equals(action) ? rejectReasons : deactivateReasons;

        Spinner spinner = new Spinner(requireContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, reasons);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);spinner.setPadding(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(8));
        layout.addView(spinner);

        EditText customReason = new EditText(requireContext());
        customReason.setHint("Enter detailed reason...");customReason.setMinLines(3);customReason.setMaxLines(5);
        customReason.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        customReason.setBackgroundResource(R.drawable.input_bg);customReason.setTextSize(14);customReason.setVisibility(View.GONE);
        LinearLayout.LayoutParams crLp = new LinearLayout.LayoutParams(-1, -2);crLp.topMargin = dpToPx(8);customReason.setLayoutParams(crLp);
        layout.addView(customReason);

        // A one-element array lets the anonymous listener update a value the enclosing method also
        // hands to submitReason. Choosing OTHER resets it to empty so a stale preset reason is not
        // reused.
        final String[] selectedReason = {""};
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) {
                // Selecting OTHER shows the text box. Any other entry hides it and records that
                // entry as the reason.
                if ("OTHER".equals(reasons[pos])) { customReason.setVisibility(View.VISIBLE);selectedReason[0] = ""; }
                else { customReason.setVisibility(View.GONE);selectedReason[0] = reasons[pos]; }
            }
            public void onNothingSelected(android.widget.AdapterView<?> p) {}
        });

        LinearLayout btnRow = new LinearLayout(requireContext());btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.END);btnRow.setPadding(0, dpToPx(14), 0, 0);
        TextView cancelBtn = new TextView(requireContext());
        ViewHelper.styleText(cancelBtn, "Cancel", 14, 0xFF64748B);cancelBtn.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        cancelBtn.setClickable(true);cancelBtn.setOnClickListener(v -> dialog.dismiss());
        btnRow.addView(cancelBtn);

        TextView confirmBtn = new TextView(requireContext());
        ViewHelper.styleText(confirmBtn, "reject".equals(action) ? "Reject School" : "Deactivate", 14, 0xFFFFFFFF);
        confirmBtn.setTypeface(null, Typeface.BOLD);
        GradientDrawable cBg = ViewHelper.paddedTextBackground(confirmBtn, dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        cBg.setCornerRadius(dpToPx(8));cBg.setColor("reject".equals(action) ? 0xFFEF4444 : 0xFFF59E0B);
        confirmBtn.setBackground(cBg);confirmBtn.setClickable(true);
        LinearLayout.LayoutParams cfLp = new LinearLayout.LayoutParams(-2, -2);cfLp.leftMargin = dpToPx(8);
        confirmBtn.setLayoutParams(cfLp);
        // submitReason builds the final reason and keeps the dialog open when the reason is empty.
        confirmBtn.setOnClickListener(v -> submitReason(this, spinner, customReason, selectedReason, dialog, school, action, v));
        btnRow.addView(confirmBtn);layout.addView(btnRow);
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) { dialog.getWindow().setBackgroundDrawableResource(android.R.color.white); dialog.getWindow().setLayout(-1, -2); dialog.getWindow().setGravity(Gravity.CENTER); }
        dialog.show();
    }

    // ─── Helpers ─────────────────────────────────────

    static String getDisplayStatus(String status, boolean isActive) {
        // The checks run in order, so PENDING and REJECTED keep their labels even when isActive is
        // false. Only approved and active reads "Active".
        if ("PENDING".equals(status)) return "Pending";
        if ("REJECTED".equals(status)) return "Rejected";
        if ("APPROVED".equals(status) && isActive) return "Active";
        if (!isActive) return "Inactive";
        // An active school whose status is none of the known codes shows the raw status text. For
        // example, "SUSPENDED" with isActive true is shown as "SUSPENDED".
        return status;
    }

    static int getStatusColor(String status, boolean isActive) {
        // isActive is checked first, so every inactive school gets the inactive colour, including
        // pending or rejected ones whose label still names the status.
        if (!isActive) return 0xFF94A3B8;
        return UiUtils.getStatusColor(status);
    }

    /**
     * The density product is truncated, not rounded. For example, 16dp at density 2.75 gives 44px,
     * and 3dp at 1.5 gives 4.5, which truncates to 4px.
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }
    // ─── Static entry points for the click and callback glue ──────

    static void showRejectFromCard(SuperAdminSchoolsFragment f, SchoolItem s, View v) { f.showReasonDialog(s, "reject"); }
    /**
     * Each of these entry points forwards to the matching instance method of the given fragment.
     * The View argument is not used.
     */
    static void showApproveFromCard(SuperAdminSchoolsFragment f, SchoolItem s, View v) { f.showApproveDialog(s); }
    static void setUrlFromCard(SuperAdminSchoolsFragment f, SchoolItem s, View v) { f.showSetUrlDialog(s); }
    static void setCodeFromCard(SuperAdminSchoolsFragment f, SchoolItem s, View v) { f.showSetCodeDialog(s); }
    static void activateFromCard(SuperAdminSchoolsFragment f, SchoolItem s, View v) { f.performAction(s.id, "activate"); }
    /**
     * Both of these routes open the same detail screen as the card and the View chip.
     */
    static void handleSchoolCardClick(SuperAdminSchoolsFragment f, SchoolItem s, View v) { openSchoolDetailFromCard(f, s, v); }
    static void openSchoolDetailFromMenu(SuperAdminSchoolsFragment f, SchoolItem s, View v) { openSchoolDetailFromCard(f, s, v); }

    static void openSchoolDetailFromCard(SuperAdminSchoolsFragment f, SchoolItem s, View v) {
        // Navigation needs a MainActivity host. With any other activity, or none, the call does
        // nothing.
        if (f.getActivity() instanceof MainActivity) ((MainActivity) f.getActivity()).loadDetailFragment(SuperAdminSchoolDetailFragment.newInstance(s.id, s.name), s.name);
    }

    /**
     * Same effect as pull-to-refresh: a full reload from the server.
     */
    static void onRefreshRequested(SuperAdminSchoolsFragment f) { f.loadSchools(); }

    /**
     * Equivalent to tapping the Pending tab or the banner's Review button.
     */
    static void selectPendingFilter(SuperAdminSchoolsFragment f, View v) { onSchoolClick(f, "PENDING", v); }

    /** The filter-tab click of makeTab; the name comes from the glue. */
    static void onSchoolClick(SuperAdminSchoolsFragment f, String filter, View v) {
        // This order matters: the filter is set first so the restyle highlights the new tab, and
        // then the content is rebuilt for it.
        f.currentFilter = filter; f.updateTabStyles(); f.applyFilter();
    }

    /**
     * The list is raw, and every element is cast to CheckBox, so anything else in it throws a
     * ClassCastException.
     */
    static void selectAllRoles(ArrayList list, View v) { for (Object cb : list) ((CheckBox) cb).setChecked(true); }
    static void deselectAllRoles(ArrayList list, View v) { for (Object cb : list) ((CheckBox) cb).setChecked(false); }

    /**
     * Each of these only dismisses the dialog it is given. The View argument is not used.
     */
    static void dismissSetCodeDialog(android.app.Dialog d, View v) { d.dismiss(); }
    static void dismissCredentialsDialog(android.app.Dialog d, View v) { d.dismiss(); }
    static void dismissApproveDialog(android.app.Dialog d, View v) { d.dismiss(); }
    static void dismissSetUrlDialog(android.app.Dialog d, View v) { d.dismiss(); }
    static void dismissReasonDialog(android.app.Dialog d, View v) { d.dismiss(); }

    /** The Approve click of showApproveDialog. */
    static void confirmApproval(SuperAdminSchoolsFragment f, ArrayList<CheckBox> roleChecks, android.app.Dialog dialog, SchoolItem school, View v) {
        // Collect selected roles
        ArrayList<String> enabledRoles = new ArrayList<>();
        // Roles are collected in checkbox order. With the defaults this gives SCHOOL_ADMIN,
        // TEACHER, STUDENT and PARENT.
        for (CheckBox cb : roleChecks) {
            if (cb.isChecked()) enabledRoles.add((String) cb.getTag());
        }
        // With no role checked the dialog stays open and no request is sent.
        if (enabledRoles.isEmpty()) {
            Toast.makeText(f.requireContext(), "Select at least one role", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog closes before the request starts. Progress and the result are reported by
        // toasts from performApprove.
        dialog.dismiss();
        f.performApprove(school.id, enabledRoles);
    }

    /** The Confirm click of showReasonDialog; selectedReason is the spinner's last choice. */
    static void submitReason(SuperAdminSchoolsFragment f, Spinner spinner, EditText customReason, String[] selectedReason, android.app.Dialog dialog, SchoolItem school, String action, View v) {
        // When OTHER is selected the trimmed free text is used. Otherwise the reason comes from
        // the value the spinner listener recorded.
        String finalReason = "OTHER".equals(spinner.getSelectedItem().toString()) ? ViewHelper.trimmedText(customReason) : selectedReason[0];
        // An empty reason, for example OTHER with a blank box, keeps the dialog open and sends
        // nothing.
        if (finalReason.isEmpty()) { Toast.makeText(f.requireContext(), "Please provide a reason", Toast.LENGTH_SHORT).show(); return; }
        dialog.dismiss();f.performAction(school.id, action, finalReason);
    }

    /** The Save click of showSetUrlDialog, answered by SchoolsTask. */
    static void saveSchoolUrl(SuperAdminSchoolsFragment f, EditText slugInput, android.app.Dialog dialog, SchoolItem school, View v) {
        // The text is trimmed, lowercased, and stripped of every character other than a to z, 0 to
        // 9 and the hyphen. For example, " My-School_01 " becomes "my-school01".
        String newSlug = slugInput.getText().toString().trim().toLowerCase()
            .replaceAll("[^a-z0-9-]", "").replaceAll("^/+", "").replaceAll("/+$", "");
        // Only the minimum length is checked here, after cleaning. An input such as "a!" cleans to
        // "a" and is rejected.
        if (newSlug.length() < 2) { Toast.makeText(f.requireContext(), "URL must be at least 2 characters", Toast.LENGTH_SHORT).show(); return; }
        // Dismissing happens only after validation passes, so rejected input can be corrected in
        // the open dialog.
        dialog.dismiss();
        try {
            // The "fixSlug" action carries the cleaned slug as "newSlug". The reply goes to a
            // SchoolsTask built with that same slug.
            JSONObject body = new JSONObject();body.put("tenantId", school.id);body.put("action", "fixSlug");body.put("newSlug", newSlug);
            // SchoolsTask keeps the cleaned slug so its success path can report the value that was
            // sent.
            ApiClient.patch("/api/v1/admin/schools", body, f.session.getToken(), null, new SchoolsTask(f, newSlug));
        } catch (Exception e) { Toast.makeText(f.requireContext(), "Error", Toast.LENGTH_SHORT).show(); }
    }

    /** The Save Code click of showSetCodeDialog, answered by $5. */
    static void saveSchoolCode(SuperAdminSchoolsFragment f, EditText codeInput, android.app.Dialog dialog, SchoolItem school, View v) {
        // Every non-alphanumeric character is removed, and letter case is kept. For example,
        // "ab-12 c" becomes "ab12c".
        String newCode = codeInput.getText().toString().trim().replaceAll("[^A-Za-z0-9]", "");
        // Only the lower bound of three characters is checked here, even though the message names
        // a range of 3 to 20.
        if (newCode.length() < 3) { Toast.makeText(f.requireContext(), "Code must be 3-20 letters/numbers", Toast.LENGTH_SHORT).show(); return; }
        // As with the URL, the dialog closes only after the code passes the length check.
        dialog.dismiss();
        try {
            // The "setSchoolCode" action carries the cleaned code as "schoolCode". The callback
            // object is built with the fragment and the same code.
            JSONObject body = new JSONObject();body.put("tenantId", school.id);body.put("action", "setSchoolCode");body.put("schoolCode", newCode);
            ApiClient.patch("/api/v1/admin/schools", body, f.session.getToken(), null, new SuperAdminSchoolsFragment$5(f, newCode));
        } catch (Exception e) { Toast.makeText(f.requireContext(), "Error", Toast.LENGTH_SHORT).show(); }
    }

    /** The fixSlug callback, posted through SchoolsTaskRunnable2. */
    static class SchoolsTask implements ApiClient.ApiCallback {
        /**
         * The fragment is kept so the callback can check isAdded and reach the activity, the
         * context and loadSchools.
         */
        final SuperAdminSchoolsFragment fragment;
        final String newSlug;

        SchoolsTask(SuperAdminSchoolsFragment fragment, String newSlug) { this.fragment = fragment; this.newSlug = newSlug; }

        /**
         * On success it shows the new slug with an "URL updated to: " prefix and reloads, so the
         * card shows the server's current slug.
         */
        static void deliverSuccess(SchoolsTask t, String slug) {
            ViewHelper.toastWithPrefix("URL updated to: ", slug, t.fragment.requireContext(), Toast.LENGTH_SHORT);
            t.fragment.loadSchools();
        }

        /**
         * On failure it only shows a toast, and the list is not reloaded.
         */
        static void deliverError(SchoolsTask t, String e) { ViewHelper.toastWithPrefix("Failed: ", e, t.fragment.requireContext(), Toast.LENGTH_SHORT); }

        /**
         * Does nothing once the fragment is detached. Otherwise it posts a SchoolsTaskRunnable2
         * built with the slug and 1 to the main thread.
         */
        public void onSuccess(JSONObject r) { if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new SchoolsTaskRunnable2(this, newSlug, 1)); }

        /**
         * Builds the same runnable type with the error text and 0 in place of the slug and 1, so
         * the final argument tells the two paths apart.
         */
        public void onError(String e) { if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new SchoolsTaskRunnable2(this, e, 0)); }
    }
}
