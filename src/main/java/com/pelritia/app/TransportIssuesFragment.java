/*
 * Shows one tenant's transport issues as cards, lets the user filter them by status chip and
 * free-text search, report a new issue and change an issue's status. The whole view tree is built
 * in code in onCreateView. onViewCreated then attaches the adapter and starts two independent GET
 * requests, one for issues and one for the vehicles offered in the report form. allIssues holds
 * every loaded issue, and applyFilter rebuilds filteredIssues from it in place; filteredIssues is
 * the same list instance the adapter renders. Reporting (POST) and status changes (PUT) go through
 * their own callback classes, which call reloadIssues after a 2xx result.
 */
package com.pelritia.app;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransportIssuesFragment extends Fragment {
    private static final String TAG = "TransportIssuesFragment";

    /**
     * ARGB colours with full alpha. AMBER serves OPEN, the Medium priority and the report button;
     * GREEN and RED serve RESOLVED/Low and ESCALATED/High.
     */
    private static final int COLOR_PRIMARY = 0xFF2563EB;
    private static final int COLOR_GREEN   = 0xFF22C55E;
    private static final int COLOR_AMBER   = 0xFFF59E0B;
    private static final int COLOR_RED     = 0xFFEF4444;
    private static final int COLOR_GRAY    = 0xFF94A3B8;

    /**
     * Created in onCreateView; supplies the token and tenant slug for every request, so it must
     * exist before loadIssues runs.
     */
    private SessionManager session;
    /**
     * Master list, written only by IssueListCallback and cleared by resetAndReload; applyFilter
     * reads it without changing it.
     */
    private ArrayList<IssueItem> allIssues = new ArrayList<>();
    /**
     * The adapter keeps this exact instance, so it must only be cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<IssueItem> filteredIssues = new ArrayList<>();
    /**
     * Filled asynchronously by loadVehicles; the index picked in the report form is looked up here
     * again at submit time.
     */
    private ArrayList<VehicleOption> vehicleList = new ArrayList<>();
    /**
     * Holds one of FILTER_KEYS; "ALL" turns off the status test in applyFilter.
     */
    private String activeFilter = "ALL";

    // Views
    private TextView issueCount;
    private EditText searchInput;
    private ProgressBar loading;
    private LinearLayout emptyState;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private IssueAdapter adapter;

    /**
     * FILTER_KEYS and FILTER_LABELS are matched by index in buildFilterRow, so they must keep the
     * same length and order.
     */
    private static final String[] FILTER_KEYS   = {"ALL", "OPEN", "RESOLVED", "ESCALATED"};
    private static final String[] FILTER_LABELS  = {"All Issues", "Open", "Resolved", "Escalated"};
    /**
     * Index 1 is the default in the report form; the picker stores an index into this array, not
     * the text.
     */
    private static final String[] PRIORITY_OPTIONS = {"Low", "Medium", "High"};

    // ═══════════════════════════════════════════════════════════════════
    // DATA CLASSES
    // ═══════════════════════════════════════════════════════════════════

    public static class IssueItem {
        /**
         * description, vehicle, route, date and reportedBy are normalised to "" so the code can
         * call isEmpty and toLowerCase on them. id, title, status and priority are stored as
         * given, yet applyFilter and the adapter dereference title, status and priority, so
         * callers must pass them non-null.
         */
        String id, title, description, status, priority, vehicle, route, date, reportedBy;

        public IssueItem(String id, String title, String description, String status, String priority, String vehicle, String route, String date, String reportedBy) {
            this.id = id;
            this.title = title;
            this.description = description != null ? description : "";
            this.status = status;
            this.priority = priority;
            this.vehicle = vehicle != null ? vehicle : "";
            this.route = route != null ? route : "";
            this.date = date != null ? date : "";
            this.reportedBy = reportedBy != null ? reportedBy : "";
        }
    }

    public static class VehicleOption {
        String id;
        String vehicleNo;
        String driverName;

        public VehicleOption(String id, String vehicleNo, String driverName) {
            this.id = id;
            this.vehicleNo = vehicleNo;
            // Normalised so the vehicle picker can test isEmpty when building its labels.
            this.driverName = driverName != null ? driverName : "";
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ═══════════════════════════════════════════════════════════════════

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built before any view, because onViewCreated calls loadIssues right after this method
        // returns.
        session = new SessionManager(requireContext());

        // The refresh layout is the view returned to the fragment and wraps the vertical root.
        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF1F5F9);
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Root child order is header (0), filter row (1), list, empty state, spinner;
        // rebuildFilterRow depends on the filter row staying at index 1.
        root.addView(buildHeader());
        View filterRow = buildFilterRow();
        LinearLayout.LayoutParams filterLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterLp.leftMargin = dpToPx(16); filterLp.rightMargin = dpToPx(16);
        filterLp.topMargin = dpToPx(8); filterLp.bottomMargin = dpToPx(8);
        filterRow.setLayoutParams(filterLp);
        root.addView(filterRow);

        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(dpToPx(12), 0, dpToPx(12), dpToPx(16));
        // Zero height with weight 1 lets the list and the empty state share the space left after
        // the header and chips; applyFilter shows only one of them.
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(recyclerView);

        emptyState = new LinearLayout(requireContext());
        emptyState.setOrientation(LinearLayout.VERTICAL);
        emptyState.setGravity(Gravity.CENTER);
        // Starts hidden; shown by applyFilter when nothing matches and by the list callback on
        // failure.
        emptyState.setVisibility(View.GONE);
        emptyState.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView emptyIcon = new TextView(requireContext());
        emptyIcon.setText("\uD83D\uDEB2");
        emptyIcon.setTextSize(48);
        emptyIcon.setGravity(Gravity.CENTER);
        emptyState.addView(emptyIcon);

        TextView emptyTitle = new TextView(requireContext());
        UiMessages.ViewStyler.setTextSizeColor(emptyTitle, "No Transport Issues", 16, 0xFF64748B);
        LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        elp.topMargin = dpToPx(8); emptyTitle.setTypeface(null, Typeface.BOLD); emptyTitle.setGravity(Gravity.CENTER);
        emptyTitle.setLayoutParams(elp); emptyState.addView(emptyTitle);

        TextView emptySub = new TextView(requireContext());
        emptySub.setText("Report a breakdown or route problem to get started");
        emptySub.setTextSize(13); emptySub.setTextColor(COLOR_GRAY); emptySub.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams esub = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        esub.topMargin = dpToPx(4); emptySub.setLayoutParams(esub); emptyState.addView(emptySub);
        root.addView(emptyState);

        // Visible from the start and hidden by the list callback on both success and error.
        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER; llp.topMargin = dpToPx(60);
        loading.setLayoutParams(llp); root.addView(loading);

        swipeRefresh.addView(root);
        // Pull-to-refresh clears the shown cards at once rather than waiting for the new response.
        swipeRefresh.setOnRefreshListener(() -> resetAndReload(this));
        return swipeRefresh;
    }

    /**
     * Clears both lists and notifies the adapter before reloading, so stale cards vanish at once;
     * this needs the adapter set in onViewCreated.
     */
    static void resetAndReload(TransportIssuesFragment f) {
        f.allIssues.clear(); f.filteredIssues.clear(); f.adapter.notifyDataSetChanged();
        f.loading.setVisibility(View.VISIBLE); f.emptyState.setVisibility(View.GONE); f.loadIssues();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is bound to filteredIssues here, before either request starts, because the
        // list callback's call to applyFilter notifies it.
        adapter = new IssueAdapter(filteredIssues);
        recyclerView.setAdapter(adapter);
        // The two requests run in parallel, and the order of their responses is not fixed.
        loadIssues();
        loadVehicles();
    }

    // ═══════════════════════════════════════════════════════════════════
    // HEADER
    // ═══════════════════════════════════════════════════════════════════

    private LinearLayout buildHeader() {
        LinearLayout header = new LinearLayout(requireContext());
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(4));

        TextView title = new TextView(requireContext());
        UiMessages.ViewStyler.setTextSizeColor(title, "Transport Issues", 20, 0xFF0F172A);
        title.setTypeface(null, Typeface.BOLD);
        header.addView(title);

        LinearLayout statsRow = new LinearLayout(requireContext());
        statsRow.setOrientation(LinearLayout.HORIZONTAL);
        statsRow.setGravity(Gravity.CENTER_VERTICAL);
        statsRow.setPadding(0, dpToPx(4), 0, 0);

        // Rewritten by applyFilter to count the filtered issues, not all loaded ones.
        issueCount = new TextView(requireContext());
        issueCount.setText("0 issues"); issueCount.setTextSize(13); issueCount.setTextColor(0xFF64748B);
        statsRow.addView(issueCount);
        statsRow.addView(makeSpacer());

        // Report button
        TextView reportBtn = new TextView(requireContext());
        UiMessages.ViewStyler.setTextSizeColor(reportBtn, "+ Report Issue", 13, 0xFFFFFFFF);
        reportBtn.setTypeface(null, Typeface.BOLD);
        GradientDrawable reportBg = UiMessages.ViewStyler.paddedDrawable(reportBtn, dpToPx(14), dpToPx(8), dpToPx(14), dpToPx(8));
        UiMessages.ViewStyler.roundedBackground(reportBg, dpToPx(16), COLOR_AMBER, reportBtn, reportBg);
        reportBtn.setClickable(true); reportBtn.setFocusable(true);
        // Opens a fresh report form on each tap; the form keeps no state between openings.
        reportBtn.setOnClickListener(this::openReportDialog);
        statsRow.addView(reportBtn);
        header.addView(statsRow);

        searchInput = new EditText(requireContext());
        searchInput.setHint("🔍  Search issues by title, vehicle, or route...");
        searchInput.setTextSize(13); searchInput.setSingleLine(true);
        searchInput.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        searchInput.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        slp.topMargin = dpToPx(8); searchInput.setLayoutParams(slp);
        // Each change to the text reruns applyFilter over the whole master list.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { applyFilter(); }
            public void afterTextChanged(Editable s) {}
        });
        header.addView(searchInput);
        return header;
    }

    private View makeSpacer() {
        View s = new View(requireContext());
        // Zero width with weight 1 takes the free space, which pushes the report button to the
        // right edge.
        s.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1f));
        return s;
    }

    // ═══════════════════════════════════════════════════════════════════
    // FILTER ROW
    // ═══════════════════════════════════════════════════════════════════

    private LinearLayout buildFilterRow() {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Styles every chip from activeFilter at build time. Chips are never restyled in place, so
        // a new selection needs a rebuilt row.
        for (int i = 0; i < FILTER_KEYS.length; i++) {
            final String key = FILTER_KEYS[i];
            boolean selected = key.equals(activeFilter);
            TextView chip = new TextView(requireContext());
            UiMessages.ViewStyler.setTextSizeTypeface(chip, FILTER_LABELS[i], 11, null, Typeface.BOLD);
            GradientDrawable chipBg = UiMessages.ViewStyler.paddedDrawable(chip, dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));
            chipBg.setCornerRadius(dpToPx(14));
            if (selected) { chipBg.setColor(getFilterColor(key)); chip.setTextColor(0xFFFFFFFF); }
            else { chipBg.setColor(0xFFE2E8F0); chip.setTextColor(0xFF64748B); }
            chip.setBackground(chipBg); chip.setClickable(true); chip.setFocusable(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dpToPx(6); chip.setLayoutParams(lp);
            // key is a per-iteration final copy, so each chip's listener keeps its own filter key.
            chip.setOnClickListener(v -> handleFilterClick(this, key, v));
            row.addView(chip);
        }
        return row;
    }

    /**
     * activeFilter must be set before the rebuild so the new row highlights the tapped chip, and
     * before applyFilter so the list uses it.
     */
    static void handleFilterClick(TransportIssuesFragment f, String key, View v) { f.activeFilter = key; f.rebuildFilterRow(); f.applyFilter(); }

    /**
     * Finds the filter row as child index 1 of the root, the parent of the header that holds the
     * search field, and replaces it with a row built for the new activeFilter.
     */
    private void rebuildFilterRow() {
        LinearLayout parent = (LinearLayout) searchInput.getParent().getParent();
        // The swap is skipped unless the root holds more than one child and child 1 is a
        // LinearLayout.
        if (parent != null && parent.getChildCount() > 1) {
            View oldRow = parent.getChildAt(1);
            if (oldRow instanceof LinearLayout) {
                View newRow = buildFilterRow();
                // The old row's layout params are reused, because buildFilterRow sets none and the
                // 16 dp side and 8 dp vertical margins were set in onCreateView.
                newRow.setLayoutParams(oldRow.getLayoutParams());
                parent.removeViewAt(1);
                parent.addView(newRow, 1);
            }
        }
    }

    private int getFilterColor(String key) {
        // "ALL" and any unknown key fall to COLOR_PRIMARY.
        switch (key) { case "OPEN": return COLOR_AMBER; case "RESOLVED": return COLOR_GREEN; case "ESCALATED": return COLOR_RED; default: return COLOR_PRIMARY; }
    }

    private void applyFilter() {
        // The query is trimmed and lowercased once; each field is lowercased before its contains
        // test, so the match ignores case.
        String query = searchInput.getText().toString().trim().toLowerCase();
        filteredIssues.clear();
        for (IssueItem it : allIssues) {
            // Status is compared ignoring case. For example, with activeFilter "OPEN", an item
            // whose status is "open" matches, and one with "ESCALATED" does not.
            boolean statusMatch = "ALL".equals(activeFilter) || it.status.equalsIgnoreCase(activeFilter);
            // Search covers title, description, vehicle, route and priority, but not date or
            // reportedBy. For example, the query "high" keeps any item whose priority is High.
            boolean queryMatch = query.isEmpty() || it.title.toLowerCase().contains(query) || it.description.toLowerCase().contains(query) || it.vehicle.toLowerCase().contains(query) || it.route.toLowerCase().contains(query) || it.priority.toLowerCase().contains(query);
            if (statusMatch && queryMatch) filteredIssues.add(it);
        }
        adapter.notifyDataSetChanged();
        // The empty state and the list are toggled opposite each other, so exactly one of them is
        // visible after each filter.
        emptyState.setVisibility(filteredIssues.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(filteredIssues.isEmpty() ? View.GONE : View.VISIBLE);
        // Builds "<count> issue" and appends "s" unless the count is 1, so the counter reads "1
        // issue" or "3 issues".
        UiMessages.ViewStyler.setTextAppended(new StringBuilder().append(filteredIssues.size()).append(" issue"), filteredIssues.size() != 1 ? "s" : "", issueCount);
    }

    // ═══════════════════════════════════════════════════════════════════
    // API LOADING
    // ═══════════════════════════════════════════════════════════════════

    private void loadIssues() {
        // The spinner is shown and the empty state hidden until IssueListCallback reports back.
        loading.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);

        String endpoint = "/api/v1/transport/issues";
        // The callback holds this fragment and checks isAdded before it touches any view.
        ApiClient.get(endpoint, session.getToken(), session.getTenantSlug(), new IssueListCallback(this));
    }

    private void loadVehicles() {
        String endpoint = "/api/v1/vehicles";
        // The first attempt accepts a "vehicles" or "data" array, with the number under vehicleNo
        // or vehicleNumber and "Unknown" as a last default.
        ApiClient.get(endpoint, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                try {
                    vehicleList.clear();
                    JSONArray arr = null;
                    if (response.has("vehicles")) arr = response.getJSONArray("vehicles");
                    else if (response.has("data")) arr = response.getJSONArray("data");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject v = arr.getJSONObject(i);
                            vehicleList.add(new VehicleOption(v.optString("id", ""),
                                v.optString("vehicleNo", v.optString("vehicleNumber", "Unknown")),
                                v.optString("driverName", "")));
                        }
                    }
                } catch (Exception ignored) {}
            }
            @Override public void onError(String error) {
                if (!isAdded()) return;
                // On error it falls back to /api/v1/transport, which is read only for a "vehicles"
                // array and the vehicleNo key.
                ApiClient.get("/api/v1/transport", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            vehicleList.clear();
                            JSONArray arr = null;
                            if (response.has("vehicles")) arr = response.getJSONArray("vehicles");
                            if (arr != null) {
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject v = arr.getJSONObject(i);
                                    vehicleList.add(new VehicleOption(v.optString("id", ""),
                                        v.optString("vehicleNo", "Unknown"), v.optString("driverName", "")));
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                    // If the fallback also fails, vehicleList stays as it was, and the picker
                    // reports that no vehicles are loaded.
                    @Override public void onError(String e) {}
                });
            }
        });
    }

    // Accessors used by the API callback classes
    public static ArrayList<IssueItem> allIssuesOf(TransportIssuesFragment fragment) { return fragment.allIssues; }

    public static LinearLayout emptyStateOf(TransportIssuesFragment fragment) { return fragment.emptyState; }

    public static ProgressBar loadingOf(TransportIssuesFragment fragment) { return fragment.loading; }

    public static SwipeRefreshLayout swipeRefreshOf(TransportIssuesFragment fragment) { return fragment.swipeRefresh; }

    /**
     * Rebuilds the visible list and its counter from the master list; used by the list callback
     * after parsing.
     */
    public static void refreshFilter(TransportIssuesFragment fragment) { fragment.applyFilter(); }

    /**
     * Called after a successful report or status change, so the list shows server state instead of
     * a local edit.
     */
    public static void reloadIssues(TransportIssuesFragment fragment) { fragment.loadIssues(); }

    // ═══════════════════════════════════════════════════════════════════
    // REPORT ISSUE DIALOG
    // ═══════════════════════════════════════════════════════════════════

    static void handleReportClick(TransportIssuesFragment f, View v) { f.openReportDialog(v); }

    /**
     * The tapped view is ignored; the index holder and the label are forwarded to the picker.
     */
    static void onVehicleFieldClick(TransportIssuesFragment f, int[] idx, TextView tv, View v) { f.showVehiclePicker(idx, tv); }

    static void onPriorityFieldClick(TransportIssuesFragment f, int[] idx, TextView tv, View v) { f.showPriorityPicker(idx, tv); }

    /**
     * The tapped view is not used.
     */
    private void openReportDialog(View v) {
        showReportIssueDialog();
    }

    /**
     * Selections are kept in one-element int arrays, because the click lambdas may only capture
     * effectively final locals yet have to write the chosen index.
     */
    private void showReportIssueDialog() {
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        // Title
        form.addView(makeLabel("Issue Title *"));
        EditText etTitle = makeFormField("e.g. Engine breakdown on Route A");
        form.addView(etTitle);

        // Description
        form.addView(makeLabel("Description"));
        EditText etDesc = makeFormField("Describe the issue in detail...");
        etDesc.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etDesc.setMinLines(3); etDesc.setMaxLines(5);
        form.addView(etDesc);

        // Vehicle picker
        form.addView(makeLabel("Vehicle"));
        TextView etVehicle = new TextView(requireContext());
        // Shows the first vehicle when the list is already loaded; the index starts at 0 either
        // way and is checked against the list again at submit time.
        etVehicle.setText(vehicleList.isEmpty() ? "Loading vehicles..." : vehicleList.get(0).vehicleNo);
        etVehicle.setTextSize(13); etVehicle.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        etVehicle.setBackgroundResource(R.drawable.input_bg);
        etVehicle.setClickable(true); etVehicle.setFocusable(true);
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.bottomMargin = dpToPx(10); etVehicle.setLayoutParams(vlp);
        final int[] selectedVehicleIndex = {0};
        etVehicle.setOnClickListener(v -> showVehiclePicker(selectedVehicleIndex, etVehicle));
        form.addView(etVehicle);

        // Route
        form.addView(makeLabel("Route"));
        EditText etRoute = makeFormField("e.g. Route A - Main Road");
        form.addView(etRoute);

        // Priority
        form.addView(makeLabel("Priority *"));
        TextView etPriority = new TextView(requireContext());
        // The shown default must match selectedPriorityIndex's start value of 1, or the label and
        // the submitted priority would differ.
        etPriority.setText(PRIORITY_OPTIONS[1]);
        etPriority.setTextSize(13);
        etPriority.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        etPriority.setBackgroundResource(R.drawable.input_bg);
        etPriority.setClickable(true); etPriority.setFocusable(true);
        LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plp.bottomMargin = dpToPx(10); etPriority.setLayoutParams(plp);
        final int[] selectedPriorityIndex = {1};
        etPriority.setOnClickListener(v -> showPriorityPicker(selectedPriorityIndex, etPriority));
        form.addView(etPriority);

        // The positive button gets a null listener here and is wired in the show listener below. A
        // builder-set listener closes the dialog on every tap, which would lose the form when the
        // title is empty.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(requireContext())
                .setTitle("Report Transport Issue")
                .setView(form)
                .setPositiveButton("Report Issue", null)
                .setNegativeButton("Cancel", null)
                .create();

        dialog.setOnShowListener(d -> {
            // getButton returns the button only once the dialog is showing, so the listener is set
            // in onShow.
            android.widget.Button positiveBtn = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
            positiveBtn.setOnClickListener(v -> onReportSubmit(this, etTitle, dialog, etDesc, etRoute, selectedVehicleIndex, selectedPriorityIndex, v));
        });
        dialog.show();
    }

    /**
     * An empty title shows a toast and leaves the dialog open. Otherwise the dialog closes before
     * the request is sent, and description and route are trimmed first.
     */
    static void onReportSubmit(TransportIssuesFragment f, EditText etTitle, android.app.AlertDialog dialog, EditText etDesc,
                               EditText etRoute, int[] selectedVehicleIndex, int[] selectedPriorityIndex, View v) {
        String title = UiMessages.ViewStyler.trimmedText(etTitle);
        if (title.isEmpty()) { Toast.makeText(f.requireContext(), "Title is required", Toast.LENGTH_SHORT).show(); return; }
        dialog.dismiss();
        f.performReportIssue(title, etDesc.getText().toString().trim(),
                UiMessages.ViewStyler.trimmedText(etRoute),
                selectedVehicleIndex[0], PRIORITY_OPTIONS[selectedPriorityIndex[0]]);
    }

    private EditText makeFormField(String hint) {
        EditText et = new EditText(requireContext()); et.setHint(hint); et.setTextSize(13);
        et.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        et.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(8); et.setLayoutParams(lp); return et;
    }

    private TextView makeLabel(String s) {
        TextView tv = new TextView(requireContext()); UiMessages.ViewStyler.setTextSizeColor(tv, s, 12, 0xFF0F172A);
        LinearLayout.LayoutParams lp = UiMessages.ViewStyler.setTypefaceWithParams(tv, null, Typeface.BOLD, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(4); tv.setLayoutParams(lp); return tv;
    }

    private void showVehiclePicker(int[] indexHolder, TextView target) {
        // With no vehicles loaded, no picker opens and the holder keeps its old index.
        if (vehicleList.isEmpty()) { Toast.makeText(requireContext(), "No vehicles loaded yet", Toast.LENGTH_SHORT).show(); return; }
        String[] items = new String[vehicleList.size()];
        // Each label is the vehicle number, plus the driver in parentheses when known. For
        // example, vehicle "V1" with driver "D" shows "V1 (D)", and with no driver just "V1".
        for (int i = 0; i < vehicleList.size(); i++) { VehicleOption v = vehicleList.get(i); items[i] = v.vehicleNo + (v.driverName.isEmpty() ? "" : " (" + v.driverName + ")"); }
        new android.app.AlertDialog.Builder(requireContext()).setTitle("Select Vehicle")
                .setItems(items, (d, w) -> { indexHolder[0] = w; target.setText(items[w]); }).show();
    }

    private void showPriorityPicker(int[] indexHolder, TextView target) {
        new android.app.AlertDialog.Builder(requireContext()).setTitle("Select Priority")
                .setItems(PRIORITY_OPTIONS, (d, w) -> onPriorityPicked(indexHolder, target, d, w)).show();
    }

    /**
     * Index and label are updated together so the submitted priority matches the one shown.
     */
    static void onPriorityPicked(int[] indexHolder, TextView target, DialogInterface d, int w) { indexHolder[0] = w; target.setText(PRIORITY_OPTIONS[w]); }

    /**
     * Sends a POST whose status is always OPEN. A non-empty route is folded into the description
     * rather than sent on its own.
     */
    private void performReportIssue(String title, String description, String route, int vehicleIdx, String priority) {
        Toast.makeText(requireContext(), "Reporting issue...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject();
            body.put("title", title); body.put("description", description);
            body.put("priority", priority); body.put("status", "OPEN");
            // This overwrites the description set above. "Flat tyre" with route "Route A" becomes
            // "Flat tyre\nRoute: Route A"; with no description it is just "Route: Route A".
            if (!route.isEmpty()) body.put("description", (description.isEmpty() ? "" : description + "\n") + "Route: " + route);
            // vehicleId is added only when the index falls inside the list at submit time, so an
            // empty vehicle list sends no vehicle.
            if (vehicleIdx >= 0 && vehicleIdx < vehicleList.size()) body.put("vehicleId", vehicleList.get(vehicleIdx).id);

            String endpoint = "/api/v1/transport/issues";
            ApiClient.post(endpoint, body, session.getToken(), session.getTenantSlug(), new IssueReportCallback(this));
        } catch (Exception e) { UiMessages.ViewStyler.toastError(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_SHORT); }
    }

    // ═══════════════════════════════════════════════════════════════════
    // ISSUE DETAIL / STATUS UPDATE
    // ═══════════════════════════════════════════════════════════════════

    private void showIssueDetailDialog(IssueItem it) {
        LinearLayout detail = new LinearLayout(requireContext()); detail.setOrientation(LinearLayout.VERTICAL);
        detail.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8));

        // Title
        TextView tvDtlTitle = new TextView(requireContext());
        UiMessages.ViewStyler.setTextSizeTypeface(tvDtlTitle, it.title, 18, null, Typeface.BOLD);
        tvDtlTitle.setGravity(Gravity.CENTER); tvDtlTitle.setTextColor(0xFF0F172A);
        detail.addView(tvDtlTitle);

        // Status badge
        TextView tvDtlStatus = new TextView(requireContext());
        UiMessages.ViewStyler.setTextSizeTypeface(tvDtlStatus, it.status, 12, null, Typeface.BOLD);
        // UiUtils.getStatusColor supplies the colour, used at full strength for the text and the
        // border.
        int sc = UiUtils.getStatusColor(it.status); tvDtlStatus.setTextColor(sc);
        tvDtlStatus.setGravity(Gravity.CENTER);
        GradientDrawable sbg = new GradientDrawable(); sbg.setCornerRadius(dpToPx(12));
        // Keeps the colour's RGB bits and replaces its alpha byte with 0x1A (26 of 255, about 10
        // percent), giving a faint fill inside a solid stroke.
        sbg.setColor((sc & 0x00FFFFFF) | 0x1A000000); sbg.setStroke(dpToPx(1), sc);
        tvDtlStatus.setBackground(sbg);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        slp.topMargin = dpToPx(6); slp.gravity = Gravity.CENTER; tvDtlStatus.setLayoutParams(slp);
        detail.addView(tvDtlStatus);

        // Divider
        View spacer = new View(requireContext()); spacer.setBackgroundColor(0xFFE2E8F0);
        LinearLayout.LayoutParams splp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1));
        splp.topMargin = dpToPx(12); splp.bottomMargin = dpToPx(12); spacer.setLayoutParams(splp);
        detail.addView(spacer);

        // Detail rows
        if (!it.description.isEmpty()) addDetailRow(detail, "Description", it.description);
        addDetailRow(detail, "Priority", it.priority);
        addDetailRow(detail, "Vehicle", it.vehicle.isEmpty() ? "N/A" : it.vehicle);
        addDetailRow(detail, "Route", it.route.isEmpty() ? "N/A" : it.route);
        addDetailRow(detail, "Date", it.date.isEmpty() ? "N/A" : it.date);
        if (!it.reportedBy.isEmpty()) addDetailRow(detail, "Reported By", it.reportedBy);

        android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(requireContext())
                .setTitle("Issue Details").setView(detail).setPositiveButton("Close", null);

        // Update status button (if not resolved)
        if (!"RESOLVED".equalsIgnoreCase(it.status)) {
            adb.setNeutralButton("Update Status", (dialog, which) -> showUpdateStatusDialog(it));
        }
        adb.show();
    }

    /**
     * Every label is fixed at 100 dp wide, so values line up in one column.
     */
    private void addDetailRow(LinearLayout parent, String label, String value) {
        LinearLayout row = new LinearLayout(requireContext());
        LinearLayout.LayoutParams lp = UiMessages.ViewStyler.orientedLayoutParams(row, LinearLayout.HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(6); row.setLayoutParams(lp);
        TextView tvLabel = new TextView(requireContext());
        UiMessages.ViewStyler.setTextSizeColor(tvLabel, label, 12, COLOR_GRAY);
        tvLabel.setWidth(dpToPx(100)); row.addView(tvLabel);
        TextView tvValue = new TextView(requireContext());
        UiMessages.ViewStyler.setTextSizeColor(tvValue, value, 13, 0xFF0F172A);
        tvValue.setTypeface(null, Typeface.BOLD); row.addView(tvValue); parent.addView(row);
    }

    private void showUpdateStatusDialog(IssueItem it) {
        // The chosen entry is sent even when it equals the issue's current status.
        String[] statuses = {"OPEN", "ESCALATED", "RESOLVED"};
        new android.app.AlertDialog.Builder(requireContext()).setTitle("Update Status")
                .setItems(statuses, (dialog, which) -> onIssueStatusSelected(this, statuses, it, dialog, which))
                .setNegativeButton("Cancel", null).show();
    }

    static void onIssueStatusSelected(TransportIssuesFragment f, String[] statuses, IssueItem it, DialogInterface d, int which) {
        f.performUpdateStatus(it, statuses[which]);
    }

    /**
     * Sends a PUT to the collection endpoint with the issue id in the body; the new status is kept
     * in the callback for its message.
     */
    private void performUpdateStatus(IssueItem it, String newStatus) {
        Toast.makeText(requireContext(), "Updating status...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject(); body.put("id", it.id); body.put("status", newStatus);
            String endpoint = "/api/v1/transport/issues";
            ApiClient.put(endpoint, body, session.getToken(), session.getTenantSlug(), new IssueStatusCallback(this, newStatus));
        } catch (Exception e) { UiMessages.ViewStyler.toastError(e, new StringBuilder("Error: "), requireContext(), Toast.LENGTH_SHORT); }
    }

    // ═══════════════════════════════════════════════════════════════════
    // RECYCLERVIEW ADAPTER
    // ═══════════════════════════════════════════════════════════════════

    public class IssueAdapter extends RecyclerView.Adapter<IssueAdapter.VH> {
        /**
         * The same list instance as filteredIssues, so size and items always reflect the last
         * applyFilter.
         */
        ArrayList<IssueItem> items;
        public IssueAdapter(ArrayList<IssueItem> items) { this.items = items; }

        /**
         * Gives the static click helper access to the enclosing fragment's instance methods.
         */
        TransportIssuesFragment host() { return TransportIssuesFragment.this; }

        static void onIssueClick(IssueAdapter a, IssueItem it, View v) { a.host().showIssueDetailDialog(it); }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout card = new LinearLayout(parent.getContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.card_bg);
            card.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clp.bottomMargin = dpToPx(8); card.setLayoutParams(clp);

            LinearLayout topRow = new LinearLayout(parent.getContext());
            topRow.setOrientation(LinearLayout.HORIZONTAL); topRow.setGravity(Gravity.CENTER_VERTICAL);

            TextView titleTv = new TextView(parent.getContext());
            titleTv.setTextSize(14); titleTv.setTextColor(0xFF0F172A); titleTv.setTypeface(null, Typeface.BOLD);
            titleTv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            topRow.addView(titleTv);

            TextView statusBadge = new TextView(parent.getContext());
            statusBadge.setTextSize(11); statusBadge.setTypeface(null, Typeface.BOLD);
            statusBadge.setPadding(dpToPx(8), dpToPx(3), dpToPx(8), dpToPx(3));
            topRow.addView(statusBadge);
            card.addView(topRow);

            TextView descTv = new TextView(parent.getContext());
            descTv.setTextSize(12); descTv.setTextColor(0xFF64748B); descTv.setMaxLines(2);
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dlp.topMargin = dpToPx(4); descTv.setLayoutParams(dlp);
            card.addView(descTv);

            // Vehicle, route and date row
            LinearLayout metaRow = new LinearLayout(parent.getContext());
            metaRow.setOrientation(LinearLayout.HORIZONTAL); metaRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.topMargin = dpToPx(8); metaRow.setLayoutParams(mlp);

            TextView vehicleTv = new TextView(parent.getContext());
            vehicleTv.setTextSize(11); vehicleTv.setTextColor(COLOR_GRAY); metaRow.addView(vehicleTv);

            View dot1 = new View(parent.getContext());
            LinearLayout.LayoutParams dlp1 = new LinearLayout.LayoutParams(dpToPx(4), dpToPx(4));
            dlp1.leftMargin = dpToPx(8); dlp1.rightMargin = dpToPx(8); dlp1.gravity = Gravity.CENTER_VERTICAL;
            dot1.setLayoutParams(dlp1); metaRow.addView(dot1);

            TextView routeTv = new TextView(parent.getContext());
            routeTv.setTextSize(11); routeTv.setTextColor(COLOR_GRAY); metaRow.addView(routeTv);

            View dot2 = new View(parent.getContext());
            LinearLayout.LayoutParams dlp2 = new LinearLayout.LayoutParams(dpToPx(4), dpToPx(4));
            dlp2.leftMargin = dpToPx(8); dlp2.rightMargin = dpToPx(8); dlp2.gravity = Gravity.CENTER_VERTICAL;
            dot2.setLayoutParams(dlp2); metaRow.addView(dot2);

            TextView dateTv = new TextView(parent.getContext());
            dateTv.setTextSize(11); dateTv.setTextColor(COLOR_GRAY); metaRow.addView(dateTv);
            card.addView(metaRow);

            // Bottom row: priority + view details
            LinearLayout bottomRow = new LinearLayout(parent.getContext());
            bottomRow.setOrientation(LinearLayout.HORIZONTAL); bottomRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            blp.topMargin = dpToPx(6); bottomRow.setLayoutParams(blp);

            TextView priorityBadge = new TextView(parent.getContext());
            priorityBadge.setTextSize(10); priorityBadge.setTypeface(null, Typeface.BOLD);
            priorityBadge.setPadding(dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2));
            bottomRow.addView(priorityBadge);

            View spacer = new View(parent.getContext());
            spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1f)); bottomRow.addView(spacer);

            TextView actionTv = new TextView(parent.getContext());
            UiMessages.ViewStyler.setTextSizeColor(actionTv, "View Details \u25B6", 11, COLOR_PRIMARY);
            actionTv.setTypeface(null, Typeface.BOLD); bottomRow.addView(actionTv);
            card.addView(bottomRow);

            VH holder = new VH(card);
            holder.card = card; holder.titleTv = titleTv; holder.statusBadge = statusBadge;
            holder.descTv = descTv; holder.vehicleTv = vehicleTv; holder.dot = dot1;
            holder.routeTv = routeTv; holder.dot2 = dot2; holder.dateTv = dateTv;
            holder.priorityBadge = priorityBadge; holder.actionTv = actionTv;
            return holder;
        }

        @Override
        public void onBindViewHolder(VH h, int pos) {
            IssueItem it = items.get(pos);
            // An empty title shows "Untitled Issue"; the detail dialog still shows the raw, empty
            // title.
            h.titleTv.setText(it.title.isEmpty() ? "Untitled Issue" : it.title);

            int sc = UiUtils.getStatusColor(it.status);
            h.statusBadge.setText(it.status);
            GradientDrawable sbg = new GradientDrawable();
            sbg.setCornerRadius(dpToPx(10));
            // Same tint rule as the detail badge: the status colour at alpha 0x1A for the fill and
            // at full strength for the stroke and text.
            sbg.setColor((sc & 0x00FFFFFF) | 0x1A000000); sbg.setStroke(dpToPx(1), sc);
            h.statusBadge.setBackground(sbg); h.statusBadge.setTextColor(sc);

            // Visibility is set in both branches, because recycled holders may carry the state of
            // an earlier item.
            if (!it.description.isEmpty()) { h.descTv.setText(it.description); h.descTv.setVisibility(View.VISIBLE); }
            else h.descTv.setVisibility(View.GONE);

            h.vehicleTv.setText(it.vehicle.isEmpty() ? "No vehicle" : it.vehicle);
            h.dot.setBackgroundColor(0xFFCBD5E1);
            h.routeTv.setText(it.route.isEmpty() ? "No route" : it.route);
            h.dot2.setBackgroundColor(0xFFCBD5E1);
            h.dateTv.setText(it.date.isEmpty() ? "N/A" : it.date);

            // Priority badge
            int pc = getPriorityColor(it.priority);
            h.priorityBadge.setText(it.priority);
            GradientDrawable pbg = new GradientDrawable();
            pbg.setCornerRadius(dpToPx(8)); pbg.setColor((pc & 0x00FFFFFF) | 0x1A000000);
            pbg.setStroke(dpToPx(1), pc);
            h.priorityBadge.setBackground(pbg); h.priorityBadge.setTextColor(pc);

            // Each bind replaces the listener, so a recycled card opens the item it currently
            // shows.
            h.card.setOnClickListener(v -> showIssueDetailDialog(it));
        }

        @Override public int getItemCount() { return items.size(); }

        public class VH extends RecyclerView.ViewHolder {
            LinearLayout card;
            TextView titleTv, statusBadge, descTv, vehicleTv, routeTv, dateTv, priorityBadge, actionTv;
            View dot, dot2;
            public VH(View v) { super(v); }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // UTILITY
    // ═══════════════════════════════════════════════════════════════════

    private int getPriorityColor(String p) {
        // Matching ignores case, so "HIGH", "High" and "high" all map to COLOR_RED; any other
        // value is gray.
        if (p == null) return COLOR_GRAY;
        switch (p.toLowerCase()) { case "low": return COLOR_GREEN; case "medium": return COLOR_AMBER; case "high": return COLOR_RED; default: return COLOR_GRAY; }
    }

    /**
     * Multiplies by the screen density and truncates toward zero. At density 2.75, 16 dp gives 44
     * px and 6 dp gives 16 px (16.5 cut down).
     */
    private int dpToPx(int dp) { return (int) (dp * getResources().getDisplayMetrics().density); }
}
