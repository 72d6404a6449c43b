/*
 * Shows a student's homework list in a screen built entirely in code: a swipe-to-refresh container
 * wrapping a scroll view and one vertical column. The first load and every pull-to-refresh request
 * the homework JSON through ApiClient with the session's token and tenant slug. Each callback
 * returns early if the fragment is no longer added, then switches to the UI thread, hides the
 * spinner and stops the refresh indicator. It then rebuilds the column from scratch: a header, a
 * pending/completed count card and one card per item, or a single message when the list is empty
 * or the request fails.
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

import com.pelritia.app.ViewStyler;

public class StudentHomeworkFragment extends Fragment {

    /**
     * The one column that every rebuild clears and refills; until a callback arrives it holds only
     * the spinner.
     */
    private LinearLayout content;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Created once and reused, because each rebuild detaches it and refreshContent adds the same
     * instance back.
     */
    ProgressBar loading;
    private SessionManager session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before loadHomework runs from onViewCreated, which reads the token and tenant
        // slug from it.
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        // Stretches the column to at least the viewport height, so the short empty-state message
        // still fills the screen.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams loadingLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        loadingLp.gravity = Gravity.CENTER;
        loadingLp.topMargin = dp(60);
        loading.setLayoutParams(loadingLp);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);
        // A pull gesture goes through refreshContent, which restores the spinner before reloading.
        swipeRefresh.setOnRefreshListener(this::refreshContent);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load relies on the spinner added in onCreateView, which stays visible until
        // onSuccess or onError hides it.
        loadHomework();
    }

    private void refreshContent() {
        // Clearing the content also removes the spinner, so it is added back; the rebuild in
        // buildUI or showEmpty replaces the whole list either way.
        content.removeAllViews();
        content.addView(loading);
        loading.setVisibility(View.VISIBLE);
        loadHomework();
    }

    /**
     * Package-visible static entry point to the same reload, for code that holds only a fragment
     * reference.
     */
    static void refreshContent(StudentHomeworkFragment f) { f.refreshContent(); }

    private void loadHomework() {
        ApiClient.get("/api/v1/student/homework", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // requireActivity throws once the fragment is detached, so a late response
                        // is dropped here instead.
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            loading.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            org.json.JSONArray homework = result.optJSONArray("homework");
                            // The list may come under "homework" or under "data"; if neither is an
                            // array, null reaches buildUI and the empty message is shown.
                            if (homework == null) homework = result.optJSONArray("data");
                            buildUI(homework);
                        });
                    }

                    @Override
                    public void onError(String error) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            loading.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            // The error text from the callback is not displayed; a fixed message
                            // replaces the content.
                            showEmpty("Failed to load homework");
                        });
                    }
                });
    }

    /**
     * The first removeAllViews also drops the spinner; the empty branch calls showEmpty, which
     * clears again and adds its own header, so the header never appears twice.
     */
    void buildUI(org.json.JSONArray homework) {
        content.removeAllViews();
        content.addView(makeHeader());

        if (homework == null || homework.length() == 0) {
            showEmpty("No homework assigned");
            return;
        }

        // The status is lowercased and matched against three done words; anything else, including
        // a missing status, counts as pending. For example, statuses "Done", "" and "late" give
        // completed 1 and pending 2. Entries that are not objects are skipped here and in the card
        // loop, so the two counts always add up to the number of cards.
        int pending = 0, completed = 0;
        for (int i = 0; i < homework.length(); i++) {
            JSONObject hw = homework.optJSONObject(i);
            if (hw == null) continue;
            String status = hw.optString("status", "").toLowerCase();
            if (status.equals("completed") || status.equals("done") || status.equals("submitted")) completed++;
            else pending++;
        }

        // Stats
        LinearLayout statsCard = makeCard();
        statsCard.setOrientation(LinearLayout.HORIZONTAL);
        statsCard.setGravity(Gravity.CENTER);
        statsCard.setPadding(dp(16), dp(14), dp(16), dp(14));

        LinearLayout col1 = new LinearLayout(requireContext());
        col1.setOrientation(LinearLayout.VERTICAL);
        col1.setGravity(Gravity.CENTER);
        // Zero width with weight 1 on both columns splits the card evenly on either side of the
        // divider.
        col1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView n1 = new TextView(requireContext());
        n1.setText(String.valueOf(pending));
        n1.setTextSize(24);
        n1.setTextColor(0xFFF59E0B);
        n1.setTypeface(null, Typeface.BOLD);
        n1.setGravity(Gravity.CENTER);
        col1.addView(n1);
        TextView l1 = new TextView(requireContext());
        ViewStyler.styleCenteredText(l1, "Pending", 12, 0xFF64748B, Gravity.CENTER);
        col1.addView(l1);
        statsCard.addView(col1);

        View div = new View(requireContext());
        // The divider is one raw pixel wide, not one dp, and 40dp tall.
        div.setLayoutParams(new LinearLayout.LayoutParams(1, dp(40)));
        GradientDrawable divBg = new GradientDrawable();
        divBg.setColor(0xFFE2E8F0);
        div.setBackground(divBg);
        statsCard.addView(div);

        LinearLayout col2 = new LinearLayout(requireContext());
        col2.setOrientation(LinearLayout.VERTICAL);
        col2.setGravity(Gravity.CENTER);
        col2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView n2 = new TextView(requireContext());
        n2.setText(String.valueOf(completed));
        n2.setTextSize(24);
        n2.setTextColor(0xFF059669);
        n2.setTypeface(null, Typeface.BOLD);
        n2.setGravity(Gravity.CENTER);
        col2.addView(n2);
        TextView l2 = new TextView(requireContext());
        ViewStyler.styleCenteredText(l2, "Completed", 12, 0xFF64748B, Gravity.CENTER);
        col2.addView(l2);
        statsCard.addView(col2);

        content.addView(statsCard);

        TextView allLabel = new TextView(requireContext());
        ViewStyler.styleText(allLabel, "All Homework", 16, 0xFF0F172A);
        LinearLayout.LayoutParams allLp = ViewStyler.createLayoutParams(allLabel, null, Typeface.BOLD, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        allLp.topMargin = dp(8);
        allLp.bottomMargin = dp(12);
        allLp.leftMargin = dp(16);
        allLabel.setLayoutParams(allLp);
        content.addView(allLabel);

        // Cards follow the array's order and skip the same non-object entries as the counting
        // pass.
        for (int i = 0; i < homework.length(); i++) {
            JSONObject hw = homework.optJSONObject(i);
            if (hw == null) continue;
            content.addView(makeHomeworkCard(hw));
        }
        // Trailing space so the last card can scroll clear of the bottom edge.
        View bottomSpacer = new View(requireContext());
        bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(40)));
        content.addView(bottomSpacer);
    }

    /**
     * Shared card container with 16dp side margins and a 12dp bottom margin; only the stats card
     * uses it here.
     */
    private LinearLayout makeCard() {
        LinearLayout c = new LinearLayout(requireContext());
        c.setOrientation(LinearLayout.VERTICAL);
        c.setBackgroundResource(R.drawable.card_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.leftMargin = dp(16);
        lp.rightMargin = dp(16);
        lp.bottomMargin = dp(12);
        c.setLayoutParams(lp);
        return c;
    }

    /**
     * A new header is built on every call because each rebuild discards the previous one along
     * with the rest of the column.
     */
    private TextView makeHeader() {
        TextView t = new TextView(requireContext());
        ViewStyler.styleText(t, "Homework", 20, 0xFF0F172A);
        LinearLayout.LayoutParams hp = ViewStyler.createLayoutParams(t, null, Typeface.BOLD, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hp.topMargin = dp(16);
        hp.bottomMargin = dp(4);
        hp.leftMargin = dp(16);
        t.setLayoutParams(hp);
        return t;
    }

    private LinearLayout makeHomeworkCard(JSONObject hw) {
        String title = hw.optString("title", "Homework");
        String subject = hw.optString("subject", "");
        String description = hw.optString("description", "");
        // Prefers "dueDate", then "due_date", then an empty string; the inner fallback lookup is
        // evaluated even when "dueDate" is present.
        String dueDate = hw.optString("dueDate", hw.optString("due_date", ""));
        String status = hw.optString("status", "pending");
        // Only the first ten characters are kept, so a longer date-time value loses its trailing
        // time part; shorter values stay whole.
        if (dueDate.length() > 10) dueDate = dueDate.substring(0, 10);

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        cardLp.leftMargin = dp(16);
        cardLp.rightMargin = dp(16);
        cardLp.bottomMargin = dp(10);
        card.setLayoutParams(cardLp);

        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleV = new TextView(requireContext());
        ViewStyler.styleText(titleV, title, 15, 0xFF0F172A);
        titleV.setTypeface(null, Typeface.BOLD);
        // The title takes the remaining width, which pushes the subject badge to the right end of
        // the row.
        ViewStyler.applyWeight(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1, titleV);
        header.addView(titleV);

        // The subject badge is added only for a non-empty subject.
        if (!subject.isEmpty()) {
            TextView sub = new TextView(requireContext());
            ViewStyler.styleText(sub, subject, 11, 0xFF7C3AED);
            sub.setTypeface(null, Typeface.BOLD);
            GradientDrawable subBg = new GradientDrawable();
            ViewStyler.applyBadgeStyle(subBg, dp(8), 0x187C3AED, sub, subBg);
            sub.setPadding(dp(8), dp(3), dp(8), dp(3));
            header.addView(sub);
        }

        card.addView(header);

        if (!description.isEmpty()) {
            TextView desc = new TextView(requireContext());
            // Long descriptions are cut to 120 characters plus "...", so a 200-character text
            // shows as 123 characters.
            String preview = description.length() > 120 ? description.substring(0, 120) + "..." : description;
            ViewStyler.styleText(desc, preview, 13, 0xFF64748B);
            desc.setPadding(0, dp(6), 0, 0);
            card.addView(desc);
        }

        // Bottom row: due date + status
        LinearLayout bottom = new LinearLayout(requireContext());
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(0, dp(8), 0, 0);

        // Without a due date the status badge starts the row but keeps its 8dp left margin.
        if (!dueDate.isEmpty()) {
            TextView due = new TextView(requireContext());
            ViewStyler.styleLabel("Due: ", dueDate, due, 12, 0xFFF59E0B);
            due.setTypeface(null, Typeface.BOLD);
            bottom.addView(due);
        }

        TextView statusBadge = new TextView(requireContext());
        statusBadge.setText(status.toUpperCase());
        statusBadge.setTextSize(11);
        statusBadge.setTextColor(0xFFFFFFFF);
        statusBadge.setTypeface(null, Typeface.BOLD);
        GradientDrawable statusBg = ViewStyler.createPaddedBackground(statusBadge, dp(8), dp(3), dp(8), dp(3));
        statusBg.setCornerRadius(dp(8));
        // Uses the same three done words as the counting pass, ignoring case, so green badges
        // match the Completed count and amber badges match Pending; change both places together.
        statusBg.setColor(status.equalsIgnoreCase("completed") || status.equalsIgnoreCase("done") || status.equalsIgnoreCase("submitted") ? 0xFF059669 : 0xFFF59E0B);
        statusBadge.setBackground(statusBg);
        LinearLayout.LayoutParams sbLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        sbLp.leftMargin = dp(8);
        statusBadge.setLayoutParams(sbLp);
        bottom.addView(statusBadge);

        card.addView(bottom);
        return card;
    }

    /**
     * Replaces everything in the column, spinner included, with the header and one centred
     * message; it is used both for an empty list and for a failed request.
     */
    void showEmpty(String msg) {
        content.removeAllViews();
        content.addView(makeHeader());
        TextView t = new TextView(requireContext());
        ViewStyler.styleCenteredText(t, msg, 16, 0xFF94A3B8, Gravity.CENTER);
        t.setPadding(0, dp(60), 0, 0);
        content.addView(t);
    }

    private int dp(int val) {
        // Multiplies by the screen density and truncates toward zero; for example, 16 at density
        // 2.75 gives 44 pixels.
        return (int) (val * getResources().getDisplayMetrics().density);
    }
}
