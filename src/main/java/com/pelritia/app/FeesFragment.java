/*
 * Shows fee transactions as a filterable list with three summary totals, and lets the user record
 * a new payment. onViewCreated binds the views, draws the filter chips and starts loadData, which
 * fetches fee structures into structureMap and then chains into loadTransactions. loadTransactions
 * turns each transaction into a FeeItem, using the structure with the matching id for the fee name
 * and class, and hands off to applyFilter. applyFilter refills filteredTransactions, the same list
 * the adapter holds, and recomputes the totals. A chip click changes currentFilter and filters the
 * cached data again, a successful payment reloads everything, and tapping a row opens a receipt
 * dialog built from that row's FeeItem.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every loader and filter method uses the view fields and session assigned in onViewCreated, so
 * none of them may run before it.
 */
public class FeesFragment extends Fragment {

    private static final String TAG = "FeesFragment";

    /**
     * Supplies the token and tenant slug sent with every API request; it is created in
     * onViewCreated because requireContext needs an attached fragment.
     */
    private SessionManager session;

    private RecyclerView feeList;
    private LinearLayout emptyState;
    private ProgressBar loading;

    private TextView statCollected;
    private TextView statPending;
    private TextView statOverdue;
    private LinearLayout filterRow;
    private TextView collectFeeButton;

    // ── Data ──────────────────────────────────────────────────────────────
    private ArrayList<FeeItem> allTransactions = new ArrayList<>();
    /**
     * The adapter holds this exact list instance, so applyFilter clears and refills it in place;
     * assigning a new list here would leave the adapter showing stale rows.
     */
    private ArrayList<FeeItem> filteredTransactions = new ArrayList<>();
    /**
     * Keyed by each structure's "id" string; a structure without one is stored under "", and a
     * later structure with the same id replaces the earlier one.
     */
    private Map<String, JSONObject> structureMap = new HashMap<>();
    private FeeAdapter adapter;

    /**
     * Holds one of FILTER_KEYS and is compared exactly, case-sensitive, against each FeeItem
     * status.
     */
    private String currentFilter = "ALL";

    /**
     * Parallel arrays: chip i shows FILTER_LABELS[i] and selects FILTER_KEYS[i], so both must keep
     * the same length and order.
     */
    private static final String[] FILTER_LABELS = { "All", "Paid", "Pending", "Overdue" };
    private static final String[] FILTER_KEYS = { "ALL", "PAID", "PENDING", "OVERDUE" };

    /**
     * Spinner positions follow this order, and the Submit handler indexes back into this array
     * with the selected position.
     */
    private static final String[] FEE_TYPES = {
        "Tuition", "Hostel", "Transport", "Library", "Lab", "Other"
    };
    /**
     * As with FEE_TYPES, the payment spinner's selected position indexes straight into this array.
     */
    private static final String[] PAYMENT_METHODS = {
        "Cash", "UPI", "Bank Transfer", "Card"
    };

    // ── Model ─────────────────────────────────────────────────────────────
    public static class FeeItem {
        /**
         * loadTransactions passes "" rather than null for missing text, so the isEmpty checks in
         * the adapter and receipt dialog can run on these fields.
         */
        String id, studentId, studentName, className, feeType, paymentMode,
               receiptNo, paidAt, transactionId, status;
        double amount;

        public FeeItem(String id, String studentId, String studentName,
                String className, String feeType, double amount,
                String paymentMode, String receiptNo, String paidAt,
                String transactionId, String status) {
            this.id             = id;
            this.studentId      = studentId;
            this.studentName    = studentName;
            this.className      = className;
            this.feeType        = feeType;
            this.amount         = amount;
            this.paymentMode    = paymentMode;
            this.receiptNo      = receiptNo;
            this.paidAt         = paidAt;
            this.transactionId  = transactionId;
            // Null or empty status becomes "PAID", the same default loadTransactions applies
            // before calling this constructor.
            this.status         = (status == null || status.isEmpty()) ? "PAID" : status;
        }

