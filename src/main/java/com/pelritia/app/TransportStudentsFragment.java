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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read-only list of student route assignments built in code, refreshed by pull-to-refresh.
 */
public class TransportStudentsFragment extends Fragment {

    private LinearLayout content;
    private ProgressBar loading;
    private SwipeRefreshLayout swipeRefresh;
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER; lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);
        swipeRefresh.setOnRefreshListener(new FragmentRefreshListener(this, 16));
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadStudents();
    }

    static void reload(TransportStudentsFragment f) {
        f.content.removeAllViews();
        f.content.addView(f.loading);
        f.loading.setVisibility(View.VISIBLE);
        f.loadStudents();
    }

    private void loadStudents() {
        ApiClient.get("/api/v1/transport/students", session.getToken(), session.getTenantSlug(), new TransportStudentsFragment$1(this));
    }

    private void buildUI(JSONArray rows) {
        content.removeAllViews();
        content.addView(makeHeader());

        if (rows == null || rows.length() == 0) { showEmpty("No students assigned to transport"); return; }

        for (int i = 0; i < rows.length(); i++) {
            JSONObject s = rows.optJSONObject(i);
            if (s == null) continue;
            boolean active = s.optBoolean("isActive", true);

            LinearLayout card = new LinearLayout(requireContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.card_bg);
            card.setPadding(dp(14), dp(14), dp(14), dp(14));
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2);
            clp.leftMargin = dp(16); clp.rightMargin = dp(16); clp.bottomMargin = dp(8);
            card.setLayoutParams(clp);

            TextView name = new TextView(requireContext());
            ViewHelper.applyText(name, s.optString("studentName", "Student"), 15, 0xFF0F172A);
            name.setTypeface(null, Typeface.BOLD);
            card.addView(name);

            TextView route = new TextView(requireContext());
            ViewHelper.applyLabeledText("Route: ", s.optString("routeName", ""), route, 12, 0xFF64748B);
            route.setPadding(0, dp(4), 0, 0);
            card.addView(route);

            TextView points = new TextView(requireContext());
            ViewHelper.applyText(points, "↑ " + s.optString("pickupPoint", "") + "   ↓ " + s.optString("dropPoint", ""), 12, 0xFF64748B);
            card.addView(points);

            TextView fee = new TextView(requireContext());
            fee.setText("₹" + String.format("%.0f", s.optDouble("monthlyFee", 0)) + "/mo  •  " + (active ? "Active" : "Inactive"));
            fee.setTextSize(12); fee.setTextColor(active ? 0xFF059669 : 0xFFEF4444);
            fee.setTypeface(null, Typeface.BOLD);
            fee.setPadding(0, dp(4), 0, 0);
            card.addView(fee);

            content.addView(card);
        }
    }

    private TextView makeHeader() {
        TextView tv = new TextView(requireContext());
        ViewHelper.applyText(tv, "Route Assignments", 20, 0xFF0F172A);
        LinearLayout.LayoutParams lp = ViewHelper.applyTypefaceWithParams(tv, null, Typeface.BOLD, -2, -2);
        lp.topMargin = dp(16); lp.bottomMargin = dp(4); lp.leftMargin = dp(16);
        tv.setLayoutParams(lp); return tv;
    }

    private void showEmpty(String msg) {
        TextView tv = new TextView(requireContext());
        ViewHelper.applyTextWithGravity(tv, msg, 16, 0xFF94A3B8, Gravity.CENTER);
        tv.setPadding(0, dp(60), 0, 0);
        content.addView(tv);
    }

    private int dp(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }

    // Accessors used by the load callback in TransportStudentsFragment$1
    static LinearLayout getContent(TransportStudentsFragment f) { return f.content; }

    static ProgressBar getLoading(TransportStudentsFragment f) { return f.loading; }

    static SwipeRefreshLayout getSwipeRefresh(TransportStudentsFragment f) { return f.swipeRefresh; }

    static void buildUI(TransportStudentsFragment f, JSONArray rows) { f.buildUI(rows); }

    static TextView createHeader(TransportStudentsFragment f) { return f.makeHeader(); }

    static void showLoadError(TransportStudentsFragment f) { f.showEmpty("Failed to load"); }
}
