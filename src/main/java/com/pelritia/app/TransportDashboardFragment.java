/*
 * Builds a transport dashboard in code and fills it from three API requests: route count, student
 * mapping count, and a count of GPS positions reported in the last 30 minutes. Each load starts
 * all three requests together with fresh counters. Every callback reports to onDashboardLoaded,
 * and only the third report draws the cards on the UI thread through showResults. Reloads come
 * from swipe-to-refresh, which clears the screen first, and from an AutoRefresh timer, which does
 * not. That timer is stopped in onPause and started in onResume. Quick-action cards are built from
 * the ACTIONS table, and each one opens a detail fragment through the host MainActivity.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Transport dashboard.
 * Shows overview cards and quick action shortcuts to Live GPS / Cameras / Routes / Vehicles.
 */
public class TransportDashboardFragment extends Fragment {

    /**
     * Shown while nothing has been drawn yet. showResults hides it and onRefreshRequested shows it
     * again.
     */
    private ProgressBar loading;
    /**
     * Holds every card of the dashboard; showResults reads its child count to decide whether a
     * dashboard is already on screen.
     */
    private LinearLayout content;
    private SessionManager session;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onViewCreated, so the null checks in onPause and onResume only matter before a
     * view exists.
     */
    private AutoRefresh autoRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Supplies the token and tenant slug for each request, and the name and role shown on the
        // banner.
        session = new SessionManager(requireContext());

        ScrollView scrollView = new ScrollView(requireContext());
        // Stretches the root to the viewport height, so the spinner and short content still fill
        // the scrollable area.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF6F8FB);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams loadingParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        loadingParams.gravity = Gravity.CENTER;
        loadingParams.topMargin = dp(80);
        loading.setLayoutParams(loadingParams);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setVisibility(View.GONE);
        root.addView(content);

        scrollView.addView(root);

