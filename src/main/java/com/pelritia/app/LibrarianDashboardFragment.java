/*
 * Librarian home screen, built in code: a spinner shows until two parallel GETs, books and issues,
 * have each answered, then it draws counts, up to five recent issues and navigation cards. Each
 * load gets fresh one-element arrays that both callbacks write and a shared runnable receives;
 * handleLoadResult draws only once the done counter reaches two, whether the answers were
 * successes or errors. The first load starts in onViewCreated, and pull-to-refresh and an
 * AutoRefresh timer each get a LibrarianDashboardRefreshListener. The timer is stopped in onPause
 * and restarted in onResume. resetAndReload and reloadIfAdded are the two reload paths, one with
 * the spinner and one without.
 */
package com.pelritia.app;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Librarian home screen: book and issue counts, the latest issues and links to the library
 * screens. The books and issues requests run in parallel; the screen is built once both answered.
 */
public class LibrarianDashboardFragment extends Fragment {

    /**
     * content holds everything build adds and stays hidden while loading shows; handleLoadResult
     * and resetAndReload swap the two.
     */
    private LinearLayout content;
    private ProgressBar loading;
    private SessionManager session;
    /**
     * Wraps the scroll view; handleLoadResult turns its refresh indicator off once a load has both
     * answers.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Null until onViewCreated; onPause and onResume check for that before using it.
     */
    private AutoRefresh autoRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF6F8FB);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));

        loading = new ProgressBar(requireContext());
        // -2 is WRAP_CONTENT for both sides; with CENTER gravity the spinner sits centred, 80 dp
        // from the top.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(80);
        loading.setLayoutParams(lp);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Hidden until the first load completes, so only the spinner shows at the start.
        content.setVisibility(View.GONE);
        root.addView(content);
        scrollView.addView(root);

        // The refresh layout becomes the fragment's root view, so the pull gesture covers the
        // whole scrolling screen.
        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setOnRefreshListener(new LibrarianDashboardRefreshListener(this, 0));
        swipeRefresh.addView(scrollView);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, after onCreateView has set loading, content and
        // swipeRefresh, which the draw step uses.
        loadDashboard();
        autoRefresh = new AutoRefresh(30_000L, new LibrarianDashboardRefreshListener(this, 1));
        autoRefresh.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while paused, so the timer requests nothing while the screen is not in front.
        if (autoRefresh != null) autoRefresh.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timer when the screen returns; on the first resume it was already started
        // in onViewCreated.
        if (autoRefresh != null) autoRefresh.start();
    }

    /**
     * Full reload: clears the built screen and shows the spinner again; handleLoadResult hides the
     * spinner once both answers are in.
     */
    static void resetAndReload(LibrarianDashboardFragment f) {
        f.content.removeAllViews();
        f.content.setVisibility(View.GONE);
        f.loading.setVisibility(View.VISIBLE);
        f.loadDashboard();
    }

    /**
     * Quiet reload: the current screen stays visible until handleLoadResult clears and rebuilds
     * content, so no spinner appears; skipped when the fragment is detached.
     */
    static void reloadIfAdded(LibrarianDashboardFragment f) { if (f.isAdded()) f.loadDashboard(); }

    // Fresh one-element arrays per load, so an auto refresh overlapping a pull keeps its own state.
    private void loadDashboard() {
        // Counts answers from either callback, success or error; the screen is drawn when it
        // reaches 2.
        final int[] done = {0};
        final int[] books = {0};
        final int[] available = {0};
        final int[] issued = {0};
        final int[] overdue = {0};
        // Keeps the raw issues array so build can list recent entries; it stays null if the issues
        // request fails or has no array.
        final JSONArray[] recent = {null};
        // One runnable shared by both callbacks and posted after each answer; it is given these
        // same arrays, so it sees what both callbacks wrote.
        final Runnable onAnswer = new DashboardDataRunnable(this, done, books, available, issued, overdue, recent, 1);
        String token = session.getToken();
        String tenant = session.getTenantSlug();

        ApiClient.get("/api/v1/library/books", token, tenant, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject r) {
                if (!isAdded()) return;
                // Reads the array under books, or under data when books is missing; with neither,
                // both counts stay 0.
                JSONArray arr = r.optJSONArray("books");
                if (arr == null) arr = r.optJSONArray("data");
                if (arr != null) {
                    // Books counts every array entry, even ones that are not objects, while
                    // available sums availableCopies over the objects, default 0; e.g. three books
                    // with 2, 0 and 1 copies give Books 3 and Available 3.
                    books[0] = arr.length();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject b = arr.optJSONObject(i);
                        if (b != null) available[0] += b.optInt("availableCopies", 0);
                    }
                }
                // Incremented only after the totals are filled, then the runnable is posted to the
                // UI thread.
                done[0]++;
                requireActivity().runOnUiThread(onAnswer);
            }
            // A failed request still counts as answered, so the screen draws with zeros instead of
            // spinning forever; if the fragment is detached nothing is counted and nothing is
            // drawn.
            @Override public void onError(String m) { if (!isAdded()) return; done[0]++; requireActivity().runOnUiThread(onAnswer); }
        });

        ApiClient.get("/api/v1/library/issues", token, tenant, new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject r) {
                if (!isAdded()) return;
                JSONArray arr = r.optJSONArray("issues");
                if (arr == null) arr = r.optJSONArray("data");
                // yyyy-MM-dd strings compare in date order.
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                // Only entries whose status is ISSUED, in any letter case, count toward Issued and
                // Overdue; today is formatted in the device's default time zone.
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject iss = arr.optJSONObject(i);
                    if (iss == null || !"ISSUED".equalsIgnoreCase(iss.optString("status", ""))) continue;
                    issued[0]++;
                    String due = iss.optString("dueDate", "");
                    // Timestamps are cut to their first ten characters, the date part, so they
                    // compare with today as plain dates.
                    if (due.length() > 10) due = due.substring(0, 10);
                    // Overdue means a due date strictly before today; an item due today is not
                    // overdue yet, and one with no due date never counts.
                    if (!due.isEmpty() && due.compareTo(today) < 0) overdue[0]++;
                }
                // The whole array is kept, returned entries included, so Recent Issues lists the
                // first entries whatever their status.
                recent[0] = arr;
                done[0]++;
                requireActivity().runOnUiThread(onAnswer);
            }
            @Override public void onError(String m) { if (!isAdded()) return; done[0]++; requireActivity().runOnUiThread(onAnswer); }
        });
    }

    // Runs after each answer and draws once both are in.
    static void handleLoadResult(LibrarianDashboardFragment f, int[] done, int[] books, int[] available,
                                 int[] issued, int[] overdue, JSONArray[] recent) {
        // The first answer returns here; the second passes unless the fragment was detached in
        // between.
        if (done[0] < 2 || !f.isAdded()) return;
        f.loading.setVisibility(View.GONE);
        f.content.setVisibility(View.VISIBLE);
        // Ends the pull indicator whatever started this load: a pull, the timer or the first
        // start.
        f.swipeRefresh.setRefreshing(false);
        // Clearing here rather than when the load starts lets a quiet reload keep the old screen
        // until the new data is ready.
        f.content.removeAllViews();
        f.build(books[0], available[0], issued[0], overdue[0], recent[0]);
    }

    private void build(int books, int available, int issued, int overdue, JSONArray recent) {
        // Formatted with Locale.US, so day and month names are English whatever the device
        // language.
        String date = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date());
        View banner = UiKit.banner(requireContext(), UiUtils.getGreeting() + ",", session.getFullName(),
                "Librarian  •  " + date, "📚",
                UiKit.roleGradientStart(session.getRole()), UiKit.roleGradientEnd(session.getRole()));
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-1, -2);
        bp.bottomMargin = dp(16);
        banner.setLayoutParams(bp);
        content.addView(banner);

        content.addView(UiKit.sectionHeading(requireContext(), "📊", "Overview"));
        UiKit.pairRow(content, UiKit.statCard(requireContext(), "Books", "📚", String.valueOf(books), 0xFF2563EB, 0xFFEFF6FF),
                UiKit.statCard(requireContext(), "Available", "✅", String.valueOf(available), 0xFF16A34A, 0xFFF0FDF4));
        UiKit.pairRow(content, UiKit.statCard(requireContext(), "Issued", "📋", String.valueOf(issued), 0xFFD97706, 0xFFFFFBEB),
                UiKit.statCard(requireContext(), "Overdue", "⏰", String.valueOf(overdue), 0xFFDC2626, 0xFFFEF2F2));

        content.addView(UiKit.sectionHeading(requireContext(), "🕘", "Recent Issues"));
        // Counts only rows actually added, so null entries do not use up the five slots.
        int shown = 0;
        // The list comes newest first, so the latest issues are its first five.
        for (int i = 0; recent != null && i < recent.length() && shown < 5; i++) {
            JSONObject iss = recent.optJSONObject(i);
            if (iss == null) continue;
            content.addView(issueRow(iss));
            shown++;
        }
        // Also shown when the issues request failed or gave no array, not only when nothing has
        // been issued.
        if (shown == 0) {
            TextView none = new TextView(requireContext());
            ViewStyler.styleText(none, "No books issued yet", 13, 0xFF94A3B8);
            none.setPadding(0, dp(8), 0, dp(8));
            content.addView(none);
        }

        content.addView(UiKit.sectionHeading(requireContext(), "⚡", "Quick Actions"));
        // Each action takes a constructor reference, so every tap creates a new fragment.
        UiKit.pairRow(content, action("Manage Library", "Add, issue, reserve", "🏛️", 0xFF7C3AED, 0xFFF5F3FF, LibraryFragment::new, "Library"),
                action("Books", "Catalog", "📚", 0xFF2563EB, 0xFFEFF6FF, LibrarianBooksFragment::new, "Books"));
        UiKit.pairRow(content, action("Issues", "Issued books", "📋", 0xFFD97706, 0xFFFFFBEB, LibrarianIssuesFragment::new, "Book Issues"),
                action("Fines", "Late returns", "💰", 0xFFDC2626, 0xFFFEF2F2, LibrarianFinesFragment::new, "Fines"));
    }

    private LinearLayout issueRow(JSONObject iss) {
        LinearLayout row = UiKit.card(requireContext(), 12);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, -2);
        rp.bottomMargin = dp(8);
        row.setLayoutParams(rp);
        TextView title = new TextView(requireContext());
        // A missing title falls back to Book, and a missing borrower name leaves only the due
        // part.
        ViewStyler.styleText(title, iss.optString("bookTitle", "Book"), 14, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        row.addView(title);
        String due = iss.optString("dueDate", "");
        // Same ten-character cut as the overdue check, so only the date part is shown.
        if (due.length() > 10) due = due.substring(0, 10);
        TextView sub = new TextView(requireContext());
        // The Due part is added only when a due date exists; an entry with no dueDate shows just
        // the borrower name.
        ViewStyler.styleText(sub, iss.optString("borrowerName", "") + (due.isEmpty() ? "" : "  •  Due: " + due), 12, 0xFF64748B);
        row.addView(sub);
        return row;
    }

    private LinearLayout action(String title, String sub, String icon, int color, int bg, Supplier<Fragment> target, String screen) {
        LinearLayout a = UiKit.quickAction(requireContext(), title, sub, icon, color, bg);
        a.setOnClickListener(v -> {
            // Navigation goes through MainActivity's detail loader; under any other host, or once
            // detached, the tap does nothing.
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).loadDetailFragment(target.get(), screen);
        });
        return a;
    }

    /**
     * Multiplies by the screen density and drops any fraction.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }
}
