/*
 * Builds a WhatsApp dashboard entirely in code. It shows a green header, three tiles that open
 * compose, history and settings screens through the hosting MainActivity, a spinner, and a content
 * area filled from the history endpoint. onViewCreated creates the session and starts the first
 * load, and pull-to-refresh clears the content and loads again. Each load increments
 * loadGeneration, and a callback whose captured number no longer matches is dropped, so only the
 * newest response is drawn. A response fills a row of four counters and one card per message, or
 * else shows a text line for no messages, a parse failure or a request error.
 */
package com.pelritia.app;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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


public class SuperAdminWhatsAppFragment extends Fragment {
    private SessionManager session;
    private LinearLayout content;
    private ProgressBar loading;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Incremented by every loadData call; each callback compares its captured copy against this
     * field to tell whether a newer load has started since.
     */
    private int loadGeneration;

    public SuperAdminWhatsAppFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The refresh layout is the returned root and wraps the scroll view, which holds a single
        // vertical LinearLayout because a ScrollView takes exactly one child.
        SwipeRefreshLayout srl = new SwipeRefreshLayout(requireContext());
        srl.setColorSchemeResources(R.color.primary);
        ScrollView sv = new ScrollView(requireContext());
        // Stretches root to at least the viewport height when there is little content.
        sv.setFillViewport(true);
        sv.setBackgroundColor(0xFFF1F5F9);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // Header
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(dp(16), dp(16), dp(16), dp(16));
        header.setBackgroundColor(0xFF25D366);
        TextView title = new TextView(requireContext());
        ViewHelper.styleText(title, "WhatsApp Dashboard", 20, 0xFFFFFFFF);
        title.setTypeface(null, Typeface.BOLD);
        header.addView(title);
        root.addView(header);

        // Action buttons row
        LinearLayout actions = new LinearLayout(requireContext());
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setPadding(dp(16), dp(12), dp(16), dp(12));
        actions.setBackgroundColor(0xFFF1F5F9);

        // Each target fragment is created once, when the view is built, and every tap on that tile
        // passes the same instance to openDetail.
        actions.addView(makeActionButton("Compose", 0xFF25D366, new SuperAdminWhatsAppComposeFragment(), "Compose Message"));
        actions.addView(makeActionButton("History", 0xFF2563EB, new SuperAdminWhatsAppHistoryFragment(), "Message History"));
        actions.addView(makeActionButton("Settings", 0xFF64748B, new SuperAdminWhatsAppSettingsFragment(), "WhatsApp Settings"));
        root.addView(actions);

        // Loading spinner
        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pbParams.gravity = Gravity.CENTER;
        pbParams.topMargin = dp(60);
        loading.setLayoutParams(pbParams);
        root.addView(loading);

