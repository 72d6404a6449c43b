/*
 * Builds a platform-admin dashboard entirely in code and fills it from one GET of
 * /api/v1/admin/stats. loadStats is the only path to the server, and it is called on first view
 * creation, by the AutoRefresh callback and by a swipe-to-refresh. Each successful response clears
 * the shared content layout and rebuilds it section by section: banner, headline counts, billing
 * counts, up to five recent schools, up to five recent invoices and a quick-action grid. Each
 * section is built in its own try block, so one failing section does not stop the others. A
 * placeholder layout with "--" values is shown when nothing could be built or the request fails on
 * an empty screen. Quick-action taps are routed by title to MainActivity.loadDetailFragment.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Super Admin Dashboard Fragment
 * ================================
 * Platform dashboard showing global stats, school approvals,
 * and billing overview.
 *
 * API: GET /api/v1/admin/stats
 * Response fields: totalSchools, pendingSchools, totalStudents, totalStaff,
 * totalUsers, pendingInvoices, totalRevenue, totalInvoices,
 * recentSchools[], recentInvoices[]
 */
public class SuperAdminDashboardFragment extends Fragment {

    private static final String TAG = "SuperAdminDashboardFragment";

    /**
     * Created in onViewCreated. loadStats and buildWelcomeBanner read it, so neither may run
     * before the view exists.
     */
    private SessionManager session;
    private AutoRefresh autoRefresh;
    /**
     * Holds every dashboard section. Each load rebuilds its children, and it stays GONE until the
     * first response arrives.
     */
    private LinearLayout content;
    /**
     * Spinner shown above content while it is hidden. Both API callbacks hide it, and a swipe
     * shows it again.
     */
    private ProgressBar loading;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // fillViewport lets the layout stretch to the full height even when the content is short.
        ScrollView sv = new ScrollView(requireContext());
        sv.setFillViewport(true);
        sv.setBackgroundColor(0xFFF6F8FB);

