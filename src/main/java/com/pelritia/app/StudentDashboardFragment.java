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
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Student home screen: welcome banner, four overview cards from GET /api/v1/student, pending
 * homework and the latest notices, and quick actions; refreshed by swipe and every 30 seconds.
 */
public class StudentDashboardFragment extends Fragment {

    LinearLayout content;
    ProgressBar loading;
    SwipeRefreshLayout swipeRefresh;
    private SessionManager session;
    private AutoRefresh autoRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF6F8FB);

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
        // Hidden until the first answer, so the spinner is the only thing visible at start.
        content.setVisibility(View.GONE);
        root.addView(content);

        scrollView.addView(root);

        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        swipeRefresh.setOnRefreshListener(new StudentDashboardRefreshListener(this, 0));
        swipeRefresh.addView(scrollView);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        loadDashboard();
        autoRefresh = new AutoRefresh(30_000L, new StudentDashboardRefreshListener(this, 1));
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
        if (autoRefresh != null) autoRefresh.stop();
    }

    // Entry points for StudentDashboardRefreshListener.
    static void refreshIfAdded(StudentDashboardFragment f) { if (f.isAdded()) f.loadDashboard(); }

    static void resetAndReload(StudentDashboardFragment f) {
        f.content.removeAllViews();
        f.loading.setVisibility(View.VISIBLE);
        f.content.setVisibility(View.GONE);
        f.loadDashboard();
    }

    private void loadDashboard() {
        ApiClient.get("/api/v1/student", session.getToken(), session.getTenantSlug(), new StudentDashboardFragment$1(this));
    }

    void showDashboard(JSONObject json) {
        loading.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
        // Cleared on every answer so a poll replaces the cards rather than appending a copy.
        content.removeAllViews();
        JSONObject stats = json.optJSONObject("stats");
        build(stats != null ? stats : json, json.optJSONObject("student"));
    }

    void showError() {
        loading.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
        // Keeps the last good figures on a failed poll; placeholders appear only when nothing is
        // on screen.
        if (content.getChildCount() == 0) build(null, null);
    }

    /**
     * A null stats object gives "--" in every card, as does any missing count.
     */
    private void build(JSONObject stats, JSONObject student) {
        String cls = student == null ? "" : student.optString("class", "");
        String section = student == null ? "" : student.optString("section", "");
        if (!cls.isEmpty() && !section.isEmpty()) cls += " - " + section;
        String sub = (cls.isEmpty() ? "🎓 Student" : cls + " • 🎓 Student") + "  •  📅 "
                + new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date());
        View banner = UiKit.banner(requireContext(), "Welcome,", session.getFullName(), sub, "🎓",
                UiKit.roleGradientStart(session.getRole()), UiKit.roleGradientEnd(session.getRole()));
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bp.bottomMargin = dpToPx(16);
        banner.setLayoutParams(bp);
        content.addView(banner);

        content.addView(UiKit.sectionHeading(requireContext(), "📊", "Overview"));
        UiKit.pairRow(content,
                UiKit.statCard(requireContext(), "Attendance", "✅", count(stats, "attendancePct") + (stats != null && stats.has("attendancePct") ? "%" : ""), 0xFF059669, 0xFFECFDF5),
                UiKit.statCard(requireContext(), "Pending homework", "📝", count(stats, "pendingHomework"), 0xFFD97706, 0xFFFFFBEB));
        UiKit.pairRow(content,
                UiKit.statCard(requireContext(), "Results", "📊", count(stats, "resultsCount"), 0xFF2563EB, 0xFFEFF6FF),
                UiKit.statCard(requireContext(), "Exams", "🗓️", count(stats, "upcomingExams"), 0xFF7C3AED, 0xFFF5F3FF));

        content.addView(UiKit.sectionHeading(requireContext(), "📝", "Pending Homework"));
        LinearLayout homework = section();
        ApiClient.get("/api/v1/student/homework", session.getToken(), session.getTenantSlug(), new StudentDashboardFragment$2(this, homework));

        content.addView(UiKit.sectionHeading(requireContext(), "📢", "Latest Notices"));
        LinearLayout notices = section();
        ApiClient.get("/api/v1/notices", session.getToken(), session.getTenantSlug(), new StudentDashboardFragment$3(this, notices));

        buildQuickActions();
    }

    private static String count(JSONObject stats, String key) {
        return stats != null && stats.has(key) ? String.valueOf(stats.optInt(key)) : "--";
    }

    private LinearLayout section() {
        LinearLayout box = UiKit.card(requireContext(), 14);
        box.setOrientation(LinearLayout.VERTICAL);
        UiKit.sectionNote(box, "Loading…");
        content.addView(box);
        return box;
    }

    /**
     * Up to three rows: pending homework (title; subject • due date) or notices (title; date •
     * type). Homework counts as done when its status is completed, done or submitted.
     */
    void fillSection(LinearLayout container, JSONObject json) {
        container.removeAllViews();
        JSONArray notices = json.optJSONArray("notices");
        JSONArray list = notices != null ? notices : json.optJSONArray("homework");
        if (list == null) list = json.optJSONArray("data");
        int shown = 0;
        for (int i = 0; list != null && i < list.length() && shown < 3; i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) continue;
            if (notices == null && o.optString("status", "").toLowerCase(Locale.US).matches("completed|done|submitted")) continue;
            String sub = notices != null
                    ? cut(o.optString("createdAt", "")) + " • " + o.optString("type", "GENERAL")
                    : o.optString("subject", "") + " • Due " + cut(o.optString("dueDate", ""));
            if (shown > 0) container.addView(UiKit.divider(requireContext()));
            UiKit.sectionRow(container, o.optString("title", ""), sub);
            shown++;
        }
        if (shown == 0) UiKit.sectionNote(container, "Nothing yet");
    }

    void sectionError(LinearLayout container) {
        container.removeAllViews();
        UiKit.sectionNote(container, "Could not load");
    }

    private static String cut(String date) { return date.length() > 10 ? date.substring(0, 10) : date; }

    private void buildQuickActions() {
        content.addView(UiKit.sectionHeading(requireContext(), "⚡", "Quick Actions"));
        final String[][] actions = {
                {"Attendance", "My attendance", "ATTENDANCE"},
                {"Homework", "My homework", "HOMEWORK"},
                {"Results", "Exam results", "RESULTS"},
                {"Notices", "School notices", "NOTICES"},
                {"Live Classes", "Join live sessions", "LIVE"}
        };
        String[] icons = {"✅", "📝", "📊", "📢", "🎥"};
        int[] colors = {0xFF059669, 0xFFD97706, 0xFF2563EB, 0xFF64748B, 0xFF7C3AED};
        int[] bgColors = {0xFFECFDF5, 0xFFFFFBEB, 0xFFEFF6FF, 0xFFF1F5F9, 0xFFF5F3FF};
        UiKit.quickActionGrid(content, actions, icons, colors, bgColors, this::navigateToAction);
    }

    private void navigateToAction(String action) {
        // Tabs are switched by index, so these numbers follow MainActivity's student tab order.
        if (getActivity() instanceof MainActivity) {
            MainActivity act = (MainActivity) getActivity();
            switch (action) {
                case "ATTENDANCE": act.openTab(1); break;
                case "HOMEWORK": act.openTab(2); break;
                case "RESULTS": act.openTab(3); break;
                case "NOTICES": act.loadDetailFragment(new StudentNoticesFragment(), "Notices"); break;
                case "LIVE": act.loadDetailFragment(new LiveClassesListFragment(), "Live Classes"); break;
            }
        }
    }

    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }
}
