/*
 * Builds a director's analytics screen entirely in code: a swipe-to-refresh wrapper around a
 * scroll view that holds a spinner and a content column. Each load fires three GET requests
 * (analytics, fees, staff). Every callback marks its own slot done, and only when all three have
 * reported does checkAndBuild hide the spinner and rebuild the content column from whichever
 * responses arrived. Sections are appended top to bottom in a fixed order through shared card
 * helpers. Loads are also triggered by the pull gesture and by an AutoRefresh that is started in
 * onViewCreated, stopped in onPause and restarted in onResume.
 */
package com.pelritia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

public class DirectorAnalyticsFragment extends Fragment {

    /**
     * Created in onViewCreated and read by every request (token, tenant slug) and by the banner
     * (role), so no load may run before it is set.
     */
    private SessionManager session;
    
    /**
     * Root view returned by onCreateView; its refresh indicator is cleared in checkAndBuild once
     * all three requests have reported.
     */
    private SwipeRefreshLayout swipeRefresh;
    private AutoRefresh autoRefresh;
    /**
     * Visible until the first complete load; showLoadingAndReload shows it again before a manual
     * reload.
     */
    private ProgressBar loading;
    /**
     * Holds every built section; checkAndBuild clears it before each rebuild, so the build helpers
     * only ever append.
     */
    private LinearLayout content;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hierarchy is swipeRefresh > scroll > main > (loading, content); fillViewport stretches
        // main to at least the viewport height while only the spinner is present.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF6F8FB);

        LinearLayout main = new LinearLayout(requireContext());
        main.setOrientation(LinearLayout.VERTICAL);
        int pad = dpToPx(16);
        main.setPadding(pad, pad, pad, pad);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams loadParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadParams.gravity = android.view.Gravity.CENTER;
        loadParams.topMargin = dpToPx(80);
        loading.setLayoutParams(loadParams);
        main.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Hidden until checkAndBuild makes it visible, so a half-built column is never shown
        // during the first load.
        content.setVisibility(View.GONE);
        main.addView(content);

