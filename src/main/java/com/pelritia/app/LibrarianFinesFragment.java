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
 * Read-only list of library fines: the book issues that carry a fine, with the total. There is no
 * fines endpoint; the issues list is read and entries with fine > 0 are kept.
 */
public class LibrarianFinesFragment extends Fragment {

    private SessionManager session;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout content;
    private ProgressBar loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scrollView.addView(content);
        swipeRefresh.addView(scrollView);
        swipeRefresh.setOnRefreshListener(new RefreshDispatcher(this, 8));
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadFines();
    }

    static void resetAndReload(LibrarianFinesFragment f) {
        f.content.removeAllViews();
        f.content.addView(f.loading);
        f.loading.setVisibility(View.VISIBLE);
        f.loadFines();
    }

    private void loadFines() {
        ApiClient.get("/api/v1/library/issues", session.getToken(), session.getTenantSlug(), new LibrarianFinesFragment$1(this));
    }

    private void buildUI(JSONArray issues) {
        content.removeAllViews();
        TextView header = makeHeader();
        content.addView(header);

        double total = 0;
        int count = 0;
        for (int i = 0; issues != null && i < issues.length(); i++) {
            JSONObject iss = issues.optJSONObject(i);
            if (iss == null) continue;
            double fine = iss.optDouble("fine", 0);
            if (!(fine > 0)) continue;
            total += fine;
            count++;
            content.addView(fineCard(iss, fine));
        }
        if (count == 0) { showEmpty("No fines"); return; }

        TextView tvTotal = new TextView(requireContext());
        ViewStyler.styleText(tvTotal, "Outstanding: ₹" + String.format("%.0f", total), 14, 0xFFEF4444);
        tvTotal.setTypeface(null, Typeface.BOLD);
        tvTotal.setPadding(dp(16), 0, dp(16), dp(8));
        content.addView(tvTotal, 1);
    }

    private LinearLayout fineCard(JSONObject iss, double fine) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
        cp.leftMargin = dp(16); cp.rightMargin = dp(16); cp.bottomMargin = dp(8);
        card.setLayoutParams(cp);

        TextView name = new TextView(requireContext());
        ViewStyler.styleText(name, iss.optString("borrowerName", ""), 15, 0xFF0F172A);
        name.setTypeface(null, Typeface.BOLD);
        card.addView(name);

        TextView book = new TextView(requireContext());
        ViewStyler.styleText(book, iss.optString("bookTitle", ""), 12, 0xFF64748B);
        card.addView(book);

        String due = cut(iss.optString("dueDate", ""));
        String ret = iss.isNull("returnDate") ? "" : cut(iss.optString("returnDate"));
        TextView dates = new TextView(requireContext());
        ViewStyler.styleText(dates, "Due: " + due + (ret.isEmpty() ? "  |  Not returned" : "  |  Returned: " + ret), 11, 0xFF64748B);
        dates.setPadding(0, dp(4), 0, 0);
        card.addView(dates);

        TextView tvFine = new TextView(requireContext());
        ViewStyler.styleText(tvFine, "Fine: ₹" + String.format("%.0f", fine), 12, 0xFFEF4444);
        tvFine.setTypeface(null, Typeface.BOLD);
        tvFine.setPadding(0, dp(4), 0, 0);
        card.addView(tvFine);
        return card;
    }

    private static String cut(String date) { return date.length() > 10 ? date.substring(0, 10) : date; }

    private TextView makeHeader() {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleText(tv, "Library Fines", 20, 0xFF0F172A);
        LinearLayout.LayoutParams lp = ViewStyler.typefaceWithParams(tv, null, Typeface.BOLD, -2, -2);
        lp.topMargin = dp(16); lp.bottomMargin = dp(4); lp.leftMargin = dp(16);
        tv.setLayoutParams(lp);
        return tv;
    }

    private void showEmpty(String msg) {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(tv, msg, 16, 0xFF94A3B8, Gravity.CENTER);
        tv.setPadding(0, dp(60), 0, 0);
        content.addView(tv);
    }

    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    static void showLoadError(LibrarianFinesFragment f) {
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        f.content.removeAllViews();
        f.content.addView(f.makeHeader());
        f.showEmpty("Failed to load");
    }

    // Success half of the load: "issues", else "data".
    static class FinesCallback implements ApiClient.ApiCallback {
        final LibrarianFinesFragment fragment;

        FinesCallback(LibrarianFinesFragment fragment) { this.fragment = fragment; }

        static void handleSuccess(FinesCallback cb, JSONArray issues) {
            cb.fragment.loading.setVisibility(View.GONE);
            cb.fragment.swipeRefresh.setRefreshing(false);
            cb.fragment.buildUI(issues);
        }

        @Override public void onSuccess(JSONObject response) {
            if (!fragment.isAdded()) return;
            JSONArray issues = response.optJSONArray("issues");
            if (issues == null) issues = response.optJSONArray("data");
            fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, issues, 9));
        }

        @Override public void onError(String error) {
            new LibrarianFinesFragment$1(fragment).onError(error);
        }
    }
}
