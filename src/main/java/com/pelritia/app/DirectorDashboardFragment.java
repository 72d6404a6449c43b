/*
 * Builds a director's home screen entirely in code and fills it from the director summary
 * endpoint. onCreateView builds a swipe-to-refresh wrapper around a scroll view holding a spinner
 * and a hidden content column. onViewCreated creates the session and starts the first load, and
 * onResume and onPause start and stop a timer that reloads again. Each load clears the content
 * column and rebuilds a welcome banner, two rows of stat cards and a grid of quick actions. If the
 * request fails and nothing is shown yet, the same layout is built with "--" placeholders. Tapping
 * a quick action opens a detail screen through the hosting MainActivity.
 */
package com.pelritia.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DirectorDashboardFragment extends Fragment {

    /**
     * Column that every load clears and rebuilds; it stays GONE until the first response arrives,
     * while the loading spinner shows in its place.
     */
    private LinearLayout content;
    private ProgressBar loading;
    private SessionManager session;
    private SwipeRefreshLayout swipeRefresh;
    private AutoRefresh autoRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(-591621);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams loadP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadP.gravity = Gravity.CENTER;
        loadP.topMargin = dpToPx(80);
        loading.setLayoutParams(loadP);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setVisibility(View.GONE);
        root.addView(content);

        scrollView.addView(root);

        // The swipe layout is the returned root, so it wraps the scroll view. Pulling down clears
        // the content and shows the spinner again before reloading.
        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setOnRefreshListener(() -> resetAndReload(this));
        swipeRefresh.addView(scrollView);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        loadDashboard();
        // Created after the first load has started, so the timer adds later reloads rather than
        // the first one. The isAdded check stops a tick that fires after the fragment is detached
        // from touching views or requireContext.
        autoRefresh = new AutoRefresh(30_000L, () -> { if (isAdded()) loadDashboard(); });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefresh != null) autoRefresh.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is stopped while the screen is not in front and started again in onResume.
        if (autoRefresh != null) autoRefresh.stop();
    }

    // Entry points for DirectorDashboardRefreshCallback and DirectorDashboardClickListener.
    static void reloadIfAdded(DirectorDashboardFragment f) { if (f.isAdded()) f.loadDashboard(); }

    /**
     * Clears the content before reloading so that onError sees an empty column and falls back to
     * the placeholder dashboard instead of keeping stale cards.
     */
    static void resetAndReload(DirectorDashboardFragment f) {
        f.content.removeAllViews();
        f.loading.setVisibility(View.VISIBLE);
        f.content.setVisibility(View.GONE);
        f.loadDashboard();
    }

    /**
     * Both handlers ignore the clicked view and navigate using column 3 of row i, which holds the
     * action key (for example "STAFF").
     */
    static void onLeftActionClicked(DirectorDashboardFragment f, String[][] rows, int i, View v) { f.navigateToAction(rows[i][3]); }

    static void onRightActionClicked(DirectorDashboardFragment f, String[][] rows, int i, View v) { f.navigateToAction(rows[i][3]); }

    /**
     * Both callbacks hide the spinner, show the content and stop the pull-to-refresh indicator.
     * They return early when the fragment is no longer added, because the response can arrive
     * after the user has left the screen.
     */
    private void loadDashboard() {
        String token = session.getToken();
        String tenant = session.getTenantSlug();

        ApiClient.get("/api/v1/director", token, tenant, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                // Cleared before rebuilding so that each timer or swipe reload replaces the cards
                // instead of appending a second copy.
                content.removeAllViews();
                try {
                    JSONObject overview = response.optJSONObject("overview");
                    // Accepts the stats either nested under "overview" or at the top level of the
                    // response. A missing key shows 0 because optInt is given a default of 0.
                    if (overview == null) overview = response;
                    buildWelcome();

                    // Stats
                    content.addView(UiKit.sectionHeading(requireContext(), "🏛️", "School Overview"));
                    addStatRow(
                            UiKit.statCard(requireContext(), "Students", "🎓", String.valueOf(overview.optInt("totalStudents", 0)), -2525434, -1045),
                            UiKit.statCard(requireContext(), "Staff", "👥", String.valueOf(overview.optInt("totalStaff", 0)), -14326805, -1050881));
                    addStatRow(
                            UiKit.statCard(requireContext(), "Classes", "🏛️", String.valueOf(overview.optInt("totalClasses", 0)), -16411031, -1245707),
                            UiKit.statCard(requireContext(), "Attendance", "✅", overview.optInt("attendanceRate", 0) + "%", -8635667, -658433));

                    buildQuickActions();
                } catch (Exception e) {
                    showDefaultDashboard();
                }
            }
            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                // A failed reload keeps whatever an earlier successful load drew. Placeholders
                // appear only when the column is empty, as on the first load or after a
                // pull-to-refresh.
                if (content.getChildCount() == 0) showDefaultDashboard();
            }
        });
    }

    /**
     * Mirrors the success layout card for card, with the same titles, icons and colours, so the
     * screen keeps its shape when the data is unavailable.
     */
    private void showDefaultDashboard() {
        buildWelcome();
        content.addView(UiKit.sectionHeading(requireContext(), "🏛️", "School Overview"));
        addStatRow(
                UiKit.statCard(requireContext(), "Students", "🎓", "--", -2525434, -1045),
                UiKit.statCard(requireContext(), "Staff", "👥", "--", -14326805, -1050881));
        addStatRow(
                UiKit.statCard(requireContext(), "Classes", "🏛️", "--", -16411031, -1245707),
                UiKit.statCard(requireContext(), "Attendance", "✅", "--", -8635667, -658433));
        buildQuickActions();
    }

    private void buildWelcome() {
        String headerName = session.getSchoolHeaderSubtitle();
        // With no school subtitle the line is just "👔 Director". Otherwise the subtitle is placed
        // in front, as "<subtitle> • 👔 Director", and the current date is added after it.
        String schoolInfo = headerName.isEmpty() ? "👔 Director" : headerName + " • 👔 Director";
        String subtitle = schoolInfo + "  •  📅 " + getFormattedDate();
        View banner = UiKit.banner(requireContext(), "Welcome,", session.getFullName(), subtitle, "🏛️",
                UiKit.roleGradientStart(session.getRole()), UiKit.roleGradientEnd(session.getRole()));
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bp.bottomMargin = dpToPx(16);
        banner.setLayoutParams(bp);
        content.addView(banner);
    }

    private String getFormattedDate() {
        // Locale.US keeps the weekday and month abbreviations in English whatever the device
        // language. The result is the short weekday, a comma, then a two-digit day, short month
        // and four-digit year.
        DateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Date now = new Date();
        return dayFormat.format(now) + ", " + dateFormat.format(now);
    }

    private void buildQuickActions() {
        content.addView(UiKit.sectionHeading(requireContext(), "⚡", "Quick Actions"));
        final String[][] actions = {
                {"Analytics", "School analytics & reports", "0xFF7C3AED", "ANALYTICS"},
                {"Staff Directory", "Browse staff info", "0xFF059669", "STAFF"},
                {"Fee Collection", "Fee overview", "0xFF22C55E", "FEES"},
                {"Notices", "School notices", "0xFFF59E0B", "NOTICES"}
        };
        // icons, colors and bgColors are indexed in parallel with actions, so all four arrays must
        // keep the same length and order.
        String[] icons = {"📈", "👥", "💰", "📢"};
        int[] colors = {-8635667, -16411031, -15293622, -2525434};
        int[] bgColors = {-658433, -1245707, -983564, -1045};

        LinearLayout qGrid = new LinearLayout(requireContext());
        qGrid.setOrientation(LinearLayout.VERTICAL);

        // Steps by two to lay out two cards per row. Four actions give rows for i = 0 and i = 2.
        // With an odd count, the last row holds one card at half width because of its weight.
        for (int i = 0; i < actions.length; i += 2) {
            LinearLayout row = new LinearLayout(requireContext());
            LinearLayout.LayoutParams rowP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowP.bottomMargin = dpToPx(10);
            row.setLayoutParams(rowP);

            View card1 = UiKit.quickAction(requireContext(), actions[i][0], actions[i][1],
                    icons[i], colors[i], bgColors[i]);
            // The loop index is copied into a final local so the click lambda can capture it.
            final int index = i;
            card1.setOnClickListener(v -> navigateToAction(actions[index][3]));
            // A width of 0 with weight 1 splits the row evenly between the two cards. The 6dp
            // right margin here and the 6dp left margin on the second card leave a 12dp gap
            // between them.
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            cp.rightMargin = dpToPx(6);
            card1.setLayoutParams(cp);
            row.addView(card1);

            if (i + 1 < actions.length) {
                View card2 = UiKit.quickAction(requireContext(), actions[i+1][0], actions[i+1][1],
                        icons[i+1], colors[i+1], bgColors[i+1]);
                final int nextIndex = i + 1;
                card2.setOnClickListener(v -> navigateToAction(actions[nextIndex][3]));
                LinearLayout.LayoutParams cp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                cp2.leftMargin = dpToPx(6);
                card2.setLayoutParams(cp2);
                row.addView(card2);
            }
            qGrid.addView(row);
        }
        content.addView(qGrid);
    }

    /**
     * Does nothing when the host is not a MainActivity or the key matches no case, so an unknown
     * action key is silently ignored.
     */
    private void navigateToAction(String action) {
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            switch (action) {
                case "STAFF":
                    mainActivity.loadDetailFragment(new StaffFragment(), "Staff Directory");
                    break;
                case "FEES":
                    mainActivity.loadDetailFragment(new GenericListFragment("Fee Collection", "/api/v1/director/fees"), "Fee Collection");
                    break;
                case "NOTICES":
                    mainActivity.loadDetailFragment(new GenericListFragment("Notices", "/api/v1/notices"), "Notices");
                    break;
                case "ANALYTICS":
                    mainActivity.loadDetailFragment(new DirectorAnalyticsFragment(), "Analytics");
                    break;
            }
        }
    }

    /**
     * Uses the same half-width weighting and 12dp gap as the quick-action rows, and overwrites any
     * layout params the cards already had.
     */
    private void addStatRow(LinearLayout left, LinearLayout right) {
        LinearLayout row = new LinearLayout(requireContext());
        LinearLayout.LayoutParams rowP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowP.bottomMargin = dpToPx(10);
        row.setLayoutParams(rowP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        lp.rightMargin = dpToPx(6);
        left.setLayoutParams(lp);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        rp.leftMargin = dpToPx(6);
        right.setLayoutParams(rp);
        row.addView(left);
        row.addView(right);
        content.addView(row);
    }

    /**
     * The result is truncated, not rounded. For example, at a density of 2.75, 16dp gives 44px and
     * 6dp gives 16.5, which becomes 16px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