        public String getStatus() {
            return status;
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_fees, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        session = new SessionManager(requireContext());

        feeList          = view.findViewById(R.id.feeList);
        emptyState       = view.findViewById(R.id.emptyState);
        loading          = view.findViewById(R.id.listLoading);
        statCollected    = view.findViewById(R.id.statCollected);
        statPending      = view.findViewById(R.id.statPending);
        statOverdue      = view.findViewById(R.id.statOverdue);
        filterRow        = view.findViewById(R.id.filterRow);
        collectFeeButton = view.findViewById(R.id.collectFeeButton);

        // The list starts empty and is filled only when the first transactions response reaches
        // applyFilter.
        adapter = new FeeAdapter(filteredTransactions);
        feeList.setLayoutManager(new LinearLayoutManager(requireContext()));
        feeList.setAdapter(adapter);

        // Chips are drawn before loading starts, with currentFilter still at its initial "ALL", so
        // the filter row shows while data loads.
        buildFilterChips();

        collectFeeButton.setOnClickListener(v -> showCollectFeeDialog());

        // Shows the progress bar, which stays visible until a loadTransactions callback hides it.
        loadData();
    }

    // Entry points for the click glue (FragmentClickListener, FragmentViewClickListener).
    static void onFeeFilterClick(FeesFragment f, String key, View v) {
        // Only the cached allTransactions are filtered again, with no refetch; the chips are
        // rebuilt so the highlight moves to the chosen key.
        f.currentFilter = key;
        f.buildFilterChips();
        f.applyFilter();
    }

    static void onCollectFeeClick(FeesFragment f, View v) { f.showCollectFeeDialog(); }

    /**
     * Refetches structures and then transactions, the same chain as the first load.
     */
    static void reloadAll(FeesFragment f) { f.loadData(); }

    /**
     * Structures load callback; its error path still loads the transactions, as loadData's own
     * callback does.
     */
    static class FeesLoadCallback implements ApiClient.ApiCallback {
        /**
         * Each callback checks isAdded on this fragment before touching it, since a response can
         * arrive after the fragment is detached.
         */
        final FeesFragment f;
        FeesLoadCallback(FeesFragment f) { this.f = f; }
        @Override public void onSuccess(JSONObject response) {
            if (!f.isAdded()) return;
            // Structures go into the map before transactions are requested, because parsing a
            // transaction looks up its structure.
            f.fillStructureMap(response);
            f.loadTransactions();
        }
        @Override public void onError(String message) {
            // The error message is posted to the activity's UI thread rather than acted on
            // directly.
            if (f.isAdded()) f.requireActivity().runOnUiThread(new ApiResultRunnable2(this, message, 2));
        }
        /**
         * structureMap is not cleared on this path, so structures from an earlier load still
         * supply names and classes.
         */
        static void runErrorAction(FeesLoadCallback cb, String msg) { if (cb.f.isAdded()) cb.f.loadTransactions(); }
    }

    // ── Filter chips ──────────────────────────────────────────────────────
    private void buildFilterChips() {
        // Chips are recreated rather than restyled, so the old ones must be removed first or each
        // filter change would append another full set.
        filterRow.removeAllViews();
        for (int i = 0; i < FILTER_LABELS.length; i++) {
            final String key = FILTER_KEYS[i];
            TextView chip = new TextView(requireContext());
            ViewHelper.setTextSizeStyle(chip, FILTER_LABELS[i], 12f, null, Typeface.BOLD);
            GradientDrawable bg = ViewHelper.paddedBackground(chip, dpToPx(14), dpToPx(6), dpToPx(14), dpToPx(6));
            bg.setCornerRadius(dpToPx(16));
            // The selected chip gets a blue fill and border with white text; the others get a
            // light grey fill and border with grey text.
            boolean selected = key.equals(currentFilter);
            bg.setColor(selected ? 0xFF2563EB : 0xFFE2E8F0);
            bg.setStroke(dpToPx(1), selected ? 0xFF2563EB : 0xFFCBD5E1);
            chip.setBackground(bg);
            chip.setTextColor(selected ? 0xFFFFFFFF : 0xFF64748B);
            chip.setClickable(true);
            chip.setFocusable(true);
            // -2 is WRAP_CONTENT for both width and height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.rightMargin = dpToPx(8);
            chip.setLayoutParams(lp);
            // key is a fresh final local in each iteration, so each chip's lambda captures its own
            // filter key.
            chip.setOnClickListener(v -> onFeeFilterClick(this, key, v));
            filterRow.addView(chip);
        }
    }

