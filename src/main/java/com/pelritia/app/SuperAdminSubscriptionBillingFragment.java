/*
 * Builds an admin screen entirely in code: a row of tab chips, a spinner and a content column,
 * inside a ScrollView wrapped by a SwipeRefreshLayout. Tapping a chip or pulling to refresh calls
 * load, which reads currentTab to pick an endpoint. The first two tabs fetch school payments into
 * the payments list and draw them with renderPayments. The third fetches per-school subscription
 * status into schools and draws summary stats and cards with renderStatus. Approve, reject,
 * reminder and invoice-backfill actions each confirm in a dialog, POST with the session token,
 * toast the result and then call load again.
 */
package com.pelritia.app;

import android.app.AlertDialog;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

/**
 * Keeps three pieces of state shared by every render and action path: the selected tab index and
 * the two lists last fetched. session must be set in onViewCreated before any load runs, because
 * every request reads its token.
 */
public class SuperAdminSubscriptionBillingFragment extends Fragment {

    private static final String TAG = "SuperAdminSubBilling";
    /**
     * The array index is the tab index stored in currentTab. Indexes 0 and 1 both use the payments
     * endpoint and index 2 uses the status endpoint, so reordering these labels changes which
     * request each chip sends.
     */
    private static final String[] TABS = {"Awaiting Approval", "All Payments", "Subscription Status"};

    /**
     * Assigned in onViewCreated, before the first load, since load and all POST actions call
     * getToken on it.
     */
    private SessionManager session;
    /**
     * The single container that renderPayments, renderStatus and showError clear and refill, so
     * only one tab's views are ever shown at a time.
     */
    private LinearLayout content;
    private ProgressBar loading;
    private LinearLayout tabsRow;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Besides choosing the endpoint in load, this also picks the empty-list message and decides
     * whether payment cards get Approve and Reject buttons, which appear on tab 0 only.
     */
    private int currentTab = 0;
    /**
     * Cleared and refilled on each successful payments response. An error response leaves the old
     * entries here but replaces the visible content with the error text.
     */
    private ArrayList<JSONObject> payments = new ArrayList<>();
    /**
     * Filled only by the status-tab request. renderStatus derives every counter and the revenue
     * total from it.
     */
    private ArrayList<JSONObject> schools = new ArrayList<>();

