/*
 * Shows a scrollable, pull-to-refresh list of library book cards built entirely in code.
 * onCreateView wraps a ScrollView in a SwipeRefreshLayout, and the ScrollView's vertical container
 * first holds only a spinner. onViewCreated then starts a GET of the books endpoint. The callback
 * reads the list from "books", or from "data" when that is missing, and switches to the UI thread.
 * There, showBooks or showLoadError replace the container's contents with a header plus either
 * cards or a message. A refresh gesture goes through startReload, which restores the spinner and
 * repeats the request, so content, loading and swipeRefresh are state shared by all these steps.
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
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class LibrarianBooksFragment extends Fragment {

    /**
     * Created in onCreateView. Its token and tenant slug are read again on every load.
     */
    private SessionManager session;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout content;
    /**
     * Created once and re-added to content on each reload, because removeAllViews detaches it.
     */
    private ProgressBar loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Places the spinner 60dp below the top.
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scrollView.addView(content);
        swipeRefresh.addView(scrollView);
        // The gesture shows the built-in refresh indicator, which showBooks or showLoadError later
        // stop.
        swipeRefresh.setOnRefreshListener(() -> startReload(this));

        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here so the view tree already exists before any callback touches content.
        loadBooks();
    }

    private void loadBooks() {
        String token = session.getToken();
        String tenant = session.getTenantSlug();

        ApiClient.get("/api/v1/library/books", token, tenant, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response may arrive after the fragment is detached, when requireActivity
                // would throw, so the callback returns early.
                if (!isAdded()) return;
                JSONArray books = response.optJSONArray("books");
                // If neither key holds an array, null reaches buildUI and the empty message is
                // shown.
                if (books == null) books = response.optJSONArray("data");
                // Copied to an effectively final local so the lambda can capture it.
                JSONArray finalBooks = books;
                requireActivity().runOnUiThread(() -> showBooks(finalBooks));
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                // The error text is discarded, and the user sees a generic message.
                requireActivity().runOnUiThread(() -> showLoadError(LibrarianBooksFragment.this));
            }
        });
    }

    static void startReload(LibrarianBooksFragment f) {
        // Old cards are cleared and the spinner is re-added before the new request, so stale
        // content is not shown during the reload.
        f.content.removeAllViews();
        f.content.addView(f.loading);
        f.loading.setVisibility(View.VISIBLE);
        f.loadBooks();
    }

    private void showBooks(JSONArray books) {
        // Runs on the UI thread. It hides the spinner and stops the refresh indicator before
        // rebuilding the list.
        loading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        buildUI(books);
    }

    static void showLoadError(LibrarianBooksFragment f) {
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        // The header is re-added because removeAllViews also removed it.
        f.content.removeAllViews();
        f.content.addView(f.makeHeader());
        f.showEmpty("Failed to load");
    }

    // Named load callbacks the glue dispatches to (the live request uses the inline one above).
    static class BooksCallback implements ApiClient.ApiCallback {
        final LibrarianBooksFragment fragment;
        BooksCallback(LibrarianBooksFragment fragment) { this.fragment = fragment; }
        /**
         * Calls showBooks directly with no thread switch, so the caller must already be on the UI
         * thread.
         */
        static void runSuccessOnUi(BooksCallback cb, JSONArray books) { cb.fragment.showBooks(books); }
        @Override public void onSuccess(JSONObject response) {
            // Uses the same detached check and "books"/"data" fallback as the inline callback.
            if (!fragment.isAdded()) return;
            JSONArray books = response.optJSONArray("books");
            if (books == null) books = response.optJSONArray("data");
            fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, books, 8));
        }
        @Override public void onError(String error) {
            // Errors are forwarded only while the fragment is attached.
            if (fragment.isAdded()) new LibrarianBooksFragment$1(fragment).onError(error);
        }
    }

    private void buildUI(JSONArray books) {
        // Each call is a full rebuild that discards the previous cards, spinner and messages.
        content.removeAllViews();
        content.addView(makeHeader());

        if (books == null || books.length() == 0) {
            showEmpty("No books in catalog");
            return;
        }

        for (int i = 0; i < books.length(); i++) {
            JSONObject item = books.optJSONObject(i);
            // Entries that are not objects get no card.
            if (item == null) continue;

            // A missing title shows "Book", and missing copy counts show 0.
            String title = item.optString("title", "Book");
            String author = item.optString("author", "");
            String category = item.optString("category", "");
            int available = item.optInt("availableCopies", 0);
            int total = item.optInt("totalCopies", 0);

            LinearLayout card = new LinearLayout(requireContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.card_bg);
            card.setPadding(dp(14), dp(14), dp(14), dp(14));
            LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardLp.leftMargin = dp(16);
            cardLp.rightMargin = dp(16);
            cardLp.bottomMargin = dp(8);
            card.setLayoutParams(cardLp);

            LinearLayout topRow = new LinearLayout(requireContext());
            topRow.setOrientation(LinearLayout.HORIZONTAL);
            topRow.setGravity(Gravity.CENTER_VERTICAL);

            TextView tvTitle = new TextView(requireContext());
            UiMessages.ViewStyler.styleText(tvTitle, title, 15, 0xFF0F172A);
            tvTitle.setTypeface(null, Typeface.BOLD);
            UiMessages.ViewStyler.applyWeightParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F, tvTitle);
            topRow.addView(tvTitle);

            // The category badge is added only when the category is non-empty.
            if (!category.isEmpty()) {
                TextView tvCat = new TextView(requireContext());
                UiMessages.ViewStyler.styleText(tvCat, category, 11, 0xFF7C3AED);
                tvCat.setTypeface(null, Typeface.BOLD);
                GradientDrawable badge = new GradientDrawable();
                UiMessages.ViewStyler.applyRoundedBackground(badge, dp(8), 0x187C3AED, tvCat, badge);
                tvCat.setPadding(dp(8), dp(3), dp(8), dp(3));
                topRow.addView(tvCat);
            }
            card.addView(topRow);

            // The author line is left out when the author is empty.
            if (!author.isEmpty()) {
                TextView tvAuthor = new TextView(requireContext());
                UiMessages.ViewStyler.stylePrefixedText("by ", author, tvAuthor, 12, 0xFF64748B);
                tvAuthor.setPadding(0, dp(4), 0, 0);
                card.addView(tvAuthor);
            }

            TextView tvAvail = new TextView(requireContext());
            tvAvail.setText("Available: " + available + " / " + total);
            tvAvail.setTextSize(12);
            // Green when at least one copy is available, red otherwise; for example, "0 / 3" is
            // red.
            tvAvail.setTextColor(available > 0 ? 0xFF059669 : 0xFFEF4444);
            tvAvail.setTypeface(null, Typeface.BOLD);
            tvAvail.setPadding(0, dp(4), 0, 0);
            card.addView(tvAvail);

            content.addView(card);
        }
    }

    private TextView makeHeader() {
        TextView tvHeader = new TextView(requireContext());
        UiMessages.ViewStyler.styleText(tvHeader, "Books Catalog", 20, 0xFF0F172A);
        LinearLayout.LayoutParams lp = UiMessages.ViewStyler.typefaceWithParams(tvHeader, null, Typeface.BOLD, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are set on the params returned by the helper, then applied to the header.
        lp.topMargin = dp(16);
        lp.bottomMargin = dp(4);
        lp.leftMargin = dp(16);
        tvHeader.setLayoutParams(lp);
        return tvHeader;
    }

    private void showEmpty(String message) {
        TextView tvEmpty = new TextView(requireContext());
        UiMessages.ViewStyler.styleTextWithGravity(tvEmpty, message, 16, 0xFF94A3B8, Gravity.CENTER);
        // The message sits 60dp down, the same offset as the spinner.
        tvEmpty.setPadding(0, dp(60), 0, 0);
        content.addView(tvEmpty);
    }

    private int dp(int value) {
        // Converts dp to pixels by screen density, truncating the fraction: 14dp at density 2.75
        // gives 38.5, which becomes 38px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