    /**
     * One pass both filters and totals. The totals cover all transactions, whatever the filter, so
     * the stat cards stay the same when the chip changes. Example: PAID 500 and PENDING 200 with
     * filter "PENDING" leaves one row in the list, while the cards still show ₹500 collected and
     * ₹200 pending.
     */
    private void applyFilter() {
        filteredTransactions.clear();
        double totalCollected = 0;
        double totalPending = 0;
        double totalOverdue = 0;
        for (FeeItem f : allTransactions) {
            String s = f.getStatus();
            if (currentFilter.equals("ALL") || currentFilter.equals(s)) {
                filteredTransactions.add(f);
            }
            // A status other than the three keys adds to no total, but the item still appears
            // under "ALL".
            if ("PAID".equals(s)) totalCollected += f.amount;
            else if ("PENDING".equals(s)) totalPending += f.amount;
            else if ("OVERDUE".equals(s)) totalOverdue += f.amount;
        }
        statCollected.setText(formatCurrency(totalCollected));
        statPending.setText(formatCurrency(totalPending));
        statOverdue.setText(formatCurrency(totalOverdue));
        // The whole list was replaced, so a full refresh is signalled rather than per-item
        // changes.
        adapter.notifyDataSetChanged();
        // The empty-state view and the list are always shown opposite each other.
        emptyState.setVisibility(filteredTransactions.isEmpty() ? View.VISIBLE : View.GONE);
        feeList.setVisibility(filteredTransactions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    // ── API calls ─────────────────────────────────────────────────────────
    private void loadData() {
        // This single progress indicator spans both requests; only the transactions callbacks hide
        // it.
        loading.setVisibility(View.VISIBLE);
        ApiClient.get("/api/v1/fees/structures",
            session.getToken(), session.getTenantSlug(),
            new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject response) {
                    // Returns early if the fragment is no longer attached, where requireContext
                    // and the views would no longer be usable.
                    if (!isAdded()) return;
                    fillStructureMap(response);
                    loadTransactions();
                }
                @Override public void onError(String message) {
                    if (!isAdded()) return;
                    // Still try loading transactions even if structures fail
                    loadTransactions();
                }
            });
    }

    /**
     * Clearing first means a response without "structures" leaves the map empty. If parsing fails
     * partway, the entries added before the failure stay and the exception is swallowed.
     */
    private void fillStructureMap(JSONObject response) {
        try {
            structureMap.clear();
            if (response.has("structures")) {
                JSONArray arr = response.getJSONArray("structures");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject s = arr.getJSONObject(i);
                    structureMap.put(s.optString("id", ""), s);
                }
            }
        } catch (Exception ignored) {}
    }

