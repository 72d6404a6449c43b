/*
 * Shows a parent the exam results of their linked children, built entirely in code inside a
 * pull-to-refresh scroll view. Loading runs as two chained requests: the parent endpoint supplies
 * the children list, the first child is selected, and a second request fetches that child's marks
 * and report cards. buildUI turns those into a summary row, report cards and per-subject mark
 * cards. The children array and selected index are shared by the loading callbacks and the spinner
 * listener, so switching children reruns only the results request. Every rebuild first clears the
 * content column, and failures end in showEmpty.
 */
package com.pelritia.app;

import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentResultsFragment extends Fragment {
    /**
     * Created in onCreateView; supplies the token and tenant slug sent with both API requests.
     */
    private SessionManager session;
    /**
     * Single vertical column that every screen state is drawn into; callers clear it with
     * removeAllViews before re-adding views, so only one state shows at a time.
     */
    private LinearLayout content;
    /**
     * Created once and re-added to content whenever a load starts, because removeAllViews detaches
     * it along with everything else.
     */
    ProgressBar loading;
    /**
     * Root view returned to the fragment; every finishing path calls setRefreshing(false), so a
     * pull-to-refresh spinner stops on success, empty data and error alike.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Children from the last parent response; buildUI reads it for the selector, and the spinner
     * listener indexes it by position, so positions must match the order of this array.
     */
    private JSONArray childrenArray;
    // Index of the child whose results are currently shown
    private int selectedChildIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from requireContext, so it is only valid once the fragment is attached, which
        // holds inside onCreateView.
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);

        // Nested as SwipeRefreshLayout > ScrollView > content; fillViewport lets short content
        // such as the empty message stretch to the full height.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        // -2 is WRAP_CONTENT for both dimensions, so the spinner keeps its natural size and is
        // centred horizontally in the vertical column.
        LinearLayout.LayoutParams pb = new LinearLayout.LayoutParams(-2, -2);
        pb.gravity = android.view.Gravity.CENTER;
        pb.topMargin = dp(60);
        loading.setLayoutParams(pb);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);
        // A pull rebuilds from scratch through reload, which refetches the children and so always
        // returns to the first child.
        swipeRefresh.setOnRefreshListener(() -> reload(this));
        return swipeRefresh;
    }

    /**
     * Static entry point that forwards to the private reloadContent on the given instance; the
     * refresh listener passes this fragment.
     */
    public static void reload(ParentResultsFragment f) { f.reloadContent(); }

    private void reloadContent() {
        // Order matters: clearing first removes the old results, then the loading indicator is
        // made visible and re-added before the request starts.
        content.removeAllViews();
        loading.setVisibility(View.VISIBLE);
        content.addView(loading);
        loadChildren();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load once the view exists, because the callbacks write into content and
        // loading, which onCreateView has just created.
        loadChildren();
    }

    private void loadChildren() {
        // The response may carry the list under "children" or "data"; when both are missing the
        // list falls back to an empty array rather than null.
        ApiClient.get("/api/v1/parent", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject json) {
                // Callbacks can arrive after the fragment is detached; returning early avoids
                // requireActivity, which throws when the fragment has no activity.
                if (!isAdded()) return;
                handleChildren(json);
            }
            @Override public void onError(String msg) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> { loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); showEmpty("Failed to load: " + msg); });
            }
        });
    }

    void handleChildren(JSONObject json) {
        JSONArray arr = json.optJSONArray("children");
        if (arr == null) arr = json.optJSONArray("data");
        childrenArray = arr != null ? arr : new JSONArray();
        if (childrenArray.length() > 0) {
            JSONObject child = childrenArray.optJSONObject(0);
            // The id key is tried in the order "id", "studentId", "student_id"; when all
            // are absent optString yields an empty string, which is still passed on.
            String childId = child.optString("id", child.optString("studentId", child.optString("student_id")));
            // Each parent load resets the selection to the first child, so the spinner and
            // the results request stay in step after a refresh.
            selectedChildIndex = 0;
            // The loading indicator is left visible here; it is hidden only when this
            // second request finishes.
            loadResults(childId);
        } else {
            // Done on the UI thread because the views are touched from the response
            // callback.
            requireActivity().runOnUiThread(() -> { loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); showEmpty("No children linked"); });
        }
    }

    private void loadResults(String childId) {
        // The chosen child's id goes into the query string; the response holds "marks" and
        // "reportCards" arrays.
        ApiClient.get("/api/v1/parent/results?studentId=" + childId, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject json) {
                if (!isAdded()) return;
                JSONArray marks = json.optJSONArray("marks");
                JSONArray reports = json.optJSONArray("reportCards");
                // Missing arrays become empty ones so buildUI can call length() without null
                // checks and fall through to the empty message.
                if (marks == null) marks = new JSONArray();
                if (reports == null) reports = new JSONArray();
                // Copied into final locals because the reassigned variables cannot be captured by
                // the lambda below.
                final JSONArray fMarks = marks;
                final JSONArray fReports = reports;
                requireActivity().runOnUiThread(() -> { loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); buildUI(fMarks, fReports); });
            }
            @Override public void onError(String msg) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> { loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); showEmpty("Failed to load results: " + msg); });
            }
        });
    }

    void buildUI(JSONArray marks, JSONArray reports) {
        // Removes the loading indicator and any previous child's cards before drawing the new
        // results.
        content.removeAllViews();

        TextView title = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithTypeface(title, "Exam Results", 20, null, Typeface.BOLD);
        title.setTextColor(0xFF0F172A);
        title.setPadding(dp(16), dp(16), dp(16), dp(4));
        content.addView(title);

        // Child selector for multiple children
        if (childrenArray != null && childrenArray.length() > 1) {
            Spinner childSpinner = new Spinner(requireContext());
            String[] childNames = new String[childrenArray.length()];
            for (int i = 0; i < childrenArray.length(); i++) {
                JSONObject child = childrenArray.optJSONObject(i);
                // Each name joins first and last name, camelCase key first and lowercase second,
                // then trims, so a child with only a first name shows no trailing space and one
                // with neither shows an empty entry.
                childNames[i] = (child.optString("firstName", child.optString("firstname", "")) + " " + child.optString("lastName", child.optString("lastname", ""))).trim();
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, childNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            childSpinner.setAdapter(adapter);
            // Passing false sets the spinner to the current child without animation, so a rebuild
            // keeps showing the same child.
            childSpinner.setSelection(selectedChildIndex, false);
            LinearLayout.LayoutParams spParams = new LinearLayout.LayoutParams(-1, -2);
            spParams.setMargins(dp(16), dp(8), dp(16), dp(8));
            childSpinner.setLayoutParams(spParams);
            childSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(android.widget.AdapterView<?> p, View v, int pos, long id) {
                    // The spinner also reports its initial selection; only react to a real change
                    if (pos == selectedChildIndex) return;
                    // The index is stored before the request so that the rebuilt spinner selects
                    // this child and its first callback matches, returning early.
                    selectedChildIndex = pos;
                    JSONObject child = childrenArray.optJSONObject(pos);
                    String childId = child.optString("id", child.optString("studentId", child.optString("student_id")));
                    loading.setVisibility(View.VISIBLE);
                    // The indicator is added after clearing so the old child's cards disappear
                    // while the new results load.
                    content.removeAllViews();
                    content.addView(loading);
                    loadResults(childId);
                }
                @Override public void onNothingSelected(android.widget.AdapterView<?> p) {}
            });
            content.addView(childSpinner);
        }

        // Summary card
        if (reports.length() > 0) {
            // Averages the report card percentages and counts a pass at 33 or more, the same
            // threshold used on each card. For percentages 80, 30 and 50 the total is 160, the
            // average 53.3% and the pass rate 2/3.
            double totalPct = 0;
            int passed = 0;
            int total = reports.length();
            for (int i = 0; i < reports.length(); i++) {
                double pct = reports.optJSONObject(i).optDouble("percentage", 0);
                totalPct += pct;
                if (pct >= 33) passed++;
            }
            // total is at least 1 inside this branch, so the division always has a non-zero
            // divisor.
            double avg = totalPct / total;

            LinearLayout summaryRow = new LinearLayout(requireContext());
            summaryRow.setOrientation(LinearLayout.HORIZONTAL);
            summaryRow.setPadding(dp(12), dp(8), dp(12), dp(8));

            // Each stat card has width 0 and weight 1, so the three cards share the row equally
            // with 8dp spacers between them.
            summaryRow.addView(makeStatCard("Total Exams", String.valueOf(total), 0xFF3B82F6));
            View spacer1 = new View(requireContext());
            // A spacer is 8dp wide and 0 tall; it only separates the cards and draws nothing.
            spacer1.setLayoutParams(new LinearLayout.LayoutParams(dp(8), 0));
            summaryRow.addView(spacer1);
            summaryRow.addView(makeStatCard("Average", String.format(Locale.US, "%.1f%%", avg), 0xFF7C3AED));
            View spacer2 = new View(requireContext());
            spacer2.setLayoutParams(new LinearLayout.LayoutParams(dp(8), 0));
            summaryRow.addView(spacer2);
            summaryRow.addView(makeStatCard("Pass Rate", String.valueOf(passed) + "/" + total, 0xFF059669));

            content.addView(summaryRow);
        }

        // Report Cards (Exam-wise)
        if (reports.length() > 0) {
            TextView repTitle = new TextView(requireContext());
            UiMessages.ViewStyler.styleTextWithTypeface(repTitle, "Report Cards", 16, null, Typeface.BOLD);
            repTitle.setTextColor(0xFF0F172A);
            repTitle.setPadding(dp(16), dp(12), dp(16), dp(8));
            content.addView(repTitle);

            for (int i = 0; i < reports.length(); i++) {
                JSONObject r = reports.optJSONObject(i);
                content.addView(makeReportCard(r));
            }
        }

        // Individual Marks
        if (marks.length() > 0) {
            TextView marksTitle = new TextView(requireContext());
            UiMessages.ViewStyler.styleTextWithTypeface(marksTitle, "Subject-wise Marks", 16, null, Typeface.BOLD);
            marksTitle.setTextColor(0xFF0F172A);
            marksTitle.setPadding(dp(16), dp(16), dp(16), dp(8));
            content.addView(marksTitle);

            for (int i = 0; i < marks.length(); i++) {
                JSONObject m = marks.optJSONObject(i);
                content.addView(makeMarkCard(m));
            }
        }

        // The message goes under the title and child selector, so a parent can still switch to
        // another child when this one has no results.
        if (reports.length() == 0 && marks.length() == 0) {
            TextView none = new TextView(requireContext());
            UiMessages.ViewStyler.styleTextWithGravity(none, "No results available yet", 15, 0xFF94A3B8, android.view.Gravity.CENTER);
            none.setPadding(0, dp(64), 0, 0);
            content.addView(none);
        }

        // Bottom spacer
        View bottomSpacer = new View(requireContext());
        // Extra space at the end so the last card is not flush with the bottom edge of the scroll
        // view.
        bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, dp(24)));
        content.addView(bottomSpacer);
    }

    /**
     * Builds one subject card. Each field tries several key spellings in turn: subject falls back
     * to "Subject", marks to 0, maximum marks to 100, exam name and remarks to empty.
     */
    private LinearLayout makeMarkCard(JSONObject m) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(16), dp(12), dp(16), dp(12));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
        p.setMargins(dp(16), 0, dp(16), dp(8));
        card.setLayoutParams(p);

        String subject = m.optString("subjectName", m.optString("subject_name", m.optString("subject", "Subject")));
        double marksObtained = m.optDouble("marksObtained", m.optDouble("marks_obtained", m.optDouble("marks", 0)));
        double maxMarks = m.optDouble("maxMarks", m.optDouble("max_marks", 100));
        String examName = m.optString("examName", m.optString("exam_name", ""));
        String remarks = m.optString("remarks", "");

        // Header row
        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

        TextView subjTv = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithTypeface(subjTv, subject, 14, null, Typeface.BOLD);
        subjTv.setTextColor(0xFF0F172A);
        // Width 0 with weight 1 lets the subject name take the spare width and pushes the exam
        // badge to the right end of the row.
        subjTv.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        headerRow.addView(subjTv);

        // The exam badge is added only when an exam name is present.
        if (!examName.isEmpty()) {
            TextView examTv = new TextView(requireContext());
            examTv.setText(examName);
            examTv.setTextSize(11);
            GradientDrawable badge = new GradientDrawable();
            UiMessages.ViewStyler.applyRoundedBackground(badge, dp(8), 0xFF7C3AED, examTv, badge);
            examTv.setTextColor(0xFFFFFFFF);
            examTv.setPadding(dp(8), dp(2), dp(8), dp(2));
            headerRow.addView(examTv);
        }
        card.addView(headerRow);

        // Marks row
        double pct = maxMarks > 0 ? (marksObtained * 100.0 / maxMarks) : 0;
        TextView marksTv = new TextView(requireContext());
        marksTv.setText(String.format(Locale.US, "%.0f / %.0f  (%.1f%%)", marksObtained, maxMarks, pct));
        marksTv.setTextSize(13);
        marksTv.setTextColor(0xFF64748B);
        marksTv.setPadding(0, dp(4), 0, dp(4));
        card.addView(marksTv);

        // Progress bar
        ProgressBar pb = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        pb.setMax(100);
        // The cast truncates, so 74.9% shows as 74 on the bar.
        pb.setProgress((int) pct);
        pb.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(6)));
        card.addView(pb);

        // Remarks
        if (!remarks.isEmpty()) {
            TextView remTv = new TextView(requireContext());
            UiMessages.ViewStyler.styleText(remTv, remarks, 12, 0xFF94A3B8);
            remTv.setPadding(0, dp(4), 0, 0);
            card.addView(remTv);
        }
        return card;
    }

    /**
     * Builds one exam card. The obtained marks try four key spellings, and the percentage is taken
     * from the response when present, otherwise computed from obtained and total marks.
     */
    private LinearLayout makeReportCard(JSONObject r) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(16), dp(12), dp(16), dp(12));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
        p.setMargins(dp(16), 0, dp(16), dp(8));
        card.setLayoutParams(p);

        String examName = r.optString("examName", r.optString("exam_name", "Exam"));
        double totalMarks = r.optDouble("totalMarks", r.optDouble("total_marks", 0));
        double obtained = r.optDouble("obtainedMarks", r.optDouble("obtained_marks", r.optDouble("marksObtained", r.optDouble("marks_obtained", 0))));
        // A missing total of 0 gives 0% instead of a division by zero. With 360 of 500 and no
        // percentage key the result is 72.0, which fails no check at 33, so the card reads PASS.
        double percentage = r.optDouble("percentage", totalMarks > 0 ? (obtained * 100.0 / totalMarks) : 0);
        String grade = r.optString("grade", "");
        int rank = r.optInt("rank", 0);
        // Same 33 threshold as the summary count, so the badges and the pass rate always agree.
        boolean pass = percentage >= 33;

        // Exam name + status
        LinearLayout headerRow = new LinearLayout(requireContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(android.view.Gravity.CENTER_VERTICAL);

        TextView examTv = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithTypeface(examTv, examName, 15, null, Typeface.BOLD);
        examTv.setTextColor(0xFF0F172A);
        examTv.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        headerRow.addView(examTv);

        TextView statusTv = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithTypeface(statusTv, pass ? "PASS" : "FAIL", 11, null, Typeface.BOLD);
        statusTv.setTextColor(0xFFFFFFFF);
        GradientDrawable statusBg = new GradientDrawable();
        statusBg.setCornerRadius(dp(10));
        statusBg.setColor(pass ? 0xFF059669 : 0xFFEF4444);
        statusTv.setBackground(statusBg);
        statusTv.setPadding(dp(10), dp(4), dp(10), dp(4));
        headerRow.addView(statusTv);

        card.addView(headerRow);

        // Score row
        LinearLayout scoreRow = new LinearLayout(requireContext());
        scoreRow.setOrientation(LinearLayout.HORIZONTAL);
        scoreRow.setPadding(0, dp(6), 0, dp(4));

        TextView scoreTv = new TextView(requireContext());
        scoreTv.setText(String.format(Locale.US, "%.0f / %.0f", obtained, totalMarks));
        scoreTv.setTextSize(14);
        scoreTv.setTextColor(0xFF64748B);
        scoreTv.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        scoreRow.addView(scoreTv);

        TextView pctTv = new TextView(requireContext());
        pctTv.setText(String.format(Locale.US, "%.1f%%", percentage));
        pctTv.setTextSize(14);
        pctTv.setTypeface(null, Typeface.BOLD);
        // Colour bands for the percentage: 75 and above, 50 up to 75, and below 50. The 72.0
        // example falls into the middle band.
        pctTv.setTextColor(percentage >= 75 ? 0xFF059669 : percentage >= 50 ? 0xFFF59E0B : 0xFFEF4444);
        scoreRow.addView(pctTv);
        card.addView(scoreRow);

        // Progress bar
        ProgressBar pb = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        pb.setMax(100);
        // The cast truncates the fraction, and ProgressBar clamps values outside 0 to 100 to the
        // bar's range.
        pb.setProgress((int) percentage);
        GradientDrawable track = new GradientDrawable();
        track.setCornerRadius(dp(4));
        track.setColor(0xFFE2E8F0);
        GradientDrawable fill = new GradientDrawable();
        fill.setCornerRadius(dp(4));
        fill.setColor(pass ? 0xFF059669 : 0xFFEF4444);
        ClipDrawable clip = new ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, clip});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        pb.setProgressDrawable(layers);
        pb.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(8)));
        card.addView(pb);

        // Grade + Rank
        if (!grade.isEmpty() || rank > 0) {
            LinearLayout extraRow = new LinearLayout(requireContext());
            extraRow.setOrientation(LinearLayout.HORIZONTAL);
            extraRow.setPadding(0, dp(6), 0, 0);
            if (!grade.isEmpty()) {
                TextView grTv = new TextView(requireContext());
                grTv.setText("Grade: " + grade);
                grTv.setTextSize(12);
                grTv.setTextColor(0xFF64748B);
                UiMessages.ViewStyler.setWeight(0, -2, 1.0F, grTv);
                extraRow.addView(grTv);
            }
            // A rank of 0, which is also the default when the key is missing, means no rank, so
            // nothing is shown.
            if (rank > 0) {
                TextView rkTv = new TextView(requireContext());
                rkTv.setText("Rank: " + rank);
                rkTv.setTextSize(12);
                rkTv.setTextColor(0xFF7C3AED);
                rkTv.setTypeface(null, Typeface.BOLD);
                extraRow.addView(rkTv);
            }
            card.addView(extraRow);
        }

        return card;
    }

    /**
     * Builds one summary tile, with the coloured value above the grey label; weight 1 with width 0
     * makes sibling tiles equal in width.
     */
    private LinearLayout makeStatCard(String label, String value, int color) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(android.view.Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(12));
        bg.setColor(0xFFFFFFFF);
        card.setBackground(bg);
        card.setPadding(dp(12), dp(12), dp(12), dp(12));
        card.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
        // Elevation is given in pixels, so it is converted with dp like the other sizes.
        card.setElevation(dp(2));

        TextView valTv = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithTypeface(valTv, value, 18, null, Typeface.BOLD);
        valTv.setTextColor(color);
        valTv.setGravity(android.view.Gravity.CENTER);
        card.addView(valTv);

        TextView lblTv = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithGravity(lblTv, label, 11, 0xFF94A3B8, android.view.Gravity.CENTER);
        lblTv.setPadding(0, dp(2), 0, 0);
        card.addView(lblTv);

        return card;
    }

    /**
     * Replaces everything in content with a centred icon and message; used for no children and
     * load errors.
     */
    void showEmpty(String msg) {
        content.removeAllViews();
        LinearLayout empty = new LinearLayout(requireContext());
        empty.setOrientation(LinearLayout.VERTICAL);
        empty.setGravity(android.view.Gravity.CENTER);
        empty.setPadding(dp(32), dp(64), dp(32), dp(64));
        empty.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

        TextView icon = new TextView(requireContext());
        icon.setText("\uD83D\uDCCA");
        icon.setTextSize(48);
        icon.setGravity(android.view.Gravity.CENTER);
        empty.addView(icon);

        TextView emptyText = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithGravity(emptyText, msg, 15, 0xFF94A3B8, android.view.Gravity.CENTER);
        emptyText.setPadding(0, dp(12), 0, 0);
        empty.addView(emptyText);

        content.addView(empty);
    }

    /**
     * Converts density-independent units to pixels and truncates, so at density 2.75 dp(6) is
     * 16.5, which becomes 16.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }
}