        // The ScrollView is the single child, so the pull-down gesture only starts a refresh when
        // the list is scrolled to the top.
        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setOnRefreshListener(() -> onRefreshRequested(this));
        swipeRefresh.addView(scrollView);

        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadDashboard();
        // Passes 30_000L and a tick callback that reloads in place; the first load does not wait
        // for the timer.
        autoRefresh = new AutoRefresh(30_000L, () -> onAutoRefreshTick(this));
        autoRefresh.start();
    }

    /**
     * Clears the content before loading, so the hasContent guard in showResults is false. Even an
     * all-zero result then replaces the spinner instead of leaving it on screen.
     */
    static void onRefreshRequested(TransportDashboardFragment f) {
        f.content.removeAllViews();
        f.loading.setVisibility(View.VISIBLE);
        f.content.setVisibility(View.GONE);
        f.loadDashboard();
    }

    /**
     * Skips the reload once the fragment is detached. Unlike a swipe, it leaves the current cards
     * visible until new results arrive.
     */
    static void onAutoRefreshTick(TransportDashboardFragment f) { if (f.isAdded()) f.loadDashboard(); }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on pause and started again in onResume.
        if (autoRefresh != null) autoRefresh.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoRefresh != null) autoRefresh.start();
    }

    /**
     * Columns are title, subtitle, ARGB colour as hex text and icon. The title is also the key
     * navigateToAction switches on, so a renamed title must change in both places. Six rows give
     * three rows of two cards.
     */
    private static final String[][] ACTIONS = {
        {"Live GPS",  "Real-time vehicle map", "0xFF0284C7", "🛰️"},
        {"Cameras",   "CCTV & NVR view",       "0xFF7C3AED", "📹"},
        {"Routes",    "Transport routes",       "0xFF2563EB", "🗺️"},
        {"Vehicles",  "Manage vehicles",        "0xFF16A34A", "🚌"},
        {"Students",  "Route assignments",      "0xFFD97706", "🎓"},
        {"Issues",    "Report & track issues",  "0xFFE11D48", "🚧"}
    };

    /**
     * One-element arrays act as mutable counters that the anonymous callbacks can write to. Each
     * call gets its own arrays, so an auto refresh and a swipe running at once never mix counts.
     */
    private void loadDashboard() {
        int[] routes = {0};
        int[] students = {0};
        int[] liveVehicles = {0};

        int[] done = {0};
        // Shared by all three callbacks of this load; onDashboardLoaded counts its calls in done.
        final Runnable onAll = () -> onDashboardLoaded(this, done, routes, students, liveVehicles);

        ApiClient.get("/api/v1/transport/routes",
                session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        // Returns without calling onAll, so done never reaches 3 for this load and
                        // nothing is drawn into a detached fragment.
                        if (!isAdded()) return;
                        JSONArray arr = r.optJSONArray("routes");
                        if (arr == null) arr = r.optJSONArray("data");
                        if (arr != null) routes[0] = arr.length();
                        onAll.run();
                    }
                    // An error still counts toward the three reports, leaving this count at 0, so
                    // one failing endpoint cannot stop the dashboard from appearing.
                    @Override public void onError(String m) { onAll.run(); }
                });

        ApiClient.get("/api/v1/transport/students",
                session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        if (!isAdded()) return;
                        JSONArray arr = r.optJSONArray("mappings");
                        if (arr == null) arr = r.optJSONArray("data");
                        if (arr != null) students[0] = arr.length();
                        onAll.run();
                    }
                    @Override public void onError(String m) { onAll.run(); }
                });

        // Fetch recent GPS ("latest=1") and count devices that reported within the last 30 min.
        ApiClient.get("/api/v1/gps?latest=1",
                session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        if (!isAdded()) return;
                        JSONArray arr = r.optJSONArray("positions");
                        // Response keys are tried in order and the first array found wins; with
                        // none of them the count stays 0.
                        if (arr == null) arr = r.optJSONArray("gpsLogs");
                        if (arr == null) arr = r.optJSONArray("data");
                        long now = System.currentTimeMillis();
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                org.json.JSONObject pos = arr.optJSONObject(i);
                                if (pos == null) continue;
                                long ts = parseTimestamp(pos.optString("timestamp", ""));
                                // The window is 30 × 60 × 1000 = 1,800,000 ms. Each position
                                // object adds one, and ts > 0 drops unparseable or missing
                                // timestamps. A time ahead of the device clock gives a negative
                                // difference and is counted too.
                                if (ts > 0 && (now - ts) < 30 * 60 * 1000L) {
                                    liveVehicles[0]++;
                                }
                            }
                        }
                        onAll.run();
                    }
                    @Override public void onError(String m) { onAll.run(); }
                });
    }

    /**
     * Draws only on the third report, whether each request succeeded or failed; the first two
     * calls just increment done.
     */
    static void onDashboardLoaded(TransportDashboardFragment f, int[] done, int[] routes, int[] students, int[] liveVehicles) {
        done[0]++;
        if (done[0] == 3) f.showResults(routes[0], students[0], liveVehicles[0]);
    }

    private void showResults(int routes, int students, int liveVehicles) {
        if (!isAdded()) return;
        // Posts to the main thread so the views are changed there whichever thread the callback
        // arrives on.
        requireActivity().runOnUiThread(() -> {
            // Never replace a dashboard that's already on screen with a zero-data state.
            boolean hasContent = content.getChildCount() > 0;
            boolean hasData = routes != 0 || students != 0 || liveVehicles != 0;
            // Example: an auto refresh where all three requests fail gives 0, 0, 0 with cards
            // present, so the old numbers stay and only the spinner stops.
            if (!hasData && hasContent) {
                swipeRefresh.setRefreshing(false);
                return;
            }
            loading.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
            // Removes the previous cards so a reload rebuilds the dashboard instead of appending a
            // second copy below it.
            content.removeAllViews();

            // Banner
            buildBanner();

            // Overview stats
            content.addView(UiKit.sectionHeading(requireContext(), "📊", "Overview"));
            LinearLayout statsRow = new LinearLayout(requireContext());
            statsRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams statsParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statsParams.setMargins(dp(16), 0, dp(16), dp(10));
            statsRow.setLayoutParams(statsParams);

            LinearLayout left = new LinearLayout(requireContext());
            left.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 on both columns splits the row into equal halves.
            left.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            left.addView(UiKit.statCard(requireContext(), "Routes", "🗺️",
                    String.valueOf(routes), 0xFF2563EB, 0xFFEFF6FF));

            LinearLayout right = new LinearLayout(requireContext());
            right.setOrientation(LinearLayout.VERTICAL);
            right.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            right.addView(UiKit.statCard(requireContext(), "Students", "🎓",
                    String.valueOf(students), 0xFF059669, 0xFFECFDF5));

            statsRow.addView(left);
            statsRow.addView(right);
            content.addView(statsRow);

            content.addView(UiKit.statCard(requireContext(), "Live Vehicles", "🛰️",
                    String.valueOf(liveVehicles), 0xFFD97706, 0xFFFFFBEB));

            // Quick actions
            buildQuickActions();
        });
    }

    private void buildBanner() {
        String greeting = "Good " + getGreeting() + ",";
        View banner = UiKit.banner(requireContext(),
                greeting, session.getFullName(), "Transport Manager  •  " + getFormattedDate(),
                "🚌",
                UiKit.roleGradientStart(session.getRole()),
                UiKit.roleGradientEnd(session.getRole()));
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bannerParams.setMargins(dp(16), dp(16), dp(16), dp(16));
        banner.setLayoutParams(bannerParams);
        content.addView(banner);
    }

    private void buildQuickActions() {
        content.addView(UiKit.sectionHeading(requireContext(), "⚡", "Quick Actions"));

        LinearLayout rows = new LinearLayout(requireContext());
        rows.setOrientation(LinearLayout.VERTICAL);

        // Steps by two, one row per pair; an odd-length table would leave its last card alone on
        // the left half.
        for (int i = 0; i < ACTIONS.length; i += 2) {
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(dp(16), 0, dp(16), dp(10));
            row.setLayoutParams(rowParams);

            View leftCard = UiKit.quickAction(requireContext(),
                    ACTIONS[i][0], ACTIONS[i][1], ACTIONS[i][3],
                    parseHex(ACTIONS[i][2]), softBg(ACTIONS[i][2]));
            // Copied into a local so the click lambda captures this title rather than reading the
            // loop index later.
            String leftAction = ACTIONS[i][0];
            leftCard.setOnClickListener(v -> navigateToAction(leftAction));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // The 6dp right margin here and the 6dp left margin on the right card make a 12dp gap
            // between the pair.
            lp.setMargins(0, 0, dp(6), 0);
            leftCard.setLayoutParams(lp);
            row.addView(leftCard);

            if (i + 1 < ACTIONS.length) {
                View rightCard = UiKit.quickAction(requireContext(),
                        ACTIONS[i + 1][0], ACTIONS[i + 1][1], ACTIONS[i + 1][3],
                        parseHex(ACTIONS[i + 1][2]), softBg(ACTIONS[i + 1][2]));
                String rightAction = ACTIONS[i + 1][0];
                rightCard.setOnClickListener(v -> navigateToAction(rightAction));
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                lp2.setMargins(dp(6), 0, 0, 0);
                rightCard.setLayoutParams(lp2);
                row.addView(rightCard);
            }
            rows.addView(row);
        }
        content.addView(rows);
    }

    // The left and right quick-action cards.
    static void onEntryOpenClick(TransportDashboardFragment f, String title, View v) { f.navigateToAction(title); }

    /**
     * Forwards the title to navigateToAction, the same as onEntryOpenClick.
     */
    static void onEntryActionClick(TransportDashboardFragment f, String title, View v) { f.navigateToAction(title); }

    private void navigateToAction(String action) {
        if (getActivity() == null) return;
        // The host activity must be a MainActivity; the cast throws otherwise. A title with no
        // matching case opens nothing.
        MainActivity activity = (MainActivity) getActivity();
        switch (action) {
            case "Live GPS":
                activity.loadDetailFragment(new TransportGpsFragment(), "GPS Tracking");
                break;
            case "Cameras":
                activity.loadDetailFragment(new TransportCamerasFragment(), "CCTV Cameras");
                break;
            case "Routes":
                activity.loadDetailFragment(new TransportRoutesFragment(), "Transport Routes");
                break;
            case "Vehicles":
                activity.loadDetailFragment(new TransportFragment(), "Transport");
                break;
            case "Students":
                activity.loadDetailFragment(new TransportStudentsFragment(), "Route Assignments");
                break;
            case "Issues":
                activity.loadDetailFragment(new TransportIssuesFragment(), "Transport Issues");
                break;
        }
    }

    private int parseHex(String hex) {
        try {
            // Parses through long because "FF0284C7" exceeds the int range; the cast keeps the low
            // 32 bits, giving ARGB 0xFF0284C7. Unparseable text falls back to a slate grey.
            return (int) Long.parseLong(hex.replace("0x", "").replace("0X", ""), 16);
        } catch (Exception e) {
            return 0xFF64748B;
        }
    }

    /**
     * Accepts epoch seconds or millis, or an ISO-8601 date-time string.
     * @return milliseconds since epoch, or 0 if it cannot be parsed
     */
    static long parseTimestamp(String ts) {
        if (ts == null || ts.isEmpty()) return 0;
        try {
            long val = Long.parseLong(ts);
            // Numbers below 10^11 are taken as seconds, so 1_700_000_000 becomes 1_700_000_000_000
            // ms, while millisecond values are already above the threshold and pass through.
            return val < 100_000_000_000L ? val * 1000L : val;
        } catch (NumberFormatException e) {
            // not a plain number — try ISO-8601
        }
        // Only these three suffixes switch parsing to UTC.
        boolean utc = ts.endsWith("Z") || ts.endsWith("+00:00") || ts.endsWith("+0000");
        try {
            // Parsed in UTC when the string ends with a UTC suffix, otherwise in the device's
            // default time zone; parse stops at the first unmatched character.
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            if (utc) sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            // Text with fractional seconds also succeeds here, because parsing ends at the dot, so
            // milliseconds are dropped and the second pattern is only reached when this one fails.
            return sdf.parse(ts).getTime();
        } catch (Exception e) { /* ignore */ }
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.US);
            if (utc) sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return sdf.parse(ts).getTime();
        } catch (Exception e) { /* ignore */ }
        // Empty text, null and any text neither pattern can read all end as 0, which callers treat
        // as no timestamp.
        return 0;
    }

    /**
     * Builds a pale tint of the colour for the card background. 2805 is 11 × 255, so each channel
     * becomes (channel + 11 × 255) / 12, one twelfth of the colour mixed with eleven twelfths of
     * white.
     */
    private int softBg(String hex) {
        try {
            long c = Long.parseLong(hex.replace("0x", "").replace("0X", ""), 16);
            int r = (int) ((c >> 16) & 0xFF);
            int g = (int) ((c >> 8) & 0xFF);
            int b = (int) (c & 0xFF);
            // For 0x0284C7: r = 2807/12 = 233, g = 2937/12 = 244 and b = 3004/12 = 250 in integer
            // division, giving 0xFFE9F4FA. Alpha is always forced to opaque.
            r = (r + 2805) / 12;
            g = (g + 2805) / 12;
            b = (b + 2805) / 12;
            return 0xFF000000 | (r << 16) | (g << 8) | b;
        } catch (Exception e) {
            return 0xFFF1F5F9;
        }
    }

    /**
     * Uses the device's local hour: 0 to 11 gives morning, 12 to 16 afternoon, and 17 onward
     * evening, so 16:59 is still afternoon.
     */
    private String getGreeting() {
        Calendar cal = Calendar.getInstance();
        int h = cal.get(Calendar.HOUR_OF_DAY);
        if (h < 12) return "morning";
        if (h < 17) return "afternoon";
        return "evening";
    }

    private String getFormattedDate() {
        // Locale.US keeps the day and month names in English whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        return sdf.format(new Date());
    }

    private int dp(int val) {
        // Truncates toward zero. At density 2.75, dp(16) is 44.0 and dp(6) is 16.5, which becomes
        // 16.
        return (int) (val * getResources().getDisplayMetrics().density);
    }
}
