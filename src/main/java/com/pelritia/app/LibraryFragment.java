/*
 * Shows a library screen with three tabs over one RecyclerView: the book catalog, book issues and
 * reservations, each loaded from its own REST endpoint and kept as a full list plus a filtered
 * list. Every reply, tab switch and search keystroke ends in applyFilter, which refills the active
 * tab's filtered list in place, puts that tab's adapter on the shared RecyclerView and recomputes
 * the three header counters. The add button and the row buttons open AlertDialog forms that POST,
 * PUT or DELETE through ApiClient, and each success shows a toast and calls loadAll so all three
 * lists are fetched again. Replies are moved to the main thread and dropped once the fragment is
 * no longer added. The static bridge methods and named callback classes forward to the same
 * private methods the inline code uses.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ================================================================
 *   Library Management Module
 *
 *   - 3 tabs: Catalog, Issues, Reservations
 *   - Add new books, issue books, reserve books
 *   - Search & filter across all tabs
 * ================================================================
 */
public class LibraryFragment extends Fragment {

    private static final String TAG =
            "LibraryFragment";

    // ═══════════════════════════════════════════════════════
    // COLORS
    // ═══════════════════════════════════════════════════════
    private static final int COLOR_PRIMARY  = 0xFF2563EB;
    private static final int COLOR_GREEN    = 0xFF22C55E;
    private static final int COLOR_RED      = 0xFFEF4444;
    private static final int COLOR_AMBER    = 0xFFF59E0B;
    private static final int COLOR_PURPLE   = 0xFF8B5CF6;
    /**
     * Text color of the left-hand label column in every row built by addDetailRow.
     */
    private static final int COLOR_GRAY     = 0xFF94A3B8;

    // ═══════════════════════════════════════════════════════
    // TABS
    // ═══════════════════════════════════════════════════════
    private static final String[] TAB_KEYS = {
            "CATALOG", "ISSUES", "RESERVATIONS"
    };
    /**
     * Paired by index with TAB_KEYS: setupTabs reads TAB_LABELS[i] for TAB_KEYS[i], so the two
     * arrays must keep the same order, and this one must be at least as long.
     */
    private static final String[] TAB_LABELS = {
            "📚 Catalog", "📋 Issues", "🔖 Reservations"
    };
    /**
     * Key of the tab on screen. It starts on the catalog to match the book adapter set in
     * onViewCreated. applyFilter and handleAddClick both switch on it, so a value outside TAB_KEYS
     * would leave the list and the empty view both hidden and the add button doing nothing.
     */
    private String activeTab = "CATALOG";

    // ═══════════════════════════════════════════════════════
    // CATEGORY FILTER
    // ═══════════════════════════════════════════════════════
    private static final String[] CATEGORIES = {
            "Fiction", "Non-Fiction", "Science",
            "Mathematics", "History", "Geography",
            "Language", "Reference", "Textbook", "Other"
    };
    /**
     * Paired by index with CATEGORIES: the picker stores the index of the chosen display name and
     * confirmAddBook sends the key at that index. Picking "Non-Fiction" (index 1) sends
     * "NON_FICTION", so reordering one array without the other sends the wrong key.
     */
    private static final String[] CATEGORY_KEYS = {
            "FICTION", "NON_FICTION", "SCIENCE",
            "MATHEMATICS", "HISTORY", "GEOGRAPHY",
            "LANGUAGE", "REFERENCE", "TEXTBOOK", "OTHER"
    };

    // ═══════════════════════════════════════════════════════
    // UI REFS
    // ═══════════════════════════════════════════════════════
    private TextView      tvTotalBooks, tvAvailable, tvIssued;
    /**
     * Holds the tab chips. setupTabs empties and rebuilds it on every tab change, so no chip
     * outlives a switch.
     */
    private LinearLayout  tabContainer;
    /**
     * Only the TextView API (addTextChangedListener) is used on this view, so any text view the
     * layout puts under this id works.
     */
    private TextView etSearch;
    private RecyclerView  recyclerView;
    /**
     * Shown in place of the list when the active tab's filtered list is empty, or when the books
     * request or its parsing fails; it is toggled opposite to recyclerView.
     */
    private LinearLayout  emptyView;
    private TextView      tvEmptyMsg;
    private ProgressBar   progressBar;
    /**
     * Tapping it opens the add-book, issue or reservation form, chosen by activeTab in
     * handleAddClick.
     */
    private TextView      fabAdd;

    // ═══════════════════════════════════════════════════════
    // DATA
    // ═══════════════════════════════════════════════════════
    private SessionManager session;
    /**
     * Always stored trimmed and lowercased by the search watcher, so applyFilter can test it with
     * contains against lowercased fields. The empty string means no filter, and every row matches.
     */
    private String searchQuery = "";

    /**
     * allBooks holds every book from the last catalog reply, and filteredBooks holds the subset on
     * screen. BookAdapter keeps a reference to the filteredBooks object, so that list is only
     * cleared and refilled in place; assigning a new list here would leave the adapter drawing the
     * old one.
     */
    private ArrayList<BookItem>
            allBooks = new ArrayList<>(),
            filteredBooks = new ArrayList<>();

    /**
     * The same full-plus-filtered pairing for issues. filteredIssues is the exact object
     * IssueAdapter draws, so it too is only refilled in place.
     */
    private ArrayList<IssueItem>
            allIssues = new ArrayList<>(),
            filteredIssues = new ArrayList<>();

    /**
     * The same pairing for reservations. filteredReservations is the object ReservationAdapter
     * draws.
     */
    private ArrayList<ReservationItem>
            allReservations = new ArrayList<>(),
            filteredReservations = new ArrayList<>();

    /**
     * Created once in onViewCreated around the filtered lists. applyFilter puts whichever one
     * matches activeTab on the single RecyclerView.
     */
    private BookAdapter bookAdapter;
    private IssueAdapter issueAdapter;
    private ReservationAdapter reservationAdapter;

    // Books listed in the open reservation dialog, taken when it was shown.
    private ArrayList<BookItem> reservationBooks = new ArrayList<>();