        // Stats and messages area
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(12), dp(16), dp(16));
        // Hidden until a callback answers, so only the spinner shows during the first load.
        content.setVisibility(View.GONE);
        root.addView(content);

        sv.addView(root);
        srl.addView(sv);
        // Kept in a field so the callbacks can stop the refresh indicator.
        swipeRefresh = srl;
        // A swipe goes through resetAndReload rather than loadData, because the callbacks only
        // append views and would otherwise stack a second stats row and card list under the old
        // ones.
        srl.setOnRefreshListener(this::resetAndReload);
        return srl;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before loadData, which reads the token and tenant slug from it; the views
        // that loadData touches already exist because onCreateView ran first.
        session = new SessionManager(requireContext());
        loadData();
    }

    private void resetAndReload() {
        content.removeAllViews();
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        loadData();
    }

    private void loadData() {
        loading.setVisibility(View.VISIBLE);
        // Pre-increment gives each request its own number: the first load gets 1, a swipe during
        // it gets 2, and when the response for 1 arrives later it sees 1 != 2 and returns without
        // drawing.
        final int gen = ++loadGeneration;
        ApiClient.get("/api/v1/whatsapp/history", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The callback can arrive after the fragment is detached; requireContext() below
                // would then throw, so the whole update is skipped. A response superseded by a
                // newer load is skipped too.
                if (!isAdded() || gen != loadGeneration) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                // Clears the swipe indicator whether this load came from a swipe or from
                // onViewCreated.
                swipeRefresh.setRefreshing(false);
                try {
                    // The stats object is optional; when it is absent, no counter row is added.
                    JSONObject stats = response.optJSONObject("stats");
                    if (stats != null) {
                        addStatsRow(stats);
                    }

                    JSONArray messages = response.optJSONArray("messages");
                    // Falls back to the "data" key when "messages" is absent or not an array.
                    if (messages == null) messages = response.optJSONArray("data");
                    // With no list or an empty one, the method shows the empty text and returns
                    // before adding the "Recent Messages" label; any stats row already added stays
                    // above it.
                    if (messages == null || messages.length() == 0) {
                        addSpacer();
                        showEmptyState("No messages sent yet");
                        return;
                    }

                    addSpacer();
                    TextView lbl = new TextView(requireContext());
                    lbl.setText("Recent Messages (" + messages.length() + ")");
                    lbl.setTextSize(14);
                    lbl.setTextColor(0xFF0F172A);
                    lbl.setTypeface(null, Typeface.BOLD);
                    content.addView(lbl);
                    addSpacer();

                    // getJSONObject throws if an element is not an object; the catch then appends
                    // the failure text below the cards already added, since nothing is removed.
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject msg = messages.getJSONObject(i);
                        content.addView(makeMessageCard(msg));
                    }
                } catch (Exception e) {
                    // Content is already visible at this point, so the message appears under
                    // whatever partial stats or cards were built.
                    showEmptyState("Failed to load WhatsApp data");
                }
            }

            @Override
            public void onError(String message) {
                // Same guard as onSuccess: the update is skipped after detach or when a newer load
                // has started.
                if (!isAdded() || gen != loadGeneration) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                // A null message leaves only the first line followed by a trailing newline.
                showEmptyState("Unable to load WhatsApp data.\n" + (message != null ? message : ""));
            }
        });
    }

    private void addStatsRow(JSONObject stats) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Missing counters show as 0 through the optInt default.
        int total = stats.optInt("total", 0);
        int sent = stats.optInt("sent", 0);
        int delivered = stats.optInt("delivered", 0);
        int failed = stats.optInt("failed", 0);

        row.addView(makeStatBox("Total", String.valueOf(total), 0xFF2563EB));
        row.addView(makeStatBox("Sent", String.valueOf(sent), 0xFF059669));
        row.addView(makeStatBox("Delivered", String.valueOf(delivered), 0xFF7C3AED));
        row.addView(makeStatBox("Failed", String.valueOf(failed), 0xFFEF4444));
        content.addView(row);
    }

    private View makeStatBox(String label, String value, int color) {
        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundResource(R.drawable.card_bg);
        box.setPadding(dp(8), dp(12), dp(8), dp(12));
        // Zero width with weight 1 splits the row evenly among the four boxes; the right margin
        // spaces them, including after the last one.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.rightMargin = dp(6);
        box.setLayoutParams(params);

        TextView valueTv = new TextView(requireContext());
        ViewHelper.styleText(valueTv, value, 18, color);
        valueTv.setTypeface(null, Typeface.BOLD);
        valueTv.setGravity(Gravity.CENTER);
        box.addView(valueTv);

        TextView labelTv = new TextView(requireContext());
        ViewHelper.styleCentered(labelTv, label, 10, 0xFF94A3B8, Gravity.CENTER);
        box.addView(labelTv);
        return box;
    }

    private View makeMessageCard(JSONObject msg) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(8);
        card.setLayoutParams(params);

        LinearLayout top = new LinearLayout(requireContext());
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);

        // When recipientName is absent the card shows phone, and when both are absent it shows
        // "Unknown".
        String recipient = msg.optString("recipientName", msg.optString("phone", "Unknown"));
        TextView nameTv = new TextView(requireContext());
        ViewHelper.styleText(nameTv, recipient, 14, 0xFF0F172A);
        nameTv.setTypeface(null, Typeface.BOLD);
        ViewHelper.applyWeight(0, -2, 1, nameTv);
        top.addView(nameTv);

        String status = msg.optString("status", "unknown");
        TextView statusTv = new TextView(requireContext());
        ViewHelper.applyTextStyle(statusTv, status, 10, null, Typeface.BOLD);
        statusTv.setTextColor(0xFFFFFFFF);
        GradientDrawable statusBg = ViewHelper.createBadgeBackground(statusTv, dp(8), dp(3), dp(8), dp(3));
        statusBg.setCornerRadius(dp(12));
        // The badge colour comes from UiUtils based on the status string, and the text shows the
        // status as received.
        int statusColor = UiUtils.getStatusColor(status);
        statusBg.setColor(statusColor);
        statusTv.setBackground(statusBg);
        top.addView(statusTv);
        card.addView(top);

        String school = msg.optString("schoolName", "");
        if (!school.isEmpty()) {
            TextView schoolTv = new TextView(requireContext());
            ViewHelper.styleText(schoolTv, school, 12, 0xFF64748B);
            schoolTv.setPadding(0, dp(4), 0, dp(2));
            card.addView(schoolTv);
        }

        msg.optString("type", "");
        String body = msg.optString("message", "");
        if (!body.isEmpty()) {
            TextView bodyTv = new TextView(requireContext());
            bodyTv.setText(body);
            bodyTv.setTextSize(12);
            bodyTv.setTextColor(0xFF475569);
            // Long bodies are cut to three lines so one message cannot make its card arbitrarily
            // tall.
            bodyTv.setMaxLines(3);
            bodyTv.setPadding(0, dp(4), 0, 0);
            card.addView(bodyTv);
        }

        // Prefers createdAt and falls back to sentAt.
        String createdAt = msg.optString("createdAt", msg.optString("sentAt", ""));
        // Only the first ten characters are shown. Values shorter than ten are omitted rather than
        // cut, which keeps substring from throwing.
        if (createdAt.length() >= 10) {
            TextView dateTv = new TextView(requireContext());
            dateTv.setText(createdAt.substring(0, 10));
            dateTv.setTextSize(11);
            dateTv.setTextColor(0xFF94A3B8);
            dateTv.setPadding(0, dp(6), 0, 0);
            card.addView(dateTv);
        }
        return card;
    }

    private View makeActionButton(String label, int color, Fragment fragment, String title) {
        LinearLayout btn = new LinearLayout(requireContext());
        btn.setOrientation(LinearLayout.VERTICAL);
        btn.setGravity(Gravity.CENTER);
        btn.setBackgroundResource(R.drawable.card_bg);
        btn.setPadding(dp(12), dp(14), dp(12), dp(14));
        btn.setClickable(true);
        btn.setFocusable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.rightMargin = dp(8);
        btn.setLayoutParams(params);
        // The lambda captures this tile's own fragment and title.
        btn.setOnClickListener(v -> openDetail(fragment, title, v));

        View dot = new View(requireContext());
        // A fixed 10dp square with an oval background draws as a circle in the tile colour.
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(10), dp(10));
        dotParams.gravity = Gravity.CENTER;
        dot.setLayoutParams(dotParams);
        GradientDrawable dotBg = new GradientDrawable();
        dotBg.setShape(GradientDrawable.OVAL);
        dotBg.setColor(color);
        dot.setBackground(dotBg);
        btn.addView(dot);

        TextView lbl = new TextView(requireContext());
        ViewHelper.styleText(lbl, label, 12, 0xFF0F172A);
        lbl.setTypeface(null, Typeface.BOLD);
        lbl.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lblParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lblParams.topMargin = dp(6);
        lbl.setLayoutParams(lblParams);
        btn.addView(lbl);
        return btn;
    }

    private void openDetail(Fragment fragment, String title, View v) {
        // The null check keeps requireActivity from throwing after detach. The cast requires the
        // host to be MainActivity and would throw ClassCastException under any other activity.
        if (getActivity() != null) ((MainActivity) requireActivity()).loadDetailFragment(fragment, title);
    }

    private void addSpacer() {
        View spacer = new View(requireContext());
        // Zero width is enough because the spacer only adds an 8dp vertical gap.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, dp(8)));
        content.addView(spacer);
    }

    private void showEmptyState(String message) {
        TextView tv = new TextView(requireContext());
        ViewHelper.styleCentered(tv, message, 14, 0xFF94A3B8, Gravity.CENTER);
        tv.setPadding(0, dp(40), 0, 0);
        // Only appends to content, so callers must make content visible, which both callbacks do
        // before calling it.
        content.addView(tv);
    }

    private int dp(int dp) {
        // Multiplies by screen density and truncates toward zero: at density 2.75, dp(16) is 44.0
        // and returns 44, and dp(3) is 8.25 and returns 8.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    // Static forms for FragmentRefreshListener and MultiActionClickListener.
    static void resetAndReload(SuperAdminWhatsAppFragment f) { f.resetAndReload(); }
    /**
     * Delegates to the instance method, passing the clicked view through unchanged.
     */
    static void openDetail(SuperAdminWhatsAppFragment f, Fragment fragment, String title, View v) { f.openDetail(fragment, title, v); }
}