    private void loadTransactions() {
        ApiClient.get("/api/v1/fees/transactions",
            session.getToken(), session.getTenantSlug(),
            new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject response) {
                    if (!isAdded()) return;
                    // The progress bar is hidden before parsing, so it disappears even if parsing
                    // throws.
                    loading.setVisibility(View.GONE);
                    try {
                        // Cleared first so that a reload replaces the cached transactions rather
                        // than appending to them.
                        allTransactions.clear();
                        if (response.has("transactions")) {
                            JSONArray arr = response.getJSONArray("transactions");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject t = arr.getJSONObject(i);
                                // The transaction's own feeType is used, or "Fee" if it has none,
                                // unless a matching structure overrides it below.
                                String feeName = t.optString("feeType", "Fee");
                                String className = "";
                                // A transaction whose feeStructureId matches no structure keeps
                                // its feeType (else "Fee") and an empty class, shown as "—".
                                JSONObject structure = structureMap.get(
                                    t.optString("feeStructureId", ""));
                                // A missing feeStructureId looks up the key "", which matches only
                                // a structure that was itself stored without an id.
                                if (structure != null) {
                                    // The structure's "name" replaces the transaction's feeType,
                                    // and its "class_" field supplies the class.
                                    feeName = structure.optString("name", "Fee");
                                    className = structure.optString("class_", "");
                                }
                                // Fields read through optStr treat a JSON null as "" before the
                                // defaults apply: "Unknown" for name, "Cash" for mode and "PAID"
                                // for status. id and studentId use optString directly, and
                                // amountPaid falls back to 0 when it is missing.
                                allTransactions.add(new FeeItem(
                                    t.optString("id", ""),
                                    t.optString("studentId", ""),
                                    optStr(t, "studentName").isEmpty() ? "Unknown" : optStr(t, "studentName"),
                                    className,
                                    feeName,
                                    t.optDouble("amountPaid", 0),
                                    optStr(t, "paymentMode").isEmpty() ? "Cash" : optStr(t, "paymentMode"),
                                    optStr(t, "receiptNo"),
                                    optStr(t, "paidAt"),
                                    optStr(t, "transactionId"),
                                    optStr(t, "status").isEmpty() ? "PAID" : optStr(t, "status")
                                ));
                            }
                        }
                        // Reapplies the current filter to the new data, so the selected chip
                        // carries over across reloads.
                        applyFilter();
                    } catch (Exception e) {
                        // applyFilter is skipped here, so the stat texts and adapter contents from
                        // the last successful pass remain; only the visibility switches to the
                        // empty state.
                        emptyState.setVisibility(View.VISIBLE);
                        feeList.setVisibility(View.GONE);
                    }
                }
                @Override public void onError(String message) {
                    if (!isAdded()) return;
                    // Any previously loaded lists stay in memory; only the views change to the
                    // empty state.
                    loading.setVisibility(View.GONE);
                    emptyState.setVisibility(View.VISIBLE);
                    feeList.setVisibility(View.GONE);
                }
            });
    }

    // ── Collect fee dialog ────────────────────────────────────────────────
    private void showCollectFeeDialog() {
        // The form is built fresh for each dialog, so no field values carry over between openings.
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(4));

        // Student ID
        EditText etStudentId = makeFormField("Student ID");
        etStudentId.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        form.addView(etStudentId);

        // Student Name
        EditText etStudentName = makeFormField("Student Name");
        form.addView(etStudentName);

        // Fee Type spinner
        form.addView(makeLabel("Fee Type"));
        Spinner feeTypeSpinner = new Spinner(requireContext());
        ArrayAdapter<String> feeAdapter = new ArrayAdapter<>(
            requireContext(), android.R.layout.simple_spinner_item,
            FEE_TYPES);
        feeAdapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        feeTypeSpinner.setAdapter(feeAdapter);
        LinearLayout.LayoutParams spLp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        spLp.bottomMargin = dpToPx(10);
        feeTypeSpinner.setLayoutParams(spLp);
        form.addView(feeTypeSpinner);

        // Amount
        EditText etAmount = makeFormField("Amount (₹)");
        // The decimal flag lets the keyboard accept a fractional amount; the text is still parsed
        // and checked on Submit.
        etAmount.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
            | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        form.addView(etAmount);

        // Payment Method spinner
        form.addView(makeLabel("Payment Method"));
        Spinner paySpinner = new Spinner(requireContext());
        ArrayAdapter<String> payAdapter = new ArrayAdapter<>(
            requireContext(), android.R.layout.simple_spinner_item,
            PAYMENT_METHODS);
        payAdapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item);
        paySpinner.setAdapter(payAdapter);
        paySpinner.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        form.addView(paySpinner);

        // Transaction ID (Notes)
        EditText etTxnId = makeFormField("Notes (optional)");
        form.addView(etTxnId);

        // AlertDialog dismisses itself when a button is pressed, so a validation failure closes
        // the form and the user must open it again.
        new AlertDialog.Builder(requireContext())
            .setTitle("Collect Fee")
            .setView(form)
            .setPositiveButton("Submit", (dialog, which) -> {
                String studentId   = ViewHelper.textOf(etStudentId);
                String studentName = ViewHelper.textOf(etStudentName);
                String amountStr   = ViewHelper.textOf(etAmount);
                // Spinners start at position 0, so a valid index into the backing array always
                // exists.
                String payMethod   = PAYMENT_METHODS[paySpinner.getSelectedItemPosition()];
                String notes       = ViewHelper.textOf(etTxnId);
                String feeTypeName = FEE_TYPES[feeTypeSpinner.getSelectedItemPosition()];

                // Only student ID and amount are required; name and notes may be empty strings.
                if (studentId.isEmpty() || amountStr.isEmpty()) {
                    Toast.makeText(requireContext(),
                        "Student ID and Amount are required",
                        Toast.LENGTH_SHORT).show();
                    return;
                }

                double amount;
                try {
                    // Any text parseDouble accepts, such as "1500.50", is passed on as parsed.
                    amount = Double.parseDouble(amountStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(requireContext(),
                        "Invalid amount", Toast.LENGTH_SHORT).show();
                    return;
                }

                collectFee(studentId, studentName, feeTypeName,
                           amount, payMethod, notes);
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    private void collectFee(String studentId, String studentName,
                            String feeType, double amount,
                            String payMode, String notes) {
        Toast.makeText(requireContext(),
            "Recording payment...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject();
            // Sent as an empty id, so on reload the new transaction keeps its own feeType rather
            // than taking a structure's name.
            body.put("feeStructureId", "");
            body.put("studentId",      studentId);
            body.put("studentName",    studentName);
            body.put("feeType",        feeType);
            body.put("amountPaid",     amount);
            body.put("paymentMode",    payMode);
            // The optional notes text is sent in the "transactionId" field.
            body.put("transactionId",  notes);

            ApiClient.post("/api/v1/fees/pay", body,
                session.getToken(), session.getTenantSlug(),
                new ApiClient.ApiCallback() {
                    @Override public void onSuccess(JSONObject response) {
                        if (!isAdded()) return;
                        // Both callbacks switch to the UI thread before showing toasts or
                        // reloading.
                        requireActivity().runOnUiThread(() -> {
                            Toast.makeText(requireContext(),
                                "Payment recorded successfully",
                                Toast.LENGTH_SHORT).show();
                            // Reloads both structures and transactions, so the new payment and the
                            // updated totals appear.
                            loadData();
                        });
                    }
                    @Override public void onError(String message) {
                        if (!isAdded()) return;
                        requireActivity().runOnUiThread(() ->
                            ViewHelper.toastMessage("Failed: ", message, requireContext(), Toast.LENGTH_SHORT));
                    }
                });
        } catch (Exception e) {
            // JSONObject.put throws JSONException for a non-finite double amount, and that failure
            // ends here without any request being sent.
            Toast.makeText(requireContext(),
                "Error", Toast.LENGTH_SHORT).show();
        }
    }

    // ── Receipt dialog ────────────────────────────────────────────────────
    private void showReceiptDialog(FeeItem f) {
        // Built only from the FeeItem already in memory, with no network call.
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dpToPx(20), dpToPx(12), dpToPx(20), dpToPx(4));

        content.addView(makeDetailRow("Student", f.studentName));
        // An empty class, receipt number or date is shown as "—".
        content.addView(makeDetailRow("Class",
            f.className.isEmpty() ? "—" : f.className));
        content.addView(makeDetailRow("Fee Type", f.feeType));
        content.addView(makeDetailRow("Amount", formatCurrency(f.amount)));
        content.addView(makeDetailRow("Payment", f.paymentMode));
        content.addView(makeDetailRow("Receipt No",
            f.receiptNo.isEmpty() ? "—" : f.receiptNo));
        // Here paidAt is shown raw, whereas the list row passes it through formatDate.
        String paidDate = !f.paidAt.isEmpty()
            ? f.paidAt : "—";
        content.addView(makeDetailRow("Date", paidDate));

        new AlertDialog.Builder(requireContext())
            .setTitle("Payment Receipt")
            .setView(content)
            .setPositiveButton("Close", null)
            .show();
    }

    // ── Helpers ───────────────────────────────────────────────────────────
    private EditText makeFormField(String hint) {
        // Returns a full-width field with a 10dp bottom margin, ready to add straight into the
        // vertical form.
        EditText et = new EditText(requireContext());
        et.setHint(hint);
        et.setTextSize(14);
        et.setPadding(dpToPx(14), dpToPx(12), dpToPx(14), dpToPx(12));
        et.setBackgroundResource(R.drawable.input_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = dpToPx(10);
        et.setLayoutParams(lp);
        return et;
    }

    private TextView makeLabel(String text) {
        TextView tv = new TextView(requireContext());
        ViewHelper.setTextSizeColor(tv, text, 13f, 0xFF0F172A);
        // The LayoutParams returned by ViewHelper get their top and bottom margins here and are
        // then applied to the label.
        LinearLayout.LayoutParams lp = ViewHelper.styleWithLayoutParams(tv, null, Typeface.BOLD, -2, -2);
        lp.topMargin = dpToPx(4);
        lp.bottomMargin = dpToPx(4);
        tv.setLayoutParams(lp);
        return tv;
    }

    /**
     * The fixed 100dp label column lines up the values of every row in the receipt.
     */
    private LinearLayout makeDetailRow(String label, String value) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dpToPx(4), 0, dpToPx(4));

        TextView tvL = new TextView(requireContext());
        tvL.setText(label);
        tvL.setTextSize(13);
        tvL.setTextColor(0xFF64748B);
        tvL.setLayoutParams(new LinearLayout.LayoutParams(
            dpToPx(100), LinearLayout.LayoutParams.WRAP_CONTENT));
        row.addView(tvL);

        TextView tvV = new TextView(requireContext());
        ViewHelper.setTextSizeColor(tvV, value, 13f, 0xFF0F172A);
        tvV.setTypeface(null, Typeface.BOLD);
        row.addView(tvV);

        return row;
    }

    /**
     * Three bands. From 10,000,000 up, one decimal plus "Cr", so 150,000,000 becomes ₹15.0Cr. From
     * 100,000 up, one decimal plus "L", so 2,500,000 becomes ₹25.0L. Anything smaller, including
     * negative values, is grouped in thousands with no decimals, so 12,345 becomes ₹12,345.
     * Locale.ENGLISH fixes the comma and dot characters.
     */
    static String formatCurrency(double amount) {
        if (amount >= 10000000)
            return String.format(Locale.ENGLISH,
                "₹%.1fCr", amount / 10000000);
        if (amount >= 100000)
            return String.format(Locale.ENGLISH,
                "₹%.1fL", amount / 100000);
        return String.format(Locale.ENGLISH, "₹%,.0f", amount);
    }

    /**
     * Takes the text before any "T", splits it on "-", and reorders the parts as day, month name,
     * year, so a month part of "03" becomes "Mar". Fewer than three parts, a non-numeric month, or
     * a month above 12 returns the input unchanged; a month of "00" maps to the blank first entry.
     */
    private String formatDate(String d) {
        if (d == null || d.isEmpty()) return "—";
        try {
            String[] p = d.split("T")[0].split("-");
            if (p.length >= 3) {
                String[] m = {"", "Jan", "Feb", "Mar", "Apr", "May",
                              "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                return p[2] + " " + m[Integer.parseInt(p[1])] + " " + p[0];
            }
        } catch (Exception ignored) {}
        return d;
    }

    /**
     * org.json's isNull is true for a missing key as well as an explicit null, so both give ""
     * instead of optString's "null" text.
     */
    private String optStr(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) return "";
        return obj.optString(key, "");
    }

    /**
     * The cast truncates, so 14dp at density 2.625 gives 36.75, which becomes 36px; getResources
     * needs an attached fragment.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    // ── Adapter ───────────────────────────────────────────────────────────
    public class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.VH> {

        /**
         * The same list instance as filteredTransactions, which applyFilter mutates before calling
         * notifyDataSetChanged.
         */
        ArrayList<FeeItem> items;

        public FeeAdapter(ArrayList<FeeItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fee, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            FeeItem item = items.get(position);

            holder.studentName.setText(item.studentName);
            holder.feeType.setText(item.feeType);
            holder.feeClass.setText(
                item.className.isEmpty() ? "—" : item.className);
            holder.feeAmount.setText(formatCurrency(item.amount));
            holder.feePaymentMode.setText(item.paymentMode);
            // The list row shows the formatted date, unlike the receipt dialog's raw value.
            holder.feeDate.setText(formatDate(item.paidAt));

            // Status badge
            String status = item.getStatus();
            // The status text is shown as stored, such as "PAID", and UiUtils picks the badge
            // colour from that same string.
            holder.statusBadge.setText(status);
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setCornerRadius(dpToPx(10));
            badgeBg.setColor(UiUtils.getStatusColor(status));
            holder.statusBadge.setBackground(badgeBg);

            // Click → Receipt dialog
            holder.itemView.setOnClickListener(v -> showReceiptDialog(item));
        }

        void openReceipt(FeeItem i) { showReceiptDialog(i); }

        /**
         * Goes through openReceipt to the same receipt dialog a row tap opens.
         */
        static void onFeeClick(FeeAdapter a, FeeItem item, View v) { a.openReceipt(item); }

        @Override
        public int getItemCount() {
            // Follows filteredTransactions directly, so that list must only change together with a
            // notify call, as applyFilter does.
            return items.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding only sets their
         * contents.
         */
        public class VH extends RecyclerView.ViewHolder {
            TextView studentName, feeType, feeClass, feeAmount,
                     feePaymentMode, feeDate, statusBadge;

            public VH(@NonNull View v) {
                super(v);
                studentName    = v.findViewById(R.id.feeStudentName);
                feeType        = v.findViewById(R.id.feeType);
                feeClass       = v.findViewById(R.id.feeClass);
                feeAmount      = v.findViewById(R.id.feeAmount);
                feePaymentMode = v.findViewById(R.id.feePaymentMode);
                feeDate        = v.findViewById(R.id.feeDate);
                statusBadge    = v.findViewById(R.id.feeStatusBadge);
            }
        }
    }
}
