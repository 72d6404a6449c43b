package com.pelritia.app;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Latest GPS fix per vehicle, projected to now by dead reckoning. Each good batch is cached, so a
 * failed load can still show the last known positions. There is no map SDK: tapping a card shows
 * the vehicle on a map page in a WebView.
 */
public class TransportGpsFragment extends Fragment {

    private static final long LIVE_MS = 30 * 60 * 1000L;

    private LinearLayout content;
    private ProgressBar loading;
    private SwipeRefreshLayout swipeRefresh;
    private WebView map;
    private SessionManager session;
    private AutoRefresh autoRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // Hidden until a vehicle is tapped.
        map = new WebView(requireContext());
        WebSettings ws = map.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setAllowFileAccess(false);
        map.setWebViewClient(new WebViewClient());
        map.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(240)));
        map.setVisibility(View.GONE);
        root.addView(map);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER; lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);

        scroll.addView(root);
        swipeRefresh.addView(scroll);
        swipeRefresh.setOnRefreshListener(new FragmentRefreshListener(this, 13));
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPositions();
        // Same 30 s interval as the transport dashboard.
        autoRefresh = new AutoRefresh(30_000L, () -> { if (isAdded()) loadPositions(); });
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

    static void resetAndReload(TransportGpsFragment f) {
        f.content.removeAllViews();
        f.loading.setVisibility(View.VISIBLE);
        f.loadPositions();
    }

    private void loadPositions() {
        ApiClient.get("/api/v1/gps?latest=1", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject r) {
                if (!isAdded()) return;
                JSONArray arr = r.optJSONArray("positions");
                if (arr == null) arr = r.optJSONArray("gpsLogs");
                if (arr == null) arr = r.optJSONArray("data");
                final JSONArray positions = arr;
                requireActivity().runOnUiThread(() -> {
                    Context ctx = requireContext();
                    // Saved first, so the prev slice read back holds the fixes this batch replaced.
                    GpsOfflineStore.save(ctx, positions);
                    render(positions, GpsOfflineStore.loadPrev(ctx), false, "No GPS data");
                });
            }
            @Override public void onError(String m) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(new BooleanTaskRunnable(TransportGpsFragment.this, GpsOfflineStore.hasData(requireContext()), 2));
            }
        });
    }

    static void showErrorState(TransportGpsFragment f, boolean hasCache) {
        if (!f.isAdded()) return;
        if (hasCache) {
            Context ctx = f.requireContext();
            f.render(GpsOfflineStore.loadPositions(ctx), GpsOfflineStore.loadPrev(ctx), true, "No GPS data");
        } else {
            f.render(null, null, false, "Failed to load GPS data");
        }
    }

    private void render(JSONArray positions, JSONObject prev, boolean offline, String emptyMsg) {
        loading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        content.removeAllViews();
        content.addView(makeHeader());
        if (offline) {
            TextView banner = new TextView(requireContext());
            ViewStyler.styleText(banner, "Offline — last known positions", 12, 0xFFB45309);
            banner.setBackgroundColor(0xFFFFFBEB);
            banner.setPadding(dp(16), dp(8), dp(16), dp(8));
            content.addView(banner);
        }
        if (positions == null || positions.length() == 0) { showEmpty(emptyMsg); return; }
        for (int i = 0; i < positions.length(); i++) {
            JSONObject p = positions.optJSONObject(i);
            if (p != null) content.addView(makeCard(p, prev));
        }
    }

    // {lat, lng} projected to now; prev is the vehicle's fix before this one, if cached.
    private static double[] projected(JSONObject p, JSONObject prev) {
        String vid = p.optString("vehicleId", p.optString("vehicleid", ""));
        JSONObject old = prev == null ? null : prev.optJSONObject(vid);
        return GpsDeadReckoning.estimateNow(p.optDouble("latitude", 0), p.optDouble("longitude", 0),
                p.optDouble("speed", 0) / 3.6, TransportDashboardFragment.parseTimestamp(p.optString("timestamp", "")),
                old == null ? null : old.optDouble("latitude"), old == null ? null : old.optDouble("longitude"));
    }

    private View makeCard(JSONObject p, JSONObject prev) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -2);
        clp.leftMargin = dp(16); clp.rightMargin = dp(16); clp.bottomMargin = dp(8);
        card.setLayoutParams(clp);

        long ts = TransportDashboardFragment.parseTimestamp(p.optString("timestamp", ""));
        long age = System.currentTimeMillis() - ts;
        boolean live = ts > 0 && age < LIVE_MS;

        LinearLayout top = new LinearLayout(requireContext());
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView name = new TextView(requireContext());
        ViewStyler.styleText(name, p.optString("vehicleNo", "Vehicle"), 15, 0xFF0F172A);
        name.setTypeface(null, Typeface.BOLD);
        ViewStyler.applyWeightParams(0, -2, 1f, name);
        top.addView(name);
        TextView badge = new TextView(requireContext());
        ViewStyler.styleTextWithTypeface(badge, live ? "LIVE" : "STALE", 10, null, Typeface.BOLD);
        badge.setTextColor(live ? 0xFF059669 : 0xFF94A3B8);
        GradientDrawable bg = ViewStyler.padAndCreateBackground(badge, dp(8), dp(3), dp(8), dp(3));
        ViewStyler.applyRoundedBackground(bg, dp(8), live ? 0xFFDCFCE7 : 0xFFF1F5F9, badge, bg);
        top.addView(badge);
        card.addView(top);

        TextView speed = new TextView(requireContext());
        ViewStyler.styleText(speed, String.format(Locale.US, "Speed: %.0f km/h  •  %s", p.optDouble("speed", 0),
                ts > 0 ? "updated " + Math.max(0, age / 60_000L) + " min ago" : "time unknown"), 12, 0xFF64748B);
        speed.setPadding(0, dp(4), 0, 0);
        card.addView(speed);

        double[] pos = projected(p, prev);
        TextView where = new TextView(requireContext());
        ViewStyler.styleText(where, String.format(Locale.US, "%.5f, %.5f", pos[0], pos[1]), 12, 0xFF2563EB);
        card.addView(where);

        card.setOnClickListener(new FragmentClickDispatcher(this, p, 3));
        return card;
    }

    // Centres the map on the tapped vehicle's projected position.
    static void focusVehicleFromCard(TransportGpsFragment f, JSONObject position, View v) {
        double[] pos = projected(position, GpsOfflineStore.loadPrev(f.requireContext()));
        double lat = pos[0], lng = pos[1], d = 0.01;
        f.map.loadUrl(String.format(Locale.US,
                "https://www.openstreetmap.org/export/embed.html?bbox=%.5f,%.5f,%.5f,%.5f&layer=mapnik&marker=%.5f,%.5f",
                lng - d, lat - d, lng + d, lat + d, lat, lng));
        f.map.setVisibility(View.VISIBLE);
    }

    private TextView makeHeader() {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleText(tv, "GPS Tracking", 20, 0xFF0F172A);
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
}
