/*
 * Shows the homework of a parent's linked children on a screen built entirely in code. After the
 * view exists, loadChildren fetches the children, picks the first one and calls loadHomework,
 * whose result goes through buildUI into one vertical LinearLayout inside a ScrollView inside a
 * SwipeRefreshLayout. The fields allHomework, childrenArray, activeFilter and searchQuery are
 * shared by stats, filtering and rendering. Search typing and filter chips call
 * refreshFilteredList, which replaces only the views after a counted start index, so the order in
 * which buildUI adds its views must match that count. Pull-to-refresh and the child spinner both
 * start the load chain again.
 */
package com.pelritia.app;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

/**
 * Parent Homework - lists a child's homework through the parent API.
 * Endpoints: GET /api/v1/parent
 *            GET /api/v1/parent/homework?studentId=
 */
public class ParentHomeworkFragment extends Fragment {

    private static final String TAG = "ParentHomework";
    private SessionManager session;
    private LinearLayout content;
    ProgressBar loading;
    SwipeRefreshLayout swipeRefresh;

    /**
     * The homework list last fetched for the selected child; stats, filtering and card rendering
     * all read from it, and it stays null until the first homework response arrives.
     */
    JSONArray allHomework;
    /**
     * Children from the parent endpoint, never null after a successful load; more than one entry
     * adds the spinner row and shifts the index where cards begin.
     */
    private JSONArray childrenArray;
    // Position of the child whose homework is shown
    private int selectedChildIndex = 0;

    /**
     * One of "all", "pending" or "completed", matching the chip status values; it is a field so a
     * rebuilt chip row keeps the current highlight.
     */
    private String activeFilter = "all";
    /**
     * Kept trimmed and lower-cased so getFilteredHomework can compare it directly with lower-cased
     * titles and subjects; empty means no text filter.
     */
    private String searchQuery = "";
    /**
     * Only non-null after the first buildUI, which refreshFilteredList checks when counting fixed
     * views.
     */
    private EditText searchInput;