    /**
     * Builds the whole hierarchy without XML. It returns the SwipeRefreshLayout, which holds the
     * ScrollView as its single child, so the pull gesture works over the scrolled content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(requireContext());
        // Fill-viewport stretches the inner layout to at least the screen height, so the pull area
        // and the centered empty messages still cover the screen when the list is short.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        // Tab row
        tabsRow = new LinearLayout(requireContext());
        tabsRow.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal padding matches the content column's 16dp, so the chips line up with the
        // cards below them.
        tabsRow.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(6));
        layout.addView(tabsRow);

        // Loading
        loading = new ProgressBar(requireContext());
        // Centered with a 60dp top margin, so the spinner sits below the tabs while content is
        // hidden.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.gravity = Gravity.CENTER;
        listParams.topMargin = dpToPx(60);
        loading.setLayoutParams(listParams);
        layout.addView(loading);

        // Content
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(16));
        // Starts hidden. load toggles it with the spinner, so the two are never visible together
        // once a response arrives.
        content.setVisibility(View.GONE);
        layout.addView(content);

        scrollView.addView(layout);

        // Swipe to refresh
        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);
        // A pull refetches only the currently selected tab, through the same load path a chip tap
        // uses.
        swipeRefresh.setOnRefreshListener(this::load);
        swipeRefresh.addView(scrollView);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: the session must exist before load reads the token, and the chips are
        // drawn first so a tab is highlighted while data loads.
        super.onViewCreated(view, savedInstanceState);
        session = new SessionManager(requireContext());
        renderTabs();
        load();
    }

    // ─── Tabs ────────────────────────────────────────
    private void renderTabs() {
        // Rebuilds all chips from scratch on every call, so the highlight follows currentTab
        // without tracking the previous chip. Clearing first prevents duplicate chips.
        tabsRow.removeAllViews();
        for (int i = 0; i < TABS.length; i++) {
            // A copy of the loop counter is captured because the click lambda needs an effectively
            // final value.
            final int idx = i;
            TextView chip = new TextView(requireContext());
            chip.setText(TABS[i]);
            chip.setTextSize(12);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dpToPx(12), 0, dpToPx(12), 0);
            // The selected chip gets the filled primary background and bold white text. The others
            // use the light chip background with grey text.
            if (i == currentTab) {
                chip.setTextColor(0xFFFFFFFF);
                chip.setBackgroundResource(R.drawable.btn_primary_small);
                chip.setTypeface(null, Typeface.BOLD);
            } else {
                chip.setTextColor(0xFF64748B);
                chip.setBackgroundResource(R.drawable.bg_chip_light);
            }
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(32));
            p.rightMargin = dpToPx(6);
            chip.setLayoutParams(p);
            // Sets the tab, redraws the chips to move the highlight, then refetches. Tapping the
            // already selected chip still triggers a fresh request.
            chip.setOnClickListener(v -> {
                currentTab = idx;
                renderTabs();
                load();
            });
            tabsRow.addView(chip);
        }
    }

    // ─── Load ────────────────────────────────────────
    private void load() {
        // Shows the spinner and hides old content before the request, so stale cards from another
        // tab are not visible while waiting.
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
        // Clears the pull indicator at once, since the in-page ProgressBar is what shows the
        // progress.
        swipeRefresh.setRefreshing(false);

        // Tabs 0 and 1 share one endpoint and differ only in the query: tab 0 requests
        // status=PENDING and tab 1 requests status=ALL.
        if (currentTab <= 1) {
            String statusParam = currentTab == 0 ? "PENDING" : "ALL";
            String url = "/api/v1/admin/school-payments?status=" + statusParam;
            ApiClient.get(url, session.getToken(), null, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    // The response can arrive after the fragment has been detached. Returning
                    // early avoids touching views, and avoids requireContext throwing, on a
                    // fragment no longer attached.
                    if (!isAdded()) return;
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    try {
                        // A missing or non-array payments key becomes an empty array, which leads
                        // to the empty-state message rather than an error.
                        JSONArray arr = res.optJSONArray("payments");
                        if (arr == null) arr = new JSONArray();
                        payments.clear();
                        for (int i = 0; i < arr.length(); i++) payments.add(arr.getJSONObject(i));
                    } catch (Exception ex) { payments.clear(); }
                    renderPayments();
                }
                @Override
                public void onError(String msg) {
                    if (!isAdded()) return;
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    showError("Failed to load payments: " + msg);
                }
            });
        } else {
            // The status tab uses a GET on the same path that remindAll and remindOne POST to.
            String url = "/api/v1/admin/subscription-status";
            ApiClient.get(url, session.getToken(), null, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (!isAdded()) return;
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    try {
                        // Same fallback as the payments branch: a missing key yields an empty
                        // schools list and the "No schools found" message.
                        JSONArray arr = res.optJSONArray("schools");
                        if (arr == null) arr = new JSONArray();
                        schools.clear();
                        for (int i = 0; i < arr.length(); i++) schools.add(arr.getJSONObject(i));
                    } catch (Exception ex) { schools.clear(); }
                    renderStatus();
                }
                @Override
                public void onError(String msg) {
                    if (!isAdded()) return;
                    loading.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    showError("Failed to load subscription status: " + msg);
                }
            });
        }
    }

    // ─── Render Payments ─────────────────────────────
    private void renderPayments() {
        // Clears whatever the previous render or error left before adding cards.
        content.removeAllViews();
        if (payments.isEmpty()) {
            TextView empty = new TextView(requireContext());
            // The message depends on the tab: tab 0 says nothing is awaiting approval, tab 1 says
            // there are no payments at all.
            ViewStyler.styleText(empty, currentTab == 0 ? "No payments awaiting approval \ud83c\udf89" : "No payments yet",
                    14, 0xFF94A3B8, Gravity.CENTER);
            empty.setPadding(0, dpToPx(40), 0, 0);
            content.addView(empty);
            return;
        }
        // One card per payment, in the order the server returned them.
        for (JSONObject p : payments) {
            content.addView(makePaymentCard(p));
        }
    }

    private LinearLayout makePaymentCard(JSONObject p) {
        // pStr tries the exact key, then its lowercase form, so both camelCase and lowercase
        // server fields are read.
        String schoolName = pStr(p, "schoolName");
        String status = pStr(p, "status");
        String planType = pStr(p, "planType");
        String paymentMode = pStr(p, "paymentMode");
        String utr = pStr(p, "utr");
        // Tries the camelCase key, then the lowercase one, then falls back to 0. A missing total
        // therefore shows as ₹0 rather than being left out.
        double grandTotal = p.optDouble("grandTotal", p.optDouble("grandtotal", 0));
        String createdAt = pStr(p, "createdAt");

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p2.bottomMargin = dpToPx(10);
        card.setLayoutParams(p2);

        // Top row: school name + badge
        LinearLayout topRow = new LinearLayout(requireContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout nameCol = new LinearLayout(requireContext());
        nameCol.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the name column take all remaining width, which pushes the
        // status badge to the right edge.
        nameCol.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView nameTv = new TextView(requireContext());
        // An empty school name shows the placeholder "School" instead of a blank title.
        ViewStyler.styleText(nameTv, schoolName.isEmpty() ? "School" : schoolName, 15, 0xFF0F172A);
        nameTv.setTypeface(null, Typeface.BOLD);
        nameCol.addView(nameTv);

        // Starts from the amount formatted by formatMoney. Plan type and payment mode are added
        // through joinText with a bullet separator, and each is skipped when empty.
        String meta = "₹" + formatMoney(grandTotal);
        if (!planType.isEmpty()) meta = ViewStyler.joinText(meta, "  •  ", planType);
        if (!paymentMode.isEmpty()) meta = ViewStyler.joinText(meta, "  •  ", paymentMode);
        TextView metaTv = new TextView(requireContext());
        ViewStyler.styleText(metaTv, meta, 12, 0xFF64748B);
        nameCol.addView(metaTv);

        topRow.addView(nameCol);
        topRow.addView(makeStatusBadge(status));
        card.addView(topRow);

        // UTR
        if (!utr.isEmpty()) {
            TextView utrTv = new TextView(requireContext());
            ViewStyler.styleLabel("UTR: ", utr, utrTv, 11, 0xFF94A3B8);
            utrTv.setPadding(0, dpToPx(6), 0, 0);
            card.addView(utrTv);
        }

        // Date
        if (!createdAt.isEmpty()) {
            TextView dateTv = new TextView(requireContext());
            ViewStyler.styleText(dateTv, createdAt, 10, 0xFFCBD5E1);
            dateTv.setPadding(0, dpToPx(4), 0, 0);
            card.addView(dateTv);
        }

        // Approve/Reject buttons (only on pending tab)
        if (currentTab == 0 && ("PENDING".equalsIgnoreCase(status) || "SUBMITTED".equalsIgnoreCase(status))) {
            LinearLayout actions = new LinearLayout(requireContext());
            actions.setOrientation(LinearLayout.HORIZONTAL);
            actions.setPadding(0, dpToPx(10), 0, 0);

            TextView approveBtn = new TextView(requireContext());
            ViewStyler.styleButton(approveBtn, "Approve & Activate", 12, null, Typeface.BOLD);
            approveBtn.setGravity(Gravity.CENTER);
            approveBtn.setTextColor(0xFFFFFFFF);
            approveBtn.setBackgroundResource(R.drawable.btn_outline_green);
            // Approve and Reject both use weight 1 with zero width, so they split the row equally.
            // The right margin on Approve keeps a gap between them.
            LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(0, dpToPx(38), 1);
            ap.rightMargin = dpToPx(6);
            approveBtn.setLayoutParams(ap);
            // The lambda captures this card's JSONObject, so the dialog and the POST act on the
            // same payment whose id was drawn.
            approveBtn.setOnClickListener(v -> confirmAction(p, "APPROVE"));
            actions.addView(approveBtn);

            TextView rejectBtn = new TextView(requireContext());
            ViewStyler.styleButton(rejectBtn, "Reject", 12, null, Typeface.BOLD);
            rejectBtn.setGravity(Gravity.CENTER);
            rejectBtn.setTextColor(0xFFDC2626);
            rejectBtn.setBackgroundResource(R.drawable.btn_outline_red);
            rejectBtn.setLayoutParams(new LinearLayout.LayoutParams(0, dpToPx(38), 1));
            rejectBtn.setOnClickListener(v -> confirmAction(p, "REJECT"));
            actions.addView(rejectBtn);

            card.addView(actions);
        }

        // Tapping the card body opens the breakdown dialog. The buttons have their own click
        // listeners, so tapping them runs the action instead.
        card.setOnClickListener(v -> showPaymentDetails(p));
        return card;
    }

    // ─── Render Status ───────────────────────────────
    private void renderStatus() {
        // Called only from the status-tab success path, with schools already replaced.
        content.removeAllViews();
        if (schools.isEmpty()) {
            TextView empty = new TextView(requireContext());
            ViewStyler.styleText(empty, "No schools found", 14, 0xFF94A3B8, Gravity.CENTER);
            empty.setPadding(0, dpToPx(40), 0, 0);
            content.addView(empty);
            return;
        }

        // Summary stat row
        int totalSchools = schools.size();
        // Each school falls into at most one of these four buckets, and statuses such as REJECTED
        // count only toward the total. For example, statuses PAID, PAID, TRIAL, REJECTED give
        // total 4, paid 2, trial 1, due 0, no payment 0.
        int activeCount = 0, trialCount = 0, dueCount = 0, noPayCount = 0;
        double totalRevenue = 0;
        for (JSONObject s : schools) {
            String st = s.optString("status", "");
            if ("PAID".equalsIgnoreCase(st)) activeCount++;
            if ("TRIAL".equalsIgnoreCase(st)) trialCount++;
            if ("TRIAL_EXPIRED".equalsIgnoreCase(st)) dueCount++;
            if ("NO_PAYMENT".equalsIgnoreCase(st)) noPayCount++;
            JSONObject lp = s.optJSONObject("lastPayment");
            // Revenue adds only the lastPayment grandTotal of PAID schools, so each school
            // contributes its latest payment at most once. Two paid schools with last totals 11800
            // and 5900 show as 17,700.
            if ("PAID".equalsIgnoreCase(st) && lp != null)
                totalRevenue += lp.optDouble("grandTotal", 0);
        }

        // Stats row 1
        LinearLayout statsRow1 = new LinearLayout(requireContext());
        statsRow1.setOrientation(LinearLayout.HORIZONTAL);
        statsRow1.setPadding(0, dpToPx(4), 0, dpToPx(6));
        // Row one holds four weighted cards, so each gets a quarter of the width. Row two holds
        // two, so each gets half.
        statsRow1.addView(makeStatCard("Total", String.valueOf(totalSchools), 0xFF3B82F6));
        statsRow1.addView(makeStatCard("Paid", String.valueOf(activeCount), 0xFF16A34A));
        statsRow1.addView(makeStatCard("On Trial", String.valueOf(trialCount), 0xFF3B82F6));
        statsRow1.addView(makeStatCard("Due", String.valueOf(dueCount), 0xFFF59E0B));
        content.addView(statsRow1);

        // Stats row 2
        LinearLayout statsRow2 = new LinearLayout(requireContext());
        statsRow2.setOrientation(LinearLayout.HORIZONTAL);
        statsRow2.setPadding(0, 0, 0, dpToPx(10));
        statsRow2.addView(makeStatCard("No Payment", String.valueOf(noPayCount), 0xFF64748B));
        statsRow2.addView(makeStatCard("Revenue (₹)", formatMoney(totalRevenue), 0xFF059669));
        content.addView(statsRow2);

        // Remind All button
        if (dueCount > 0) {
            // A final copy is needed for the click lambda. The dialog quotes this client-side
            // count, while remindAll asks the server to choose the due schools.
            final int due = dueCount;
            TextView remindAll = new TextView(requireContext());
            // The button exists only when at least one school is TRIAL_EXPIRED, so its label never
            // shows zero.
            remindAll.setText("🔔 Remind All Due (" + dueCount + ")");
            remindAll.setTextSize(13);
            remindAll.setTypeface(null, Typeface.BOLD);
            remindAll.setGravity(Gravity.CENTER);
            remindAll.setTextColor(0xFFFFFFFF);
            remindAll.setBackgroundResource(R.drawable.btn_primary_small);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(42));
            rp.bottomMargin = dpToPx(10);
            remindAll.setLayoutParams(rp);
            remindAll.setOnClickListener(v -> confirmRemindAll(due));
            content.addView(remindAll);
        }

        // Backfill button
        TextView backfill = new TextView(requireContext());
        // Shown whenever the list is non-empty, whatever the statuses. It is not shown on an empty
        // list because the method returns early.
        ViewStyler.styleButton(backfill, "🧾 Generate Missing Invoices", 13, null, Typeface.BOLD);
        backfill.setGravity(Gravity.CENTER);
        backfill.setTextColor(0xFFFFFFFF);
        backfill.setBackgroundResource(R.drawable.btn_primary_small);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(42));
        bp.bottomMargin = dpToPx(10);
        backfill.setLayoutParams(bp);
        backfill.setOnClickListener(v -> confirmBackfill());
        content.addView(backfill);

        // School status cards
        for (JSONObject s : schools) {
            // Status cards follow the stats and buttons, in server order.
            content.addView(makeStatusCard(s));
        }
    }

    /**
     * Zero width with weight 1 makes sibling cards share the row equally. Every card, including
     * the last, carries the 6dp right margin.
     */
    private View makeStatCard(String label, String value, int color) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.stat_card_bg);
        card.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.rightMargin = dpToPx(6);
        card.setLayoutParams(params);

        TextView valueTv = new TextView(requireContext());
        // The value is drawn large and bold in the card's accent color, above a small grey label.
        ViewStyler.styleText(valueTv, value, 14, color);
        valueTv.setTypeface(null, Typeface.BOLD);
        card.addView(valueTv);

        TextView labelTv = new TextView(requireContext());
        ViewStyler.styleText(labelTv, label, 9, 0xFF64748B);
        card.addView(labelTv);
        return card;
    }

    private LinearLayout makeStatusCard(JSONObject s) {
        // Only the school name has a lowercase-key fallback here. The other fields are read with
        // their camelCase keys alone and default to empty.
        String schoolName = s.optString("schoolName", s.optString("schoolname", ""));
        String status = s.optString("status", "");
        String slug = s.optString("slug", "");
        String planType = s.optString("planType", "");
        String email = s.optString("email", "");
        // Read as a double and truncated, so 3.7 becomes 3. A missing or non-numeric value becomes
        // 0, and then no day suffix appears on the badge.
        int dueDays = (int) s.optDouble("dueDays", 0);
        JSONObject lastPay = s.optJSONObject("lastPayment");
        // Empty when the school has no lastPayment object, so no "Paid:" entry is added to the
        // details.
        String lastPaidAt = lastPay != null ? lastPay.optString("paidAt", "") : "";

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p2.bottomMargin = dpToPx(10);
        card.setLayoutParams(p2);

        // Top row
        LinearLayout topRow = new LinearLayout(requireContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout nameCol = new LinearLayout(requireContext());
        nameCol.setOrientation(LinearLayout.VERTICAL);
        nameCol.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView nameTv = new TextView(requireContext());
        ViewStyler.styleText(nameTv, schoolName.isEmpty() ? "School" : schoolName, 15, 0xFF0F172A);
        nameTv.setTypeface(null, Typeface.BOLD);
        nameCol.addView(nameTv);

        if (!planType.isEmpty()) {
            TextView planTv = new TextView(requireContext());
            ViewStyler.styleText(planTv, planType, 11, 0xFF64748B);
            nameCol.addView(planTv);
        }
        topRow.addView(nameCol);
        // Passes dueDays, so an expired-trial badge can show the day count. Payment cards use the
        // one-argument form, which passes 0.
        topRow.addView(makeStatusBadge(status, dueDays));
        card.addView(topRow);

        // Details
        StringBuilder details = new StringBuilder();
        // The separator goes in only when something precedes it, so there is never a leading
        // bullet. With only email and slug the text is "✉ email  •  slug". With only a slug it is
        // the slug alone.
        if (!email.isEmpty()) details.append("✉ ").append(email);
        if (!slug.isEmpty()) details.append(details.length() > 0 ? "  •  " : "").append(slug);
        if (!lastPaidAt.isEmpty()) details.append(details.length() > 0 ? "  •  " : "").append("Paid: ").append(lastPaidAt);
        // When there is no email, slug or payment date, the details row is left out entirely.
        if (details.length() > 0) {
            TextView detailsTv = new TextView(requireContext());
            detailsTv.setText(details.toString());
            detailsTv.setTextSize(11);
            detailsTv.setTextColor(0xFF94A3B8);
            detailsTv.setPadding(0, dpToPx(6), 0, 0);
            card.addView(detailsTv);
        }

        // Action button
        if (isRemindable(status)) {
            // Only TRIAL_EXPIRED, NO_PAYMENT and REJECTED schools, as decided by isRemindable, get
            // a per-school reminder button.
            TextView remindBtn = new TextView(requireContext());
            ViewStyler.styleButton(remindBtn, "Send Reminder", 12, null, Typeface.BOLD);
            remindBtn.setGravity(Gravity.CENTER);
            remindBtn.setTextColor(0xFFFFFFFF);
            remindBtn.setBackgroundResource(R.drawable.btn_primary_small);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(38));
            rp.topMargin = dpToPx(10);
            remindBtn.setLayoutParams(rp);
            // The whole school object is passed, and remindOne reads its tenantId.
            remindBtn.setOnClickListener(v -> remindOne(s));
            card.addView(remindBtn);
        }

        return card;
    }

    // ─── Actions ─────────────────────────────────────
    private void confirmAction(JSONObject payment, String action) {
        // If no name field is present, pStr returns an empty string and the dialog text simply has
        // no name in it.
        String name = pStr(payment, "schoolName");
        boolean isApprove = "APPROVE".equals(action);

        // Nothing is sent until the positive button is pressed. Cancel only dismisses the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(isApprove ? "Approve Payment?" : "Reject Payment?")
                .setMessage(isApprove
                        ? ViewStyler.joinText(
                        "Approve the payment from ", name, "?\nThe subscription will be activated and a GST invoice will be generated.")
                        : ViewStyler.joinText(
                        "Reject the payment from ", name, "?\nThe school will stay on trial status."))
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .setPositiveButton(isApprove ? "Approve & Activate" : "Reject", (d, w) -> actOnPayment(payment, action))
                .show();
    }

    private void actOnPayment(JSONObject payment, String action) {
        try {
            JSONObject body = new JSONObject();
            // The id is sent as a string. A payment without an id sends an empty paymentId.
            body.put("paymentId", payment.optString("id", ""));
            body.put("action", action);
            // The note text follows the action: APPROVE gets the approval note and anything else
            // gets the rejection note.
            body.put("note", "APPROVE".equals(action) ? "Approved from Android" : "Rejected from Android");

            // On success the current tab reloads, so an approved or rejected payment drops out of
            // the PENDING list.
            ApiClient.post("/api/v1/admin/school-payments", body, session.getToken(), null, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (!isAdded()) return;
                    Toast.makeText(requireContext(),
                            "APPROVE".equals(action) ? "Payment approved — subscription activated + invoice generated" : "Payment rejected",
                            Toast.LENGTH_LONG).show();
                    load();
                }
                @Override
                public void onError(String msg) {
                    if (!isAdded()) return;
                    ViewStyler.showToast("Failed: ", msg, requireContext(), Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) {
            ViewStyler.showToast(e, new StringBuilder("Failed: "), requireContext(), Toast.LENGTH_LONG);
        }
    }

    /**
     * count is used only in the confirmation text. The request itself sends no count.
     */
    private void confirmRemindAll(int count) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Remind All Due?")
                .setMessage("Send payment-due email + WhatsApp reminders to all " + count + " overdue school(s)?")
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .setPositiveButton("Send", (d, w) -> remindAll())
                .show();
    }

    private void remindAll() {
        try {
            JSONObject body = new JSONObject();
            // Sends only the allDue flag, so the server decides which schools receive reminders.
            body.put("allDue", true);
            ApiClient.post("/api/v1/admin/subscription-status", body, session.getToken(), null, new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject res) {
                    if (!isAdded()) return;
                    // A missing reminded field reads as 0 in the toast.
                    int reminded = res.optInt("reminded", 0);
                    Toast.makeText(requireContext(), "Reminders sent to " + reminded + " due school(s)", Toast.LENGTH_LONG).show();
                    load();
                }
                @Override public void onError(String msg) {
                    if (!isAdded()) return;
                    ViewStyler.showToast("Failed: ", msg, requireContext(), Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) { ViewStyler.showToast(e, new StringBuilder("Failed: "), requireContext(), Toast.LENGTH_LONG); }
    }

    private void remindOne(JSONObject school) {
        try {
            JSONObject body = new JSONObject();
            // A school without a tenantId sends an empty string for it.
            body.put("tenantId", school.optString("tenantId", ""));
            ApiClient.post("/api/v1/admin/subscription-status", body, session.getToken(), null, new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject res) {
                    if (!isAdded()) return;
                    // Only the first result is read. With email "sent" and whatsapp
                    // "not_configured" the toast reads "Email: sent". If WhatsApp has any other
                    // value it is appended, for example "Email: sent · WhatsApp: sent". With no
                    // results the default "Reminder sent" stays.
                    JSONArray results = res.optJSONArray("results");
                    StringBuilder msg = new StringBuilder("Reminder sent");
                    if (results != null && results.length() > 0) {
                        JSONObject r = results.optJSONObject(0);
                        if (r != null) {
                            String email = r.optString("email", "skipped");
                            String whatsapp = r.optString("whatsapp", "not_configured");
                            // Clears the default text, so the per-channel summary replaces it
                            // rather than being appended to it.
                            msg.setLength(0);
                            msg.append("Email: ").append(email);
                            if (!"not_configured".equals(whatsapp)) msg.append(" · WhatsApp: ").append(whatsapp);
                        }
                    }
                    Toast.makeText(requireContext(), msg.toString(), Toast.LENGTH_LONG).show();
                    load();
                }
                @Override public void onError(String msg) {
                    if (!isAdded()) return;
                    ViewStyler.showToast("Failed: ", msg, requireContext(), Toast.LENGTH_LONG);
                }
            });
        } catch (Exception e) { ViewStyler.showToast(e, new StringBuilder("Failed: "), requireContext(), Toast.LENGTH_LONG); }
    }

    private void confirmBackfill() {
        new AlertDialog.Builder(requireContext())
                .setTitle("Generate Missing Invoices?")
                .setMessage("Create a GST invoice for every school that has a PAID subscription payment but no invoice yet?")
                .setNegativeButton("Cancel", (d, w) -> d.dismiss())
                .setPositiveButton("Generate", (d, w) -> runBackfill())
                .show();
    }

    private void runBackfill() {
        try {
            // Posts an empty JSON body, so the server alone decides which payments need invoices.
            ApiClient.post("/api/v1/admin/billing/backfill-invoices", new JSONObject(),
                    session.getToken(), null, new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (!isAdded()) return;
                            int created = res.optInt("created", 0);
                            int failed = res.optInt("failed", 0);
                            int skipped = res.optInt("skipped", 0);
                            StringBuilder msg = new StringBuilder();
                            // The message starts from the created count through formatDays. The
                            // skipped and failed counts are appended only when they are above
                            // zero.
                            msg.append(ViewStyler.formatDays(created, "Invoices generated for ", " school(s)"));
                            if (skipped > 0) msg.append(" · ").append(skipped).append(" skipped");
                            if (failed > 0) msg.append(" · ").append(failed).append(" failed");
                            Toast.makeText(requireContext(), msg.toString(), Toast.LENGTH_LONG).show();
                            // Reloads afterwards, even though this button lives on the status tab
                            // and the reload refetches that tab.
                            load();
                        }
                        @Override
                        public void onError(String msg) {
                            if (!isAdded()) return;
                            ViewStyler.showToast("Failed: ", msg, requireContext(), Toast.LENGTH_LONG);
                        }
                    });
        } catch (Exception e) {
            ViewStyler.showToast(e, new StringBuilder("Failed: "), requireContext(), Toast.LENGTH_LONG);
        }
    }

    private void showPaymentDetails(JSONObject p) {
        // Each row is a label and value pair. Amounts are read with camelCase then lowercase keys
        // and default to 0. The tax percentages in the labels are fixed text, not computed from
        // the amounts.
        String[][] rows = {
                {"School", pStr(p, "schoolName")},
                {"Plan", pStr(p, "planType")},
                {"Students", String.valueOf((int) p.optDouble("studentCount", p.optDouble("studentcount", 0)))},
                {"Subtotal", "₹" + formatMoney(p.optDouble("subTotal", p.optDouble("subtotal", 0)))},
                {"CGST (9%)", "₹" + formatMoney(p.optDouble("cgstAmount", p.optDouble("cgstamount", 0)))},
                {"SGST (9%)", "₹" + formatMoney(p.optDouble("sgstAmount", p.optDouble("sgstamount", 0)))},
                {"IGST (18%)", "₹" + formatMoney(p.optDouble("igstAmount", p.optDouble("igstamount", 0)))},
                {"GST Total", "₹" + formatMoney(p.optDouble("gstTotal", p.optDouble("gsttotal", 0)))},
                {"Grand Total", "₹" + formatMoney(p.optDouble("grandTotal", p.optDouble("grandtotal", 0)))},
                {"Mode", pStr(p, "paymentMode")},
                {"UTR", pStr(p, "utr")},
                {"Status", pStr(p, "status")},
                {"Date", pStr(p, "createdAt")},
        };

        LinearLayout dv = new LinearLayout(requireContext());
        dv.setOrientation(LinearLayout.VERTICAL);
        dv.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(4));
        for (String[] r : rows) {
            // Empty values are skipped. The "0" check matches only rows without a prefix, such as
            // Students. Money rows begin with ₹, so they still show at zero.
            if (r[1].isEmpty() || "0".equals(r[1])) continue;
            TextView tv = new TextView(requireContext());
            tv.setText(r[0] + ":  " + r[1]);
            tv.setTextSize(13);
            // The Grand Total row is drawn darker and bold so it stands out from the other rows.
            tv.setTextColor("Grand Total".equals(r[0]) ? 0xFF0F172A : 0xFF334155);
            tv.setTypeface("Grand Total".equals(r[0]) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tv.setPadding(0, dpToPx(4), 0, dpToPx(4));
            dv.addView(tv);
        }
        // The row views built above become the dialog's body. OK only dismisses it.
        new AlertDialog.Builder(requireContext())
                .setTitle("Payment Details")
                .setView(dv)
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .show();
    }

    // ─── Badge helpers ───────────────────────────────
    private TextView makeStatusBadge(String status) { return makeStatusBadge(status, 0); }

    // dueDays is appended to the label only for expired trials.
    private TextView makeStatusBadge(String status, int dueDays) {
        // status is never null here, because pStr and optString return empty strings. An empty
        // status falls to the default case and shows a blank grey badge.
        TextView badge = new TextView(requireContext());
        String label;
        int color;
        // Upper-casing makes the match case-insensitive, in line with the equalsIgnoreCase checks
        // elsewhere.
        switch (status.toUpperCase()) {
            case "PAID": label = "Paid · Active"; color = 0xFF16A34A; break;
            case "TRIAL": label = "On Trial"; color = 0xFF2563EB; break;
            // Only expired trials take the day suffix, built by formatDays from dueDays and added
            // only when dueDays is above zero.
            case "TRIAL_EXPIRED": label = "Due — Trial Ended"
                    + (dueDays > 0 ? ViewStyler.formatDays(dueDays, " · ", "d") : ""); color = 0xFFF59E0B; break;
            case "REJECTED": label = "Rejected"; color = 0xFFDC2626; break;
            case "NO_PAYMENT": label = "No Payment"; color = 0xFF64748B; break;
            // SUBMITTED and PENDING share a badge, matching the two statuses that get approve and
            // reject buttons.
            case "SUBMITTED":
            case "PENDING": label = "Awaiting Approval"; color = 0xFFF59E0B; break;
            // Unknown statuses are shown verbatim in neutral grey, so new server values still
            // display.
            default: label = status; color = 0xFF94A3B8; break;
        }
        ViewStyler.styleButton(badge, label, 10, null, Typeface.BOLD);
        badge.setGravity(Gravity.CENTER);
        
        // Use custom rounded background
        GradientDrawable bg = ViewStyler.createBadgeDrawable(badge, dpToPx(10), dpToPx(4), dpToPx(10), dpToPx(4));
        bg.setCornerRadius(dpToPx(10));
        // The mask keeps the RGB and replaces the alpha with 0x1A. For example, 0xFF16A34A becomes
        // 0x1A16A34A, a faint fill behind text of the same color.
        bg.setColor((0x1A000000 | (color & 0x00FFFFFF))); // 10% opacity of color
        // A 1dp border in the full color outlines the badge.
        bg.setStroke(dpToPx(1), color);
        badge.setBackground(bg);
        badge.setTextColor(color);
        return badge;
    }

    private boolean isRemindable(String status) {
        // Compared case-insensitively, like the counters in renderStatus.
        return "TRIAL_EXPIRED".equalsIgnoreCase(status)
                || "NO_PAYMENT".equalsIgnoreCase(status)
                || "REJECTED".equalsIgnoreCase(status);
    }

    // ─── Helpers ─────────────────────────────────────
    private void showError(String msg) {
        // Replaces all content with one red line. The payments or schools lists are left
        // unchanged.
        content.removeAllViews();
        TextView tv = new TextView(requireContext());
        tv.setText(msg);
        tv.setTextColor(0xFFDC2626);
        tv.setTextSize(13);
        tv.setPadding(dpToPx(8), dpToPx(12), dpToPx(8), 0);
        content.addView(tv);
    }

    /**
     * Looks up the exact key first, then its lowercase form. JSON null counts as missing, and
     * non-string values are turned into text with toString. For example, with only
     * "schoolname":"X" present, pStr(o, "schoolName") returns "X". A null object or a missing key
     * gives "".
     */
    private String pStr(JSONObject o, String k) {
        if (o == null) return "";
        Object v = o.opt(k);
        if (v != null && v != JSONObject.NULL) return v.toString();
        String lower = k.toLowerCase();
        if (!lower.equals(k)) {
            Object v2 = o.opt(lower);
            if (v2 != null && v2 != JSONObject.NULL) return v2.toString();
        }
        return "";
    }

    private String formatMoney(double amt) {
        // Uses the device locale's grouping with no decimals and half-up rounding, so in an
        // English locale 11800.5 becomes "11,801".
        return String.format(Locale.getDefault(), "%,.0f", amt);
    }

    private int dpToPx(int dp) {
        // The cast truncates. At density 2.75, 6dp gives 16.5, which becomes 16px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
    // Static forms for the click, dialog and refresh glue.
    static void approvePaymentClick(SuperAdminSubscriptionBillingFragment f, JSONObject p, View v) { f.confirmAction(p, "APPROVE"); }
    /**
     * Each wrapper forwards to the private instance method on the fragment passed in. Being inside
     * the class, it can reach private members directly.
     */
    static void rejectPaymentClick(SuperAdminSubscriptionBillingFragment f, JSONObject p, View v) { f.confirmAction(p, "REJECT"); }
    static void paymentDetailsClick(SuperAdminSubscriptionBillingFragment f, JSONObject p, View v) { f.showPaymentDetails(p); }
    static void remindOneClick(SuperAdminSubscriptionBillingFragment f, JSONObject s, View v) { f.remindOne(s); }
    /**
     * Does the same three steps as a chip tap, in the same order: set the index, redraw the chips,
     * refetch.
     */
    static void tabClick(SuperAdminSubscriptionBillingFragment f, int i, View v) { f.currentTab = i; f.renderTabs(); f.load(); }
    static void handleRemindAllClick(SuperAdminSubscriptionBillingFragment f, int due, View v) { f.confirmRemindAll(due); }
    /**
     * The dialog and button arguments are ignored. Only the fragment is used.
     */
    static void confirmBackfillClick(SuperAdminSubscriptionBillingFragment f, android.content.DialogInterface d, int w) { f.runBackfill(); }
    static void remindAllFromDialog(SuperAdminSubscriptionBillingFragment f, android.content.DialogInterface d, int w) { f.remindAll(); }
    /**
     * These dismiss helpers do only what the inline cancel and OK lambdas do.
     */
    static void dismissConfirmDialog(android.content.DialogInterface d, int w) { d.dismiss(); }
    static void dismissBackfillDialog(android.content.DialogInterface d, int w) { d.dismiss(); }
    static void dismissDetailsDialog(android.content.DialogInterface d, int w) { d.dismiss(); }
    static void dismissRemindDialog(android.content.DialogInterface d, int w) { d.dismiss(); }
    /**
     * Runs the payment action directly, without the confirmation dialog that confirmAction shows.
     */
    static void onBillingDialogConfirm(SuperAdminSubscriptionBillingFragment f, JSONObject p, String action, android.content.DialogInterface d, int w) { f.actOnPayment(p, action); }
    /**
     * Runs the same reload as a pull-to-refresh.
     */
    static void callLoad(SuperAdminSubscriptionBillingFragment f) { f.load(); }
    /**
     * Opens the backfill confirmation dialog, as the button's own listener does.
     */
    static void backfillClick(SuperAdminSubscriptionBillingFragment f, View v) { f.confirmBackfill(); }
}