        LinearLayout mainLayout = new LinearLayout(requireContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        sv.addView(mainLayout);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        loadingParams.topMargin = dpToPx(80);
        loading.setLayoutParams(loadingParams);
        mainLayout.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setVisibility(View.GONE);
        mainLayout.addView(content);

        // SwipeRefreshLayout is the root and wraps the ScrollView, so the pull gesture begins only
        // when the scroll view is at its top.
        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setOnRefreshListener(() -> {
            // A swipe clears the old sections before reloading. That leaves content empty, so
            // onError can show the placeholder layout if this request fails.
            content.removeAllViews();
            loading.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            loadStats();
        });
        swipeRefresh.addView(sv);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before the first loadStats, because the request reads the token from it.
        session = new SessionManager(requireContext());
        loadStats();

        // The callback checks isAdded because it can fire after the fragment is detached, and the
        // rebuild calls requireContext, which would throw there.
        autoRefresh = new AutoRefresh(30000L, () -> {
            if (isAdded())
                loadStats();
        });
        autoRefresh.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefresh != null) autoRefresh.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops on pause and is started again in onResume when the fragment comes back.
        if (autoRefresh != null)
            autoRefresh.stop();
    }

    private void loadStats() {
        // Both callbacks return at once if the fragment is no longer added, because the response
        // can arrive after navigation away.
        ApiClient.get("/api/v1/admin/stats", session.getToken(), null, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (!isAdded())
                    return;
                // Hiding the spinner and stopping the swipe indicator here covers both the first
                // load and later refreshes.
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);

                // Clear previous content before rebuilding
                content.removeAllViews();

                // Build dashboard step by step — if one fails, show partial
                try {
                    // The order of these calls sets the on-screen order of the sections. A builder
                    // that throws partway keeps whatever views it had already added.
                    buildWelcomeBanner();
                } catch (Exception e) {
                    /* skip */ }
                try {
                    buildPrimaryStats(data);
                } catch (Exception e) {
                    /* skip */ }
                try {
                    buildSecondaryStats(data);
                } catch (Exception e) {
                    /* skip */ }
                try {
                    buildRecentSchools(data);
                } catch (Exception e) {
                    /* skip */ }
                try {
                    buildRecentInvoices(data);
                } catch (Exception e) {
                    /* skip */ }
                try {
                    buildQuickActions();
                } catch (Exception e) {
                    /* skip */ }

                // If nothing was added, show default dashboard
                if (content.getChildCount() == 0) {
                    // Reached only when every builder added nothing. In that case the banner, four
                    // "--" stat cards and the action grid are shown instead.
                    buildWelcomeBanner();
                    buildDefaultStats();
                    buildQuickActions();
                }
            }

            @Override
            public void onError(String message) {
                if (!isAdded())
                    return;
                // The toast uses getActivity with a null check, so a missing activity skips only
                // the toast and not the layout reset.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "API Error: " + message,
                            Toast.LENGTH_LONG).show();
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);

                // Show default dashboard with placeholder data
                if (content.getChildCount() == 0) {
                    buildWelcomeBanner();
                    buildDefaultStats();
                    buildQuickActions();
                }
            }
        });
    }

    // ================================================================
    // Welcome Banner
    // ================================================================
    private void buildWelcomeBanner() {
        // The greeting, full name and role all come from the session. The role picks the banner
        // gradient colours.
        String hi = UiUtils.getGreeting() + ",";
        String name = session.getFullName();
        String sub = "\uD83D\uDEE1\uFE0F Platform Admin \u00B7 " + getFormattedDate();
        int gradientStart = UiKit.roleGradientStart(session.getRole());
        int gradientEnd = UiKit.roleGradientEnd(session.getRole());
        content.addView(UiKit.banner(requireContext(), hi, name, sub, "\uD83C\uDFEB", gradientStart, gradientEnd));
    }

    // ================================================================
    // Dashboard Stats
    // ================================================================
    private void buildDefaultStats() {
        // Same cards, colours and order as buildPrimaryStats, with "--" in place of numbers, so
        // the layout does not shift when real data arrives.
        addStatRow(
                UiKit.statCard(requireContext(), "Schools", "\uD83C\uDFEB", "--", 0xFF2563EB,
                        0xFFEFF6FF),
                UiKit.statCard(requireContext(), "Pending", "\u23F3", "--", 0xFFD97706,
                        0xFFFFFBEB));
        addStatRow(
                UiKit.statCard(requireContext(), "Students", "\uD83C\uDF93", "--", 0xFF059669,
                        0xFFECFDF5),
                UiKit.statCard(requireContext(), "Staff", "\uD83D\uDC65", "--", 0xFF7C3AED,
                        0xFFF5F3FF));
    }

    private void buildPrimaryStats(JSONObject data) {
        content.addView(
                UiKit.sectionHeading(requireContext(), "\uD83D\uDCCA", "Platform Overview"));
        // optInt falls back to 0, so a field missing from the response shows as "0", not "--".
        int totalSchools = data.optInt("totalSchools", 0);
        int pendingSchools = data.optInt("pendingSchools", 0);
        int totalStudents = data.optInt("totalStudents", 0);
        int totalStaff = data.optInt("totalStaff", 0);

        addStatRow(
                UiKit.statCard(requireContext(), "Schools", "\uD83C\uDFEB", String.valueOf(totalSchools),
                        0xFF2563EB, 0xFFEFF6FF),
                UiKit.statCard(requireContext(), "Pending Approval", "\u23F3", String.valueOf(pendingSchools),
                        0xFFD97706, 0xFFFFFBEB));
        addStatRow(
                UiKit.statCard(requireContext(), "Students", "\uD83C\uDF93", String.valueOf(totalStudents),
                        0xFF059669, 0xFFECFDF5),
                UiKit.statCard(requireContext(), "Staff", "\uD83D\uDC65", String.valueOf(totalStaff),
                        0xFF7C3AED, 0xFFF5F3FF));
    }

    private void buildSecondaryStats(JSONObject data) {
        int totalUsers = data.optInt("totalUsers", 0);
        int pendingInvoices = data.optInt("pendingInvoices", 0);
        int totalInvoices = data.optInt("totalInvoices", 0);
        double totalRevenue;
        // getDouble throws when the key is missing or its value cannot be read as a number. optInt
        // then yields 0 in those cases. A present numeric value such as 1234.9 shows as "Rs.1234"
        // because of the int cast below.
        try {
            totalRevenue = data.getDouble("totalRevenue");
        } catch (Exception ex) {
            totalRevenue = data.optInt("totalRevenue", 0);
        }

        content.addView(
                UiKit.sectionHeading(requireContext(), "\uD83D\uDCB3", "Billing & Users"));

        addStatRow(
                UiKit.statCard(requireContext(), "Users", "\uD83D\uDC64", String.valueOf(totalUsers),
                        0xFF8B5CF6, 0xFFF5F3FF),
                UiKit.statCard(requireContext(), "Pending Invoices", "\uD83E\uDDFE", String.valueOf(pendingInvoices),
                        0xFFD97706, 0xFFFFFBEB));

        LinearLayout revenueCard = UiKit.statCard(requireContext(), "Total Revenue", "\uD83D\uDCB0",
                "Rs." + (int) totalRevenue, 0xFF16A34A, 0xFFF0FDF4);
        // The revenue card sits alone in its own horizontal row with a 16dp bottom margin. It is
        // not passed to addStatRow, so it gets no weighted half-width params.
        LinearLayout single = new LinearLayout(requireContext());
        single.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.bottomMargin = dpToPx(16);
        single.setLayoutParams(lp1);
        single.addView(revenueCard);
        content.addView(single);
    }

    // ================================================================
    // Recent Schools
    // ================================================================
    private void buildRecentSchools(JSONObject data) {
        // A missing, non-array or empty recentSchools field adds nothing, not even the heading.
        org.json.JSONArray recentSchools = data.optJSONArray("recentSchools");
        if (recentSchools == null || recentSchools.length() == 0)
            return;

        content.addView(UiKit.sectionHeading(requireContext(), "\uD83C\uDFEB", "Recent Schools"));

        LinearLayout schoolContainer = makeCardContainer();

        // At most five rows are drawn. For example, eight schools give maxSchools 5 and four
        // dividers.
        int maxSchools = Math.min(recentSchools.length(), 5);
        for (int i = 0; i < maxSchools; i++) {
            try {
                JSONObject school = recentSchools.getJSONObject(i);
                // Each optString uses the next lookup as its default. The first key present in the
                // order schoolName, name, school_name, title wins, and "Unknown" is used when none
                // is present.
                String name = school.optString("schoolName", school.optString("name", school.optString("school_name", school.optString("title", "Unknown"))));
                String status = school.optString("approvalStatus", school.optString("status", "UNKNOWN"));
                // The student count comes from studentCount, then totalStudents, then students.
                // Only values above zero reach the detail line.
                int students = school.optInt("studentCount", school.optInt("totalStudents", school.optInt("students", 0)));

                LinearLayout row = new LinearLayout(requireContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

                TextView icon = UiKit.iconTile(requireContext(), "\uD83C\uDFEB", 0xFF2563EB, 0xFFEFF6FF, 38);
                icon.setTextSize(16);
                LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(dpToPx(38), dpToPx(38));
                ilp.rightMargin = dpToPx(12);
                icon.setLayoutParams(ilp);
                row.addView(icon);

                LinearLayout textCol = new LinearLayout(requireContext());
                textCol.setOrientation(LinearLayout.VERTICAL);
                // Zero width with weight 1 makes the text column take all space left after the
                // icon and the action pills.
                textCol.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                TextView nameV = new TextView(requireContext());
                nameV.setText(name);
                nameV.setTextSize(14);
                nameV.setTextColor(0xFF0F172A);
                nameV.setTypeface(null, Typeface.BOLD);
                nameV.setSingleLine(true);
                textCol.addView(nameV);

                // Parts are joined with " · " only after the first part. For example, 120
                // students, 0 staff and city "Pune" give "120 students · Pune". With no parts at
                // all, the line reads "No data".
                String detail = "";
                if (students > 0)
                    detail += students + " students";
                // This row reads only staffCount, while the popup also tries totalStaff and staff.
                int staff = school.optInt("staffCount", 0);
                if (staff > 0)
                    detail += (detail.isEmpty() ? "" : " \u00B7 ") + staff + " staff";
                String city = school.optString("city", "");
                if (!city.isEmpty())
                    detail += (detail.isEmpty() ? "" : " \u00B7 ") + city;

                TextView detailV = new TextView(requireContext());
                detailV.setText(detail.isEmpty() ? "No data" : detail);
                detailV.setTextSize(12);
                detailV.setTextColor(0xFF64748B);
                textCol.addView(detailV);
                row.addView(textCol);

                LinearLayout actions = new LinearLayout(requireContext());
                actions.setOrientation(LinearLayout.HORIZONTAL);
                actions.setGravity(Gravity.CENTER_VERTICAL);

                // Only "APPROVED", in any case, shows as the green "Active" pill. Any other value,
                // including the "UNKNOWN" default, shows as "Pending".
                boolean isApproved = "APPROVED".equalsIgnoreCase(status);
                TextView statusPill = UiKit.pill(requireContext(),
                        isApproved ? "Active" : "Pending",
                        isApproved ? 0xFFFFFFFF : 0xFFB45309,
                        isApproved ? 0xFF16A34A : 0xFFFFFBEB);
                LinearLayout.LayoutParams splp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                splp.rightMargin = dpToPx(6);
                statusPill.setLayoutParams(splp);
                actions.addView(statusPill);

                TextView actionBtn = UiKit.pill(requireContext(), "View",
                        0xFF2563EB, 0xFFEFF6FF);
                actionBtn.setClickable(true);
                actionBtn.setFocusable(true);
                // The listener captures this iteration's school object, so each View pill opens
                // the popup for its own row.
                actionBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showSchoolInfo(school, v);
                    }
                });
                actions.addView(actionBtn);
                row.addView(actions);

                schoolContainer.addView(row);

                // Dividers go only between rows, so none follows the last drawn row.
                if (i < maxSchools - 1) {
                    schoolContainer.addView(UiKit.divider(requireContext()));
                }
            } catch (Exception e) {
                // skip card
            }
        }

        content.addView(schoolContainer);
    }

    /**
     * Uses wider fallback chains than the list row, including slug or code, city or location, and
     * planType or plan. Missing text values show "N/A", and missing counts show 0.
     */
    private void showSchoolInfoPopup(JSONObject school) {
        String name = school.optString("schoolName", school.optString("name", school.optString("school_name", school.optString("title", "Unknown"))));
        String status = school.optString("approvalStatus", school.optString("status", "UNKNOWN"));
        String slug = school.optString("slug", school.optString("code", "N/A"));
        String city = school.optString("city", school.optString("location", "N/A"));
        String plan = school.optString("planType", school.optString("plan", "N/A"));
        int student = school.optInt("studentCount", school.optInt("totalStudents", school.optInt("students", 0)));
        int staff = school.optInt("staffCount", school.optInt("totalStaff", school.optInt("staff", 0)));

        StringBuilder infoBuilder = new StringBuilder();
        infoBuilder.append("School: ").append(name).append("\n\n");
        infoBuilder.append("Status: ").append(status).append("\n");
        infoBuilder.append("City: ").append(city).append("\n");
        infoBuilder.append("Code/Slug: ").append(slug).append("\n");
        infoBuilder.append("Plan: ").append(plan).append("\n");
        infoBuilder.append("Students: ").append(student).append("\n");
        infoBuilder.append("Staff: ").append(staff);

        // A null listener on the positive button just dismisses the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(name)
                .setMessage(infoBuilder.toString())
                .setPositiveButton("OK", null)
                .show();
    }

    // ================================================================
    // Recent Invoices
    // ================================================================
    private void buildRecentInvoices(JSONObject data) {
        // Same guard as recent schools: no array or an empty array means no invoice section at
        // all.
        org.json.JSONArray recentInvoices = data.optJSONArray("recentInvoices");
        if (recentInvoices == null || recentInvoices.length() == 0)
            return;

        content.addView(UiKit.sectionHeading(requireContext(), "\uD83E\uDDFE", "Recent Invoices"));

        LinearLayout invContainer = makeCardContainer();

        int maxInv = Math.min(recentInvoices.length(), 5);
        for (int i = 0; i < maxInv; i++) {
            try {
                JSONObject inv = recentInvoices.getJSONObject(i);
                String invoiceNumber = inv.optString("invoiceNumber", "N/A");
                // A missing paymentStatus is treated as "UNPAID". Only "PAID", in any case,
                // switches the icon and pill to the green styling.
                String invoiceStatus = inv.optString("paymentStatus", "UNPAID");
                double grandTotal;
                // Same fallback as totalRevenue: an unreadable or missing grandTotal shows as
                // "Rs.0", and fractions are cut by the int cast.
                try {
                    grandTotal = inv.getDouble("grandTotal");
                } catch (Exception e) {
                    grandTotal = inv.optInt("grandTotal", 0);
                }
                // The school label comes from schoolName, then tenantName, then school_name, then
                // "Unknown".
                String schoolName = inv.optString("schoolName",
                        inv.optString("tenantName", inv.optString("school_name", "Unknown")));
                boolean isPaid = "PAID".equalsIgnoreCase(invoiceStatus);

                LinearLayout row = new LinearLayout(requireContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

                TextView iconV = UiKit.iconTile(requireContext(),
                        isPaid ? "\u2705" : "\uD83E\uDDFE",
                        isPaid ? 0xFF16A34A : 0xFFD97706,
                        isPaid ? 0xFFF0FDF4 : 0xFFFFFBEB, 36);
                iconV.setTextSize(15);
                LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(dpToPx(36), dpToPx(36));
                ilp.rightMargin = dpToPx(12);
                iconV.setLayoutParams(ilp);
                row.addView(iconV);

                LinearLayout textCol = new LinearLayout(requireContext());
                textCol.setOrientation(LinearLayout.VERTICAL);
                textCol.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                TextView invNum = new TextView(requireContext());
                invNum.setText(invoiceNumber);
                invNum.setTextSize(14);
                invNum.setTextColor(0xFF0F172A);
                invNum.setTypeface(null, Typeface.BOLD);
                textCol.addView(invNum);

                TextView schoolLabel = new TextView(requireContext());
                schoolLabel.setText(schoolName);
                schoolLabel.setTextSize(12);
                schoolLabel.setTextColor(0xFF64748B);
                schoolLabel.setSingleLine(true);
                textCol.addView(schoolLabel);
                row.addView(textCol);

                LinearLayout rightCol = new LinearLayout(requireContext());
                rightCol.setOrientation(LinearLayout.VERTICAL);
                rightCol.setGravity(Gravity.END);
                TextView amtV = new TextView(requireContext());
                amtV.setText("Rs." + (int) grandTotal);
                amtV.setTextSize(14);
                amtV.setTextColor(0xFF0F172A);
                amtV.setTypeface(null, Typeface.BOLD);
                amtV.setGravity(Gravity.END);
                rightCol.addView(amtV);

                // The pill shows the raw status text from the server, while only its colour
                // depends on the PAID check.
                TextView statusPill = UiKit.pill(requireContext(), invoiceStatus,
                        isPaid ? 0xFFFFFFFF : 0xFFB45309,
                        isPaid ? 0xFF16A34A : 0xFFFFFBEB);
                statusPill.setGravity(Gravity.END);
                LinearLayout.LayoutParams si = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                si.topMargin = dpToPx(3);
                si.gravity = Gravity.END;
                statusPill.setLayoutParams(si);
                rightCol.addView(statusPill);
                row.addView(rightCol);

                invContainer.addView(row);
                if (i < maxInv - 1)
                    invContainer.addView(UiKit.divider(requireContext()));
            } catch (Exception e) {
            }
        }
        content.addView(invContainer);
    }

    // ================================================================
    // Quick Actions
    // ================================================================
    private void buildQuickActions() {
        content.addView(UiKit.sectionHeading(requireContext(), "\u26A1", "Quick Actions"));

        // Each entry holds a title, a subtitle, an accent colour as a hex string, and an icon. The
        // title also acts as the routing key in onQuickActionClick, so a title change must be
        // matched there.
        String[][] actions = {
                { "Manage Schools", "View and manage all registered schools", "0xFF2563EB", "\uD83C\uDFEB" },
                { "Manage Users", "View and manage all platform users", "0xFF7C3AED", "\uD83D\uDC65" },
                { "Create Invoice", "Generate GST invoice for schools", "0xFFD97706", "\uD83E\uDDFE" },
                { "Mass Messaging", "Send WhatsApp messages to schools", "0xFF059669", "\uD83D\uDCAC" },
                { "Video Management", "Manage educational video content", "0xFFE11D48", "\u25B6\uFE0F" },
                { "Proposals", "Generate school onboarding proposals", "0xFF0284C7", "\uD83D\uDCCB" },
        };

        LinearLayout grid = new LinearLayout(requireContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridLp.bottomMargin = dpToPx(16);
        grid.setLayoutParams(gridLp);

        // The grid lays out two actions per row, so six entries give three rows. With an odd
        // count, the last row gets a weighted spacer so the lone tile keeps half the width.
        for (int i = 0; i < actions.length; i += 2) {
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLp.bottomMargin = dpToPx(10);
            row.setLayoutParams(rowLp);

            // Final copies of the index let the anonymous listeners capture a fixed value for this
            // row.
            final int first = i;
            View action1 = UiKit.quickAction(requireContext(),
                    actions[i][0],
                    actions[i][1],
                    actions[i][3],
                    parseHexColor(actions[i][2]),
                    softBg(actions[i][2]));
            action1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    quickActionClick(actions, first, v);
                }
            });
            row.addView(action1);
            // The child just added is action1. Its params are rewritten to zero width, weight 1
            // and a 6dp right margin so it fills half the row.
            LinearLayout.LayoutParams alp1 = (LinearLayout.LayoutParams) row.getChildAt(row.getChildCount() - 1)
                    .getLayoutParams();
            alp1.width = 0;
            alp1.weight = 1;
            alp1.rightMargin = dpToPx(6);
            row.getChildAt(row.getChildCount() - 1).setLayoutParams(alp1);

            final int next = i + 1;
            if (next < actions.length) {
                View action2 = UiKit.quickAction(requireContext(),
                        actions[next][0],
                        actions[next][1],
                        actions[next][3],
                        parseHexColor(actions[next][2]),
                        softBg(actions[next][2]));
                action2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        quickActionClickAlt(actions, next, v);
                    }
                });
                row.addView(action2);
                // The mirror of action1, with a 6dp left margin, so the two tiles sit 12dp apart.
                LinearLayout.LayoutParams alp2 = (LinearLayout.LayoutParams) row.getChildAt(row.getChildCount() - 1)
                        .getLayoutParams();
                alp2.width = 0;
                alp2.weight = 1;
                alp2.leftMargin = dpToPx(6);
                row.getChildAt(row.getChildCount() - 1).setLayoutParams(alp2);
            } else {
                View spacer = new View(requireContext());
                // One pixel high with weight 1, this spacer takes the empty half of a row that
                // holds a single tile.
                spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1));
                row.addView(spacer);
            }
            grid.addView(row);
        }
        content.addView(grid);
    }

    /**
     * The view argument is not used. Both handlers pass only the title to onQuickActionClick.
     */
    private void quickActionClick(String[][] actions, int i, View v) {
        String action = actions[i][0];
        onQuickActionClick(action);
    }

    private void quickActionClickAlt(String[][] actions, int i, View v) {
        onQuickActionClick(actions[i][0]);
    }

    private void showSchoolInfo(JSONObject school, View v) {
        showSchoolInfoPopup(school);
    }

    /**
     * Both cards get zero width and equal weight, so each takes half the row, with 6dp inner
     * margins that make a 12dp gap. Any params the cards had before are replaced.
     */
    private void addStatRow(LinearLayout card1, LinearLayout card2) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowLp.bottomMargin = dpToPx(10);
        row.setLayoutParams(rowLp);

        LinearLayout.LayoutParams clp1 = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        clp1.rightMargin = dpToPx(6);
        card1.setLayoutParams(clp1);

        LinearLayout.LayoutParams clp2 = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        clp2.leftMargin = dpToPx(6);
        card2.setLayoutParams(clp2);

        row.addView(card1);
        row.addView(card2);
        content.addView(row);
    }

    // ================================================================
    // Helpers
    // ================================================================
    private int softBg(String accentStr) {
        // Maps each accent in the action table to a lighter fill. The case labels are the same int
        // values that parseHexColor returns for those strings. Any other accent gets the neutral
        // default.
        int c = parseHexColor(accentStr);
        switch (c) {
            case 0xFF0284C7:
                return 0xFFF0F9FF;
            case 0xFF059669:
                return 0xFFECFDF5;
            case 0xFF2563EB:
                return 0xFFEFF6FF;
            case 0xFF7C3AED:
                return 0xFFF5F3FF;
            case 0xFFD97706:
                return 0xFFFFFBEB;
            case 0xFFE11D48:
                return 0xFFFFF1F2;
            default:
                return 0xFFF1F5F9;
        }
    }

    private int parseHexColor(String hex) {
        // For example, "0xFF2563EB" becomes "FF2563EB", which parses as a long above
        // Integer.MAX_VALUE. The cast keeps the low 32 bits, giving the ARGB int 0xFF2563EB.
        // Integer.parseInt would throw on such values.
        return (int) Long.parseLong(hex.replace("0x", ""), 16);
    }

    private void onQuickActionClick(String action) {
        // The cast throws ClassCastException unless the host activity is MainActivity. A title not
        // listed below does nothing.
        MainActivity mainActivity = (MainActivity) requireActivity();
        switch (action) {
            case "Manage Schools":
                mainActivity.loadDetailFragment(new SuperAdminSchoolsFragment(), "Schools");
                break;
            case "Manage Users":
                mainActivity.loadDetailFragment(new SuperAdminUsersFragment(), "Users");
                break;
            case "Create Invoice":
                mainActivity.loadDetailFragment(new SuperAdminInvoicesFragment(), "Invoices");
                break;
            case "Mass Messaging":
                mainActivity.loadDetailFragment(new SuperAdminWhatsAppFragment(), "WhatsApp");
                break;
            case "Video Management":
                mainActivity.loadDetailFragment(new SuperAdminVideosFragment(), "Videos");
                break;
            case "Proposals":
                mainActivity.loadDetailFragment(new SuperAdminProposalsFragment(), "Proposals");
                break;
        }
    }

    private String getFormattedDate() {
        // Locale.US keeps the English short weekday and month names whatever the device language,
        // giving text in the form "EEE, dd MMM yyyy".
        SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);
        SimpleDateFormat date = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Date now = new Date();
        return day.format(now) + ", " + date.format(now);
    }

    private LinearLayout makeCardContainer() {
        LinearLayout container = new LinearLayout(requireContext());
        container.setOrientation(LinearLayout.VERTICAL);
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(dpToPx(16));
        bg.setStroke(dpToPx(1), 0xFFE8EDF4);
        container.setBackground(bg);
        container.setElevation(dpToPx(2));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The 16dp bottom margin spaces each card
        // from the next section.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = dpToPx(16);
        container.setLayoutParams(lp);
        return container;
    }

    private int dpToPx(int dp) {
        // The result is truncated toward zero. For example, 16dp at density 2.625 is 42.0 and
        // gives 42px, and 1dp at density 0.75 gives 0.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
    // Static forms of the click handlers for DashboardClickListener and FragmentClickListener.
    static void quickActionClick(SuperAdminDashboardFragment f, String[][] rows, int i, View v) { f.quickActionClick(rows, i, v); }
    static void quickActionClickAlt(SuperAdminDashboardFragment f, String[][] rows, int i, View v) { f.quickActionClickAlt(rows, i, v); }
    /**
     * Routes to the same dialog that the View pill on a recent-school row opens.
     */
    static void onSchoolClick(SuperAdminDashboardFragment f, JSONObject school, View v) { f.showSchoolInfo(school, v); }
}
