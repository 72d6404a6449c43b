/*
 * Lets a super admin browse demo requests loaded from /api/v1/admin/demo-requests, filter them by
 * status with a row of chips, and act on each card. onViewCreated creates the SessionManager and
 * calls reloadRequests. That call replaces the requests list on the UI thread and then calls
 * render, which recolours the chips and rebuilds the cards. A chip tap changes filter and
 * re-renders locally without a network call. A status choice instead sends a PATCH whose callback
 * reloads the whole list.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demo requests sent by schools: list with a status filter, contact, status change and details.
 */
public class SuperAdminDemoRequestsFragment extends Fragment {
    /**
     * FILTERS is STATUSES plus ALL. Each chip is tagged with its key from this array, and render
     * compares that tag with filter to choose the highlighted chip.
     */
    private static final String[] FILTERS = {"ALL", "NEW", "CONTACTED", "SCHEDULED", "CONVERTED", "REJECTED"};
    /**
     * The same array is given to the status dialog's listener, so the tapped position maps back to
     * the status string at that index.
     */
    private static final String[] STATUSES = {"NEW", "CONTACTED", "SCHEDULED", "CONVERTED", "REJECTED"};

    /**
     * session is assigned in onViewCreated, and reloadRequests reads its token, so loading must
     * not start before then.
     */
    private SessionManager session;
    /**
     * requests holds only JSON objects from the last successful load, with no filtering; the
     * filter is applied at render time.
     */
    private final List<JSONObject> requests = new ArrayList<>();
    /**
     * filter starts at ALL, so every request shows until a chip is tapped.
     */
    private String filter = "ALL";
    private ProgressBar loading;
    private LinearLayout content, filterRow;
    private SwipeRefreshLayout swipeRefresh;

