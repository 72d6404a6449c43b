/*
 * Shows a balance card and one card per purchase for the first linked child. onViewCreated calls
 * loadChildren, which reads the children list, takes index 0 and then calls loadCanteen. Every
 * outcome ends in show on the UI thread, with null standing for any failure. show rebuilds the
 * content from scratch each time, and reloadCanteen puts the spinner back before repeating both
 * requests.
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Canteen balance and purchases of the first linked child: GET /api/v1/parent, then
 * GET /api/v1/parent/canteen?studentId=.
 */
public class ParentCanteenFragment extends Fragment {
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
        // Stretches the content to the visible height when it is shorter, as it is while only the
        // spinner shows.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);
        swipeRefresh.setOnRefreshListener(new RefreshDispatcher(this, 14));
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadChildren();
    }

    /**
     * removeAllViews comes first so that the single loading ProgressBar has no parent when it is
     * added back. show removed it from the layout during the previous load.
     */
    static void reloadCanteen(ParentCanteenFragment f) {
        f.content.removeAllViews();
        f.loading.setVisibility(View.VISIBLE);
        f.content.addView(f.loading);
        f.loadChildren();
    }

    private void loadChildren() {
        ApiClient.get("/api/v1/parent", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                // An empty or missing list leaves child null, which shows the fallback message.
                // When several children are linked, only the first is used.
                JSONArray children = response.optJSONArray("children");
                if (children == null) children = response.optJSONArray("data");
                JSONObject child = children != null ? children.optJSONObject(0) : null;
                if (child == null) { requireActivity().runOnUiThread(() -> show(null)); return; }
                // optString(key, fallback) returns the fallback when "id" is absent, so
                // "studentId" is used in that case. If both keys are absent, the id is the empty
                // string and the canteen request still goes out with an empty studentId.
                loadCanteen(child.optString("id", child.optString("studentId")));
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> show(null));
            }
        });
    }

    private void loadCanteen(String childId) {
        ApiClient.get("/api/v1/parent/canteen?studentId=" + childId, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> show(response));
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> show(null));
            }
        });
    }

    /**
     * A null answer, or one without a balance or any purchases, shows the fallback message.
     */
    private void show(JSONObject r) {
        loading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        content.removeAllViews();
        TextView header = new TextView(requireContext());
        ViewStyler.styleText(header, "Canteen", 20, 0xFF0F172A);
        LinearLayout.LayoutParams hlp = ViewStyler.applyTypefaceParams(header, null, Typeface.BOLD, -2, -2);
        hlp.topMargin = dp(16); hlp.bottomMargin = dp(8); hlp.leftMargin = dp(16);
        header.setLayoutParams(hlp);
        content.addView(header);

        // A null r stands for any failure, and the fallback message shows then. It also shows when
        // there is no "balance" key and no purchases. A balance with no purchases still shows the
        // balance card alone, and purchases with no balance show a ₹0 balance card.
        JSONArray rows = r == null ? null : r.optJSONArray("transactions");
        if (rows == null && r != null) rows = r.optJSONArray("data");
        if (r == null || (!r.has("balance") && (rows == null || rows.length() == 0))) {
            TextView t = new TextView(requireContext());
            ViewStyler.styleTextWithGravity(t, "Canteen details are not available", 16, 0xFF94A3B8, Gravity.CENTER);
            t.setPadding(0, dp(60), 0, 0);
            content.addView(t);
            return;
        }
        // %.0f rounds half up to whole rupees, so a balance of 249.5 shows as ₹250.
        content.addView(card("Balance", "₹" + String.format("%.0f", r.optDouble("balance", 0)), 0xFF059669));
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject o = rows.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (o == null) continue;
            String date = o.optString("date", "");
            // Dates longer than ten characters keep only the first ten, which for an ISO-8601
            // timestamp is its date part.
            content.addView(card(o.optString("item", "") + "  •  " + (date.length() > 10 ? date.substring(0, 10) : date),
                    "₹" + String.format("%.0f", o.optDouble("amount", 0)), 0xFF0F172A));
        }
    }

    /**
     * The label gets the weighted layout so it takes the free width, which leaves the bold value
     * at its natural width on the right.
     */
    private LinearLayout card(String label, String value, int color) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundResource(R.drawable.card_bg);
        row.setPadding(dp(14), dp(12), dp(14), dp(12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.leftMargin = dp(16); lp.rightMargin = dp(16); lp.bottomMargin = dp(8);
        row.setLayoutParams(lp);
        TextView l = new TextView(requireContext());
        ViewStyler.styleText(l, label, 14, 0xFF64748B);
        ViewStyler.setWeightedLayout(0, -2, 1, l);
        row.addView(l);
        TextView v = new TextView(requireContext());
        ViewStyler.styleText(v, value, 14, color);
        v.setTypeface(null, Typeface.BOLD);
        row.addView(v);
        return row;
    }

    /**
     * Scales by display density and truncates, so 60 dp at density 2.625 gives 157 px rather than
     * 157.5.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }
}