        scroll.addView(main);

        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        // A pull clears the current sections and shows the spinner before reloading, unlike the
        // timed refresh, which keeps the old content on screen until the new data is built.
        swipeRefresh.setOnRefreshListener(() -> showLoadingAndReload());
        swipeRefresh.addView(scroll);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come before loadAllData, which reads the token and tenant slug from it.
        session = new SessionManager(requireContext());
        loadAllData();
        // AutoRefresh receives 30000L and loadIfAttached; the isAdded check inside loadIfAttached
        // skips a load when the fragment is no longer attached.
        autoRefresh = new AutoRefresh(30000L, () -> loadIfAttached());
        autoRefresh.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before onViewCreated has assigned autoRefresh.
        if (autoRefresh != null) autoRefresh.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefresh != null) autoRefresh.start();
    }

    private void loadIfAttached() { if (isAdded()) loadAllData(); }

    static void refreshIfAdded(DirectorAnalyticsFragment f) { f.loadIfAttached(); }

    static void resetAndReload(DirectorAnalyticsFragment f) { f.showLoadingAndReload(); }

    /**
     * Emptying content first changes checkAndBuild's outcome: with no children, a round in which
     * all three requests fail is not skipped but rebuilds the welcome banner and zeroed attendance
     * cards.
     */
    private void showLoadingAndReload() {
        content.removeAllViews();
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        loadAllData();
    }

    /**
     * The one-element arrays let the anonymous callbacks store results into effectively final
     * locals. Each call gets fresh arrays, so an auto refresh overlapping a pull keeps separate
     * state. An error still sets its done flag with the data left null, so one failed request
     * never blocks the build.
     */
    private void loadAllData() {
        final boolean[] done = {false, false, false};
        final JSONObject[] analyticsData = {null};
        final JSONObject[] feesData = {null};
        final JSONObject[] staffData = {null};

        // Requests are sent in this order, but they may complete in any order; whichever callback
        // arrives last is the one whose checkAndBuild call passes the guard and builds.
        ApiClient.get("/api/v1/director/analytics", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject r) { analyticsData[0] = r; done[0] = true; checkAndBuild(done, analyticsData, feesData, staffData); }
                    @Override public void onError(String e) { done[0] = true; checkAndBuild(done, analyticsData, feesData, staffData); }
                });

        ApiClient.get("/api/v1/director/fees", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject r) { feesData[0] = r; done[1] = true; checkAndBuild(done, analyticsData, feesData, staffData); }
                    @Override public void onError(String e) { done[1] = true; checkAndBuild(done, analyticsData, feesData, staffData); }
                });

        ApiClient.get("/api/v1/director/staff", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject r) { staffData[0] = r; done[2] = true; checkAndBuild(done, analyticsData, feesData, staffData); }
                    @Override public void onError(String e) { done[2] = true; checkAndBuild(done, analyticsData, feesData, staffData); }
                });
    }

    /**
     * Returns until all three flags are set. The isAdded guard stops view access after detach,
     * where requireContext would throw. Example: fees and staff succeed and analytics fails, so
     * attendance shows zeros, the fee overview and department sections are skipped, and fee
     * structures and the staff directory are built.
     */
    private void checkAndBuild(boolean[] done, JSONObject[] analyticsData, JSONObject[] feesData, JSONObject[] staffData) {
        if (!done[0] || !done[1] || !done[2] || !isAdded()) return;
        loading.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);

        // When every request failed and sections are already shown, the old content is kept rather
        // than replaced with zeroed values.
        if (analyticsData[0] == null && feesData[0] == null && staffData[0] == null) {
            if (content.getChildCount() > 0) { swipeRefresh.setRefreshing(false); return; }
        }

        content.removeAllViews();
        try {
            buildWelcome();
            // An empty object makes the analytics builders fall back to their defaults instead of
            // receiving null.
            JSONObject data = analyticsData[0] != null ? analyticsData[0] : new JSONObject();
            buildAttendance(data);
            buildFeeOverview(data);
            buildStaffDistribution(data);
            if (feesData[0] != null) buildFeeStructures(feesData[0]);
            if (staffData[0] != null) buildStaffDirectory(staffData[0]);
        } catch (Exception e) {
            buildDefault();
        }
    }

    /**
     * Placeholder layout with "--" values and a retry hint, reached only from the exception path
     * in checkAndBuild.
     */
    private void buildDefault() {
        buildWelcome();
        content.addView(UiKit.sectionHeading(requireContext(), "📅", "Today's Attendance"));
        addStatRow(UiKit.statCard(requireContext(), "Present", "✅", "--", 0xFF16A34A, 0xFFF0FDF4), UiKit.statCard(requireContext(), "Absent", "❌", "--", 0xFFE11D48, 0xFFFFF1F2));
        content.addView(UiKit.sectionHeading(requireContext(), "💰", "Fee Collection"));
        addStatRow(UiKit.statCard(requireContext(), "Collected", "✅", "--", 0xFF16A34A, 0xFFF0FDF4), UiKit.statCard(requireContext(), "Overdue", "⚠️", "--", 0xFFE11D48, 0xFFFFF1F2));
        content.addView(emptyNote("Could not load analytics. Pull down to retry."));
    }

    /**
     * Added first in every rebuild; the banner gradient comes from the session role.
     */
    private void buildWelcome() {
        View card = UiKit.banner(requireContext(), "SCHOOL PERFORMANCE", "Analytics Dashboard", null, "📊",
                UiKit.roleGradientStart(session.getRole()), UiKit.roleGradientEnd(session.getRole()));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(4);
        card.setLayoutParams(lp);
        content.addView(card);
    }

    /**
     * Always adds the attendance section; a missing "attendance" object yields zeros and a 0.0%
     * rate. The Late card is added in both branches, and any late value of zero or below shows
     * "0"; for example, -2 shows "0".
     */
    private void buildAttendance(JSONObject data) {
        JSONObject att = data.optJSONObject("attendance");
        int present = att != null ? att.optInt("present", 0) : 0;
        int absent = att != null ? att.optInt("absent", 0) : 0;
        int late = att != null ? att.optInt("late", 0) : 0;
        // The rate is passed to progressCard, which clamps it to 0–100 and prints it with a
        // percent sign, so 92.5 shows as 92.5%.
        double rate = att != null ? att.optDouble("rate", 0) : 0;

        content.addView(UiKit.sectionHeading(requireContext(), "📅", "Today's Attendance"));
        addStatRow(UiKit.statCard(requireContext(), "Present", "✅", String.valueOf(present), 0xFF16A34A, 0xFFF0FDF4),
                UiKit.statCard(requireContext(), "Absent", "❌", String.valueOf(absent), 0xFFE11D48, 0xFFFFF1F2));
        if (late > 0) content.addView(UiKit.statCard(requireContext(), "Late", "⏰", String.valueOf(late), 0xFFD97706, 0xFFFFFBEB));
        else content.addView(UiKit.statCard(requireContext(), "Late", "⏰", "0", 0xFFD97706, 0xFFFFFBEB));

        content.addView(progressCard("Attendance Rate", (float) rate, 0xFF16A34A, 0xFFF0FDF4));
    }

    /**
     * The whole fee section is omitted when the "fees" object is absent, not shown with zeros.
     */
    private void buildFeeOverview(JSONObject data) {
        JSONObject fees = data.optJSONObject("fees");
        if (fees == null) return;

        long collected = fees.optLong("collected", 0);
        long pending = fees.optLong("pending", 0);
        long overdue = fees.optLong("overdue", 0);
        long totalExpected = fees.optLong("totalExpected", 0);
        double collectionRate = fees.optDouble("collectionRate", 0);
        // Computed locally, separate from the server's collectionRate; multiplying by 100.0 forces
        // floating-point division. Example: collected 750000 of totalExpected 1000000 gives 75.0.
        // The guard avoids division by zero, and the Fee Recovery card is added only in that same
        // case.
        double recoveryRate = totalExpected > 0 ? (collected * 100.0 / totalExpected) : 0;

        content.addView(UiKit.sectionHeading(requireContext(), "💰", "Fee Collection"));
        addStatRow(UiKit.statCard(requireContext(), "Collected", "✅", formatCurrency(collected), 0xFF16A34A, 0xFFF0FDF4),
                UiKit.statCard(requireContext(), "Pending", "⏳", formatCurrency(pending), 0xFFD97706, 0xFFFFFBEB));
        addStatRow(UiKit.statCard(requireContext(), "Overdue", "⚠️", formatCurrency(overdue), 0xFFE11D48, 0xFFFFF1F2),
                UiKit.statCard(requireContext(), "Total Expected", "💳", formatCurrency(totalExpected), 0xFF2563EB, 0xFFEFF6FF));

        content.addView(progressCard("Collection Rate", (float) collectionRate, 0xFF059669, 0xFFECFDF5));
        if (totalExpected > 0) {
            content.addView(progressCard("Fee Recovery", (float) recoveryRate, 0xFF0891B2, 0xFFECFEFF));
        }
    }

    /**
     * totalStaff sums "count" over all departments and is the denominator for each department's
     * bar. The inactive count is floored at zero, so count 5 with active 7 shows 0 inactive.
     */
    private void buildStaffDistribution(JSONObject data) {
        JSONArray dist = data.optJSONArray("staffDistribution");
        if (dist == null || dist.length() == 0) return;

        int totalStaff = countStaff(data);
        content.addView(UiKit.sectionHeading(requireContext(), "👥", "Staff by Department"));
        for (int i = 0; i < dist.length(); i++) {
            JSONObject dept = dist.optJSONObject(i);
            if (dept == null) continue;
            String name = dept.optString("department", "Other");
            int count = dept.optInt("count", 0);
            int active = dept.optInt("active", 0);
            int inactive = Math.max(0, count - active);
            content.addView(deptCard(name, count, active, inactive, totalStaff));
        }
    }

    // ---- Fee Structures ----
    private void buildFeeStructures(JSONObject data) {
        // Unlike the analytics sections, this always adds a heading, with an empty note when there
        // is no array or it is empty.
        JSONArray structures = data.optJSONArray("feeStructures");
        if (structures == null || structures.length() == 0) {
            content.addView(UiKit.sectionHeading(requireContext(), "🧾", "Fee Structures"));
            content.addView(emptyNote("No fee structures yet"));
            return;
        }
        // The heading count is the full array length, including null items and entries beyond the
        // six drawn; 10 entries show "(10)" above at most 6 rows.
        content.addView(UiKit.sectionHeading(requireContext(), "🧾", "Fee Structures (" + structures.length() + ")"));
        // Show at most 6 entries, skipping null items without counting them
        int shown = 0;
        for (int i = 0; i < structures.length() && shown < 6; i++) {
            JSONObject fs = structures.optJSONObject(i);
            if (fs == null) continue;
            String name = fs.optString("name", "Fee");
            String cls = fs.optString("class", "");
            long amount = fs.optLong("amount", 0);
            // Only a value that optInt reads as 1 marks the fee optional; a missing key reads as
            // 0.
            boolean optional = fs.optInt("isOptional", 0) == 1;
            // An empty class gives no subtitle line because rowCard skips empty subtitles; a null
            // badge means no pill is added.
            content.addView(rowCard(name, cls.isEmpty() ? "" : cls, formatCurrency(amount),
                    optional ? "Optional" : null, 0xFF2563EB, 0xFFEFF6FF, 0xFFD97706, 0xFFFFFBEB));
            shown++;
        }
    }

    // ---- Staff Directory ----
    private void buildStaffDirectory(JSONObject data) {
        // The Total Staff card uses pagination.total, not the array length, so it can exceed the
        // rows drawn; a missing pagination object shows 0.
        JSONObject pagination = data.optJSONObject("pagination");
        int total = pagination != null ? pagination.optInt("total", 0) : 0;
        JSONArray staff = data.optJSONArray("staff");

        content.addView(UiKit.sectionHeading(requireContext(), "🎓", "Staff Directory"));
        content.addView(UiKit.statCard(requireContext(), "Total Staff", "👥", String.valueOf(total), 0xFF7C3AED, 0xFFF5F3FF));

        if (staff != null && staff.length() > 0) {
            // Show at most 6 entries, skipping null items without counting them
            int shown = 0;
            for (int i = 0; i < staff.length() && shown < 6; i++) {
                JSONObject s = staff.optJSONObject(i);
                if (s == null) continue;
                String name = s.optString("name", "Staff");
                String dept = s.optString("department", "");
                String designation = s.optString("designation", "");
                // The department is the subtitle, and the designation takes the right-hand value
                // slot in the accent colour.
                content.addView(rowCard(name, dept, designation, null, 0xFF0284C7, 0xFFF0F9FF, 0xFF059669, 0xFFECFDF5));
                shown++;
            }
        } else {
            content.addView(emptyNote("No staff records"));
        }
    }

    // ---- Helpers ----
    private String formatCurrency(long amount) {
        // Uses crore, lakh and thousand thresholds with one decimal. Examples: 2500000 gives
        // "₹25.0L", 99999 gives "₹100.0K" because %.1f rounds 99.999 up, and 999 gives "₹999".
        // Negative amounts pass every threshold test and print plainly. String.format uses the
        // default locale, so the decimal separator can vary.
        if (amount >= 10000000) return String.format("₹%.1fCr", amount / 10000000.0);
        if (amount >= 100000) return String.format("₹%.1fL", amount / 100000.0);
        if (amount >= 1000) return String.format("₹%.1fK", amount / 1000.0);
        return "₹" + amount;
    }

    /**
     * Reads the same "staffDistribution" array as buildStaffDistribution; null items are skipped,
     * and a missing "count" adds 0.
     */
    private int countStaff(JSONObject data) {
        JSONArray dist = data.optJSONArray("staffDistribution");
        if (dist == null) return 0;
        int total = 0;
        for (int i = 0; i < dist.length(); i++) {
            JSONObject d = dist.optJSONObject(i);
            if (d != null) total += d.optInt("count", 0);
        }
        return total;
    }

    /**
     * Muted 13sp text used for empty or failed sections.
     */
    private TextView emptyNote(String text) {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleText(tv, text, 13, 0xFF64748B);
        tv.setPadding(dpToPx(6), dpToPx(4), dpToPx(6), dpToPx(4));
        return tv;
    }

    /**
     * Replaces both cards' layout params with equal weight-1 halves of zero base width; the 6dp
     * margins on each side give a 12dp gap between them.
     */
    private void addStatRow(LinearLayout left, LinearLayout right) {
        LinearLayout row = new LinearLayout(requireContext());
        LinearLayout.LayoutParams rowLp = ViewStyler.newLayoutParams(row, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLp.bottomMargin = dpToPx(10);
        row.setLayoutParams(rowLp);

        LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        leftLp.rightMargin = dpToPx(6);
        left.setLayoutParams(leftLp);

        LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        rightLp.leftMargin = dpToPx(6);
        right.setLayoutParams(rightLp);

        row.addView(left);
        row.addView(right);
        content.addView(row);
    }

    /**
     * The percentage is clamped to 0–100 for both the label and the bar. The bar is split by
     * weights: the fill gets the clamped value and the spacer gets 100 minus it, so the weights
     * sum to 100. Example: 37.5 gives fill 37.5 and spacer 62.5, and -5 becomes 0, leaving the
     * fill at zero width.
     */
    private LinearLayout progressCard(String label, float pct, int accent, int bg) {
        LinearLayout card = UiKit.tintedCard(requireContext(), 14, accent, bg);
        card.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cp.bottomMargin = dpToPx(10);
        card.setLayoutParams(cp);

        LinearLayout topRow = new LinearLayout(requireContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

        TextView labelTv = new TextView(requireContext());
        ViewStyler.styleText(labelTv, label, 13, 0xFF0F172A);
        labelTv.setTypeface(null, android.graphics.Typeface.BOLD);
        ViewStyler.setWeight(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, labelTv);
        topRow.addView(labelTv);

        TextView pctTv = new TextView(requireContext());
        // This clamps the same way as the bar below, so the printed figure always matches the fill
        // width.
        pctTv.setText(String.format("%.1f%%", Math.max(0, Math.min(pct, 100))));
        pctTv.setTextSize(13);
        pctTv.setTextColor(accent);
        pctTv.setTypeface(null, android.graphics.Typeface.BOLD);
        topRow.addView(pctTv);
        card.addView(topRow);

        LinearLayout bar = new LinearLayout(requireContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(8));
        barLp.topMargin = dpToPx(10);
        bar.setLayoutParams(barLp);

        android.graphics.drawable.GradientDrawable trackBg = new android.graphics.drawable.GradientDrawable();
        trackBg.setCornerRadius(dpToPx(4));
        trackBg.setColor(0xFFE2E8F0);
        bar.setBackground(trackBg);

        View fill = new LinearLayout(requireContext());
        float clamped = Math.max(0, Math.min(pct, 100));
        fill.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, clamped));
        android.graphics.drawable.GradientDrawable fillBg = new android.graphics.drawable.GradientDrawable();
        fillBg.setCornerRadius(dpToPx(4));
        fillBg.setColor(accent);
        fill.setBackground(fillBg);
        bar.addView(fill);
        // At exactly 100 the spacer is omitted, and the fill alone takes the whole track.
        if (clamped < 100) {
            View empty = new LinearLayout(requireContext());
            empty.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - clamped));
            bar.addView(empty);
        }
        card.addView(bar);
        return card;
    }

    /**
     * The bar shows the department's share of all staff, not its active ratio, and the pill shows
     * the department total. Example: 12 of 48 staff gives a 25.0 fill weight against 75.0 for the
     * spacer.
     */
    private LinearLayout deptCard(String name, int total, int active, int inactive, int totalStaff) {
        LinearLayout card = UiKit.tintedCard(requireContext(), 14, 0xFF7C3AED, 0xFFF5F3FF);
        card.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cp.bottomMargin = dpToPx(10);
        card.setLayoutParams(cp);

        LinearLayout topRow = new LinearLayout(requireContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        TextView nameTv = new TextView(requireContext());
        ViewStyler.styleText(nameTv, name, 14, 0xFF0F172A);
        nameTv.setTypeface(null, android.graphics.Typeface.BOLD);
        ViewStyler.setWeight(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, nameTv);
        topRow.addView(nameTv);
        topRow.addView(UiKit.pill(requireContext(), String.valueOf(total), 0xFF7C3AED, 0xFFF5F3FF));
        card.addView(topRow);

        LinearLayout bar = new LinearLayout(requireContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(8));
        barLp.topMargin = dpToPx(10);
        bar.setLayoutParams(barLp);

        android.graphics.drawable.GradientDrawable trackBg = new android.graphics.drawable.GradientDrawable();
        trackBg.setCornerRadius(dpToPx(4));
        trackBg.setColor(0xFFE2E8F0);
        bar.setBackground(trackBg);

        // Share of this department in all staff
        float actPct = totalStaff > 0 ? Math.min((total * 100f / totalStaff), 100) : 0;
        View fill = new LinearLayout(requireContext());
        fill.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, actPct));
        android.graphics.drawable.GradientDrawable fillBg = new android.graphics.drawable.GradientDrawable();
        fillBg.setCornerRadius(dpToPx(4));
        fillBg.setColor(0xFF7C3AED);
        fill.setBackground(fillBg);
        bar.addView(fill);
        // As in progressCard, the spacer is added only while the share is below 100, keeping the
        // total weight at 100.
        if (actPct < 100) {
            View empty = new LinearLayout(requireContext());
            empty.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 100 - actPct));
            bar.addView(empty);
        }
        card.addView(bar);

        TextView countsTv = new TextView(requireContext());
        // Uses the counts computed by the caller, so inactive is already floored at zero.
        countsTv.setText(active + " active   •   " + inactive + " inactive");
        countsTv.setTextSize(11);
        countsTv.setTextColor(0xFF64748B);
        countsTv.setPadding(0, dpToPx(6), 0, 0);
        card.addView(countsTv);
        return card;
    }

    /**
     * The left column has weight 1 and takes all remaining width, pushing the optional badge and
     * the value to the right edge. Title and subtitle are single-line, and a null or empty
     * subtitle or badge is left out entirely.
     */
    private LinearLayout rowCard(String title, String subtitle, String rightValue, String badge, int accent, int bg, int badgeText, int badgeBg) {
        LinearLayout card = UiKit.tintedCard(requireContext(), 12, accent, bg);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(android.view.Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(8);
        card.setLayoutParams(lp);

        LinearLayout left = new LinearLayout(requireContext());
        left.setOrientation(LinearLayout.VERTICAL);
        left.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView titleTv = new TextView(requireContext());
        ViewStyler.styleText(titleTv, title, 14, 0xFF0F172A);
        titleTv.setTypeface(null, android.graphics.Typeface.BOLD);
        titleTv.setSingleLine(true);
        left.addView(titleTv);
        if (subtitle != null && !subtitle.isEmpty()) {
            TextView sub = new TextView(requireContext());
            ViewStyler.styleText(sub, subtitle, 11, 0xFF64748B);
            sub.setPadding(0, dpToPx(2), 0, 0);
            sub.setSingleLine(true);
            left.addView(sub);
        }
        card.addView(left);

        if (badge != null && !badge.isEmpty()) {
            LinearLayout.LayoutParams bl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bl.rightMargin = dpToPx(8);
            View pill = UiKit.pill(requireContext(), badge, badgeText, badgeBg);
            pill.setLayoutParams(bl);
            card.addView(pill);
        }

        TextView valTv = new TextView(requireContext());
        ViewStyler.styleText(valTv, rightValue, 15, accent);
        valTv.setTypeface(null, android.graphics.Typeface.BOLD);
        card.addView(valTv);
        return card;
    }

    /**
     * Truncates toward zero; for example, 16dp at density 2.625 gives 42, and 6dp at density 1.5
     * gives 9.
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }
}
