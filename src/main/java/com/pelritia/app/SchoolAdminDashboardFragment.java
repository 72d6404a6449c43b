/*
 * Builds a school admin dashboard in code and keeps it filled from the dashboard API. A
 * pull-to-refresh wrapper holds a scroll view, and inside it a spinner sits above a content
 * column. After the view is created, loadDashboard fetches statistics with the session's token and
 * tenant slug. It then fills the column with a greeting banner, three rows of paired stat cards
 * and a two-column grid of quick-action tiles. A failed first load draws the same layout with "--"
 * values instead. An AutoRefresh timer, stopped in onPause and restarted in onResume, repeats the
 * load, and tapping a tile maps its title to a detail fragment shown by MainActivity.
 */
package com.pelritia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class SchoolAdminDashboardFragment extends Fragment {

    /**
     * Created in onViewCreated, so loadDashboard and buildWelcome must not run before that
     * callback.
     */
    private SessionManager session;
    /**
     * Holds every dashboard view below the spinner; a successful load empties and rebuilds it, and
     * an error keeps whatever it already shows.
     */
    private LinearLayout    content;
    /**
     * Visible only until a response arrives, or again after resetAndReload hides the content.
     */
    private ProgressBar     loading;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Stays null until onViewCreated, which is why onPause and onResume check it before use.
     */
    private AutoRefresh     autoRefresh;

    /**
     * The hierarchy is SwipeRefreshLayout, then ScrollView, then a padded column holding the
     * spinner and the content column; the swipe layout takes the single scroll view as its child.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView sv = new ScrollView(requireContext());
        sv.setFillViewport(true);
        sv.setBackgroundColor(0xFFF6F8FB);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpl.gravity = android.view.Gravity.CENTER; lpl.topMargin = dpToPx(80);
        loading.setLayoutParams(lpl);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // The content starts hidden so the first paint shows only the centred spinner, 80dp from
        // the top.
        content.setVisibility(View.GONE);
        root.addView(content);

        sv.addView(root);

        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        // Pull-to-refresh clears the dashboard and shows the spinner while reloading
        swipeRefresh.setOnRefreshListener(() -> resetAndReload(this));
        swipeRefresh.addView(sv);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        loadDashboard();
        // The tick checks isAdded because it can fire after the fragment detaches, when
        // loadDashboard's callbacks could not reach a context.
        autoRefresh = new AutoRefresh(30000L, () -> {
            if (isAdded()) loadDashboard();
        });
        autoRefresh.start();
    }

    /**
     * Both callbacks return at once if the fragment is no longer added, since requireContext
     * throws when it is detached; each also ends the swipe spinner.
     */
    private void loadDashboard() {
        ApiClient.get("/api/v1/dashboard", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE); content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                // Clearing first makes each reload replace the cards rather than append a second
                // set below the first.
                content.removeAllViews();
                try {
                    // Stats may be nested under "stats" or sit at the top level; for
                    // {"totalStudents":5} the data object itself is used and Students shows 5.
                    // Several cards try two keys, e.g. Staff uses activeStaff, else totalStaff,
                    // else 0, and any exception while building switches to buildDefault.
                    JSONObject stats = data.optJSONObject("stats");
                    if (stats == null) stats = data;

                    // Welcome banner
                    buildWelcome();

                    // Stats row 1
                    addStatRow(
                            UiKit.statCard(requireContext(), "Students",
                                    "🎓", String.valueOf(stats.optInt("totalStudents", 0)), 0xFF2563EB, 0xFFEFF6FF),
                            UiKit.statCard(requireContext(), "Staff",
                                    "👥", String.valueOf(stats.optInt("activeStaff", stats.optInt("totalStaff", 0))), 0xFF7C3AED, 0xFFF5F3FF)
                    );

                    // Stats row 2
                    addStatRow(
                            UiKit.statCard(requireContext(), "Fees Collected",
                                    "💰", "Rs." + stats.optInt("totalFeeCollected", stats.optInt("totalFeesCollected", 0)), 0xFF16A34A, 0xFFF0FDF4),
                            UiKit.statCard(requireContext(), "Notices",
                                    "📢", String.valueOf(stats.optInt("totalNotices", 0)), 0xFFD97706, 0xFFFFFBEB)
                    );

                    // Stats row 3
                    addStatRow(
                            UiKit.statCard(requireContext(), "Attendance",
                                    "✅", String.valueOf(stats.optInt("presentToday", 0)) + " today", 0xFF059669, 0xFFECFDF5),
                            UiKit.statCard(requireContext(), "Exams",
                                    "📝", String.valueOf(stats.optInt("totalExams", stats.optInt("upcomingExams", 0))), 0xFF0284C7, 0xFFF0F9FF)
                    );

                    // Quick actions
                    buildQuickActions();

                } catch (Exception e) { buildDefault(); }
            }
            // Placeholders appear only when the column is empty, such as a failed first load or a
            // failure after resetAndReload; a failed auto-refresh leaves the last good numbers on
            // screen.
            @Override
            public void onError(String msg) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE); content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                if (content.getChildCount() == 0) buildDefault();
            }
        });
    }

    /**
     * Both cards get zero width and weight 1, so they split the row evenly, and their 6dp inner
     * margins add up to a 12dp gap.
     */
    private void addStatRow(LinearLayout a, LinearLayout b) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.bottomMargin = dpToPx(10);
        row.setLayoutParams(rp);

        LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        ap.rightMargin = dpToPx(6); a.setLayoutParams(ap); row.addView(a);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        bp.leftMargin = dpToPx(6); b.setLayoutParams(bp); row.addView(b);
        content.addView(row);
    }

    /**
     * Each entry is title, subtitle, accent colour as a hex string, and emoji. The title is also
     * the key navigateToAction switches on, so a renamed title needs the matching case renamed
     * too.
     */
    private void buildQuickActions() {
        content.addView(UiKit.sectionHeading(requireContext(), "⚡", "Quick Actions"));
        String[][] actions = {
                {"Students",       "Manage student records",  "0xFF2563EB", "🎓"},
                {"Staff",          "Manage staff records",     "0xFF7C3AED", "👥"},
                {"Fees",           "Fee collection",           "0xFF16A34A", "💰"},
                {"Attendance",     "Take attendance",          "0xFF3B82F6", "✅"},
                {"Exams",          "Manage exams & marks",     "0xFFD97706", "📝"},
                {"Homework",       "Homework management",      "0xFFE11D48", "📚"},
                {"Library",        "Library management",       "0xFF059669", "📖"},
                {"Transport",      "Transport management",     "0xFF0284C7", "🚌"},
                {"Timetable",      "Class timetable",          "0xFF64748B", "🗓️"},
                {"Notices",        "Notice board",             "0xFFD97706", "📢"},
                {"Live Classes",   "Live class sessions",      "0xFFDC2626", "🎥"},
                {"Report Cards",   "Generate report cards",    "0xFF7C3AED", "📄"},
                {"Hostel",         "Hostel management",        "0xFF9333EA", "🏠"},
                {"Inventory",      "Inventory tracking",       "0xFF64748B", "📦"},
                {"Parents",        "Parent directory",         "0xFF2563EB", "👨‍👩‍👧"},
                {"Payroll",        "Staff payroll",            "0xFF16A34A", "💵"},
                {"E-Campus Mitra", "Chat with parents",        "0xFF2563EB", "💬"},
                {"Settings",       "School settings",          "0xFF64748B", "⚙️"},
        };

        // Two-column grid
        LinearLayout grid = new LinearLayout(requireContext());
        grid.setOrientation(LinearLayout.VERTICAL);

        // Steps by two so each row takes a pair; the 18 entries give 9 full rows.
        for (int i = 0; i < actions.length; i += 2) {
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rp.bottomMargin = dpToPx(10);
            row.setLayoutParams(rp);

            android.view.View a = UiKit.quickAction(requireContext(),
                    actions[i][0], actions[i][1], actions[i][3],
                    parseHex(actions[i][2]), softBg(actions[i][2]));
            // Copied to a local so the click lambda captures a fixed title rather than the loop
            // index.
            String titleA = actions[i][0];
            a.setOnClickListener(v -> navigateToAction(titleA));
            LinearLayout.LayoutParams ap2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            ap2.rightMargin = dpToPx(6); a.setLayoutParams(ap2); row.addView(a);

            // Guards an odd count, in which case the last tile sits alone at half width.
            if (i + 1 < actions.length) {
                android.view.View b = UiKit.quickAction(requireContext(),
                        actions[i+1][0], actions[i+1][1], actions[i+1][3],
                        parseHex(actions[i+1][2]), softBg(actions[i+1][2]));
                String titleB = actions[i+1][0];
                b.setOnClickListener(v -> navigateToAction(titleB));
                LinearLayout.LayoutParams bp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                bp2.leftMargin = dpToPx(6); b.setLayoutParams(bp2); row.addView(b);
            }
            grid.addView(row);
        }
        content.addView(grid);
    }

    /**
     * Mirrors the loaded layout with "--" values, but the fee card here is titled "Fees" instead
     * of "Fees Collected".
     */
    private void buildDefault() {
        buildWelcome();
        addStatRow(
                UiKit.statCard(requireContext(), "Students",  "🎓", "--", 0xFF2563EB, 0xFFEFF6FF),
                UiKit.statCard(requireContext(), "Staff",     "👥", "--", 0xFF7C3AED, 0xFFF5F3FF)
        );
        addStatRow(
                UiKit.statCard(requireContext(), "Fees",      "💰", "--", 0xFF16A34A, 0xFFF0FDF4),
                UiKit.statCard(requireContext(), "Notices",   "📢", "--", 0xFFD97706, 0xFFFFFBEB)
        );
        addStatRow(
                UiKit.statCard(requireContext(), "Attendance","✅", "--", 0xFF059669, 0xFFECFDF5),
                UiKit.statCard(requireContext(), "Exams",     "📝", "--", 0xFF0284C7, 0xFFF0F9FF)
        );
        buildQuickActions();
    }

    /**
     * The separator " · " is added only when the school subtitle is non-empty, so an empty
     * subtitle starts the line directly with the role text.
     */
    private void buildWelcome() {
        content.addView(UiKit.banner(
                requireContext(), UiUtils.getGreeting() + ",", session.getFullName(),
                session.getSchoolHeaderSubtitle()
                        + (session.getSchoolHeaderSubtitle().isEmpty() ? "" : " · ")
                        + "🎓 School Admin · " + getFormattedDate(),
                "🏫",
                UiKit.roleGradientStart(session.getRole()),
                UiKit.roleGradientEnd(session.getRole())
        ));
    }

    /**
     * Locale.US keeps English day and month names on any device, giving text in the form "EEE, dd
     * MMM yyyy".
     */
    private String getFormattedDate() {
        Date now = new Date();
        return new SimpleDateFormat("EEE", Locale.US).format(now) + ", "
                + new SimpleDateFormat("dd MMM yyyy", Locale.US).format(now);
    }

    /**
     * The host must be MainActivity for the cast to work. A title with no case leaves fragment
     * null, so the tap does nothing. Several entries reuse GenericListFragment, pointed at a
     * per-feature API path.
     */
    private void navigateToAction(String title) {
        if (getActivity() == null) return;
        MainActivity activity = (MainActivity) getActivity();
        String screenTitle = "";
        Fragment fragment = null;
        switch (title) {
            case "Students":     fragment = new StudentsFragment(); screenTitle = "Students"; break;
            case "Staff":        fragment = new StaffFragment(); screenTitle = "Staff"; break;
            case "Fees":         fragment = new FeesFragment(); screenTitle = "Fee Collection"; break;
            case "Attendance":   fragment = new AttendanceFragment(); screenTitle = "Attendance"; break;
            case "Exams":        fragment = GenericListFragment.newInstance("/api/v1/exams"); screenTitle = "Exams"; break;
            case "Homework":     fragment = GenericListFragment.newInstance("/api/v1/homework"); screenTitle = "Homework"; break;
            case "Notices":      fragment = new NoticesFragment(); screenTitle = "Notices"; break;
            case "Library":      fragment = new LibraryFragment(); screenTitle = "Library"; break;
            case "Transport":    fragment = new TransportFragment(); screenTitle = "Transport"; break;
            case "Timetable":    fragment = GenericListFragment.newInstance("/api/v1/timetable"); screenTitle = "Timetable"; break;
            case "Live Classes": fragment = GenericListFragment.newInstance("/api/v1/live-classes"); screenTitle = "Live Classes"; break;
            case "Report Cards": fragment = GenericListFragment.newInstance("/api/v1/report-cards"); screenTitle = "Report Cards"; break;
            case "Hostel":       fragment = GenericListFragment.newInstance("/api/v1/hostel"); screenTitle = "Hostel"; break;
            case "Inventory":    fragment = GenericListFragment.newInstance("/api/v1/inventory"); screenTitle = "Inventory"; break;
            case "Parents":      fragment = ParentsFragment.newInstance(); screenTitle = "Parents"; break;
            case "Payroll":      fragment = GenericListFragment.newInstance("/api/v1/payroll"); screenTitle = "Payroll"; break;
            case "E-Campus Mitra": fragment = new ChatConversationsFragment(); screenTitle = "E-Campus Mitra"; break;
            case "Settings":     fragment = new SchoolAdminSettingsFragment(); screenTitle = "Settings"; break;
        }
        if (fragment != null) {
            activity.loadDetailFragment(fragment, screenTitle);
        }
    }

    /**
     * Parses as long because "FF2563EB" is above Integer.MAX_VALUE; the int cast keeps the same
     * ARGB bits as the literal 0xFF2563EB. Any unparsable string falls back to slate grey.
     */
    private int parseHex(String hex) {
        try { return (int) Long.parseLong(hex.replace("0x", "").replace("0X", ""), 16); }
        catch (Exception e) { return 0xFF64748B; }
    }
    /**
     * Matches on the parsed value, so "0xFF3B82F6" and "0xFF2563EB" both give the pale blue
     * 0xFFEFF6FF. An accent with no case, such as 0xFF64748B, gets 0xFFF1F5F9.
     */
    private int softBg(String hex) {
        switch (parseHex(hex)) {
            case 0xFF0284C7: return 0xFFF0F9FF;
            case 0xFF059669: return 0xFFECFDF5;
            case 0xFF16A34A: return 0xFFF0FDF4;
            case 0xFF2563EB: case 0xFF3B82F6: return 0xFFEFF6FF;
            case 0xFF7C3AED: case 0xFF9333EA: return 0xFFF5F3FF;
            case 0xFFD97706: return 0xFFFFFBEB;
            case 0xFFDC2626: case 0xFFE11D48: return 0xFFFFF1F2;
            default: return 0xFFF1F5F9;
        }
    }
    /**
     * Truncates toward zero; at density 2.75, 16dp becomes 44px and 6dp becomes 16 rather than
     * 16.5.
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }

    /**
     * Stops the periodic reload when the fragment leaves the foreground. onResume starts it
     * again, so returning without the view being recreated resumes auto-refresh.
     */
    @Override public void onPause() { super.onPause(); if (autoRefresh != null) autoRefresh.stop(); }

    /**
     * Restarts the timer stopped in onPause; the null check covers a resume before onViewCreated
     * has created it.
     */
    @Override public void onResume() {
        super.onResume();
        if (autoRefresh != null) autoRefresh.start();
    }

    // ── Entry points of the glue (SchoolAdminDashboardClickListener, SchoolDashboardRefreshListener) ──

    static void onQuickActionTapFirst(SchoolAdminDashboardFragment f, String key, View v) { f.navigateToAction(key); }

    /**
     * Ignores the view and routes by key exactly like the first-tile variant.
     */
    static void onQuickActionTapSecond(SchoolAdminDashboardFragment f, String key, View v) { f.navigateToAction(key); }

    /**
     * Reloads without clearing, so the current cards stay visible until the response replaces
     * them.
     */
    static void reloadIfAdded(SchoolAdminDashboardFragment f) { if (f.isAdded()) f.loadDashboard(); }

    /**
     * Clearing the content first means a failed reload falls into onError's empty-column branch
     * and shows placeholders, while the spinner shows until either callback hides it.
     */
    static void resetAndReload(SchoolAdminDashboardFragment f) {
        f.content.removeAllViews();
        f.loading.setVisibility(View.VISIBLE);
        f.content.setVisibility(View.GONE);
        f.loadDashboard();
    }
}