    // ═══════════════════════════════════════════════════════
    // ON CREATE VIEW
    // ═══════════════════════════════════════════════════════
    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment machinery adds the returned view to
        // the container itself.
        return inflater.inflate(
                R.layout.fragment_library,
                container, false);
    }


    /**  ON VIEW CREATED  */
    @Override
    public void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before any request, since every load and change call reads the token and the
        // tenant slug from it.
        session = new SessionManager(requireContext());

        tvTotalBooks  = view.findViewById(R.id.tvTotalBooks);
        tvAvailable   = view.findViewById(R.id.tvAvailable);
        tvIssued      = view.findViewById(R.id.tvIssued);
        tabContainer  = view.findViewById(R.id.tabContainer);
        etSearch= view.findViewById(R.id.etSearch);
        recyclerView  = view.findViewById(R.id.recyclerView);
        emptyView     = view.findViewById(R.id.emptyView);
        tvEmptyMsg    = view.findViewById(R.id.tvEmptyMsg);
        progressBar   = view.findViewById(R.id.progressBar);
        fabAdd        = view.findViewById(R.id.fabAdd);

        // Init adapters
        bookAdapter = new BookAdapter(filteredBooks);
        // Each adapter wraps the filtered list object itself, which is why applyFilter refills
        // those lists rather than replacing them.
        issueAdapter = new IssueAdapter(filteredIssues);
        reservationAdapter = new ReservationAdapter(
                filteredReservations);

        // RecyclerView
        recyclerView.setLayoutManager(
                new LinearLayoutManager(requireContext()));
        // The book adapter goes on first because activeTab starts as CATALOG. applyFilter sets the
        // matching adapter again on every refresh.
        recyclerView.setAdapter(bookAdapter);

        // FAB
        fabAdd.setOnClickListener(v ->
                handleAddClick(v));

        // Search
        etSearch.addTextChangedListener(
                new android.text.TextWatcher() {
                    @Override public void beforeTextChanged(
                            CharSequence s, int i,
                            int c, int a) {}
                    @Override public void onTextChanged(
                            CharSequence s, int i,
                            int b, int a) {
                        // Runs on every keystroke. Typing "  Physics " stores "physics", and
                        // applyFilter then re-filters only the active tab; the other tabs are
                        // filtered with the same query when they are next shown.
                        searchQuery = s.toString()
                                .trim().toLowerCase();
                        applyFilter();
                    }
                    @Override public void afterTextChanged(
                            android.text.Editable s) {}
                });

        // Init tabs
        setupTabs();

        // Load all data
        loadAll();
    }


    //  LOAD ALL DATA
    private void loadAll() {
        // Starts the three requests in turn. Each reply rebuilds its own full list and calls
        // applyFilter, so whatever order they come back in, the visible tab is redrawn once its
        // data arrives.
        loadBooks();
        loadIssues();
        loadReservations();
    }

    // ═══════════════════════════════════════════════════════
    // LOAD BOOKS
    // ═══════════════════════════════════════════════════════
    private void loadBooks() {
        // Only the books request drives the spinner, and showBooks or the error branch hides it.
        // The issues and reservations loads show no progress.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.get(
                "/api/v1/library/books",
                session.getToken(),
                session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(
                            JSONObject response) {
                        // A reply can arrive after the fragment is detached, and requireActivity
                        // would then throw IllegalStateException, so the reply is dropped here
                        // instead.
                        if (!isAdded()) return;
                        // View and list changes must run on the main thread, so the reply is
                        // applied there; showBooks touches the views directly.
                        requireActivity().runOnUiThread(() -> showBooks(response));
                    }

                    @Override public void onError(String msg) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            // On failure the spinner is cleared and the empty view shown, while
                            // the previous allBooks and the list's visibility are left unchanged.
                            progressBar.setVisibility(
                                    View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        });
                    }
                });
    }

    // The books reply; the inline callback, BooksCallback and LibraryFragment$2 land here.
    void showBooks(JSONObject response) {
        // Hides the spinner before parsing, so it is cleared even when the parse throws.
        progressBar.setVisibility(View.GONE);
        try {
            // Cleared first so a reload replaces the catalog rather than appending to it. If
            // parsing then fails part-way, allBooks keeps only the books read before the failure.
            allBooks.clear();

            JSONArray books = null;
            // A reply without a "books" key counts as an empty catalog: allBooks stays empty and
            // applyFilter shows the empty message.
            if (response.has("books")) {
                books = response.getJSONArray(
                        "books");
            }

            if (books != null) {
                for (int i = 0;
                     i < books.length(); i++) {
                    JSONObject b =
                            books.getJSONObject(i);
                    // Missing keys fall back to defaults, so the filter and the dialogs can call
                    // isEmpty and toLowerCase on every string field. Both copy counts default to
                    // 1, so a book sent without counts shows as 1/1 available.
                    allBooks.add(new BookItem(
                            b.optString("id", ""),
                            b.optString("title",
                                    "Untitled"),
                            b.optString("author",
                                    "Unknown"),
                            b.optString("isbn", ""),
                            b.optString("category",
                                    "Other"),
                            b.optString("publisher",
                                    ""),
                            b.optString("edition",
                                    ""),
                            b.optInt("totalCopies",
                                    1),
                            b.optInt("availableCopies",
                                    1),
                            b.optString("rackNo", "")
                    ));
                }
            }

            // Re-runs applyFilter for whichever tab is active. When another tab is shown this only
            // redraws that tab, but the new allBooks is already what the issue and reservation
            // dialogs read. This step is skipped if parsing threw.
            applyFilter();

        } catch (Exception e) {
            // Any parse failure, such as an array element that is not an object, shows the empty
            // view. The filtered list and the counters keep their previous state.
            emptyView.setVisibility(
                    View.VISIBLE);
        }
    }

    // ═══════════════════════════════════════════════════════
    // LOAD ISSUES
    // ═══════════════════════════════════════════════════════
    private void loadIssues() {
        // Unlike the books load, this shows no spinner and ignores errors, so a failed request
        // leaves the last issues list on screen.
        ApiClient.get(
                "/api/v1/library/issues",
                session.getToken(),
                session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(
                            JSONObject response) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> showIssues(response));
                    }

                    @Override public void onError(String msg) {}
                });
    }

    // The issues reply; the inline callback and IssuesCallback land here.
    void showIssues(JSONObject response) {
        try {
            // Cleared before parsing. A failure part-way leaves only the entries read so far, and
            // because the catch is silent, the issues tab is not redrawn until the next
            // applyFilter.
            allIssues.clear();

            JSONArray issues = null;
            if (response.has("issues")) {
                issues = response.getJSONArray(
                        "issues");
            }

            if (issues != null) {
                for (int i = 0;
                     i < issues.length(); i++) {
                    JSONObject iss =
                            issues.getJSONObject(i);
                    // Defaults keep every field non-null for the filter and the adapter. Status
                    // defaults to ISSUED, which shows the Return button and counts as issued in
                    // the header. Fine defaults to "0", which the adapter hides.
                    allIssues.add(new IssueItem(
                            iss.optString("id", ""),
                            iss.optString("bookTitle",
                                    ""),
                            iss.optString(
                                    "borrowerName", ""),
                            iss.optString("issueDate",
                                    ""),
                            iss.optString("dueDate", ""),
                            iss.optString(
                                    "returnDate", ""),
                            iss.optString("status",
                                    "ISSUED"),
                            iss.optString("fine", "0")
                    ));
                }
            }

            // Re-filters the active tab. If that tab is ISSUES, the new rows and counters appear
            // at once.
            applyFilter();

        } catch (Exception ignored) {}
    }

    // ═══════════════════════════════════════════════════════
    // LOAD RESERVATIONS
    // ═══════════════════════════════════════════════════════
    private void loadReservations() {
        // The reply is parsed inline on the main thread, with the same clear, parse and filter
        // steps as the books and issues loads.
        ApiClient.get(
                "/api/v1/library/reservations",
                session.getToken(),
                session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(
                            JSONObject response) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            try {
                                // Cleared up front, so a failure inside the loop leaves a partial
                                // list that is not redrawn until the next applyFilter.
                                allReservations.clear();

                                JSONArray reservations = null;
                                if (response.has("reservations")) {
                                    reservations = response
                                            .getJSONArray("reservations");
                                }

                                if (reservations != null) {
                                    for (int i = 0;
                                         i < reservations.length(); i++) {
                                        JSONObject r =
                                                reservations.getJSONObject(i);
                                        // The displayed name comes from the studentName key.
                                        // Status defaults to PENDING, which makes the adapter show
                                        // Fulfill and Cancel for a row sent without a status.
                                        allReservations.add(new ReservationItem(
                                                r.optString("id", ""),
                                                r.optString("bookTitle",
                                                        ""),
                                                r.optString("studentName",
                                                        ""),
                                                r.optString("status",
                                                        "PENDING"),
                                                r.optString("reservedAt",
                                                        ""),
                                                r.optString("expiresAt", "")
                                        ));
                                    }
                                }

                                applyFilter();

                            } catch (Exception ignored) {}
                        });
                    }

                    // Failures are ignored, and the last reservations list stays on screen.
                    @Override public void onError(String msg) {}
                });
    }

    // ═══════════════════════════════════════════════════════
    // SETUP TABS
    // ═══════════════════════════════════════════════════════
    private void setupTabs() {
        // Removes the old chips first. Without this, each tab change would append another full set
        // of three.
        tabContainer.removeAllViews();

        // One chip per key. The active flag is recomputed from activeTab on each rebuild, so
        // highlighting a tab is done by rebuilding every chip rather than restyling one.
        for (int i = 0; i < TAB_KEYS.length; i++) {
            final String key   = TAB_KEYS[i];
            final String label = TAB_LABELS[i];
            final boolean active =
                    key.equals(activeTab);

            TextView tv = new TextView(requireContext());

            UiMessages.ViewStyler.styleLabel(tv, label, 12f, null, Typeface.BOLD);

            // The returned drawable gets its corner radius and fill color below before it is set
            // as the chip background.
            GradientDrawable bg = UiMessages.ViewStyler.paddedBackground(tv, dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
            bg.setCornerRadius(dpToPx(16));

            // The active chip is filled with the primary color and given white text. The others
            // get a light fill and muted text.
            if (active) {
                bg.setColor(COLOR_PRIMARY);
                tv.setTextColor(Color.WHITE);
            } else {
                bg.setColor(0xFFF1F5F9);
                tv.setTextColor(0xFF64748B);
            }

            tv.setBackground(bg);
            tv.setClickable(true);
            tv.setFocusable(true);

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // A right margin spaces the chips apart inside the container.
            params.rightMargin = dpToPx(8);
            tv.setLayoutParams(params);

            // Captures this chip's own key, so tapping it always selects that tab, however many
            // times the chips have been rebuilt.
            tv.setOnClickListener(v -> applyTab(key, v));

            tabContainer.addView(tv);
        }
    }

    // ═══════════════════════════════════════════════════════
    // APPLY TAB
    // ═══════════════════════════════════════════════════════
    private void applyTab(String tab, View clickedView) {
        // Order matters: activeTab must change before setupTabs so the new chip is the highlighted
        // one, and before applyFilter so the matching adapter, list and counters are chosen.
        activeTab = tab;
        setupTabs();
        applyFilter();
    }

    // ═══════════════════════════════════════════════════════
    // APPLY FILTER
    // ═══════════════════════════════════════════════════════
    private void applyFilter() {
        // Both views are hidden first. updateEmptyState at the end of each case then shows exactly
        // one of them, while the default case leaves both hidden.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Each case runs the same steps for its tab: set the adapter, refill the filtered list in
        // place, notify, recompute the three header counters from the full list, then update the
        // empty state. Because the counters read the full list, searching never changes them.
        switch (activeTab) {
            case "ISSUES":
                recyclerView.setAdapter(issueAdapter);
                filteredIssues.clear();
                // An issue matches when the query is empty or occurs in its title, borrower or
                // status. The query "ret" keeps every RETURNED row plus any title containing
                // "ret".
                for (IssueItem iss : allIssues) {
                    if (searchQuery.isEmpty()
                            || iss.bookTitle.toLowerCase()
                            .contains(searchQuery)
                            || iss.borrowerName.toLowerCase()
                            .contains(searchQuery)
                            || iss.status.toLowerCase()
                            .contains(searchQuery)) {
                        filteredIssues.add(iss);
                    }
                }
                // A full notifyDataSetChanged is needed because the list was cleared and refilled
                // wholesale, with no per-item change events.
                issueAdapter.notifyDataSetChanged();

                // On this tab the first counter is all issues, the second is issues not in ISSUED
                // status, and the third is ISSUED. For example, 10 issues with 7 ISSUED and 3
                // RETURNED show 10, 3 and 7.
                int issued = 0;
                for (IssueItem iss : allIssues) {
                    if ("ISSUED".equalsIgnoreCase(iss.status))
                        issued++;
                }
                tvTotalBooks.setText(
                        String.valueOf(allIssues.size()));
                tvAvailable.setText(
                        String.valueOf(allIssues.size() - issued));
                tvIssued.setText(String.valueOf(issued));

                // The subtext pluralizes the count: 1 gives "1 issue", while 0 and 2 give "0
                // issues" and "2 issues".
                updateEmptyState(
                        filteredIssues.isEmpty(),
                        filteredIssues.size()
                                + " issue"
                                + (filteredIssues.size() != 1
                                ? "s" : ""),
                        "No issues found");
                break;

            case "RESERVATIONS":
                recyclerView.setAdapter(reservationAdapter);
                filteredReservations.clear();
                // Same matching rule as the issues tab, applied to book title, student name and
                // status.
                for (ReservationItem r : allReservations) {
                    if (searchQuery.isEmpty()
                            || r.bookTitle.toLowerCase()
                            .contains(searchQuery)
                            || r.studentName.toLowerCase()
                            .contains(searchQuery)
                            || r.status.toLowerCase()
                            .contains(searchQuery)) {
                        filteredReservations.add(r);
                    }
                }
                reservationAdapter.notifyDataSetChanged();

                // The first counter is all reservations, the second PENDING and the third
                // FULFILLED; any other status, such as CANCELLED, counts only in the total. For
                // example, 8 reservations with 3 pending, 4 fulfilled and 1 cancelled show 8, 3
                // and 4.
                int pending = 0;
                int fulfilled = 0;
                for (ReservationItem r : allReservations) {
                    if ("PENDING".equalsIgnoreCase(r.status))
                        pending++;
                    else if ("FULFILLED"
                            .equalsIgnoreCase(r.status))
                        fulfilled++;
                }
                tvTotalBooks.setText(
                        String.valueOf(allReservations.size()));
                tvAvailable.setText(
                        String.valueOf(pending));
                tvIssued.setText(
                        String.valueOf(fulfilled));

                updateEmptyState(
                        filteredReservations.isEmpty(),
                        filteredReservations.size()
                                + " reservation"
                                + (filteredReservations.size() != 1
                                ? "s" : ""),
                        "No reservations found");
                break;

            case "CATALOG":
                recyclerView.setAdapter(bookAdapter);
                filteredBooks.clear();
                // The catalog search spans six fields: title, author, ISBN, category, publisher
                // and rack number. Edition is not searched.
                for (BookItem b : allBooks) {
                    if (searchQuery.isEmpty()
                            || b.title.toLowerCase()
                            .contains(searchQuery)
                            || b.author.toLowerCase()
                            .contains(searchQuery)
                            || b.isbn.toLowerCase()
                            .contains(searchQuery)
                            || b.category.toLowerCase()
                            .contains(searchQuery)
                            || b.publisher.toLowerCase()
                            .contains(searchQuery)
                            || b.rackNo.toLowerCase()
                            .contains(searchQuery)) {
                        filteredBooks.add(b);
                    }
                }
                bookAdapter.notifyDataSetChanged();

                tvTotalBooks.setText(
                        String.valueOf(allBooks.size()));

                // The second counter is the sum of available copies over every book, not the
                // number of distinct titles with a copy left.
                int totalAvail = 0;
                for (BookItem b : allBooks) {
                    totalAvail += b.availableCopies;
                }
                tvAvailable.setText(String.valueOf(totalAvail));
                tvIssued.setText(String.valueOf(allBooks.size()));

                // The third counter ends up as copies out on loan, total minus available. Two
                // books with totals 5 and 3 and with 2 and 3 available give 5 available and 8 - 5
                // = 3 out.
                if (tvIssued != null) {
                    int totalCopies = 0;
                    for (BookItem b : allBooks) {
                        totalCopies += b.totalCopies;
                    }
                    tvIssued.setText(
                            String.valueOf(
                                    totalCopies - totalAvail));
                }

                // The subtext counts only the books that passed the search, for example "1 book"
                // or "12 books".
                updateEmptyState(
                        filteredBooks.isEmpty(),
                        filteredBooks.size()
                                + " book"
                                + (filteredBooks.size() != 1
                                ? "s" : ""),
                        "No books found in catalog");
                break;

            // Reached only if activeTab holds a value outside TAB_KEYS, and then both views stay
            // hidden.
            default:
                break;
        }
    }

    /**
     * Static entry point that switches tab on the given fragment exactly as a chip tap does.
     */
    static void onLibraryActionClick(LibraryFragment f, String tab, View v) { f.applyTab(tab, v); }

    /**
     * Static entry point for the add button. It follows activeTab just like the direct listener.
     */
    static void onAddClicked(LibraryFragment f, View v) { f.handleAddClick(v); }

    // ═══════════════════════════════════════════════════════
    // HANDLE ADD CLICK
    // ═══════════════════════════════════════════════════════
    private void handleAddClick(View v) {
        // The cases match TAB_KEYS; any other value opens nothing.
        switch (activeTab) {
            case "CATALOG":
                showAddBookDialog();
                break;
            case "ISSUES":
                showIssueDialog();
                break;
            case "RESERVATIONS":
                showReservationDialog();
                break;
        }
    }

    // ═══════════════════════════════════════════════════════
    // SHOW ADD BOOK DIALOG
    // ═══════════════════════════════════════════════════════
    private void showAddBookDialog() {
        // The form is built in code as a vertical LinearLayout of fields, then placed inside the
        // AlertDialog as its view.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(
                dpToPx(20), dpToPx(8),
                dpToPx(20), dpToPx(4));

        // Only title and author are checked in confirmAddBook. Copies fall back to 1 when left
        // empty, and the other fields are sent trimmed, possibly empty.
        EditText etTitle = makeFormField("Book Title *");
        layout.addView(etTitle);

        EditText etAuthor = makeFormField("Author *");
        layout.addView(etAuthor);

        EditText etIsbn = makeFormField("ISBN");
        layout.addView(etIsbn);

        // The category is a tappable text view rather than a spinner. It opens a list dialog and
        // starts on the first entry, matching selectedCat = {0} below.
        layout.addView(makeLabel("Category"));
        TextView tvCategory = new TextView(requireContext());
        tvCategory.setText(CATEGORIES[0]);
        tvCategory.setTextSize(13f);
        tvCategory.setPadding(
                dpToPx(14), dpToPx(12),
                dpToPx(14), dpToPx(12));
        tvCategory.setBackgroundResource(R.drawable.input_bg);
        tvCategory.setClickable(true);
        tvCategory.setFocusable(true);
        LinearLayout.LayoutParams catParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        catParams.bottomMargin = dpToPx(10);
        tvCategory.setLayoutParams(catParams);

        // A one-element array, so the picker lambda can change the choice and the Add button
        // lambda can read it; Java lambdas can only capture effectively final locals, and the
        // array reference stays final while its slot changes.
        final int[] selectedCat = {0};
        tvCategory.setOnClickListener(v ->
                showCategoryPicker(selectedCat, tvCategory, tvCategory));
        layout.addView(tvCategory);

        EditText etPublisher = makeFormField("Publisher");
        layout.addView(etPublisher);

        EditText etEdition = makeFormField("Edition");
        layout.addView(etEdition);

        // Numeric keyboard and a default of "1". confirmAddBook still parses the text and falls
        // back to 1 if the field is cleared.
        EditText etCopies = makeFormField("Total Copies *");
        etCopies.setInputType(
                InputType.TYPE_CLASS_NUMBER);
        etCopies.setText("1");
        layout.addView(etCopies);

        EditText etRack = makeFormField("Rack No / Shelf Location");
        layout.addView(etRack);

        // The positive button hands every field, and the shared category index, to confirmAddBook.
        // Cancel only closes the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle("Add New Book")
                .setView(layout)
                .setPositiveButton("Add Book", (d, w) ->
                        confirmAddBook(
                                etTitle, etAuthor, etIsbn,
                                selectedCat, etPublisher,
                                etEdition, etCopies, etRack,
                                d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ═══════════════════════════════════════════════════════
    // SHOW CATEGORY PICKER
    // ═══════════════════════════════════════════════════════
    private void showCategoryPicker(
            int[] selected,
            TextView display,
            View anchor) {

        // Lists the display names. The tapped index goes to onCategoryChosen, which updates both
        // the shared index and the visible label.
        new AlertDialog.Builder(requireContext())
                .setTitle("Select Category")
                .setItems(CATEGORIES, (d, which) ->
                        onCategoryChosen(selected, display, d, which))
                .show();
    }

    /**
     * which is an index into CATEGORIES, so it is in range for both parallel arrays. Tapping
     * Science stores 2, and confirmAddBook later sends SCIENCE.
     */
    static void onCategoryChosen(int[] selected, TextView display, DialogInterface d, int which) {
        selected[0] = which;
        display.setText(CATEGORIES[which]);
    }

    /**
     * Static entry point that opens the same picker for the given fragment.
     */
    static void openCategoryPicker(LibraryFragment f, int[] selected, TextView display, View v) { f.showCategoryPicker(selected, display, v); }

    // ═══════════════════════════════════════════════════════
    // CONFIRM ADD BOOK
    // ═══════════════════════════════════════════════════════
    private void confirmAddBook(
            EditText etTitle, EditText etAuthor,
            EditText etIsbn,
            int[] selectedCat,
            EditText etPublisher,
            EditText etEdition,
            EditText etCopies,
            EditText etRack,
            DialogInterface d, int w) {

        String title  = UiMessages.ViewStyler.textOf(etTitle);
        String author = UiMessages.ViewStyler.textOf(etAuthor);

        // Title and author are required. If either is missing, the method shows a short toast and
        // returns before any request is built.
        if (title.isEmpty()) {
            UrlBuilder.showToast(this,
                    "Book title is required", Toast.LENGTH_SHORT);
            return;
        }
        if (author.isEmpty()) {
            UrlBuilder.showToast(this,
                    "Author is required", Toast.LENGTH_SHORT);
            return;
        }

        // JSONObject.put and Integer.parseInt can throw here; either case ends in the catch below
        // with a generic toast, and no request is sent.
        try {
            JSONObject body = new JSONObject();
            body.put("title",    title);
            body.put("author",   author);
            body.put("isbn",
                    etIsbn.getText()
                            .toString().trim());
            // selectedCat holds a CATEGORIES index, which is sent as its CATEGORY_KEYS
            // counterpart.
            body.put("category",
                    CATEGORY_KEYS[selectedCat[0]]);
            body.put("publisher",
                    etPublisher.getText()
                            .toString().trim());
            body.put("edition",
                    etEdition.getText()
                            .toString().trim());

            String copiesStr =
                    etCopies.getText()
                            .toString().trim();
            // Empty copies fall back to 1, and "3" sends 3. Text too large for an int makes
            // parseInt throw NumberFormatException, which reaches the catch and sends nothing.
            body.put("totalCopies",
                    copiesStr.isEmpty() ? 1
                            : Integer.parseInt(copiesStr));
            body.put("rackNo",
                    etRack.getText()
                            .toString().trim());

            // POST of the new book. On success every list is reloaded, so the catalog and its
            // counters include the book.
            ApiClient.post(
                    "/api/v1/library/books",
                    body,
                    session.getToken(),
                    session.getTenantSlug(),
                    new ApiClient.ApiCallback() {
                        @Override public void onSuccess(
                                JSONObject response) {
                            // Same detached-fragment guard as the loads. Both halves post to the
                            // main thread before touching the UI.
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> {
                                UrlBuilder.showToast(
                                        LibraryFragment.this,
                                        "Book added!",
                                        Toast.LENGTH_SHORT);
                                loadAll();
                            });
                        }
                        // The error toast is the server's message after a "Failed: " prefix.
                        @Override public void onError(String m) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() ->
                                    UiMessages.ViewStyler.showPrefixedToast(
                                            "Failed: ", m,
                                            requireContext(),
                                            Toast.LENGTH_SHORT));
                        }
                    });

        } catch (Exception e) {
            // Reached on a JSON or number-format error while the body is being built.
            UrlBuilder.showToast(this,
                    "Error adding book",
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Static overload that forwards the same arguments to the instance method.
     */
    static void confirmAddBook(LibraryFragment f, EditText title, EditText author, EditText isbn, int[] cat,
            EditText publisher, EditText edition, EditText copies, EditText rack, DialogInterface d, int w) {
        f.confirmAddBook(title, author, isbn, cat, publisher, edition, copies, rack, d, w);
    }

    // ═══════════════════════════════════════════════════════
    // SHOW ISSUE DIALOG
    // ═══════════════════════════════════════════════════════
    private void showIssueDialog() {
        // Only books with available copies can be issued
        ArrayList<BookItem> availableBooks =
                new ArrayList<>();
        // Builds a fresh list of books with at least one copy left, so a book with 0 available is
        // never offered.
        for (BookItem b : allBooks) {
            if (b.availableCopies > 0) availableBooks.add(b);
        }

        // With nothing to issue, this shows a toast and no dialog. This also covers a catalog that
        // has not loaded yet.
        if (availableBooks.isEmpty()) {
            UrlBuilder.showToast(this,
                    "No books available for issue",
                    Toast.LENGTH_SHORT);
            return;
        }

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(
                dpToPx(20), dpToPx(8),
                dpToPx(20), dpToPx(4));

        // Book name
        String[] bookNames =
                new String[availableBooks.size()];
        // bookNames is parallel to availableBooks: entry i describes availableBooks.get(i), so a
        // picked index resolves straight to a book. A title with 2 copies left is listed as "Title
        // (2 available)".
        for (int i = 0; i < availableBooks.size(); i++) {
            BookItem b = availableBooks.get(i);
            bookNames[i] = b.title
                    + " (" + b.availableCopies
                    + " available)";
        }

        layout.addView(makeLabel("Select Book *"));
        // Starts on the first available book, matching the label text set just below.
        final int[] selectedBook = {0};
        TextView tvBook = new TextView(requireContext());
        tvBook.setText(bookNames[0]);
        tvBook.setTextSize(13f);
        tvBook.setPadding(
                dpToPx(14), dpToPx(12),
                dpToPx(14), dpToPx(12));
        tvBook.setBackgroundResource(R.drawable.input_bg);
        tvBook.setClickable(true);
        tvBook.setFocusable(true);
        LinearLayout.LayoutParams bookParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        bookParams.bottomMargin = dpToPx(10);
        tvBook.setLayoutParams(bookParams);
        // The picker writes the chosen index into selectedBook and updates the label, and
        // confirmIssue reads the same array.
        tvBook.setOnClickListener(v ->
                showIssueBookPicker(
                        bookNames, selectedBook, tvBook, tvBook));
        layout.addView(tvBook);

        // Student ID
        EditText etStudent =
                makeFormField("Student ID *");
        etStudent.setInputType(
                InputType.TYPE_CLASS_TEXT);
        layout.addView(etStudent);

        // Due Date
        EditText etDueDate =
                makeFormField("Due Date (YYYY-MM-DD) *");
        etDueDate.setInputType(
                InputType.TYPE_CLASS_TEXT);
        // This second setHint replaces the hint text that makeFormField gave the field.
        etDueDate.setHint("2026-08-15");
        layout.addView(etDueDate);

        // The button passes this dialog's own availableBooks list to confirmIssue, together with
        // the shared index.
        new AlertDialog.Builder(requireContext())
                .setTitle("Issue Book")
                .setView(layout)
                .setPositiveButton("Issue", (d, w) ->
                        confirmIssue(
                                etStudent, etDueDate,
                                availableBooks,
                                selectedBook,
                                d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ═══════════════════════════════════════════════════════
    // SHOW ISSUE BOOK PICKER
    // ═══════════════════════════════════════════════════════
    private void showIssueBookPicker(
            String[] names,
            int[] selected,
            TextView display,
            View anchor) {

        // Same list-dialog picker as the reservation one: the tapped index is stored and its name
        // shown.
        new AlertDialog.Builder(requireContext())
                .setTitle("Select Book")
                .setItems(names, (d, which) -> {
                    selected[0] = which;
                    display.setText(names[which]);
                })
                .show();
    }

    // ═══════════════════════════════════════════════════════
    // CONFIRM ISSUE
    // ═══════════════════════════════════════════════════════
    private void confirmIssue(
            EditText etStudent,
            EditText etDueDate,
            ArrayList<BookItem> availableBooks,
            int[] selectedBook,
            DialogInterface d, int w) {

        String student = UiMessages.ViewStyler.textOf(etStudent);
        String dueDate = UiMessages.ViewStyler.textOf(etDueDate);

        // Student and due date only need to be non-empty. The date text is sent as typed, with no
        // format check.
        if (student.isEmpty()) {
            UrlBuilder.showToast(this,
                    "Student ID is required",
                    Toast.LENGTH_SHORT);
            return;
        }
        if (dueDate.isEmpty()) {
            UrlBuilder.showToast(this,
                    "Due date is required",
                    Toast.LENGTH_SHORT);
            return;
        }

        try {
            JSONObject body = new JSONObject();
            // selectedBook[0] comes from a name array parallel to availableBooks, so it is a valid
            // index into that list.
            body.put("bookId",
                    availableBooks.get(
                            selectedBook[0]).id);
            body.put("studentId", student);
            body.put("dueDate",   dueDate);

            // POST creates the issue. Success reloads everything, so the book's available count
            // and the issues tab update together.
            ApiClient.post(
                    "/api/v1/library/issues",
                    body,
                    session.getToken(),
                    session.getTenantSlug(),
                    new ApiClient.ApiCallback() {
                        @Override public void onSuccess(
                                JSONObject response) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> {
                                UrlBuilder.showToast(
                                        LibraryFragment.this,
                                        "Book issued!",
                                        Toast.LENGTH_SHORT);
                                loadAll();
                            });
                        }
                        @Override public void onError(String m) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() ->
                                    UiMessages.ViewStyler.showPrefixedToast(
                                            "Failed: ", m,
                                            requireContext(),
                                            Toast.LENGTH_SHORT));
                        }
                    });

        } catch (Exception e) {
            // Reached if building the JSON body throws.
            UrlBuilder.showToast(this,
                    "Error issuing book",
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * The raw ArrayList is cast back to ArrayList<BookItem>, and the annotation silences the
     * unchecked-cast warning. A caller must pass BookItem elements, or reading one inside
     * confirmIssue fails with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    static void confirmIssue(LibraryFragment f, EditText student, EditText due, ArrayList books, int[] sel,
            DialogInterface d, int w) {
        f.confirmIssue(student, due, (ArrayList<BookItem>) books, sel, d, w);
    }

    // ═══════════════════════════════════════════════════════
    // SHOW RESERVATION DIALOG
    // ═══════════════════════════════════════════════════════
    private void showReservationDialog() {
        // Unlike the issue dialog, every catalog book can be reserved, including those with no
        // copies available. Only an empty catalog blocks the dialog.
        if (allBooks.isEmpty()) {
            UrlBuilder.showToast(this,
                    "No books available in catalog",
                    Toast.LENGTH_SHORT);
            return;
        }

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(
                dpToPx(20), dpToPx(8),
                dpToPx(20), dpToPx(4));

        // Book selector
        reservationBooks = new ArrayList<>(allBooks);
        // Names are built from allBooks right after reservationBooks copies it, so both have the
        // same order and index i means the same book in each. Each entry reads "Title - Author".
        String[] bookNames =
                new String[allBooks.size()];
        for (int i = 0; i < allBooks.size(); i++) {
            bookNames[i] = allBooks.get(i).title
                    + " - " + allBooks.get(i).author;
        }

        layout.addView(makeLabel("Select Book *"));
        // Shared choice index, read by confirmReservation against reservationBooks.
        final int[] selectedBook = {0};
        TextView tvBook = new TextView(requireContext());
        tvBook.setText(bookNames[0]);
        tvBook.setTextSize(13f);
        tvBook.setPadding(
                dpToPx(14), dpToPx(12),
                dpToPx(14), dpToPx(12));
        tvBook.setBackgroundResource(R.drawable.input_bg);
        tvBook.setClickable(true);
        tvBook.setFocusable(true);
        LinearLayout.LayoutParams bookParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        bookParams.bottomMargin = dpToPx(10);
        tvBook.setLayoutParams(bookParams);
        tvBook.setOnClickListener(v ->
                showReservationBookPicker(
                        bookNames, selectedBook,
                        tvBook, tvBook));
        layout.addView(tvBook);

        // Student ID
        EditText etStudent =
                makeFormField("Student ID *");
        layout.addView(etStudent);

        // Notes
        EditText etNotes =
                makeFormField("Notes (optional)");
        // The multi-line text flag together with two minimum lines lets the notes field grow as
        // text is typed.
        etNotes.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etNotes.setMinLines(2);
        layout.addView(etNotes);

        new AlertDialog.Builder(requireContext())
                .setTitle("Reserve Book")
                .setView(layout)
                .setPositiveButton("Reserve", (d, w) ->
                        confirmReservation(
                                etStudent, selectedBook, etNotes,
                                d, w))
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ═══════════════════════════════════════════════════════
    // SHOW RESERVATION BOOK PICKER
    // ═══════════════════════════════════════════════════════
    private void showReservationBookPicker(
            String[] names,
            int[] selected,
            TextView display,
            View anchor) {

        // Stores the tapped index and shows its name. The index is only meaningful against
        // reservationBooks.
        new android.app.AlertDialog.Builder(requireContext())
                .setTitle("Select Book")
                .setItems(names, (d, which) -> {
                    selected[0] = which;
                    display.setText(names[which]);
                })
                .show();
    }

    // ═══════════════════════════════════════════════════════
    // CONFIRM RESERVATION
    // ═══════════════════════════════════════════════════════
    private void confirmReservation(
            EditText etStudent,
            int[] selectedBook,
            EditText etNotes,
            DialogInterface d, int w) {

        // Only the student field is required. Notes may be empty and are sent trimmed.
        String student = UiMessages.ViewStyler.textOf(etStudent);

        if (student.isEmpty()) {
            UrlBuilder.showToast(this,
                    "Student ID is required",
                    Toast.LENGTH_SHORT);
            return;
        }

        try {
            JSONObject body = new JSONObject();
            // As in the issue flow, the book is resolved from the snapshot list taken when the
            // dialog opened, so a reload while the dialog is open does not shift the index.
            body.put("bookId",
                    reservationBooks.get(
                            selectedBook[0]).id);
            body.put("studentId", student);
            body.put("notes",
                    etNotes.getText()
                            .toString().trim());

            // POST creates the reservation, and success reloads all three lists.
            ApiClient.post(
                    "/api/v1/library/reservations",
                    body,
                    session.getToken(),
                    session.getTenantSlug(),
                    new ApiClient.ApiCallback() {
                        @Override public void onSuccess(
                                JSONObject response) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> {
                                UrlBuilder.showToast(
                                        LibraryFragment.this,
                                        "Reservation created!",
                                        Toast.LENGTH_SHORT);
                                loadAll();
                            });
                        }
                        @Override public void onError(String m) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() ->
                                    UiMessages.ViewStyler.showPrefixedToast(
                                            "Failed: ", m,
                                            requireContext(),
                                            Toast.LENGTH_SHORT));
                        }
                    });

        } catch (Exception e) {
            UrlBuilder.showToast(this,
                    "Error creating reservation",
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Static overload that forwards to the instance method.
     */
    static void confirmReservation(LibraryFragment f, EditText student, int[] sel, EditText notes,
            DialogInterface d, int w) {
        f.confirmReservation(student, sel, notes, d, w);
    }

    // ═══════════════════════════════════════════════════════
    // RETURN BOOK
    // ═══════════════════════════════════════════════════════
    private void returnBook(IssueItem issue) {
        // Asks for confirmation first. The request is sent only from the Return button.
        new AlertDialog.Builder(requireContext())
                .setTitle("Return Book")
                .setMessage(
                        "Mark '" + issue.bookTitle
                                + "' as returned?\n\nBorrower: "
                                + issue.borrowerName)
                .setPositiveButton("Return", (d, w) -> {
                    try {
                        JSONObject body = new JSONObject();
                        body.put("status", "RETURNED");
                        // Today's date in the device time zone, formatted as yyyy-MM-dd. Locale.US
                        // keeps the digits ASCII whatever the device language.
                        body.put("returnDate",
                                new SimpleDateFormat(
                                        "yyyy-MM-dd",
                                        Locale.US)
                                        .format(new Date()));

                        // The issue id goes in the path here, while the reservation updates send
                        // the id in the body of a PUT to the collection path.
                        ApiClient.put(
                                "/api/v1/library/issues/"
                                        + issue.id,
                                body,
                                session.getToken(),
                                session.getTenantSlug(),
                                new ApiClient.ApiCallback() {
                            @Override public void onSuccess(
                                    JSONObject response) {
                                if (!isAdded()) return;
                                requireActivity().runOnUiThread(() -> {
                                    UrlBuilder.showToast(
                                            LibraryFragment.this,
                                            "Book returned!",
                                            Toast.LENGTH_SHORT);
                                    loadAll();
                                });
                            }
                            @Override public void onError(String m) {
                                if (!isAdded()) return;
                                requireActivity().runOnUiThread(() ->
                                        UiMessages.ViewStyler.showPrefixedToast(
                                                "Failed: ", m,
                                                requireContext(),
                                                Toast.LENGTH_SHORT));
                            }
                        });

                    } catch (Exception e) {
                        // Inside the lambda, this still refers to the fragment, so the toast
                        // helper receives the fragment as in the other calls.
                        UrlBuilder.showToast(this,
                                "Error returning book",
                                Toast.LENGTH_SHORT);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ═══════════════════════════════════════════════════════
    // FULFILL RESERVATION
    // ═══════════════════════════════════════════════════════
    private void fulfillReservation(ReservationItem r) {
        // No confirmation here, unlike cancel: the PUT goes out as soon as Fulfill is tapped.
        try {
            JSONObject body = new JSONObject();
            // The reservation id travels in the body together with the new status.
            body.put("id",     r.id);
            body.put("status", "FULFILLED");

            ApiClient.put(
                    "/api/v1/library/reservations",
                    body,
                    session.getToken(),
                    session.getTenantSlug(),
                    new ApiClient.ApiCallback() {
                        @Override public void onSuccess(
                                JSONObject response) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> {
                                UrlBuilder.showToast(
                                        LibraryFragment.this,
                                        "Reservation fulfilled!",
                                        Toast.LENGTH_SHORT);
                                loadAll();
                            });
                        }
                        @Override public void onError(String m) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() ->
                                    UiMessages.ViewStyler.showPrefixedToast(
                                            "Failed: ", m,
                                            requireContext(),
                                            Toast.LENGTH_SHORT));
                        }
                    });

        } catch (Exception e) {
            UrlBuilder.showToast(this,
                    "Error", Toast.LENGTH_SHORT);
        }
    }

    // ═══════════════════════════════════════════════════════
    // CANCEL RESERVATION
    // ═══════════════════════════════════════════════════════
    private void cancelReservation(
            ReservationItem r) {
        // Asks first. The negative button reads "No", so the word Cancel on this dialog refers
        // only to the reservation.
        new AlertDialog.Builder(requireContext())
                .setTitle("Cancel Reservation")
                .setMessage(
                        "Cancel reservation for '"
                                + r.bookTitle
                                + "' by "
                                + r.studentName + "?")
                .setPositiveButton(
                        "Cancel Reservation",
                        (d, w) -> {
                            try {
                                JSONObject body =
                                        new JSONObject();
                                // Same body shape as fulfillReservation, but with status
                                // CANCELLED.
                                body.put("id",     r.id);
                                body.put("status", "CANCELLED");

                                ApiClient.put(
                                        "/api/v1/library/reservations",
                                        body,
                                        session.getToken(),
                                        session.getTenantSlug(),
                                        new ApiClient.ApiCallback() {
                                    @Override public void onSuccess(
                                            JSONObject response) {
                                        if (!isAdded()) return;
                                        requireActivity().runOnUiThread(() -> {
                                            UrlBuilder.showToast(
                                                    LibraryFragment.this,
                                                    "Reservation cancelled",
                                                    Toast.LENGTH_SHORT);
                                            loadAll();
                                        });
                                    }
                                    @Override public void onError(String m) {
                                        if (!isAdded()) return;
                                        requireActivity().runOnUiThread(() ->
                                                UiMessages.ViewStyler.showPrefixedToast(
                                                        "Failed: ", m,
                                                        requireContext(),
                                                        Toast.LENGTH_SHORT));
                                    }
                                });

                            } catch (Exception e) {
                                UrlBuilder.showToast(this,
                                        "Error",
                                        Toast.LENGTH_SHORT);
                            }
                        })
                .setNegativeButton("No", null)
                .show();
    }

    // ═══════════════════════════════════════════════════════
    // DELETE BOOK
    // ═══════════════════════════════════════════════════════
    private void deleteBook(BookItem book) {
        // Confirmation comes first. The DELETE is sent only from the Delete button, with the book
        // id in the path.
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Book")
                .setMessage(
                        "Delete '" + book.title
                                + "'?\n\nThis will remove the "
                                + "book from the catalog. "
                                + "Active issues will not "
                                + "be affected.")
                .setPositiveButton("Delete", (d, w) -> {
                    ApiClient.delete(
                            "/api/v1/library/books/"
                                    + book.id,
                            session.getToken(),
                            session.getTenantSlug(),
                            new ApiClient.ApiCallback() {
                        @Override public void onSuccess(
                                JSONObject response) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> {
                                UrlBuilder.showToast(
                                        LibraryFragment.this,
                                        "Book deleted",
                                        Toast.LENGTH_SHORT);
                                loadAll();
                            });
                        }
                        @Override public void onError(String m) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() ->
                                    UiMessages.ViewStyler.showPrefixedToast(
                                            "Failed: ", m,
                                            requireContext(),
                                            Toast.LENGTH_SHORT));
                        }
                    });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // ═══════════════════════════════════════════════════════
    // SHOW BOOK DETAIL
    // ═══════════════════════════════════════════════════════
    private void showBookDetailDialog(BookItem book) {
        // A read-only detail view built in code from the BookItem already loaded; no request is
        // made.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(
                dpToPx(20), dpToPx(16),
                dpToPx(20), dpToPx(8));

        // Title
        TextView tvTitle =
                new TextView(requireContext());
        tvTitle.setText("📖 " + book.title);
        tvTitle.setTextSize(18f);
        tvTitle.setTypeface(
                null, Typeface.BOLD);
        tvTitle.setGravity(
                android.view.Gravity.CENTER);
        tvTitle.setTextColor(0xFF0F172A);
        layout.addView(tvTitle);

        // Author
        TextView tvAuthor =
                new TextView(requireContext());
        UiMessages.ViewStyler.setPrefixedText(new StringBuilder("by "), book.author, tvAuthor, 14f, 0xFF64748B);
        tvAuthor.setGravity(
                android.view.Gravity.CENTER);
        LinearLayout.LayoutParams authorP =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        authorP.topMargin = dpToPx(4);
        tvAuthor.setLayoutParams(authorP);
        layout.addView(tvAuthor);

        // Category badge
        TextView tvCat =
                new TextView(requireContext());
        UiMessages.ViewStyler.styleLabel(tvCat, book.category, 11f, null, Typeface.BOLD);
        tvCat.setTextColor(COLOR_PRIMARY);
        tvCat.setGravity(
                android.view.Gravity.CENTER);

        // A fresh drawable for each dialog. The 12 dp corners, a fill that is COLOR_PRIMARY's RGB
        // with alpha 0x1A, and a 1 dp primary stroke make up the category badge.
        GradientDrawable catBg =
                new GradientDrawable();
        catBg.setCornerRadius(dpToPx(12));
        catBg.setColor(0x1A2563EB);
        catBg.setStroke(dpToPx(1), COLOR_PRIMARY);
        tvCat.setBackground(catBg);

        LinearLayout.LayoutParams catP =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        catP.topMargin = dpToPx(8);
        // Gravity on the layout params centers the badge itself in the column, while setGravity
        // above only centers its text.
        catP.gravity =
                android.view.Gravity.CENTER;
        tvCat.setLayoutParams(catP);
        layout.addView(tvCat);

        // Divider
        View divider = new View(requireContext());
        // A full-width view 1 dp tall serves as the divider, with 12 dp of space above and below.
        divider.setBackgroundColor(0xFFE2E8F0);
        LinearLayout.LayoutParams divP =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dpToPx(1));
        divP.topMargin    = dpToPx(12);
        divP.bottomMargin = dpToPx(12);
        divider.setLayoutParams(divP);
        layout.addView(divider);

        // Details
        addDetailRow(layout, "ISBN",
                book.isbn.isEmpty()
                        ? "N/A" : book.isbn);
        // Empty optional fields show N/A rather than a blank value. The two copy counts are always
        // shown as numbers.
        addDetailRow(layout, "Publisher",
                book.publisher.isEmpty()
                        ? "N/A" : book.publisher);
        addDetailRow(layout, "Edition",
                book.edition.isEmpty()
                        ? "N/A" : book.edition);
        addDetailRow(layout, "Total Copies",
                String.valueOf(book.totalCopies));
        addDetailRow(layout, "Available",
                String.valueOf(book.availableCopies));
        addDetailRow(layout, "Rack No",
                book.rackNo.isEmpty()
                        ? "N/A" : book.rackNo);

        new AlertDialog.Builder(requireContext())
                .setTitle("Book Details")
                .setView(layout)
                .setPositiveButton("Close", null)
                .show();
    }

    // ═══════════════════════════════════════════════════════
    // ADD DETAIL ROW
    // ═══════════════════════════════════════════════════════
    private void addDetailRow(
            LinearLayout parent,
            String label,
            String value) {

        LinearLayout row =
                new LinearLayout(requireContext());
        LinearLayout.LayoutParams rowParams =
                UiMessages.ViewStyler.linearParams(row, LinearLayout.HORIZONTAL,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each row gets 6 dp below it, so the rows stack with even spacing.
        rowParams.bottomMargin = dpToPx(6);
        row.setLayoutParams(rowParams);

        TextView tvLabel =
                new TextView(requireContext());
        UiMessages.ViewStyler.styleText(tvLabel, label, 12f, COLOR_GRAY);
        // A fixed 100 dp label column, so the values of successive rows line up.
        tvLabel.setWidth(dpToPx(100));
        row.addView(tvLabel);

        TextView tvValue =
                new TextView(requireContext());
        UiMessages.ViewStyler.styleText(tvValue, value, 13f, 0xFF0F172A);
        tvValue.setTypeface(
                null, Typeface.BOLD);
        row.addView(tvValue);

        parent.addView(row);
    }

    // ═══════════════════════════════════════════════════════
    // MAKE FORM FIELD
    // ═══════════════════════════════════════════════════════
    private EditText makeFormField(String hint) {
        // Shared builder for dialog inputs: hint, 13sp text, padding, the input background and
        // full width with 8 dp below. Callers adjust the input type or hint afterwards.
        EditText et =
                new EditText(requireContext());
        et.setHint(hint);
        et.setTextSize(13f);
        et.setPadding(
                dpToPx(14), dpToPx(10),
                dpToPx(14), dpToPx(10));
        et.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams p =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        p.bottomMargin = dpToPx(8);
        et.setLayoutParams(p);
        return et;
    }

    // ═══════════════════════════════════════════════════════
    // MAKE LABEL
    // ═══════════════════════════════════════════════════════
    private TextView makeLabel(String text) {
        TextView tv =
                new TextView(requireContext());
        UiMessages.ViewStyler.styleText(tv, text, 12f, 0xFF0F172A);
        LinearLayout.LayoutParams p =
                UiMessages.ViewStyler.labelParams(tv, null,
                        Typeface.BOLD,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 6 dp gap between the label and the field beneath it.
        p.bottomMargin = dpToPx(6);
        tv.setLayoutParams(p);
        return tv;
    }

    // ═══════════════════════════════════════════════════════
    // UPDATE EMPTY STATE
    // ═══════════════════════════════════════════════════════
    private void updateEmptyState(
            boolean isEmpty,
            String subText,
            String emptyMsg) {
        // Exactly one of the empty view and the list is visible afterwards. The empty message text
        // changes only when that view is shown.
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tvEmptyMsg.setText(emptyMsg);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    // ═══════════════════════════════════════════════════════
    // DP TO PX
    // ═══════════════════════════════════════════════════════
    private int dpToPx(int dp) {
        // Converts with the display density and truncates the result. For example, 14 dp at
        // density 2.625 gives 36.75, which the cast turns into 36 px.
        float density = getResources()
                .getDisplayMetrics().density;
        return (int)(dp * density);
    }

    // Bridges for the LibraryFragment$N callbacks: the books-load error, the success and the error
    // halves of every change.
    static void showBooksError(LibraryFragment f) {
        // Same effect as the inline books error handler: spinner off and empty view on.
        f.progressBar.setVisibility(View.GONE);
        f.emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Success half of a change: a toast, then a reload of all three lists.
     */
    static void toastAndReload(LibraryFragment f, String msg) {
        UrlBuilder.showToast(f, msg, Toast.LENGTH_SHORT);
        f.loadAll();
    }

    /**
     * Error half of a change: the server message shown after "Failed: ".
     */
    static void showFailed(LibraryFragment f, String m) {
        UiMessages.ViewStyler.showPrefixedToast("Failed: ", m, f.requireContext(), Toast.LENGTH_SHORT);
    }

    // ═══════════════════════════════════════════════════════
    // INNER CLASSES
    // ═══════════════════════════════════════════════════════

    // The named callbacks the glue dispatches to; the live requests use the inline ones above.
    static class BooksCallback implements ApiClient.ApiCallback {
        /**
         * Each named callback keeps the fragment it reports to and checks isAdded before posting
         * work to that fragment's activity.
         */
        final LibraryFragment fragment;
        BooksCallback(LibraryFragment fragment) { this.fragment = fragment; }
        /**
         * Static route to showBooks for the callback's fragment.
         */
        static void dispatchOnSuccess(BooksCallback cb, JSONObject r) { cb.fragment.showBooks(r); }
        @Override public void onSuccess(JSONObject r) {
            // Posts an ApiResultRunnable2 built from this callback, the reply and the kind 13 to
            // the main thread.
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, r, 13));
        }
        @Override public void onError(String m) {
            // The error half calls showBooksError on the main thread, mirroring the inline books
            // handler.
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(() -> showBooksError(fragment));
        }
    }

    /**
     * Named callback for the issues load. Success posts work built from the reply to the main
     * thread, and errors are ignored like in the inline issues handler.
     */
    static class IssuesCallback implements ApiClient.ApiCallback {
        final LibraryFragment fragment;
        IssuesCallback(LibraryFragment fragment) { this.fragment = fragment; }
        /**
         * Static route to showIssues for the callback's fragment.
         */
        static void dispatchOnSuccess(IssuesCallback cb, JSONObject r) { cb.fragment.showIssues(r); }
        @Override public void onSuccess(JSONObject r) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, r, 14));
        }
        @Override public void onError(String m) {}
    }

    // This screen has no fines tab; a fines reply only re-runs the filter.
    static class FinesCallback implements ApiClient.ApiCallback {
        final LibraryFragment fragment;
        FinesCallback(LibraryFragment fragment) { this.fragment = fragment; }
        static void dispatchOnSuccess(FinesCallback cb, JSONObject r) { cb.fragment.applyFilter(); }
        @Override public void onSuccess(JSONObject r) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, r, 15));
        }
        @Override public void onError(String m) {}
    }

    // A change request: a toast and every list reloaded, or the "Failed: " toast. The subclasses
    // differ only in their message and the error kind of ApiResultRunnable2.
    static class ActionCallback implements ApiClient.ApiCallback {
        final LibraryFragment fragment;
        /**
         * Toast text shown after a successful change, before every list reloads.
         */
        final String done;
        /**
         * The kind handed to ApiResultRunnable2 on error, fixed by each subclass.
         */
        final int errorKind;
        ActionCallback(LibraryFragment fragment, String done, int errorKind) {
            this.fragment = fragment; this.done = done; this.errorKind = errorKind;
        }
        /**
         * Static route to showFailed, which shows the same toast as the inline error halves.
         */
        static void dispatchOnError(ActionCallback cb, String m) { showFailed(cb.fragment, m); }
        /**
         * Success shows the done message and reloads all lists through toastAndReload.
         */
        @Override public void onSuccess(JSONObject r) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(() -> toastAndReload(fragment, done));
        }
        @Override public void onError(String m) {
            if (fragment.isAdded()) fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, m, errorKind));
        }
    }

    static class AddBookCallback extends ActionCallback { AddBookCallback(LibraryFragment f) { super(f, "Book added!", 11); } }
    static class DeleteBookCallback extends ActionCallback { DeleteBookCallback(LibraryFragment f) { super(f, "Book deleted", 12); } }
    static class IssueBookCallback extends ActionCallback { IssueBookCallback(LibraryFragment f) { super(f, "Book issued!", 16); } }
    static class ReturnBookCallback extends ActionCallback { ReturnBookCallback(LibraryFragment f) { super(f, "Book returned!", 17); } }
    // No renew or pay-fine action here; only their error half is named.
    static class RenewBookCallback extends ActionCallback { RenewBookCallback(LibraryFragment f) { super(f, "Book renewed!", 18); } }
    static class PayFineCallback extends ActionCallback { PayFineCallback(LibraryFragment f) { super(f, "Fine paid!", 19); } }
    static class ReserveBookCallback extends ActionCallback { ReserveBookCallback(LibraryFragment f) { super(f, "Reservation created!", 20); } }

    /**
     * Plain holder for one catalog entry as parsed in showBooks. Its fields are package-private
     * and read directly by the filter, the dialogs and the adapter.
     */
    public static class BookItem {
        String id;
        String title;
        String author;
        String isbn;
        String category;
        String publisher;
        String edition;
        int    totalCopies;
        /**
         * Copies still on the shelf. showIssueDialog offers the book only while this is above 0,
         * and the catalog counters add it up.
         */
        int    availableCopies;
        String rackNo;

        public BookItem(String id, String title, String author,
                 String isbn, String category,
                 String publisher, String edition,
                 int totalCopies, int availableCopies,
                 String rackNo) {
            this.id              = id;
            this.title           = title;
            this.author          = author;
            this.isbn            = isbn;
            this.category        = category;
            this.publisher       = publisher;
            this.edition         = edition;
            this.totalCopies     = totalCopies;
            this.availableCopies = availableCopies;
            this.rackNo          = rackNo;
        }
    }

    /**
     * One issue record from showIssues. Its status drives the Return button and the header counts.
     */
    public static class IssueItem {
        String id;
        String bookTitle;
        String borrowerName;
        String issueDate;
        String dueDate;
        String returnDate;
        String status;
        /**
         * Kept as text and parsed as a double only when a row is bound.
         */
        String fine;

        public IssueItem(String id, String bookTitle,
                  String borrowerName,
                  String issueDate, String dueDate,
                  String returnDate, String status,
                  String fine) {
            this.id           = id;
            this.bookTitle    = bookTitle;
            this.borrowerName = borrowerName;
            this.issueDate    = issueDate;
            this.dueDate      = dueDate;
            this.returnDate   = returnDate;
            this.status       = status;
            this.fine         = fine;
        }
    }

    /**
     * One reservation from the reservations load. A PENDING status enables the Fulfill and Cancel
     * buttons on its row.
     */
    public static class ReservationItem {
        String id;
        String bookTitle;
        String studentName;
        String status;
        String reservedAt;
        String expiresAt;

        public ReservationItem(String id, String bookTitle,
                        String studentName, String status,
                        String reservedAt,
                        String expiresAt) {
            this.id          = id;
            this.bookTitle   = bookTitle;
            this.studentName = studentName;
            this.status      = status;
            this.reservedAt  = reservedAt;
            this.expiresAt   = expiresAt;
        }
    }

    // ═══════════════════════════════════════════════════════
    // BOOK ADAPTER
    // ═══════════════════════════════════════════════════════
    public class BookAdapter extends
            RecyclerView.Adapter<BookAdapter.VH> {

        /**
         * The same list object as filteredBooks, so refills in applyFilter show here after
         * notifyDataSetChanged.
         */
        ArrayList<BookItem> items;

        public BookAdapter(ArrayList<BookItem> items) {
            this.items = items;
        }

        /**
         * Returns the enclosing fragment, because the static helpers below have no
         * LibraryFragment.this of their own.
         */
        LibraryFragment host() { return LibraryFragment.this; }

        /**
         * These static helpers open the detail dialog or the delete confirmation through the
         * adapter's fragment, as the row listeners do.
         */
        static void onItemClick(BookAdapter a, BookItem b, View v) { a.host().showBookDetailDialog(b); }

        static void onDeleteClick(BookAdapter a, BookItem b, View v) { a.host().deleteBook(b); }

        @NonNull @Override
        public VH onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(
                            parent.getContext())
                    .inflate(R.layout
                                    .item_library_book,
                            parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(
                @NonNull VH h, int pos) {
            // pos is always below items.size(), because getItemCount reports that size.
            BookItem b = items.get(pos);

            h.tvTitle.setText(b.title);
            h.tvAuthor.setText(b.author);

            // Category badge
            h.tvCategory.setText(b.category);
            // A new badge drawable for each bind, so recycled rows never share or keep another
            // row's background.
            GradientDrawable catBg =
                    new GradientDrawable();
            catBg.setCornerRadius(dpToPx(10));
            catBg.setColor(0x1A2563EB);
            catBg.setStroke(dpToPx(1), COLOR_PRIMARY);
            h.tvCategory.setBackground(catBg);
            h.tvCategory.setTextColor(COLOR_PRIMARY);

            // Copies badge
            h.tvCopies.setText(
                    b.availableCopies
                            + "/" + b.totalCopies
                            + " available");

            // Rack badge
            h.tvRack.setText(
                    b.rackNo.isEmpty()
                            ? "No rack"
                            : "Rack: " + b.rackNo);

            // ISBN
            h.tvIsbn.setText(
                    b.isbn.isEmpty() ? ""
                            : "ISBN: " + b.isbn);
            // The ISBN line is hidden rather than blanked when there is none, so it takes no
            // space. The listeners below are reset on every bind, so a recycled row acts on the
            // book it now shows.
            h.tvIsbn.setVisibility(
                    b.isbn.isEmpty()
                            ? View.GONE : View.VISIBLE);

            // Click → detail
            h.itemView.setOnClickListener(v ->
                    showBookDetailDialog(b));

            // Delete
            h.btnDelete.setOnClickListener(v ->
                    deleteBook(b));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView    tvTitle;
            TextView    tvAuthor;
            TextView    tvCategory;
            TextView    tvCopies;
            TextView    tvRack;
            TextView    tvIsbn;
            ImageButton btnDelete;

            public VH(@NonNull View v) {
                super(v);
                tvTitle    = v.findViewById(
                        R.id.tvTitle);
                tvAuthor   = v.findViewById(
                        R.id.tvAuthor);
                tvCategory = v.findViewById(
                        R.id.tvCategory);
                tvCopies   = v.findViewById(
                        R.id.tvCopies);
                tvRack     = v.findViewById(
                        R.id.tvRack);
                tvIsbn     = v.findViewById(
                        R.id.tvIsbn);
                btnDelete  = v.findViewById(
                        R.id.btnDelete);
            }
        }
    }

    // ═══════════════════════════════════════════════════════
    // ISSUE ADAPTER
    // ═══════════════════════════════════════════════════════
    public class IssueAdapter extends
            RecyclerView.Adapter<IssueAdapter.VH> {

        ArrayList<IssueItem> items;

        public IssueAdapter(ArrayList<IssueItem> items) {
            this.items = items;
        }

        // btnReturn is the only issue row click.
        static void onIssueClick(IssueAdapter a, IssueItem iss, View v) { a.host().returnBook(iss); }

        /**
         * Returns the enclosing fragment for the static helper above.
         */
        LibraryFragment host() { return LibraryFragment.this; }

        @NonNull @Override
        public VH onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(
                            parent.getContext())
                    .inflate(R.layout
                                    .item_library_issue,
                            parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(
                @NonNull VH h, int pos) {
            IssueItem iss = items.get(pos);

            h.tvBookTitle.setText(iss.bookTitle);
            h.tvBorrower.setText(iss.borrowerName);
            h.tvStatus.setText(iss.status);

            int sColor = UiUtils.getStatusColor(iss.status);
            GradientDrawable sBg =
                    new GradientDrawable();
            sBg.setCornerRadius(dpToPx(12));
            // The status color is used for the text and the stroke. The fill keeps its RGB and
            // sets the alpha to 0x1A, so 0xFF22C55E becomes 0x1A22C55E.
            sBg.setColor(
                    (sColor & 0x00FFFFFF) | 0x1A000000);
            sBg.setStroke(dpToPx(1), sColor);
            h.tvStatus.setBackground(sBg);
            h.tvStatus.setTextColor(sColor);

            // Missing dates show N/A rather than an empty value after the prefix.
            UiMessages.ViewStyler.setPrefixedLabel(new StringBuilder("Issued: "), iss.issueDate.isEmpty() ? "N/A" : iss.issueDate, h.tvIssueDate);
            UiMessages.ViewStyler.setPrefixedLabel(new StringBuilder("Due: "), iss.dueDate.isEmpty() ? "N/A" : iss.dueDate, h.tvDueDate);

            // Return button
            if ("ISSUED".equalsIgnoreCase(iss.status)) {
                // Only ISSUED rows get a Return button. Any other status hides it, so a recycled
                // row does not show a Return action for a returned book.
                h.btnReturn.setVisibility(View.VISIBLE);
                h.btnReturn.setOnClickListener(v ->
                        returnBook(iss));
            } else {
                h.btnReturn.setVisibility(View.GONE);
            }

            // Fine
            double fine = 0;
            // A fine that is absent, zero, negative or not a number stays hidden. "12.50" shows as
            // "Fine: 12.50", while "abc" fails to parse and leaves fine at 0.
            try {
                fine = Double.parseDouble(iss.fine);
            } catch (Exception ignored) {}
            if (fine > 0) {
                h.tvFine.setVisibility(View.VISIBLE);
                UiMessages.ViewStyler.setPrefixedLabel(new StringBuilder("Fine: "), iss.fine, h.tvFine);
            } else {
                h.tvFine.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class VH extends RecyclerView.ViewHolder {
            TextView tvBookTitle;
            TextView tvBorrower;
            TextView tvStatus;
            TextView tvIssueDate;
            TextView tvDueDate;
            /**
             * A TextView in the row layout that serves as the return button.
             */
            TextView btnReturn;
            TextView tvFine;

            public VH(@NonNull View v) {
                super(v);
                tvBookTitle = v.findViewById(
                        R.id.tvBookTitle);
                tvBorrower  = v.findViewById(
                        R.id.tvBorrower);
                tvStatus    = v.findViewById(
                        R.id.tvStatus);
                tvIssueDate = v.findViewById(
                        R.id.tvIssueDate);
                tvDueDate   = v.findViewById(
                        R.id.tvDueDate);
                btnReturn   = v.findViewById(
                        R.id.btnReturn);
                tvFine      = v.findViewById(
                        R.id.tvFine);
            }
        }
    }

    // ═══════════════════════════════════════════════════════
    // RESERVATION ADAPTER
    // ═══════════════════════════════════════════════════════
    public class ReservationAdapter extends
            RecyclerView.Adapter<ReservationAdapter.VH> {

        /**
         * The same list object as filteredReservations.
         */
        ArrayList<ReservationItem> items;

        public ReservationAdapter(
                ArrayList<ReservationItem> items) {
            this.items = items;
        }

        LibraryFragment host() { return LibraryFragment.this; }

        /**
         * These static helpers call fulfill or cancel on the adapter's fragment, as the row
         * buttons do.
         */
        static void onFulfillClick(ReservationAdapter a, ReservationItem r, View v) { a.host().fulfillReservation(r); }

        static void onCancelClick(ReservationAdapter a, ReservationItem r, View v) { a.host().cancelReservation(r); }

        @NonNull @Override
        public VH onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(
                            parent.getContext())
                    .inflate(R.layout
                                    .item_library_reservation,
                            parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(
                @NonNull VH h, int pos) {
            ReservationItem r = items.get(pos);

            h.tvTitle.setText(r.bookTitle);
            h.tvStudent.setText(r.studentName);
            h.tvStatus.setText(r.status);

            int sColor = UiUtils.getStatusColor(r.status);
            GradientDrawable sBg =
                    new GradientDrawable();
            sBg.setCornerRadius(dpToPx(12));
            // Same translucent status badge as the issue rows: the status color with its alpha set
            // to 0x1A.
            sBg.setColor(
                    (sColor & 0x00FFFFFF) | 0x1A000000);
            sBg.setStroke(dpToPx(1), sColor);
            h.tvStatus.setBackground(sBg);
            h.tvStatus.setTextColor(sColor);

            // A missing reservation time shows N/A.
            UiMessages.ViewStyler.setPrefixedLabel(new StringBuilder("Reserved: "), r.reservedAt.isEmpty() ? "N/A" : r.reservedAt, h.tvReserved);

            // Buttons
            if ("PENDING".equalsIgnoreCase(r.status)) {
                // Fulfill and Cancel appear only on PENDING rows. Fulfilled or cancelled rows hide
                // both, so recycled rows never offer them.
                h.btnFulfill.setVisibility(View.VISIBLE);
                h.btnCancel.setVisibility(View.VISIBLE);
                h.btnFulfill.setOnClickListener(v ->
                        fulfillReservation(r));
                h.btnCancel.setOnClickListener(v ->
                        cancelReservation(r));
            } else {
                h.btnFulfill.setVisibility(View.GONE);
                h.btnCancel.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row views once per inflated row.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView tvTitle;
            TextView tvStudent;
            TextView tvStatus;
            TextView tvReserved;
            TextView btnFulfill;
            TextView btnCancel;

            public VH(@NonNull View v) {
                super(v);
                tvTitle    = v.findViewById(
                        R.id.tvTitle);
                tvStudent  = v.findViewById(
                        R.id.tvStudent);
                tvStatus   = v.findViewById(
                        R.id.tvStatus);
                tvReserved = v.findViewById(
                        R.id.tvReserved);
                btnFulfill = v.findViewById(
                        R.id.btnFulfill);
                btnCancel  = v.findViewById(
                        R.id.btnCancel);
            }
        }
    }
}
