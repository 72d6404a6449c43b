/*
 * Builds a notifications screen entirely in code: a pull-to-refresh scroll view that holds a
 * header with a "Mark all read" action, a spinner and a card column. onCreateView creates every
 * view field, and onViewCreated then creates the session and starts the first load, so this call
 * order must hold. reloadData fetches from an endpoint chosen by role and appends one card per
 * notification, or shows a single centered message when the list is empty or fails.
 * Pull-to-refresh and a successful mark-all both clear the cards, show the spinner and reload.
 */
package com.pelritia.app;

import android.graphics.Color;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

public class SuperAdminNotificationsFragment extends Fragment {

    /**
     * Assigned only in onViewCreated; reloadData and notificationsEndpoint read it, so neither may
     * run before then.
     */
    private SessionManager session;
    private LinearLayout content;
    private ProgressBar loading;
    private androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;

    /**
     * Converts dp to pixels by screen density and truncates the fraction, e.g. 16 dp at density
     * 2.75 gives 44 px.
     */
    private int dp(int v) { return (int)(v * getResources().getDisplayMetrics().density); }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout srl =
            new androidx.swiperefreshlayout.widget.SwipeRefreshLayout(requireContext(), null);
        srl.setColorSchemeResources(R.color.primary);
        ScrollView sv = new ScrollView(requireContext());
        sv.setFillViewport(true);
        sv.setBackgroundColor(0xFFF1F5F9);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // Header
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(16), dp(16), dp(16), dp(16));
        header.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(requireContext());
        ViewStyler.styleText(title, "Notifications", 20f, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        ViewStyler.applyWeightParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, title);
        header.addView(title);

        TextView markAllTv = new TextView(requireContext());
        ViewStyler.styleText(markAllTv, "Mark all read", 13f, 0xFF2563EB);
        markAllTv.setTypeface(null, Typeface.BOLD);
        markAllTv.setPadding(dp(12), dp(6), dp(12), dp(6));
        markAllTv.setClickable(true);
        markAllTv.setFocusable(true);
        markAllTv.setOnClickListener(this::onMarkAllClick);
        header.addView(markAllTv);
        root.addView(header);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams pbp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pbp.gravity = Gravity.CENTER; pbp.topMargin = dp(60);
        loading.setLayoutParams(pbp);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(16), dp(8), dp(16), dp(16));
        // Hidden until a load callback finishes, so only the spinner shows while a request is in
        // flight.
        content.setVisibility(View.GONE);
        root.addView(content);
        sv.addView(root);
        srl.addView(sv);
        swipeRefresh = srl;
        srl.setOnRefreshListener(this::onRefreshRequested);
        // The pull-to-refresh layout is returned as the root so that the whole scroll view
        // responds to the pull gesture.
        return swipeRefresh;
    }

    private void onMarkAllClick(View v) { markAllRead(); }

    static void onMarkAllClick(SuperAdminNotificationsFragment f, View v) { f.onMarkAllClick(v); }
    static void onRefreshRequested(SuperAdminNotificationsFragment f) { f.onRefreshRequested(); }

    private void onRefreshRequested() {
        // Clears the old cards before the reload; the success path also clears them before it
        // appends, so overlapping loads do not duplicate cards.
        content.removeAllViews();
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        reloadData();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        reloadData();
    }

    private void reloadData() {
        loading.setVisibility(View.VISIBLE);
        // Both callbacks hide the spinner, show the content and stop the refresh indicator, so
        // either outcome ends the pull-to-refresh animation.
        ApiClient.get(notificationsEndpoint(),
                session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onError(String message) {
                // The response can arrive after the fragment is detached, and the requireContext
                // calls further on would then throw.
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                showEmptyMessage("Unable to load notifications.\n" + (message == null ? "" : message));
            }
            @Override public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(false);
                try {
                    org.json.JSONArray notifs = response.optJSONArray("notifications");
                    // Accepts the list under "notifications" or, failing that, under "data"; a
                    // response with neither key is shown as empty.
                    if (notifs == null) notifs = response.optJSONArray("data");
                    if (notifs == null || notifs.length() == 0) { showEmptyMessage("No notifications"); return; }
                    content.removeAllViews();

                    // getJSONObject throws on a non-object element, and the catch then replaces
                    // every card already added with the failure message.
                    for (int i = 0; i < notifs.length(); i++) {
                        JSONObject n = notifs.getJSONObject(i);
                        content.addView(notificationCardFor(n));
                    }
                } catch (Exception e) { showEmptyMessage("Failed to load notifications"); }
            }
        });
    }

    private View notificationCardFor(JSONObject n) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cp.bottomMargin = dp(8); card.setLayoutParams(cp);

        LinearLayout topRow = new LinearLayout(requireContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(Gravity.CENTER_VERTICAL);

        String type = n.optString("type", "");
        TextView typeTag = new TextView(requireContext());
        // Underscores become spaces only for display, e.g. "SCHOOL_REGISTERED" shows as "SCHOOL
        // REGISTERED"; the color is still picked from the raw type.
        typeTag.setText(type.replace("_", " "));
        typeTag.setTextSize(10f);
        typeTag.setTypeface(null, Typeface.BOLD);
        typeTag.setTextColor(Color.WHITE);
        android.graphics.drawable.GradientDrawable tbg =
                ViewStyler.createPaddedBackground(typeTag,
                        dp(8), dp(3), dp(8), dp(3));
        tbg.setCornerRadius(dp(12)); tbg.setColor(getTypeColor(type)); typeTag.setBackground(tbg);
        topRow.addView(typeTag);

        View space = new LinearLayout(requireContext());
        // This zero-width spacer with weight 1 takes up the leftover row width and pushes the
        // timestamp to the right edge.
        space.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1f)); topRow.addView(space);

        String raw = n.optString("createdAt", "");
        // Shows only the first ten characters, such as the date part of an ISO timestamp; a
        // shorter or missing value adds no timestamp at all.
        if (raw.length() >= 10) {
            TextView ts = new TextView(requireContext());
            ts.setText(raw.substring(0, 10)); ts.setTextSize(11f); ts.setTextColor(0xFF94A3B8);
            topRow.addView(ts);
        }
        card.addView(topRow);

        // Falls back from "message" to "title" and then to the literal "Notification" when the
        // keys are absent.
        String msg = n.optString("message", n.optString("title", "Notification"));
        TextView msgTv = new TextView(requireContext());
        ViewStyler.styleText(msgTv, msg, 14f, 0xFF0F172A);
        msgTv.setTypeface(null, Typeface.BOLD);
        msgTv.setPadding(0, dp(8), 0, dp(4));
        card.addView(msgTv);

        // Tries "schoolName" and then "school"; the school line is added only when the result is
        // non-empty.
        String school = n.optString("schoolName", n.optString("school", ""));
        if (!school.isEmpty()) {
            TextView schoolTv = new TextView(requireContext());
            ViewStyler.styleText(schoolTv, school, 12f, 0xFF64748B);
            card.addView(schoolTv);
        }
        return card;
    }

    /**
     * Tests substrings in order and the first match wins, so "REGISTER_REJECTED" gets the red
     * reject color and not amber; an unknown or empty type gets slate grey.
     */
    private int getTypeColor(String type) {
        if (type.contains("APPROVED") || type.contains("APPROVE")) return 0xFF22C55E;
        if (type.contains("REJECT")) return 0xFFEF4444;
        if (type.contains("REGISTER")) return 0xFFF59E0B;
        return 0xFF64748B;
    }

    private void markAllRead() {
        try {
            // PATCHes the body {"markAll": true} to the same role-dependent path that the list is
            // loaded from.
            JSONObject req = new JSONObject(); req.put("markAll", true);
            ApiClient.patch(notificationsEndpoint(), req, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                // The toast helpers belong to this anonymous callback, so this::, and they are
                // posted to the UI thread before they touch views.
                @Override public void onError(String m) { if (!isAdded()) return; requireActivity().runOnUiThread(this::showMarkFailedToast); }
                @Override public void onSuccess(JSONObject r) { if (!isAdded()) return; requireActivity().runOnUiThread(this::showMarkedReadToast); }
                private void showMarkedReadToast() {
                    Toast.makeText(requireContext(), "All notifications marked as read", Toast.LENGTH_SHORT).show();
                    // Resets the list the same way onRefreshRequested does, then reloads so the
                    // screen shows the server's updated state.
                    content.removeAllViews();
                    loading.setVisibility(View.VISIBLE);
                    content.setVisibility(View.GONE);
                    reloadData();
                }
                private void showMarkFailedToast() { Toast.makeText(requireContext(), "Failed to mark as read", Toast.LENGTH_SHORT).show(); }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Error", Toast.LENGTH_SHORT).show(); }
    }

    private String notificationsEndpoint() {
        // The constant goes on the left so that a null role takes the general path without
        // throwing; only SUPER_ADMIN gets the admin path.
        return "SUPER_ADMIN".equals(session.getRole()) ? "/api/v1/admin/notifications" : "/api/v1/notifications";
    }

    /**
     * Replaces everything in the content column with one centered grey message 60 dp below the
     * top; the empty, error and parse-failure cases all use it.
     */
    private void showEmptyMessage(String msg) {
        content.removeAllViews();
        TextView tv = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(tv, msg, 14f, 0xFF94A3B8, Gravity.CENTER);
        tv.setPadding(0, dp(60), 0, 0); content.addView(tv);
    }
}