    /**
     * Builds the view tree SwipeRefreshLayout > ScrollView > content, with a single ProgressBar as
     * the first child of content; it starts no network work, which is left to onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        // Fill viewport stretches content to the full height even when only the spinner or a short
        // message is shown.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);

        scroll.addView(content);
        // SwipeRefreshLayout takes one scrolling child; the ScrollView is that child so pull-down
        // works at the top of the list.
        swipeRefresh.addView(scroll);

        // The single loading view is put back after removeAllViews detaches it; adding it while it
        // still had a parent would throw, so the clear must come first. The whole chain restarts,
        // which also resets the selection to the first child.
        swipeRefresh.setOnRefreshListener(() -> reloadHomework(this));

        return swipeRefresh;
    }

    /**
     * Loading starts here rather than in onCreateView so that content and loading already exist
     * when the callbacks touch them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadChildren();
    }

    static void reloadHomework(ParentHomeworkFragment f) {
        f.content.removeAllViews();
        f.loading.setVisibility(View.VISIBLE);
        f.content.addView(f.loading);
        f.loadChildren();
    }

    // -- Load children -----------------------------------------------------------

    private void loadChildren() {
        // Any failure or an empty child list ends in a message screen; otherwise control passes on
        // to loadHomework, which clears the spinner later.
        ApiClient.get("/api/v1/parent", session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        // The response may arrive after the fragment is detached, when
                        // requireActivity and requireContext would throw, so the callback stops
                        // here.
                        if (!isAdded()) return;
                        handleChildren(r);
                    }

                    @Override
                    public void onError(String error) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            loading.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            showEmpty("Failed to load");
                        });
                    }
                });
    }

    void handleChildren(JSONObject r) {
        childrenArray = r.optJSONArray("children");
        // Accepts the list under either "children" or "data", and falls back to an
        // empty array so later length checks never see null.
        if (childrenArray == null) childrenArray = r.optJSONArray("data");
        if (childrenArray == null) childrenArray = new JSONArray();

        if (childrenArray.length() > 0) {
            // The id is read from "id", falling back to "studentId" and then
            // "student_id" only when the earlier key is absent; if none exists the
            // last lookup yields an empty string, which is sent as the studentId
            // value.
            String childId = childrenArray.optJSONObject(0).optString("id",
                    childrenArray.optJSONObject(0).optString("studentId",
                    childrenArray.optJSONObject(0).optString("student_id")));
            // A fresh child list always shows the first child, so the spinner
            // built later starts at position 0.
            selectedChildIndex = 0;
            loadHomework(childId);
        } else {
            // UI changes go through runOnUiThread because the callback is not
            // assumed to run on the main thread.
            requireActivity().runOnUiThread(() -> {
                loading.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                showEmpty("No children linked");
            });
        }
    }

    /**
     * Fetches homework for one child id and, on success, rebuilds the whole screen through
     * buildUI; both results stop the spinner and the swipe indicator first.
     */
    private void loadHomework(String childId) {
        ApiClient.get("/api/v1/parent/homework?studentId=" + childId, session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        if (!isAdded()) return;
                        // The array is read and stored on the UI thread, so buildUI and the filter
                        // code never see a half-replaced list.
                        requireActivity().runOnUiThread(() -> {
                            loading.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            // Same key fallback as for children: "homework", then "data", then an
                            // empty array.
                            allHomework = r.optJSONArray("homework");
                            if (allHomework == null) allHomework = r.optJSONArray("data");
                            if (allHomework == null) allHomework = new JSONArray();
                            buildUI();
                        });
                    }

                    @Override
                    public void onError(String error) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() -> {
                            loading.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            showEmpty("Failed to load homework");
                        });
                    }
                });
    }

    // -- Build UI ----------------------------------------------------------------

    void buildUI() {
        // Rebuilds content from scratch in a fixed order: header, spinner row if there are several
        // children, search bar, chip row, stats card, section header, then cards and a spacer.
        // refreshFilteredList relies on this order to find where the cards begin.
        content.removeAllViews();

        content.addView(makeHeader());

        // Child selector (if multiple children)
        if (childrenArray != null && childrenArray.length() > 1) {
            // The spinner row is added only for two or more children, since a single child needs
            // no choice.
            LinearLayout selRow = new LinearLayout(requireContext());
            selRow.setOrientation(LinearLayout.HORIZONTAL);
            selRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            slp.leftMargin = dp(16);
            slp.rightMargin = dp(16);
            slp.bottomMargin = dp(12);
            selRow.setLayoutParams(slp);

            TextView selLabel = new TextView(requireContext());
            ViewStyler.styleText(selLabel, "Child:  ", 13, 0xFF64748B);
            selRow.addView(selLabel);

            Spinner sp = new Spinner(requireContext());
            List<String> names = new ArrayList<>();
            for (int i = 0; i < childrenArray.length(); i++) {
                JSONObject c = childrenArray.optJSONObject(i);
                if (c != null)
                    names.add(c.optString("name", c.optString("firstName", "Child")));
            }
            ArrayAdapter<String> spAdapter = new ArrayAdapter<>(requireContext(),
                    android.R.layout.simple_spinner_item, names);
            spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp.setAdapter(spAdapter);
            // The selection is set from selectedChildIndex, so after a rebuild the spinner still
            // shows the child whose homework was loaded; the initial callback this fires is
            // ignored by the check below.
            sp.setSelection(selectedChildIndex);
            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // The spinner also reports its initial selection; only reload on a real change
                    if (position == selectedChildIndex) return;
                    JSONObject c = childrenArray.optJSONObject(position);
                    if (c != null) {
                        // The index is updated before loading so the next buildUI preselects this
                        // child, and a repeated callback for the same position is ignored.
                        selectedChildIndex = position;
                        String cId = c.optString("id", c.optString("studentId", c.optString("student_id")));
                        // Only the header and the spinner stay on screen while loading; the
                        // selector reappears when loadHomework finishes and buildUI runs again.
                        content.removeAllViews();
                        content.addView(makeHeader());
                        loading.setVisibility(View.VISIBLE);
                        content.addView(loading);
                        loadHomework(cId);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            selRow.addView(sp);
            content.addView(selRow);
        }

        // -- Search bar ---------------------------------------------------
        searchInput = new EditText(requireContext());
        searchInput.setHint("Search homework...");
        searchInput.setTextSize(14);
        searchInput.setSingleLine(true);
        GradientDrawable searchBg = new GradientDrawable();
        searchBg.setCornerRadius(dp(12));
        searchBg.setColor(0xFFFFFFFF);
        searchBg.setStroke(1, 0xFFE2E8F0);
        searchInput.setBackground(searchBg);
        searchInput.setPadding(dp(14), dp(10), dp(14), dp(10));
        LinearLayout.LayoutParams shl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shl.leftMargin = dp(16);
        shl.rightMargin = dp(16);
        shl.bottomMargin = dp(12);
        searchInput.setLayoutParams(shl);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke updates the query and rebuilds only the card area. For example,
                // typing " Math " stores "math", which matches a subject of "Mathematics".
                searchQuery = s.toString().trim().toLowerCase();
                refreshFilteredList();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        content.addView(searchInput);

        // -- Status filter chips ------------------------------------------
        LinearLayout chipRow = new LinearLayout(requireContext());
        chipRow.setOrientation(LinearLayout.HORIZONTAL);
        chipRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams crlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        crlp.leftMargin = dp(16);
        crlp.rightMargin = dp(16);
        crlp.bottomMargin = dp(12);
        chipRow.setLayoutParams(crlp);
        // Each chip's status string must equal its label lower-cased, because handleChipClick
        // finds the active chip by lower-casing the label text.
        chipRow.addView(makeChip("All", "all"));
        chipRow.addView(makeChip("Pending", "pending"));
        chipRow.addView(makeChip("Completed", "completed"));
        content.addView(chipRow);

        // -- Stats row ----------------------------------------------------
        renderStats();

        // -- Homework list ------------------------------------------------
        renderHomeworkList();
    }

    // -- Filter chip helper

    private View makeChip(String label, String status) {
        // Returns one pill-shaped filter chip, highlighted when its status equals activeFilter; a
        // click goes to handleChipClick with the chip's status.
        TextView chip = new TextView(requireContext());
        ViewStyler.styleTextWithTypeface(chip, label, 12, null, Typeface.BOLD);
        chip.setGravity(Gravity.CENTER);
        GradientDrawable d = ViewStyler.padWithDrawable(chip, dp(16), dp(6), dp(16), dp(6));
        d.setCornerRadius(dp(20));
        if (activeFilter.equals(status)) {
            d.setColor(0xFF7C3AED);
            chip.setTextColor(0xFFFFFFFF);
        } else {
            d.setColor(0xFFFFFFFF);
            chip.setTextColor(0xFF64748B);
            d.setStroke(1, 0xFFE2E8F0);
        }
        chip.setBackground(d);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clp.rightMargin = dp(8);
        chip.setLayoutParams(clp);
        // The lambda captures the status value, so every chip reports its own filter key.
        chip.setOnClickListener(v -> handleChipClick(status, v));
        return chip;
    }

    /**
     * Stores the new filter, rebuilds the card area, then restyles every TextView in the chip row
     * by comparing its lower-cased label with activeFilter. For example, clicking "Pending" makes
     * "pending" active, so that chip turns purple and "All" and "Completed" go back to white with
     * a grey stroke.
     */
    static void onHomeworkClick(ParentHomeworkFragment f, String status, View v) { f.handleChipClick(status, v); }

    private void handleChipClick(String status, View chipView) {
        activeFilter = status;
        refreshFilteredList();
        // Walks the chip's parent, which is the chip row, instead of rebuilding it, so the row
        // keeps its position among the fixed views that refreshFilteredList counts.
        for (int i = 0; i < ((ViewGroup) chipView.getParent()).getChildCount(); i++) {
            View v = ((ViewGroup) chipView.getParent()).getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                String tag = tv.getText().toString().toLowerCase();
                GradientDrawable nd = new GradientDrawable();
                nd.setCornerRadius(dp(20));
                if (tag.equals(activeFilter)) {
                    nd.setColor(0xFF7C3AED);
                    tv.setTextColor(0xFFFFFFFF);
                } else {
                    nd.setColor(0xFFFFFFFF);
                    tv.setTextColor(0xFF64748B);
                    nd.setStroke(1, 0xFFE2E8F0);
                }
                tv.setBackground(nd);
            }
        }
    }

    // -- Stats -------------------------------------------------------------------

    private void renderStats() {
        // Adds a card with pending, completed and overdue counts taken from the full list,
        // ignoring search and chip filters. With no homework, no card is added.
        if (allHomework == null || allHomework.length() == 0) return;

        int pending = 0;
        int completed = 0;
        int overdue = 0;

        for (int i = 0; i < allHomework.length(); i++) {
            JSONObject h = allHomework.optJSONObject(i);
            if (h == null) continue;
            // Each item falls into exactly one bucket: completed first, then overdue, otherwise
            // pending. For example, a "submitted" item past its due date counts as completed, not
            // overdue.
            String status = h.optString("status", "").toLowerCase();
            if (isCompleted(status)) completed++;
            else if (isOverdue(h)) overdue++;
            else pending++;
        }

        LinearLayout statsCard = makeCard();
        statsCard.setOrientation(LinearLayout.HORIZONTAL);
        statsCard.setGravity(Gravity.CENTER);
        statsCard.setPadding(dp(8), dp(14), dp(8), dp(14));

        statsCard.addView(makeStatItem(String.valueOf(pending), "Pending", 0xFFF59E0B));
        statsCard.addView(makeDivider());
        statsCard.addView(makeStatItem(String.valueOf(completed), "Completed", 0xFF059669));
        statsCard.addView(makeDivider());
        statsCard.addView(makeStatItem(String.valueOf(overdue), "Overdue", 0xFFEF4444));

        content.addView(statsCard);
    }

    /**
     * A 1 px wide, 36 dp tall grey bar placed between stat columns.
     */
    private View makeDivider() {
        View div = new View(requireContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, dp(36));
        div.setLayoutParams(lp);
        GradientDrawable dbg = new GradientDrawable();
        dbg.setColor(0xFFE2E8F0);
        div.setBackground(dbg);
        return div;
    }

    /**
     * Each column has width 0 and weight 1, so the three stat columns share the card width equally
     * whatever their digits.
     */
    private LinearLayout makeStatItem(String value, String label, int color) {
        LinearLayout col = new LinearLayout(requireContext());
        col.setOrientation(LinearLayout.VERTICAL);
        col.setGravity(Gravity.CENTER);
        col.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView vTv = new TextView(requireContext());
        ViewStyler.styleText(vTv, value, 22, color);
        vTv.setTypeface(null, Typeface.BOLD);
        vTv.setGravity(Gravity.CENTER);
        col.addView(vTv);

        TextView lTv = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(lTv, label, 11, 0xFF64748B, Gravity.CENTER);
        col.addView(lTv);

        return col;
    }

    // -- Rendering ---------------------------------------------------------------

    private void renderHomeworkList() {
        // Adds the section header, then either the matching cards or a "no match" note, and
        // finally a 40 dp spacer so the last card is not flush with the bottom edge.
        List<JSONObject> filtered = getFilteredHomework();

        // Section header
        TextView secHeader = new TextView(requireContext());
        ViewStyler.styleText(secHeader, "Assignments", 16, 0xFF0F172A);
        LinearLayout.LayoutParams shlp = ViewStyler.typefaceLayoutParams(secHeader, null, Typeface.BOLD, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        shlp.topMargin = dp(8);
        shlp.bottomMargin = dp(12);
        shlp.leftMargin = dp(16);
        secHeader.setLayoutParams(shlp);
        content.addView(secHeader);

        // The message goes under the child selector, so a parent can still switch to another
        // child when this one has no homework.
        if (allHomework == null || allHomework.length() == 0) {
            TextView eTv = new TextView(requireContext());
            ViewStyler.styleTextWithGravity(eTv, "No homework assigned", 16, 0xFF94A3B8, Gravity.CENTER);
            eTv.setPadding(0, dp(60), 0, 0);
            content.addView(eTv);
            return;
        }

        // An empty filtered list with non-empty data means the search or chip excludes everything,
        // which gets its own message rather than the empty-data one.
        if (filtered.isEmpty()) {
            TextView anyTv = new TextView(requireContext());
            ViewStyler.styleTextWithGravity(anyTv, "No homework matches your filter", 14, 0xFF94A3B8, Gravity.CENTER);
            anyTv.setPadding(0, dp(24), 0, dp(24));
            content.addView(anyTv);
        } else {
            for (JSONObject hw : filtered) {
                content.addView(makeHomeworkCard(hw));
            }
        }

        // Space
        View spacer = new View(requireContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        content.addView(spacer);
    }
    /**
     * Rebuilds only the views from the first card slot onward, that is the cards, any "no match"
     * note and the spacer, leaving the search bar in place so typing keeps focus.
     */
    private void refreshFilteredList() {
        if (allHomework == null) return;
        // Cards start after the header, the selector if present, the search bar, the chips, the stats card and the section header
        int startIdx = 0;
        // Counts the page header when content has any children, which in a built screen is always
        // the header.
        if (content.getChildAt(0) != null) startIdx = 1;
        if (childrenArray != null && childrenArray.length() > 1) startIdx++;
        if (searchInput != null) startIdx++;
        startIdx += 3;

        List<JSONObject> filtered = getFilteredHomework();
        // Everything from startIdx to the end is removed; Math.max keeps the count at zero when
        // fewer views exist than expected.
        int toRemove = content.getChildCount() - startIdx;
        content.removeViews(startIdx, Math.max(0, toRemove));

        for (JSONObject hw : filtered) {
            content.addView(makeHomeworkCard(hw));
        }
        if (filtered.isEmpty()) {
            TextView anyTv = new TextView(requireContext());
            ViewStyler.styleTextWithGravity(anyTv, "No homework matches your filter", 14, 0xFF94A3B8, Gravity.CENTER);
            anyTv.setPadding(0, dp(24), 0, dp(24));
            anyTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content.addView(anyTv);
        }
        View spacer = new View(requireContext());
        spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        content.addView(spacer);
    }

    /**
     * Returns the items that pass both the chip filter and the search text, keeping the server's
     * order; null entries in the array are skipped.
     */
    private List<JSONObject> getFilteredHomework() {
        List<JSONObject> result = new ArrayList<>();
        if (allHomework == null) return result;
        for (int i = 0; i < allHomework.length(); i++) {
            JSONObject hw = allHomework.optJSONObject(i);
            if (hw == null) continue;
            String status = hw.optString("status", "").toLowerCase();
            // "pending" keeps every item that is not completed, overdue ones included, while
            // "completed" keeps only items that isCompleted accepts.
            if (!activeFilter.equals("all")) {
                if (activeFilter.equals("pending") && isCompleted(status)) continue;
                if (activeFilter.equals("completed") && !isCompleted(status)) continue;
            }
            // The query matches a substring of the title or the subject; both are lower-cased,
            // like searchQuery, so matching ignores case.
            if (!searchQuery.isEmpty()) {
                String title = hw.optString("title", "").toLowerCase();
                String subject = hw.optString("subject", "").toLowerCase();
                if (!title.contains(searchQuery) && !subject.contains(searchQuery)) continue;
            }
            result.add(hw);
        }
        return result;
    }

    /**
     * Treats "completed", "done" and "submitted" as finished, ignoring case; any other value,
     * including an empty one, counts as not finished.
     */
    private boolean isCompleted(String status) {
        return status.equalsIgnoreCase("completed") || status.equalsIgnoreCase("done") || status.equalsIgnoreCase("submitted");
    }

    /**
     * An item is overdue only when it is not finished and its due date falls before today's date
     * on the device.
     */
    private boolean isOverdue(JSONObject hw) {
        if (isCompleted(hw.optString("status", ""))) return false;
        String dueDate = hw.optString("dueDate", hw.optString("due_date", ""));
        // Fewer than ten characters cannot hold a full year-month-day prefix, so such values are
        // never treated as overdue.
        if (dueDate.isEmpty() || dueDate.length() < 10) return false;
        try {
            // Both strings are zero-padded year-month-day, so comparing them as text gives
            // calendar order. Only the first ten characters of the due value are used, so a
            // trailing time is ignored, and a due date equal to today gives 0 and is not overdue.
            String todayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            String due = dueDate.substring(0, 10);
            return due.compareTo(todayStr) < 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds one card from a homework object, reading each field with fallbacks for different key
     * spellings and hiding any row whose value is empty.
     */
    private LinearLayout makeHomeworkCard(JSONObject hw) {
        String title = hw.optString("title", "Homework");
        String subject = hw.optString("subject", "");
        // Class text comes from "className", then "class", then "section", each used only when the
        // earlier key is absent.
        String classInfo = hw.optString("className", hw.optString("class", hw.optString("section", "")));
        String description = hw.optString("description", "");
        String dueDate = hw.optString("dueDate", hw.optString("due_date", ""));
        String status = hw.optString("status", "pending");
        String teacherName = hw.optString("teacherName", hw.optString("teacher_name", hw.optString("assignedBy", "")));
        // Longer values such as a date followed by a time are cut to the first ten characters, so
        // only the date part is shown and formatted.
        if (dueDate.length() > 10) dueDate = dueDate.substring(0, 10);

        // Card container
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clp.leftMargin = dp(16);
        clp.rightMargin = dp(16);
        clp.bottomMargin = dp(10);
        card.setLayoutParams(clp);

        // Top row: title + status badge
        LinearLayout topRow = new LinearLayout(requireContext());
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleTv = new TextView(requireContext());
        ViewStyler.styleText(titleTv, title, 15, 0xFF0F172A);
        titleTv.setTypeface(null, Typeface.BOLD);
        ViewStyler.setWeightedLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, titleTv);
        topRow.addView(titleTv);

        // Status badge
        TextView statusTv = new TextView(requireContext());
        String badgeText;
        int badgeColor;
        // The badge uses the same order as the stats card: completed, then overdue, then pending.
        if (isCompleted(status)) {
            badgeText = "COMPLETED";
            badgeColor = 0xFF059669;
        } else if (isOverdue(hw)) {
            badgeText = "OVERDUE";
            badgeColor = 0xFFF97316;
        } else {
            badgeText = "PENDING";
            badgeColor = 0xFFEF4444;
        }
        ViewStyler.styleText(statusTv, badgeText, 10, 0xFFFFFFFF);
        statusTv.setTypeface(null, Typeface.BOLD);
        GradientDrawable sbd = ViewStyler.padWithDrawable(statusTv, dp(8), dp(3), dp(8), dp(3));
        ViewStyler.applyRoundedBackground(sbd, dp(8), badgeColor, statusTv, sbd);
        topRow.addView(statusTv);

        card.addView(topRow);

        // Subject + class badges row
        LinearLayout badgeRow = new LinearLayout(requireContext());
        badgeRow.setOrientation(LinearLayout.HORIZONTAL);
        badgeRow.setGravity(Gravity.CENTER_VERTICAL);
        badgeRow.setPadding(0, dp(6), 0, 0);

        if (!subject.isEmpty()) {
            TextView subTv = new TextView(requireContext());
            ViewStyler.styleText(subTv, subject, 11, 0xFF7C3AED);
            subTv.setTypeface(null, Typeface.BOLD);
            GradientDrawable subBg = new GradientDrawable();
            ViewStyler.applyRoundedBackground(subBg, dp(8), 0x187C3AED, subTv, subBg);
            subTv.setPadding(dp(8), dp(3), dp(8), dp(3));
            badgeRow.addView(subTv);
        }

        if (!classInfo.isEmpty()) {
            TextView classTv = new TextView(requireContext());
            classTv.setText(classInfo);
            classTv.setTextSize(11);
            classTv.setTextColor(0xFF64748B);
            LinearLayout.LayoutParams clbl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clbl.leftMargin = dp(8);
            classTv.setLayoutParams(clbl);
            badgeRow.addView(classTv);
        }

        // The badge row is added only when it holds a subject or class label, so cards without
        // either leave no empty padding.
        if (badgeRow.getChildCount() > 0) {
            card.addView(badgeRow);
        }

        // Description
        if (!description.isEmpty()) {
            TextView descTv = new TextView(requireContext());
            // Descriptions over 100 characters start cut short. For example, a 150-character text
            // shows its first 100 characters plus "..." and adds a toggle link.
            boolean isLong = description.length() > 100;
            ViewStyler.styleText(descTv, isLong ? description.substring(0, 100) + "..." : description, 13, 0xFF64748B);
            descTv.setPadding(0, dp(6), 0, 0);
            card.addView(descTv);

            if (isLong) {
                TextView moreTv = new TextView(requireContext());
                ViewStyler.styleText(moreTv, "Show more", 12, 0xFF7C3AED);
                moreTv.setTypeface(null, Typeface.BOLD);
                moreTv.setPadding(0, dp(2), 0, 0);
                // A one-element array gives each card its own mutable expanded flag that the click
                // lambda can change.
                boolean[] expanded = {false};
                moreTv.setOnClickListener(v -> handleExpandClick(expanded, descTv, description, moreTv, v));
                card.addView(moreTv);
            }
        }

        // Due date + teacher row
        LinearLayout bottomRow = new LinearLayout(requireContext());
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setGravity(Gravity.CENTER_VERTICAL);
        bottomRow.setPadding(0, dp(8), 0, 0);

        if (!dueDate.isEmpty()) {
            TextView dueTv = new TextView(requireContext());
            dueTv.setText("Due: " + formatDueDate(dueDate));
            dueTv.setTextSize(12);
            // The due line is red when the item is overdue and amber otherwise, including for
            // completed items.
            dueTv.setTextColor(isOverdue(hw) ? 0xFFEF4444 : 0xFFF59E0B);
            dueTv.setTypeface(null, Typeface.BOLD);
            ViewStyler.setWeightedLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, dueTv);
            bottomRow.addView(dueTv);
        } else {
            // When there is no due date, a weighted empty view takes its place so the teacher name
            // still sits at the right edge.
            View spacer = new View(requireContext());
            spacer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            bottomRow.addView(spacer);
        }

        if (!teacherName.isEmpty()) {
            TextView tTv = new TextView(requireContext());
            ViewStyler.styleText(tTv, teacherName, 11, 0xFF94A3B8);
            bottomRow.addView(tTv);
        }

        card.addView(bottomRow);

        return card;
    }

    /**
     * Flips the card's flag and switches between the full text and the 100-character cut. It is
     * only wired up for descriptions over 100 characters, so the substring always has enough text.
     */
    static void handleExpandClick(boolean[] expanded, TextView descTv, String description, TextView moreTv, View v) {
        expanded[0] = !expanded[0];
        if (expanded[0]) {
            descTv.setText(description);
            moreTv.setText("Show less");
        } else {
            descTv.setText(description.substring(0, 100) + "...");
            moreTv.setText("Show more");
        }
    }

    /**
     * Replaces everything in content with the page header and a centered message; the loading view
     * is dropped too, and the reload paths add it back.
     */
    void showEmpty(String message) {
        content.removeAllViews();
        content.addView(makeHeader());

        TextView eTv = new TextView(requireContext());
        ViewStyler.styleTextWithGravity(eTv, message, 16, 0xFF94A3B8, Gravity.CENTER);
        eTv.setPadding(0, dp(60), 0, 0);
        content.addView(eTv);
    }

    // -- Helpers -----------------------------------------------------------------

    private String formatDueDate(String date) {
        // Turns a year-month-day prefix into day, short month name and year. Values shorter than
        // ten characters are returned as they are.
        if (date.length() < 10) return date;
        try {
            String d = date.substring(0, 10);
            String[] parts = d.split("-");
            if (parts.length == 3) {
                String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                int mi = Integer.parseInt(parts[1]) - 1;
                // A month outside 1 to 12 fails this check; a month part that is not a number
                // throws and is caught. Either way the first ten characters come back unchanged,
                // for example a month part of "13" gives index 12 and falls through.
                if (mi >= 0 && mi < 12) return parts[2] + " " + months[mi] + " " + parts[0];
            }
        } catch (Exception ignored) {
        }
        return date.substring(0, 10);
    }

    /**
     * The "Homework" title that starts every state of the screen: loading, message and full list.
     */
    private TextView makeHeader() {
        TextView tv = new TextView(requireContext());
        ViewStyler.styleText(tv, "Homework", 20, 0xFF0F172A);
        LinearLayout.LayoutParams lp = ViewStyler.typefaceLayoutParams(tv, null, Typeface.BOLD, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(16);
        lp.bottomMargin = dp(4);
        lp.leftMargin = dp(16);
        tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * A full-width vertical card with the shared card background and 16 dp side margins; callers
     * set the orientation and padding they need.
     */
    @NonNull
    private LinearLayout makeCard() {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(16);
        lp.rightMargin = dp(16);
        lp.bottomMargin = dp(12);
        card.setLayoutParams(lp);
        return card;
    }

    /**
     * Converts dp to pixels using the screen density and truncates rather than rounds. For
     * example, dp(6) at density 2.75 gives 16.5, which becomes 16.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
