/*
 * Shows the transport routes as cards built entirely in code. onCreateView puts a content column
 * holding a spinner inside a scroll view, inside a swipe refresh layout. onViewCreated then starts
 * the routes GET with the session token and tenant slug. The reply callback uses the static
 * accessors below and calls buildUI, which swaps the spinner for a header and one card per route;
 * a swipe resets to the spinner and loads again.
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


import org.json.JSONArray;
import org.json.JSONObject;

public class TransportRoutesFragment extends Fragment {

    /**
     * Vertical container holding either the spinner, or the header followed by route cards or a
     * single message.
     */
    private LinearLayout content;
    private ProgressBar loading;
    private SwipeRefreshLayout swipeRefresh;
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created each time the view is built; loadRoutes reads the token and tenant slug from it,
        // so it must exist before onViewCreated.
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        // -2 is WRAP_CONTENT, so the spinner sits centred 60dp below the top.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER; lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);
        // Refresh clears the cards and shows the spinner before reloading, so old routes never sit
        // beside new ones. Removing all views also removes the spinner, so it is added back
        // before the reload.
        swipeRefresh.setOnRefreshListener(() -> resetAndReload(this));

        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view tree exists, so the callback finds content and loading
        // already set.
        loadRoutes();
    }

    /**
     * The swipe indicator itself stays on until the reply callback calls setRefreshing(false) on
     * either path.
     */
    static void resetAndReload(TransportRoutesFragment f) { f.content.removeAllViews(); f.content.addView(f.loading); f.loading.setVisibility(View.VISIBLE); f.loadRoutes(); }

    private void loadRoutes() {
        ApiClient.get("/api/v1/transport/routes", session.getToken(), session.getTenantSlug(), new TransportRoutesFragment$1(this));
    }

    private void buildUI(JSONArray routes) {
        // Removing all views also drops the spinner that the callback has already hidden, so the
        // header becomes the first child.
        content.removeAllViews();
        content.addView(makeHeader());

        // This message covers both an empty array and a null one, which the callback passes when
        // the reply had neither "routes" nor "data".
        if (routes == null || routes.length() == 0) { showEmpty("No transport routes"); return; }

        for (int i = 0; i < routes.length(); i++) {
            JSONObject r = routes.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so there can be fewer cards than
            // array entries.
            if (r == null) continue;

            // Each field tries the camelCase key, then the all-lowercase key, then a default; the
            // inner optString is evaluated every time, even when the outer key exists.
            String name = r.optString("routeName", r.optString("routename", "Route"));
            String vehicle = r.optString("vehicleNumber", r.optString("vehiclenumber", ""));
            String driver = r.optString("driverName", r.optString("drivername", ""));
            int capacity = r.optInt("capacity", 0);
            double fee = r.optDouble("farePerMonth", 0);

            LinearLayout card = new LinearLayout(requireContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.card_bg);
            card.setPadding(dp(14), dp(14), dp(14), dp(14));
            // -1 is MATCH_PARENT, so cards span the width less the 16dp side margins and wrap
            // their height.
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2);
            clp.leftMargin = dp(16); clp.rightMargin = dp(16); clp.bottomMargin = dp(8);
            card.setLayoutParams(clp);

            TextView tvName = new TextView(requireContext());
            ViewHelper.applyText(tvName, name, 15, 0xFF0F172A);
            tvName.setTypeface(null, Typeface.BOLD);
            card.addView(tvName);

            // Vehicle and driver lines are added only when non-empty, so a card may hold just the
            // name.
            if (!vehicle.isEmpty()) {
                TextView tvV = new TextView(requireContext());
                ViewHelper.applyLabeledText("Vehicle: ", vehicle, tvV, 12, 0xFF64748B);
                tvV.setPadding(0, dp(4), 0, 0);
                card.addView(tvV);
            }

            if (!driver.isEmpty()) {
                TextView tvD = new TextView(requireContext());
                ViewHelper.applyLabeledText("Driver: ", driver, tvD, 12, 0xFF64748B);
                card.addView(tvD);
            }

            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, dp(4), 0, 0);

            // Capacity and fee appear only when above zero; for example, capacity 0 and fare 1500
            // give a row holding only "  •  ₹1500/mo".
            if (capacity > 0) {
                TextView tvC = new TextView(requireContext());
                tvC.setText("Capacity: " + capacity);
                tvC.setTextSize(12); tvC.setTextColor(0xFF2563EB);
                tvC.setTypeface(null, Typeface.BOLD);
                row.addView(tvC);
            }

            if (fee > 0) {
                TextView tvF = new TextView(requireContext());
                // %.0f rounds to whole units, so 1249.5 becomes "1250".
                tvF.setText("  •  ₹" + String.format("%.0f", fee) + "/mo");
                tvF.setTextSize(12); tvF.setTextColor(0xFF059669);
                tvF.setTypeface(null, Typeface.BOLD);
                row.addView(tvF);
            }

            if (row.getChildCount() > 0) card.addView(row);
            content.addView(card);
        }
    }

    private TextView makeHeader() {
        TextView tv = new TextView(requireContext());
        ViewHelper.applyText(tv, "Transport Routes", 20, 0xFF0F172A);
        // Margins are set on the params it returns and then applied with setLayoutParams.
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

    /**
     * Converts dp to pixels by the screen density and truncates: 14dp at density 2.75 is 38.5,
     * which gives 38.
     */
    private int dp(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }

    // Accessors used by the load callback in TransportRoutesFragment$1
    public static LinearLayout getContent(TransportRoutesFragment fragment) { return fragment.content; }

    public static ProgressBar getLoading(TransportRoutesFragment fragment) { return fragment.loading; }

    public static SwipeRefreshLayout getSwipeRefresh(TransportRoutesFragment fragment) { return fragment.swipeRefresh; }

    public static void renderRoutes(TransportRoutesFragment fragment, JSONArray routes) { fragment.buildUI(routes); }

    public static TextView createHeader(TransportRoutesFragment fragment) { return fragment.makeHeader(); }

    public static void showLoadError(TransportRoutesFragment fragment) { fragment.showEmpty("Failed to load"); }
}