    public SuperAdminDemoRequestsFragment() {}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view tree is built in code: the SwipeRefreshLayout wraps a ScrollView, which
        // wraps a vertical root holding the chip strip, the spinner and the content list.
        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(16));

        HorizontalScrollView chips = new HorizontalScrollView(requireContext());
        chips.setHorizontalScrollBarEnabled(false);
        filterRow = new LinearLayout(requireContext());
        filterRow.setOrientation(LinearLayout.HORIZONTAL);
        filterRow.setPadding(0, 0, 0, dpToPx(10));
        for (String key : FILTERS) {
            TextView c = chip(key, 0xFF64748B, 0xFFE2E8F0);
            c.setTag(key);
            // Each chip's listener carries its own key. The tag set just above is what render
            // reads back to highlight that chip.
            c.setOnClickListener(new FragmentClickListener(25, this, key));
            filterRow.addView(c);
        }
        chips.addView(filterRow);
        root.addView(chips);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lpL = new LinearLayout.LayoutParams(-2, -2);
        lpL.gravity = Gravity.CENTER;
        lpL.topMargin = dpToPx(60);
        loading.setLayoutParams(lpL);
        root.addView(loading);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // content stays hidden until showContent runs, so only the spinner is visible during the
        // first load.
        content.setVisibility(View.GONE);
        root.addView(content);

        scroll.addView(root);
        swipeRefresh.addView(scroll);
        swipeRefresh.setOnRefreshListener(new RefreshDispatcher(this, 28));
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        // session must be set before reloadRequests, because the request reads its token.
        reloadRequests(this);
    }

    static void reloadRequests(SuperAdminDemoRequestsFragment f) {
        ApiClient.get("/api/v1/admin/demo-requests", f.session.getToken(), null, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!f.isAdded()) return;
                f.requireActivity().runOnUiThread(() -> {
                    // The list is cleared and refilled on every success, so a pull-to-refresh
                    // never duplicates entries. Array items that are not objects are skipped, and
                    // a missing requests array leaves the list empty.
                    f.requests.clear();
                    JSONArray arr = response.optJSONArray("requests");
                    for (int i = 0; arr != null && i < arr.length(); i++) {
                        if (arr.optJSONObject(i) != null) f.requests.add(arr.optJSONObject(i));
                    }
                    f.render();
                });
            }

            @Override
            public void onError(String error) {
                if (!f.isAdded()) return;
                f.requireActivity().runOnUiThread(() -> {
                    // On error the cards on screen give way to the retry message. requests keeps
                    // the old data, so a later chip tap renders it again.
                    f.showContent();
                    f.content.removeAllViews();
                    f.content.addView(f.message("Connection error. Pull to retry."));
                });
            }
        });
    }

    private void showContent() {
        loading.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // This also stops the refresh indicator, so both the first load and a pull-to-refresh end
        // here.
        swipeRefresh.setRefreshing(false);
    }

    private void render() {
        showContent();
        content.removeAllViews();
        for (int i = 0; i < filterRow.getChildCount(); i++) {
            TextView c = (TextView) filterRow.getChildAt(i);
            boolean on = filter.equals(c.getTag());
            c.setTextColor(on ? 0xFFFFFFFF : 0xFF64748B);
            ((GradientDrawable) c.getBackground()).setColor(on ? 0xFF2563EB : 0xFFE2E8F0);
        }
        int shown = 0;
        for (JSONObject r : requests) {
            // A request without a status counts as NEW. For example, with filter SCHEDULED both
            // NEW and CONTACTED entries are skipped.
            if (!"ALL".equals(filter) && !filter.equals(r.optString("status", "NEW"))) continue;
            content.addView(makeCard(r));
            shown++;
        }
        // The empty-state text tells "no data at all" apart from "data hidden by the filter".
        if (shown == 0) content.addView(message(requests.isEmpty() ? "No demo requests yet" : "No requests match this filter"));
    }

    private LinearLayout makeCard(JSONObject r) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.bottomMargin = dpToPx(10);
        card.setLayoutParams(lp);
        LinearLayout top = new LinearLayout(requireContext());
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout info = new LinearLayout(requireContext());
        info.setOrientation(LinearLayout.VERTICAL);
        info.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        addLine(info, r.optString("schoolName", ""), 15, 0xFF0F172A, true);
        addLine(info, r.optString("contactName", "") + "  •  " + r.optString("city", ""), 13, 0xFF475569, false);
        // A missing or non-numeric studentCount reads as 0, which gives "0 students".
        addLine(info, r.optInt("studentCount", 0) + " students  •  " + r.optString("createdAt", ""), 12, 0xFF94A3B8, false);
        top.addView(info);
        String status = r.optString("status", "NEW");
        top.addView(UiKit.pill(requireContext(), status, 0xFFFFFFFF, UiUtils.getStatusColor(status)));
        card.addView(top);
        LinearLayout actions = new LinearLayout(requireContext());
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.END);
        actions.setPadding(0, dpToPx(8), 0, 0);
        TextView contact = chip("Contact", 0xFF2563EB, 0xFFEFF6FF);
        // Each of the three listeners captures the same request object r, with a different
        // selector number.
        contact.setOnClickListener(new SuperAdminDemoRequestsClickListener(this, r, 0));
        actions.addView(contact);
        TextView statusBtn = chip("Status", 0xFF7C3AED, 0xFFF5F3FF);
        statusBtn.setOnClickListener(new SuperAdminDemoRequestsClickListener(this, r, 1));
        actions.addView(statusBtn);
        card.addView(actions);
        card.setClickable(true);
        card.setOnClickListener(new SuperAdminDemoRequestsClickListener(this, r, 2));
        return card;
    }

    // ─── Glue entry points ────────────────────────────

    static void onDemoRequestClick(SuperAdminDemoRequestsFragment f, String filter, View v) {
        // Only the local filter changes, and render reuses the requests that are already loaded,
        // without a network call.
        f.filter = filter;
        f.render();
    }

    /** A phone is dialled; with none, an e-mail is started. */
    static void onRequestActionClicked(SuperAdminDemoRequestsFragment f, JSONObject item, View v) {
        String phone = item.optString("phone", ""), email = item.optString("email", "");
        // A value only needs to be non-empty to be used. With neither phone nor email, a toast
        // appears instead of an activity.
        if (!phone.isEmpty()) f.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        else if (!email.isEmpty()) f.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        else Toast.makeText(f.requireContext(), "No contact details", Toast.LENGTH_SHORT).show();
    }

    static void onRequestStatusClicked(SuperAdminDemoRequestsFragment f, JSONObject item, View v) {
        new AlertDialog.Builder(f.requireContext())
                .setTitle("Set status")
                .setItems(STATUSES, new DialogButtonClickListener2(f, STATUSES, item, 8))
                .show();
    }

    static void onDemoRequestOptionSelected(SuperAdminDemoRequestsFragment f, String[] options, JSONObject item, DialogInterface d, int which) {
        try {
            JSONObject body = new JSONObject();
            // A request without an id is sent with an empty string as its id.
            body.put("id", item.optString("id", ""));
            // which indexes options directly. For example, which 2 with STATUSES gives
            // "SCHEDULED".
            body.put("status", options[which]);
            // The PATCH reply goes to SuperAdminDemoRequestsFragment$4, which reloads the list on
            // success.
            ApiClient.patch("/api/v1/admin/demo-requests", body, f.session.getToken(), null, new SuperAdminDemoRequestsFragment$4(f));
        } catch (JSONException e) {
            Toast.makeText(f.requireContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    static void onRequestDetailsClicked(SuperAdminDemoRequestsFragment f, JSONObject item, View v) {
        // Missing fields become empty strings, studentCount becomes 0 and status becomes NEW, so
        // every label always appears. The free-text message follows after a blank line.
        String text = "Contact: " + item.optString("contactName", "")
                + "\nEmail: " + item.optString("email", "")
                + "\nPhone: " + item.optString("phone", "")
                + "\nCity: " + item.optString("city", "")
                + "\nStudents: " + item.optInt("studentCount", 0)
                + "\nPreferred date: " + item.optString("preferredDate", "")
                + "\nStatus: " + item.optString("status", "NEW")
                + "\nReceived: " + item.optString("createdAt", "")
                + "\n\n" + item.optString("message", "");
        new AlertDialog.Builder(f.requireContext())
                .setTitle(item.optString("schoolName", "Demo request"))
                .setMessage(text)
                .setPositiveButton("OK", new DialogButtonClickListener(1))
                .show();
    }

    /**
     * All three dialog handlers only dismiss the dialog.
     */
    static void onDialogOk(DialogInterface d, int which) { d.dismiss(); }
    static void onDialogCancel(DialogInterface d, int which) { d.dismiss(); }
    static void onDialogClose(DialogInterface d, int which) { d.dismiss(); }

    // ─── Helpers ──────────────────────────────────────

    private TextView message(String text) {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(tv, text, 14, 0xFF94A3B8, Gravity.CENTER);
        // The 60dp top padding matches the spinner's top margin, so the message appears where the
        // spinner was.
        tv.setPadding(0, dpToPx(60), 0, 0);
        return tv;
    }

    private void addLine(LinearLayout parent, String text, float size, int color, boolean bold) {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleText(tv, text, size, color);
        if (bold) tv.setTypeface(null, Typeface.BOLD);
        parent.addView(tv);
    }

    private TextView chip(String text, int color, int bgColor) {
        TextView btn = new TextView(requireContext());
        ViewStyler.styleText(btn, text, 12, color);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));
        btn.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dpToPx(16));
        bg.setColor(bgColor);
        btn.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.leftMargin = dpToPx(6);
        btn.setLayoutParams(lp);
        return btn;
    }

    /**
     * The result is cut toward zero. For example, 10dp at density 2.625 gives 26.25 and then 26px.
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }
}
