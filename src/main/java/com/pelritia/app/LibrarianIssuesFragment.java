/*
 * Fetches book-issue records from /api/v1/library/issues with the session token and tenant slug,
 * and renders each record as a card inside a pull-to-refresh scroll view built in code.
 * onCreateView builds the view tree with a spinner, and onViewCreated starts the request. The
 * callback posts the result to the UI thread, where applyIssues, or showLoadError on failure,
 * clears the list and rebuilds it under a fixed header. A swipe calls retryLoad, which restores
 * the spinner and repeats the request. The fields set in onCreateView are used by every later
 * step, so no load can start before the view exists.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

/**
 * Shows book issue records as cards with a status badge, dates and fine info.
 */
public class LibrarianIssuesFragment extends Fragment {

    /**
     * Created in onCreateView; it supplies the token and tenant slug for each request.
     */
    private SessionManager session;
    /**
     * Vertical list that every render clears and refills; it holds the spinner, the header, the
     * cards or the empty message.
     */
    private LinearLayout content;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created once and reused: retryLoad adds it back to content, and every render hides it.
     */
    private ProgressBar loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scrollView.addView(content);
        swipeRefresh.addView(scrollView);
        // A pull gesture reloads; applyIssues and showLoadError both call setRefreshing(false) to
        // stop the indicator.
        swipeRefresh.setOnRefreshListener(() -> retryLoad());

        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts only after the view tree exists, because the callbacks write into
        // content.
        loadIssues();
    }

    /**
     * Converts density-independent pixels to pixels, and the cast truncates: at density 2.75,
     * dp(14) is 38.5, which becomes 38.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private void retryLoad() {
        // Removing everything also drops the spinner, so it is added back before the reload.
        content.removeAllViews();
        content.addView(loading);
        loading.setVisibility(View.VISIBLE);
        loadIssues();
    }

    /**
     * The array is read under the key issues, with data as the fallback; if neither key exists,
     * applyIssues receives null and shows the empty message.
     */
    private void loadIssues() {
        ApiClient.get("/api/v1/library/issues", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Skips the work once the fragment is detached, because requireActivity
                        // would then throw IllegalStateException.
                        if (!isAdded()) return;
                        JSONArray issues = response.optJSONArray("issues");
                        if (issues == null) issues = response.optJSONArray("data");
                        // Copied to a final local because the lambda cannot capture a variable
                        // that was reassigned.
                        final JSONArray finalIssues = issues;
                        requireActivity().runOnUiThread(() -> applyIssues(finalIssues));
                    }

                    @Override
                    public void onError(String message) {
                        if (!isAdded()) return;
                        // The error text is not shown; the list shows only the header and a fixed
                        // failure message.
                        requireActivity().runOnUiThread(() -> showLoadError(LibrarianIssuesFragment.this));
                    }
                });
    }

    /**
     * Static entry point that runs the instance retry on the given fragment.
     */
    static void retryLoad(LibrarianIssuesFragment f) { f.retryLoad(); }

    /**
     * Repeats the reset steps of applyIssues, so a failed load leaves the same header layout, with
     * a failure message in place of cards.
     */
    static void showLoadError(LibrarianIssuesFragment f) {
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        f.content.removeAllViews();
        f.content.addView(f.makeHeader());
        f.showEmpty("Failed to load");
    }

    // Named load callback the glue dispatches to (the live request uses the inline one above).
    static class IssuesCallback implements ApiClient.ApiCallback {
        /**
         * The fragment the result is applied to; both callbacks check isAdded on it before
         * touching the UI.
         */
        final LibrarianIssuesFragment fragment;
        IssuesCallback(LibrarianIssuesFragment fragment) { this.fragment = fragment; }
        /**
         * Applies an array that was already extracted, with no attachment check, so the caller
         * must be on the UI thread with the view created.
         */
        static void runOnSuccessUi(IssuesCallback cb, JSONArray issues) { cb.fragment.applyIssues(issues); }
        @Override public void onSuccess(JSONObject response) {
            if (!fragment.isAdded()) return;
            JSONArray issues = response.optJSONArray("issues");
            // Same issues-then-data lookup as the inline callback, so both accept either response
            // shape.
            if (issues == null) issues = response.optJSONArray("data");
            fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, issues, 10));
        }
        @Override public void onError(String message) {
            // Failures go to a LibrarianIssuesFragment$1 built for the same fragment, and only
            // while that fragment is attached.
            if (fragment.isAdded()) new LibrarianIssuesFragment$1(fragment).onError(message);
        }
    }

    /**
     * Rebuilds the whole list from scratch; each call removes the previous cards, so a refresh
     * never duplicates them.
     */
    private void applyIssues(JSONArray issues) {
        loading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        content.removeAllViews();
        content.addView(makeHeader());

        // A null array (neither key present) and an empty array both end with the header and the
        // empty message.
        if (issues == null || issues.length() == 0) {
            showEmpty("No book issues");
            return;
        }

        for (int i = 0; i < issues.length(); i++) {
            JSONObject issue = issues.optJSONObject(i);
            // Entries that are not objects are skipped instead of failing the whole list.
            if (issue == null) continue;

            // The badge text uses this field, defaulting to issued, while the label and the badge
            // color follow isReturned instead.
            String status = issue.optString("status", "issued");
            // Both camelCase and lowercase keys are accepted; only the first 10 characters are
            // kept, so a yyyy-MM-ddTHH:mm:ss value shows as yyyy-MM-dd.
            String issueDate = issue.optString("issueDate", issue.optString("issuedate", ""));
            if (issueDate.length() > 10) issueDate = issueDate.substring(0, 10);
            String dueDate = issue.optString("dueDate", issue.optString("duedate", ""));
            if (dueDate.length() > 10) dueDate = dueDate.substring(0, 10);
            // isNull is true for a missing key or a JSON null, so both fall through to the
            // lowercase key and then to an empty string; calling optString directly on a JSON null
            // would give the text null and mark the item as returned.
            String returnDate = !issue.isNull("returnDate") ? issue.optString("returnDate")
                    : (!issue.isNull("returndate") ? issue.optString("returndate") : "");
            if (returnDate.length() > 10) returnDate = returnDate.substring(0, 10);
            // A missing or non-numeric fine counts as 0, which hides the fine line.
            double fine = issue.optDouble("fine", 0);
            // The returned state comes only from a non-empty return date.
            boolean isReturned = !returnDate.isEmpty();

            LinearLayout card = new LinearLayout(requireContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.card_bg);
            card.setPadding(dp(14), dp(14), dp(14), dp(14));
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cp.leftMargin = dp(16); cp.rightMargin = dp(16); cp.bottomMargin = dp(8);
            card.setLayoutParams(cp);

            // Header: returned/issued label + status badge
            LinearLayout topRow = new LinearLayout(requireContext());
            topRow.setOrientation(LinearLayout.HORIZONTAL);
            topRow.setGravity(Gravity.CENTER_VERTICAL);

            TextView stateLabel = new TextView(requireContext());
            ViewStyler.styleText(stateLabel, isReturned ? "Returned" : "Issued", 14, 0xFF0F172A);
            stateLabel.setTypeface(null, Typeface.BOLD);
            ViewStyler.applyWeightedParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, stateLabel);
            topRow.addView(stateLabel);

            TextView statusBadge = new TextView(requireContext());
            statusBadge.setText(status.toUpperCase());
            statusBadge.setTextSize(11);
            statusBadge.setTextColor(0xFFFFFFFF);
            statusBadge.setTypeface(null, Typeface.BOLD);
            GradientDrawable statusBadgeBg = ViewStyler.padAndCreateBackground(statusBadge, dp(8), dp(3), dp(8), dp(3));
            statusBadgeBg.setCornerRadius(dp(8));
            statusBadgeBg.setColor(isReturned ? 0xFF059669 : 0xFFF59E0B);
            statusBadge.setBackground(statusBadgeBg);
            topRow.addView(statusBadge);
            card.addView(topRow);

            // Dates
            String dateInfo = "Issued: " + issueDate + "  |  Due: " + dueDate;
            TextView dates = new TextView(requireContext());
            dates.setText(dateInfo);
            dates.setTextSize(11);
            dates.setTextColor(0xFF64748B);
            dates.setPadding(0, dp(4), 0, 0);
            card.addView(dates);

            // Fine if any
            if (fine > 0) {
                TextView fineText = new TextView(requireContext());
                // %.0f drops the decimals with rounding, so a fine of 12.4 shows as 12 after the
                // currency sign.
                fineText.setText("Fine: \u20B9" + String.format("%.0f", fine));
                fineText.setTextSize(12);
                fineText.setTextColor(0xFFEF4444);
                fineText.setTypeface(null, Typeface.BOLD);
                fineText.setPadding(0, dp(4), 0, 0);
                card.addView(fineText);
            }

            content.addView(card);
        }
    }

    /**
     * Built fresh on each render, because content.removeAllViews detaches the previous header.
     */
    private TextView makeHeader() {
        TextView t = new TextView(requireContext());
        ViewStyler.styleText(t, "Book Issues", 20, 0xFF0F172A);
        LinearLayout.LayoutParams lp = ViewStyler.typefaceWithParams(t, null, Typeface.BOLD, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(16); lp.bottomMargin = dp(4); lp.leftMargin = dp(16);
        t.setLayoutParams(lp);
        return t;
    }

    /**
     * Appends below whatever is already in content, so callers add the header first.
     */
    private void showEmpty(String msg) {
        TextView t = new TextView(requireContext());
        ViewStyler.styleTextGravity(t, msg, 16, 0xFF94A3B8, Gravity.CENTER);
        t.setPadding(0, dp(60), 0, 0);
        content.addView(t);
    }
}
