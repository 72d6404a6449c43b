/*
 * Builds a student results screen entirely in code: a swipe-to-refresh wrapper around a scroll
 * view that holds one vertical column, which is cleared and refilled on every load. loadResults
 * fetches JSON through ApiClient with the session's token and tenant slug. It then posts to the UI
 * thread, where buildUI draws report cards first and then subject marks grouped by exam, or
 * showEmpty draws a message. One progress bar instance is reused: reload reattaches it before each
 * fetch. Each callback returns early when the fragment is no longer added, because requireActivity
 * and requireContext throw when it is detached.
 */
package com.pelritia.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Student results: grouped by exam with subject-wise marks.
 * API: GET /api/v1/student/results
 */
public class StudentResultsFragment extends Fragment {

    private static final String TAG = "StudentResultsFrag";
    /**
     * Created in onCreateView, so it exists before onViewCreated starts the first fetch that reads
     * its token and tenant slug.
     */
    private SessionManager session;

    /**
     * The only container that rendering writes to; buildUI, showEmpty and reload each start by
     * calling removeAllViews on it.
     */
    private LinearLayout content;
    /**
     * Its layout params are set once in onCreateView, so re-adding it in reload keeps it centered
     * with the same top margin.
     */
    ProgressBar loading;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        // A SwipeRefreshLayout wraps a single scrollable child, which here is the ScrollView.
        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        // Stretches the column to at least the viewport height, so short content such as the empty
        // message still fills the screen and can be pulled to refresh.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = android.view.Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);
        // The pull gesture calls reload, and the refresh spinner keeps showing until either
        // callback calls setRefreshing(false).
        swipeRefresh.setOnRefreshListener(this::reload);
        return swipeRefresh;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so content, loading and session are already set
        // when the response arrives.
        loadResults();
    }

    /**
     * The earlier removeAllViews in buildUI or showEmpty detached the progress bar, and both
     * callbacks set it to GONE, so it must be re-added and made visible before the new fetch.
     */
    private void reload() {
        content.removeAllViews();
        content.addView(loading);
        loading.setVisibility(View.VISIBLE);
        loadResults();
    }

    /**
     * Lets other code in the package start the private reload on a given fragment instance.
     */
    static void reload(StudentResultsFragment f) { f.reload(); }

    private void loadResults() {
        // View changes are posted with runOnUiThread, because the callbacks run on whatever thread
        // ApiClient uses.
        ApiClient.get("/api/v1/student/results", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    JSONArray marks = response.optJSONArray("marks");
                    // Falls back from the "marks" key to "data". If both are missing, marks stays
                    // null, and buildUI treats null the same as an empty array.
                    if (marks == null) marks = response.optJSONArray("data");
                    JSONArray reportCards = response.optJSONArray("reportCards");
                    buildUI(marks, reportCards);
                });
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    loading.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    // The error text from ApiClient is not shown; the user always sees this fixed
                    // message.
                    showEmpty("Failed to load results");
                });
            }
        });
    }

    /**
     * Draws the page in a fixed order: header, report cards, grouped marks, then a bottom spacer.
     * Either section is left out when its array is null or empty.
     */
    void buildUI(JSONArray marks, JSONArray reportCards) {
        content.removeAllViews();
        content.addView(makeHeader());

        // The empty message appears only when both arrays have nothing. One non-empty array is
        // enough to render the page.
        if ((marks == null || marks.length() == 0) && (reportCards == null || reportCards.length() == 0)) {
            showEmpty("No results available yet");
            return;
        }

        // Build report cards section
        if (reportCards != null && reportCards.length() > 0) {
            TextView rcTitle = new TextView(requireContext());
            UiMessages.ViewStyler.applyText(rcTitle, "Report Cards", 16, 0xFF0F172A);
            LinearLayout.LayoutParams rtp = UiMessages.ViewStyler.makeLayoutParams(rcTitle, null, android.graphics.Typeface.BOLD, -2, -2);
            rtp.topMargin = dp(8); rtp.bottomMargin = dp(12); rtp.leftMargin = dp(16);
            rcTitle.setLayoutParams(rtp);
            content.addView(rcTitle);

            for (int i = 0; i < reportCards.length(); i++) {
                JSONObject rc = reportCards.optJSONObject(i);
                // Entries that are not JSON objects are skipped without any error.
                if (rc == null) continue;
                content.addView(makeReportCard(rc));
            }
        }

        // Group marks by exam
        if (marks != null && marks.length() > 0) {
            // LinkedHashMap keeps exams in first-seen order. For example, marks for Midterm,
            // Final, Midterm give a Midterm group of two entries followed by a Final group of one.
            LinkedHashMap<String, JSONArray> exams = new LinkedHashMap<>();

            for (int i = 0; i < marks.length(); i++) {
                JSONObject m = marks.optJSONObject(i);
                if (m == null) continue;
                // Looks up the camelCase key, then the lowercase key. Marks with neither key all
                // go into one group named "Exam".
                String examName = m.optString("examName", m.optString("examname", "Exam"));
                JSONArray group = exams.get(examName);
                if (group == null) {
                    group = new JSONArray();
                    exams.put(examName, group);
                }
                group.put(m);
            }

            // Section title
            TextView marksTitle = new TextView(requireContext());
            UiMessages.ViewStyler.applyText(marksTitle, "Subject Marks", 16, 0xFF0F172A);
            LinearLayout.LayoutParams mtp = UiMessages.ViewStyler.makeLayoutParams(marksTitle, null, android.graphics.Typeface.BOLD, -2, -2);
            // Uses a 12dp top margin when a report-card section sits above, to separate the two
            // sections, and 8dp otherwise, matching the report-card title.
            mtp.topMargin = dp(exams.size() > 0 && reportCards != null && reportCards.length() > 0 ? 12 : 8);
            mtp.bottomMargin = dp(12); mtp.leftMargin = dp(16);
            marksTitle.setLayoutParams(mtp);
            content.addView(marksTitle);

            for (Map.Entry<String, JSONArray> entry : exams.entrySet()) {
                LinearLayout examCard = makeExamGroup(entry.getKey(), entry.getValue());
                content.addView(examCard);
            }
        }

        // A 40dp blank view at the end, so the last card does not sit flush against the bottom
        // edge of the scroll view.
        View spacer = new View(requireContext());
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-1, dp(40));
        spacer.setLayoutParams(sp);
        content.addView(spacer);
    }

    /**
     * Returns a card with the exam name above a table of subject rows. The same loop adds up
     * obtained and maximum marks for the optional Total row.
     */
    private LinearLayout makeExamGroup(String examName, JSONArray subjects) {
        LinearLayout card = new LinearLayout(requireContext());
        LinearLayout.LayoutParams cp = UiMessages.ViewStyler.makeLinearParams(card, LinearLayout.VERTICAL, -1, -2);
        cp.leftMargin = dp(16); cp.rightMargin = dp(16); cp.bottomMargin = dp(12);
        card.setLayoutParams(cp);

        // Exam name header
        TextView examTitle = new TextView(requireContext());
        UiMessages.ViewStyler.applyText(examTitle, examName, 14, 0xFF2563EB);
        examTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        examTitle.setPadding(0, 0, 0, dp(8));
        card.addView(examTitle);

        // ── Marks table container ──
        LinearLayout tableCard = new LinearLayout(requireContext());
        tableCard.setOrientation(LinearLayout.VERTICAL);
        tableCard.setBackgroundResource(R.drawable.card_bg);
        tableCard.setPadding(dp(12), dp(8), dp(12), dp(8));

        // Only rows from JSON objects are added to the totals, and the sums are plain int
        // addition.
        int totalObtained = 0, totalMax = 0;
        for (int i = 0; i < subjects.length(); i++) {
            JSONObject m = subjects.optJSONObject(i);
            if (m == null) continue;
            String subject = m.optString("subject", m.optString("subjectname", ""));
            int obtained = m.optInt("marksObtained", m.optInt("marksobtained", 0));
            // A missing subject name shows as blank, missing obtained marks count as 0, and
            // missing maximum marks count as 100.
            int max = m.optInt("maxMarks", m.optInt("maxmarks", 100));
            totalObtained += obtained;
            totalMax += max;

            LinearLayout rowContainer = new LinearLayout(requireContext());
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            rowContainer.setGravity(android.view.Gravity.CENTER_VERTICAL);
            rowContainer.setPadding(dp(8), dp(8), dp(8), dp(8));
            // A divider goes before every row whose array index is above zero, so dividers fall
            // only between rows.
            if (i > 0) {
                // thin divider
                View divider = new View(requireContext());
                // The height of 1 is one raw pixel, not a dp value.
                LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-1, 1);
                divider.setLayoutParams(dlp);
                android.graphics.drawable.GradientDrawable db = new android.graphics.drawable.GradientDrawable();
                db.setColor(0xFFF1F5F9);
                divider.setBackground(db);
                tableCard.addView(divider);
            }

            TextView nameTv = new TextView(requireContext());
            UiMessages.ViewStyler.applyText(nameTv, subject, 13, 0xFF0F172A);
            nameTv.setTypeface(null, android.graphics.Typeface.BOLD);
            UiMessages.ViewStyler.applyWeight(0, -2, 1f, nameTv);
            rowContainer.addView(nameTv);

            TextView marksTv = new TextView(requireContext());
            marksTv.setText(obtained + "/" + max);
            marksTv.setTextSize(14);
            // Color code based on percentage
            double pct = max > 0 ? (100.0 * obtained / max) : 0;
            int markColor = pct >= 75 ? 0xFF059669 : pct >= 50 ? 0xFFF59E0B : 0xFFEF4444;
            marksTv.setTextColor(markColor);
            marksTv.setTypeface(null, android.graphics.Typeface.BOLD);
            rowContainer.addView(marksTv);

            tableCard.addView(rowContainer);
        }

        // Summary row
        if (subjects.length() > 1) {
            View divider = new View(requireContext());
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(-1, 1);
            divider.setLayoutParams(dlp);
            android.graphics.drawable.GradientDrawable db = new android.graphics.drawable.GradientDrawable();
            db.setColor(0xFFE2E8F0);
            divider.setBackground(db);
            tableCard.addView(divider);

            LinearLayout sumContainer = new LinearLayout(requireContext());
            sumContainer.setOrientation(LinearLayout.HORIZONTAL);
            sumContainer.setGravity(android.view.Gravity.CENTER_VERTICAL);
            sumContainer.setPadding(dp(8), dp(10), dp(8), dp(10));

            TextView sumLabel = new TextView(requireContext());
            UiMessages.ViewStyler.applyText(sumLabel, "Total", 14, 0xFF0F172A);
            sumLabel.setTypeface(null, android.graphics.Typeface.BOLD);
            UiMessages.ViewStyler.applyWeight(0, -2, 1f, sumLabel);
            sumContainer.addView(sumLabel);

            TextView sumTv = new TextView(requireContext());
            sumTv.setText(totalObtained + "/" + totalMax);
            sumTv.setTextSize(15);
            double pct = totalMax > 0 ? (100.0 * totalObtained / totalMax) : 0;
            int sumColor = pct >= 75 ? 0xFF059669 : pct >= 50 ? 0xFFF59E0B : 0xFFEF4444;
            sumTv.setTextColor(sumColor);
            sumTv.setTypeface(null, android.graphics.Typeface.BOLD);
            sumContainer.addView(sumTv);

            tableCard.addView(sumContainer);
        }

        card.addView(tableCard);
        return card;
    }

    /**
     * A new header view is made on every render, because the previous one was detached by
     * removeAllViews.
     */
    private TextView makeHeader() {
        TextView h = new TextView(requireContext());
        UiMessages.ViewStyler.applyText(h, "Results", 20, 0xFF0F172A);
        LinearLayout.LayoutParams hp = UiMessages.ViewStyler.makeLayoutParams(h, null, android.graphics.Typeface.BOLD, -2, -2);
        hp.topMargin = dp(16); hp.bottomMargin = dp(4); hp.leftMargin = dp(16);
        h.setLayoutParams(hp);
        return h;
    }

    private LinearLayout makeReportCard(JSONObject rc) {
        // Each field is looked up under its camelCase key and then its lowercase key. "--" stands
        // in for missing totals and percentages, and an empty string hides the optional parts.
        String examId = rc.optString("examId", rc.optString("examid", ""));
        String totalMarks = rc.optString("totalMarks", rc.optString("totalmarks", "--"));
        String percentage = rc.optString("percentage", "--");
        String grade = rc.optString("grade", "");
        String remarks = rc.optString("remarks", "");
        String createdAt = rc.optString("createdAt", rc.optString("createdat", ""));

        // Keeps only the first ten characters, which for an ISO-8601 timestamp is just the date.
        if (createdAt.length() > 10) createdAt = createdAt.substring(0, 10);

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
        cp.leftMargin = dp(16); cp.rightMargin = dp(16); cp.bottomMargin = dp(10);
        card.setLayoutParams(cp);

        // Header row
        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

        TextView title = new TextView(requireContext());
        UiMessages.ViewStyler.applyText(title, "Report Card", 15, 0xFF0F172A);
        title.setTypeface(null, android.graphics.Typeface.BOLD);
        UiMessages.ViewStyler.applyWeight(0, -2, 1f, title);
        headerRow.addView(title);

        // The grade badge is added only when a grade is present, so the title row can hold just
        // the title.
        if (!grade.isEmpty()) {
            TextView gradeTv = new TextView(requireContext());
            UiMessages.ViewStyler.applyLabeledText("Grade: ", grade, gradeTv, 12, 0xFF7C3AED);
            gradeTv.setTypeface(null, android.graphics.Typeface.BOLD);
            headerRow.addView(gradeTv);
        }

        card.addView(headerRow);

        // Stats row
        LinearLayout statsRow = new LinearLayout(requireContext());
        statsRow.setOrientation(LinearLayout.HORIZONTAL);
        statsRow.setPadding(0, dp(8), 0, 0);

        TextView marks = new TextView(requireContext());
        marks.setText("Total: " + totalMarks);
        marks.setTextSize(13);
        marks.setTextColor(0xFF64748B);
        statsRow.addView(marks);

        TextView pct = new TextView(requireContext());
        pct.setText("  \u2022  " + percentage + "%");
        pct.setTextSize(13);
        double pctVal = 0;
        // Text that does not parse, including the "--" default, leaves the value at 0. The
        // percentage then shows in red while still displaying the raw text, such as "--%".
        try { pctVal = Double.parseDouble(percentage); } catch (Exception ignored) {}
        int pctColor = pctVal >= 75 ? 0xFF059669 : pctVal >= 50 ? 0xFFF59E0B : 0xFFEF4444;
        pct.setTextColor(pctColor);
        pct.setTypeface(null, android.graphics.Typeface.BOLD);
        statsRow.addView(pct);

        // The date part is left out when there is no timestamp, so no trailing bullet appears.
        if (!createdAt.isEmpty()) {
            TextView date = new TextView(requireContext());
            UiMessages.ViewStyler.applyLabeledText("  \u2022  ", createdAt, date, 12, 0xFF94A3B8);
            statsRow.addView(date);
        }

        card.addView(statsRow);

        // Remarks get their own line under the stats row and only when they are not empty.
        if (!remarks.isEmpty()) {
            TextView rem = new TextView(requireContext());
            UiMessages.ViewStyler.applyText(rem, remarks, 12, 0xFF64748B);
            rem.setPadding(0, dp(4), 0, 0);
            card.addView(rem);
        }

        return card;
    }

    /**
     * Rebuilds the page as a header plus a centered grey message. It serves both the empty case
     * from buildUI and the error callback.
     */
    void showEmpty(String msg) {
        content.removeAllViews();
        content.addView(makeHeader());
        TextView tv = new TextView(requireContext());
        UiMessages.ViewStyler.applyCenteredText(tv, msg, 16, 0xFF94A3B8, android.view.Gravity.CENTER);
        tv.setPadding(0, dp(60), 0, 0);
        content.addView(tv);
    }

    /**
     * Multiplies by the screen density and truncates toward zero. For example, at density 2.75,
     * dp(16) gives 44 pixels.
     */
    private int dp(int dp) {
        return (int)(dp * getResources().getDisplayMetrics().density);
    }
}
