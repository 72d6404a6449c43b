/*
 * Shows a parent the fees of one linked child and lets them pay. Loading runs in two steps: the
 * parent endpoint gives the children, then the fees endpoint for one child fills the page. The
 * page has a summary, selectable fee-structure cards and the payment history. Selection lives in
 * the checked array, which runs by index alongside structuresList, cards and checkboxes, and the
 * overlaid bottom bar shows the count and total of what is selected. A payment goes either through
 * a server-made UPI QR code followed by a UTR submission, or through a Razorpay order, checkout
 * and verify call. Both flows pass lastReceiptNo or lastOrderId between steps, and their success
 * paths call reload.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Razorpay results come back through onPaymentSuccess and onPaymentError once openCheckout has
 * stored this instance in MainActivity.activePaymentListener; onDestroyView drops that reference
 * only while it still points at this fragment.
 */
public class ParentFeesFragment extends Fragment implements PaymentResultListener {

    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar loading;
    private LinearLayout content;
    private LinearLayout bottomBar;
    private TextView paySelectedBtn;
    private TextView selectAllTv;
    private SessionManager session;
    /**
     * Set by loadChildren from the parent response. buildUI reads it to fill the child spinner,
     * and the spinner listener indexes it by the selected position.
     */
    private JSONArray childrenArray;
    /**
     * Stays empty until loadFees runs. reload uses the empty case to go back to the children
     * request, and both payment flows send this value as studentId.
     */
    private String currentStudentId = "";
    /**
     * Written by two flows: by the UPI QR success from the response, and by openCheckout before
     * Razorpay opens. It is read later by the UTR dialog and by the verify call, so whichever flow
     * ran last decides its value.
     */
    private String lastReceiptNo  = "";
    /**
     * Stored by openCheckout just before the checkout opens, so verifyRazorpayPayment can send it
     * together with the payment id Razorpay returns.
     */
    private String lastOrderId    = "";

    /**
     * These three lists hold one entry per fee card in the same order. buildUI clears and refills
     * them together, and a card's position is its index in all of them.
     */
    private final ArrayList<JSONObject> structuresList = new ArrayList<>();
    private final ArrayList<LinearLayout> cards        = new ArrayList<>();
    private final ArrayList<CheckBox>     checkboxes   = new ArrayList<>();
    /**
     * buildUI makes it structs.length() long, all false. structuresList skips entries that are not
     * objects, so this array can be longer than the list; that is why the loops test both bounds.
     */
    private boolean[] checked;
    /**
     * toggleSelectAll flips it, and updateSelectAllLabel recomputes it from checked. Because of
     * the recount, ticking every card by hand also makes the next Select All tap clear them.
     */
    private boolean allSelected = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The session must exist before onViewCreated starts loading, because every request takes
        // its token and tenant slug from it.
        session = new SessionManager(requireContext());
        FrameLayout root = new FrameLayout(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        // Nesting order is content inside a ScrollView inside the SwipeRefreshLayout inside the
        // FrameLayout. The frame lets the bottom bar sit over the scrolling list.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        // The -2 values are WRAP_CONTENT, so the spinner keeps its natural size, centred 60dp
        // below the top.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER; lp.topMargin = dp(60);
        loading.setLayoutParams(lp);
        content.addView(loading);
        scroll.addView(content);
        swipeRefresh.addView(scroll);
        root.addView(swipeRefresh);

        // The bar stays hidden until updateBottomBar finds at least one checked card.
        bottomBar = buildBottomBar();
        FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        bottomBar.setLayoutParams(bp);
        bottomBar.setVisibility(View.GONE);
        root.addView(bottomBar);

        // A pull-to-refresh restarts from the children request, so it shows the first child again.
        // A reload after a payment keeps the current child instead.
        swipeRefresh.setOnRefreshListener(this::resetAndLoadChildren);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in onCreateView because the callbacks touch loading,
        // content and swipeRefresh, which must already be built.
        loadChildren();
    }

    // ── Bottom bar ───────────────────────────────────────────────────────────

    private LinearLayout buildBottomBar() {
        // Also stores the button in paySelectedBtn, whose text updateBottomBar rewrites on every
        // selection change.
        LinearLayout bar = new LinearLayout(requireContext());
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(0xFFFFFFFF);
        bar.setPadding(dp(12), dp(10), dp(12), dp(12));
        bar.setElevation(dp(10));

        paySelectedBtn = new TextView(requireContext());
        paySelectedBtn.setText("Pay Selected");
        paySelectedBtn.setTextSize(15);
        paySelectedBtn.setTextColor(0xFFFFFFFF);
        paySelectedBtn.setTypeface(null, Typeface.BOLD);
        paySelectedBtn.setGravity(Gravity.CENTER);
        paySelectedBtn.setPadding(dp(16), dp(14), dp(16), dp(14));
        GradientDrawable btnBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF2563EB, 0xFF4F46E5});
        btnBg.setCornerRadius(dp(10));
        paySelectedBtn.setBackground(btnBg);
        paySelectedBtn.setOnClickListener(v -> paySelected());
        bar.addView(paySelectedBtn);
        return bar;
    }

    /**
     * Sums amount over the checked positions. For example, checked {true, false, true} with
     * amounts 1500, 2000 and 500 gives count 2 and total 2000, so the text reads Pay Selected (2)
     * followed by ₹2,000. With nothing checked the bar is hidden.
     */
    private void updateBottomBar() {
        // This can run before the view is built, when the bar does not exist yet.
        if (bottomBar == null) return;
        double total = 0; int count = 0;
        if (checked != null) {
            for (int i = 0; i < structuresList.size() && i < checked.length; i++) {
                if (checked[i]) {
                    count++;
                    total += structuresList.get(i).optDouble("amount", 0);
                }
            }
        }
        if (count == 0) { bottomBar.setVisibility(View.GONE); return; }
        bottomBar.setVisibility(View.VISIBLE);
        paySelectedBtn.setText("Pay Selected (" + count + ")  \u2022  " + formatCurrency(total));
    }

    /**
     * Counts the checked cards. Only when all of them are checked does the label become Clear and
     * allSelected true, and an empty array always shows Select All.
     */
    private void updateSelectAllLabel() {
        if (selectAllTv == null) return;
        int total = checked == null ? 0 : checked.length;
        if (total == 0) { selectAllTv.setText("Select All"); return; }
        int selected = 0;
        for (boolean value : checked) if (value) selected++;
        allSelected = selected == total;
        selectAllTv.setText(allSelected ? "Clear" : "Select All");
    }

    /**
     * Makes the checkbox and the card border match one selection value. A new drawable is made on
     * each call, so cards never share a background. Selected cards get a 2dp stroke in a second
     * colour; others get the plain 1dp border that makeStructureCard first set.
     */
    private void applyCardSelected(int pos, boolean sel) {
        if (pos < 0 || pos >= cards.size()) return;
        if (pos < checkboxes.size()) checkboxes.get(pos).setChecked(sel);
        LinearLayout card = cards.get(pos);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(12)); bg.setColor(0xFFFFFFFF);
        if (sel) bg.setStroke(dp(2), 0xFFF59E0B);
        else     bg.setStroke(dp(1), 0xFFE2E8F0);
        card.setBackground(bg);
    }

    // ── Data ─────────────────────────────────────────────────────────────────

    private void loadChildren() {
        // Takes the children from "children", else from "data", else uses an empty array. It then
        // always loads fees for the first child. The id is read as id, falling back to studentId
        // and then student_id, and the same chain is used wherever a child id is read.
        String url = "/api/v1/parent";
        ApiClient.get(url, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject r) {
                // The fragment may have been removed while the request ran, and requireActivity
                // would throw then, so each callback stops first.
                if (!isAdded()) return;
                childrenArray = r.optJSONArray("children");
                if (childrenArray == null) childrenArray = r.optJSONArray("data");
                if (childrenArray == null) childrenArray = new JSONArray();
                if (childrenArray.length() > 0) {
                    JSONObject first = childrenArray.optJSONObject(0);
                    String id = first.optString("id", first.optString("studentId", first.optString("student_id")));
                    loadFees(id);
                } else requireActivity().runOnUiThread(() -> { loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); showEmpty("No children linked"); });
            }
            @Override public void onError(String e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> { loading.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); showEmpty("Failed to load"); });
            }
        });
    }

    /**
     * removeAllViews also takes the loading spinner out, so it is added back before the new
     * request.
     */
    private void resetAndLoadChildren() { content.removeAllViews(); loading.setVisibility(View.VISIBLE); content.addView(loading); loadChildren(); }

    /**
     * currentStudentId is set before the request returns. The spinner check and reload therefore
     * already see the child that was asked for.
     */
    private void loadFees(String studentId) {
        currentStudentId = studentId;
        // The id is appended to the query string as it is, without encoding.
        String url = "/api/v1/parent/fees?studentId=" + studentId;
        ApiClient.get(url, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override public void onSuccess(JSONObject r) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> showFees(ParentFeesFragment.this, r)); }
            @Override public void onError(String e) { if (!isAdded()) return; requireActivity().runOnUiThread(() -> showFeesFailed(ParentFeesFragment.this)); }
        });
    }

    /**
     * Runs on the UI thread. Transactions come from "transactions", else from "data". Structures
     * come only from "feeStructures", and a missing key leaves structs null, which buildUI shows
     * as no fee structures.
     */
    static void showFees(ParentFeesFragment f, JSONObject r) { f.loading.setVisibility(View.GONE); f.swipeRefresh.setRefreshing(false); JSONArray txns = r.optJSONArray("transactions"); JSONArray structs = r.optJSONArray("feeStructures"); if (txns == null) txns = r.optJSONArray("data"); f.buildUI(txns, structs); }

    static void showFeesFailed(ParentFeesFragment f) { f.loading.setVisibility(View.GONE); f.swipeRefresh.setRefreshing(false); f.showEmpty("Failed to load fees"); }

    /**
     * Static forwarder so code holding the fragment can start a reload.
     */
    static void reloadFees(ParentFeesFragment f) { f.reload(); }

    /**
     * With no child loaded yet it starts again from the children list. Otherwise it refetches the
     * same child's fees, so a finished payment shows that child's updated history.
     */
    private void reload() {
        if (currentStudentId.isEmpty()) {
            loadChildren();
        } else {
            content.removeAllViews();
            loading.setVisibility(View.VISIBLE);
            content.addView(loading);
            loadFees(currentStudentId);
        }
    }

    // ── UI Build ─────────────────────────────────────────────────────────────

    private void buildUI(JSONArray txns, JSONArray structs) {
        // Starts a fresh page. The bottom bar is hidden because the checked array is rebuilt below
        // with every entry false.
        content.removeAllViews();
        if (bottomBar != null) bottomBar.setVisibility(View.GONE);
        structuresList.clear(); cards.clear(); checkboxes.clear();
        allSelected = false;

        content.addView(makeHeader());

        // Child selector
        if (childrenArray != null && childrenArray.length() > 1) {
            LinearLayout selRow = new LinearLayout(requireContext());
            selRow.setOrientation(LinearLayout.HORIZONTAL); selRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1, -2);
            slp.leftMargin = dp(16); slp.rightMargin = dp(16); slp.bottomMargin = dp(12);
            selRow.setLayoutParams(slp);
            TextView label = new TextView(requireContext()); label.setText("Child:  "); label.setTextSize(13); label.setTextColor(0xFF64748B);
            selRow.addView(label);
            Spinner sp = new Spinner(requireContext());
            ArrayList<String> names = new ArrayList<>();
            // Finds the spinner position of the child on show. For example, children with ids s1
            // and s2 and currentStudentId s2 give currentIndex 1. Entries that are not objects are
            // skipped, so they add no name.
            int currentIndex = 0;
            for (int j = 0; j < childrenArray.length(); j++) {
                JSONObject c = childrenArray.optJSONObject(j);
                if (c != null) {
                    names.add(c.optString("name", c.optString("firstName", "Child")));
                    if (c.optString("id", c.optString("studentId", c.optString("student_id"))).equals(currentStudentId)) currentIndex = names.size() - 1;
                }
            }
            ArrayAdapter<String> a = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
            a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp.setAdapter(a);
            // Start on the child being shown so the initial selection event does not reload it
            sp.setSelection(currentIndex);
            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Picking the child already on show returns at once. Any other child clears the
                // page down to the header and spinner and loads that child's fees, and buildUI
                // then replaces everything.
                @Override public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { JSONObject child = childrenArray.optJSONObject(pos); if (child != null) { String sid = child.optString("id", child.optString("studentId", child.optString("student_id"))); if (sid.equals(currentStudentId)) return; content.removeAllViews(); content.addView(makeHeader()); loading.setVisibility(View.VISIBLE); content.addView(loading); loadFees(sid); } }
                @Override public void onNothingSelected(AdapterView<?> p) {}
            });
            selRow.addView(sp);
            content.addView(selRow);
        }

        // Summary
        double[] totals = computeTotals(txns, structs);
        content.addView(buildSummary(totals[0], totals[1], totals[2]));

        // Fee structures (selectable)
        if (structs != null && structs.length() > 0) {
            // The array is sized to the raw structures array. Each card gets cards.size() as its
            // position, so skipped null entries never leave a gap between card index and list
            // index.
            checked = new boolean[structs.length()];
            content.addView(buildStructureHeader(structs.length()));
            for (int i = 0; i < structs.length(); i++) {
                JSONObject fs = structs.optJSONObject(i);
                if (fs == null) continue;
                structuresList.add(fs);
                LinearLayout card = makeStructureCard(fs, cards.size());
                cards.add(card);
                content.addView(card);
            }
            // Resets the header label to match the all-false selection.
            updateSelectAllLabel();
        } else { checked = new boolean[0]; TextView ns = new TextView(requireContext()); ns.setText("No fee structures for this child"); ns.setTextSize(13); ns.setTextColor(0xFF94A3B8); ns.setGravity(Gravity.CENTER); ns.setPadding(0, dp(12), 0, dp(12)); LinearLayout.LayoutParams nsLp = new LinearLayout.LayoutParams(-1, -2); nsLp.leftMargin = dp(16); nsLp.rightMargin = dp(16); ns.setLayoutParams(nsLp); content.addView(ns); }

        // Transaction history
        TextView hT = new TextView(requireContext()); hT.setText("Payment History"); hT.setTextSize(16); hT.setTextColor(0xFF0F172A); hT.setTypeface(null, Typeface.BOLD);
        // The history heading gets more space above it when no payments follow.
        LinearLayout.LayoutParams thLp = new LinearLayout.LayoutParams(-2, -2); thLp.topMargin = dp(txns != null && txns.length() > 0 ? 12 : 16); thLp.bottomMargin = dp(12); thLp.leftMargin = dp(16);
        hT.setLayoutParams(thLp);
        content.addView(hT);

        if (txns == null || txns.length() == 0) { TextView empty = new TextView(requireContext()); empty.setText("No payments yet"); empty.setTextSize(13); empty.setTextColor(0xFF94A3B8); empty.setGravity(Gravity.CENTER); empty.setPadding(0, dp(20), 0, dp(20)); content.addView(empty); }
        else for (int i = 0; i < txns.length(); i++) { JSONObject t = txns.optJSONObject(i); if (t == null) continue; content.addView(makeTransactionCard(t)); }

        // A 100dp spacer at the end lets the last cards scroll above the bottom bar, which lies
        // over the list.
        View sp = new View(requireContext());
        sp.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(100)));
        content.addView(sp);
    }

    /**
     * Click target for the Select All label.
     */
    private void onSelectAllClicked(View view) {
        toggleSelectAll();
    }

    /**
     * Each build makes a new label and stores it in selectAllTv, so later updates reach only the
     * label on screen.
     */
    private LinearLayout buildStructureHeader(int total) {
        LinearLayout h = new LinearLayout(requireContext());
        h.setOrientation(LinearLayout.HORIZONTAL); h.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = dp(4); lp.bottomMargin = dp(8); lp.leftMargin = dp(16); lp.rightMargin = dp(16);
        h.setLayoutParams(lp);
        TextView t = new TextView(requireContext());
        t.setText("Fee Structure (" + total + ")"); t.setTextSize(16); t.setTextColor(0xFF0F172A); t.setTypeface(null, Typeface.BOLD);
        t.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        h.addView(t);
        selectAllTv = new TextView(requireContext());
        selectAllTv.setText("Select All"); selectAllTv.setTextSize(13); selectAllTv.setTextColor(0xFF4F46E5); selectAllTv.setTypeface(null, Typeface.BOLD);
        selectAllTv.setPadding(dp(6), dp(4), dp(2), dp(4));
        selectAllTv.setOnClickListener(this::onSelectAllClicked);
        h.addView(selectAllTv);
        return h;
    }

    /**
     * Three equal-weight columns with thin dividers between them. The Due value switches to the
     * same colour as Paid once due is zero.
     */
    private LinearLayout buildSummary(double total, double paid, double due) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF1D4ED8, 0xFF4F46E5});
        bg.setCornerRadius(dp(16)); card.setBackground(bg);
        card.setElevation(dp(3)); card.setPadding(dp(18), dp(16), dp(18), dp(16));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
        cp.leftMargin = dp(16); cp.rightMargin = dp(16); cp.bottomMargin = dp(12);
        card.setLayoutParams(cp);

        TextView heading = new TextView(requireContext());
        heading.setText("Fee Summary"); heading.setTextSize(12); heading.setTextColor(0xCCFFFFFF);
        heading.setTypeface(UiUtils.getInterMedium(requireContext()), Typeface.NORMAL);
        card.addView(heading);

        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, -2);
        rp.topMargin = dp(10);
        row.setLayoutParams(rp);
        card.addView(row);
        row.addView(makeSummaryCol("Total Fees", formatCurrency(total), 0xFFFFFFFF));
        row.addView(makeSummaryDivider());
        row.addView(makeSummaryCol("Paid", formatCurrency(paid), 0xFFBBF7D0));
        row.addView(makeSummaryDivider());
        // Due values above zero get their own colour to set them apart from settled ones.
        row.addView(makeSummaryCol("Due", formatCurrency(due), due > 0 ? 0xFFFDE68A : 0xFFBBF7D0));
        return card;
    }

    private LinearLayout makeSummaryCol(String label, String value, int color) {
        LinearLayout col = new LinearLayout(requireContext());
        col.setOrientation(LinearLayout.VERTICAL); col.setGravity(Gravity.CENTER);
        col.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        TextView v = new TextView(requireContext());
        v.setText(value); v.setTextSize(18); v.setTextColor(color);
        v.setTypeface(UiUtils.getInterBold(requireContext()), Typeface.BOLD); v.setGravity(Gravity.CENTER);
        col.addView(v);
        TextView l = new TextView(requireContext());
        l.setText(label); l.setTextSize(11); l.setTextColor(0xCCFFFFFF); l.setGravity(Gravity.CENTER);
        l.setPadding(0, dp(2), 0, 0); col.addView(l);
        return col;
    }

    private View makeSummaryDivider() {
        View d = new View(requireContext()); d.setBackgroundColor(0x33FFFFFF);
        // Despite its name, dp2 is a set of layout params: a divider 1dp wide and 34dp tall.
        LinearLayout.LayoutParams dp2 = new LinearLayout.LayoutParams(dp(1), dp(34));
        dp2.gravity = Gravity.CENTER_VERTICAL; d.setLayoutParams(dp2);
        return d;
    }

    /**
     * Reads name, amount, id and due date, each with a fallback key. Builds a bordered card with a
     * checkbox, name, optional due date, amount and an optional Pay Now button. pos is the card's
     * index into checked and the parallel lists.
     */
    private LinearLayout makeStructureCard(JSONObject fs, int pos) {
        String name   = fs.optString("name", "Fee");
        double amount = fs.optDouble("amount", 0);
        String fsId   = fs.optString("id", fs.optString("feeStructureId", ""));
        String due    = fs.optString("dueDate", fs.optString("duedate", ""));
        // Keeps only the first ten characters, so a value shaped yyyy-MM-ddTHH:mm:ss shows as
        // yyyy-MM-dd.
        if (due.length() > 10) due = due.substring(0, 10);

        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(12)); bg.setColor(0xFFFFFFFF); bg.setStroke(dp(1), 0xFFE2E8F0);
        card.setBackground(bg);
        card.setPadding(dp(14), dp(12), dp(14), dp(12));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
        cp.leftMargin = dp(16); cp.rightMargin = dp(16); cp.bottomMargin = dp(8);
        card.setLayoutParams(cp);

        // Header row with checkbox
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL);

        CheckBox cb = new CheckBox(requireContext());
        cb.setButtonTintList(android.content.res.ColorStateList.valueOf(0xFF4F46E5));
        // Starts unchecked to match the all-false checked array that buildUI has just made.
        cb.setChecked(false);
        LinearLayout.LayoutParams cbp = new LinearLayout.LayoutParams(-2, -2); cbp.rightMargin = dp(4);
        cb.setLayoutParams(cbp);
        row.addView(cb); checkboxes.add(cb);

        LinearLayout nameCol = new LinearLayout(requireContext());
        nameCol.setOrientation(LinearLayout.VERTICAL); nameCol.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));

        TextView nm = new TextView(requireContext()); nm.setText(name); nm.setTextSize(14); nm.setTextColor(0xFF0F172A); nm.setTypeface(null, Typeface.BOLD); nameCol.addView(nm);

        if (!due.isEmpty()) {
            TextView dateTv = new TextView(requireContext()); dateTv.setText("Due: " + due); dateTv.setTextSize(11); dateTv.setTextColor(0xFFF59E0B); nameCol.addView(dateTv);
        }
        row.addView(nameCol);

        TextView am = new TextView(requireContext());
        // Rounds to whole rupees without grouping, unlike formatCurrency. For example, 1500.6
        // shows as ₹1501.
        am.setText("₹" + String.format("%.0f", amount)); am.setTextSize(16); am.setTextColor(0xFF059669); am.setTypeface(null, Typeface.BOLD);
        row.addView(am);
        card.addView(row);

        // Pay Now button
        if (amount > 0 && !fsId.isEmpty()) {
            TextView payTv = new TextView(requireContext());
            payTv.setText("Pay Now  \u2192"); payTv.setTextSize(13); payTv.setTextColor(0xFFFFFFFF);
            payTv.setTypeface(null, Typeface.BOLD); payTv.setGravity(Gravity.CENTER);
            GradientDrawable pbg = new GradientDrawable(); pbg.setCornerRadius(dp(20)); pbg.setColor(0xFF2563EB);
            payTv.setBackground(pbg); payTv.setPadding(dp(22), dp(10), dp(22), dp(10));
            LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(-2, -2); ppp.gravity = Gravity.END; ppp.topMargin = dp(10);
            payTv.setLayoutParams(ppp);
            // The lambda keeps this card's id, amount and name, so the payment dialog does not
            // read the lists again.
            payTv.setOnClickListener(v -> paySingle(fsId, amount, name));
            card.addView(payTv);
        }

        // Tap to toggle check
        // The checkbox's own click would flip it by itself, so it is routed through toggle, and
        // applyCardSelected then sets it from checked.
        cb.setOnClickListener(v -> toggle(pos));
        // A tap anywhere on the card has the same effect as a tap on its checkbox.
        card.setOnClickListener(v -> toggle(pos));
        return card;
    }

    private LinearLayout makeTransactionCard(JSONObject t) {
        // The amount comes from amountPaid, else from amount, else 0. The date comes from paidAt,
        // else from the lowercase createdat key.
        double amount = t.optDouble("amountPaid", t.optDouble("amount", 0));
        String mode   = t.optString("paymentMode", t.optString("method", ""));
        String paidAt = t.optString("paidAt", t.optString("createdat", ""));
        if (paidAt.length() > 10) paidAt = paidAt.substring(0, 10);
        String receiptNo = t.optString("receiptNo", "");
        String status = t.optString("status", "");

        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.HORIZONTAL); row.setBackgroundResource(R.drawable.card_bg);
        row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(dp(14), dp(12), dp(14), dp(12));
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, -2);
        rp.leftMargin = dp(16); rp.rightMargin = dp(16); rp.bottomMargin = dp(8); row.setLayoutParams(rp);

        // Uses the same three statuses, ignoring case, as computeTotals. Only these count as paid
        // in the summary and get the paid colour here.
        boolean isPaid = "PAID".equalsIgnoreCase(status) || "COMPLETED".equalsIgnoreCase(status) || "APPROVED".equalsIgnoreCase(status);

        View dot = new View(requireContext()); GradientDrawable dotBg = new GradientDrawable(); dotBg.setShape(GradientDrawable.OVAL); dotBg.setColor(isPaid ? 0xFF059669 : 0xFFF59E0B); dot.setBackground(dotBg);
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(dp(10), dp(10)); dlp.rightMargin = dp(12); dot.setLayoutParams(dlp); row.addView(dot);

        LinearLayout infoCol = new LinearLayout(requireContext()); infoCol.setOrientation(LinearLayout.VERTICAL); infoCol.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        TextView amt = new TextView(requireContext()); amt.setText("₹" + String.format("%.0f", amount)); amt.setTextSize(15); amt.setTextColor(0xFF0F172A); amt.setTypeface(null, Typeface.BOLD); infoCol.addView(amt);

        LinearLayout meta = new LinearLayout(requireContext()); meta.setOrientation(LinearLayout.HORIZONTAL);
        if (!mode.isEmpty()) { TextView m = new TextView(requireContext()); m.setText(mode); m.setTextSize(11); m.setTextColor(0xFF64748B); meta.addView(m); }
        if (!paidAt.isEmpty()) { TextView d = new TextView(requireContext()); d.setText("  \u2022  " + paidAt); d.setTextSize(11); d.setTextColor(0xFF94A3B8); meta.addView(d); }
        // The meta row is added only if it holds a mode or a date, so a bare transaction shows
        // only its amount.
        if (meta.getChildCount() > 0) infoCol.addView(meta);
        row.addView(infoCol);

        // PAID, COMPLETED and APPROVED show as Paid and PENDING shows as Pending. Any other
        // non-empty status shows exactly as sent, in the pending colour.
        if (!status.isEmpty()) { TextView badge = new TextView(requireContext()); badge.setText(isPaid ? "Paid" : status.equalsIgnoreCase("PENDING") ? "Pending" : status); badge.setTextSize(10); badge.setTextColor(isPaid ? 0xFF059669 : 0xFFD97706); badge.setTypeface(null, Typeface.BOLD); badge.setPadding(dp(6), 0, 0, 0); row.addView(badge); }
        return row;
    }

    // ── Payment flow ─────────────────────────────────────────────────────────

    private void paySelected() {
        // Collects the ids of the checked structures and sums their amounts. The loop also checks
        // the bounds of checked, since the array can be longer than structuresList. The label
        // counts only the ids, for example 3 fee(s).
        ArrayList<String> ids = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < structuresList.size(); i++) {
            if (checked == null || i >= checked.length || !checked[i]) continue;
            String fsId = structuresList.get(i).optString("id", structuresList.get(i).optString("feeStructureId", ""));
            if (!fsId.isEmpty()) ids.add(fsId);
            total += structuresList.get(i).optDouble("amount", 0);
        }
        // With no usable id there is nothing to send, so the tap does nothing.
        if (ids.isEmpty()) return;
        showPaymentDialog(ids, currentStudentId, ids.size() + " fee(s)", total);
    }

    /**
     * Wraps one id in a list so both pay buttons share one dialog and one request format.
     */
    private void paySingle(String fsId, double amount, String name) {
        List<String> ids = new ArrayList<>();
        ids.add(fsId);
        showPaymentDialog(ids, currentStudentId, name, amount);
    }

    /**
     * Offers the two payment methods. Each option closes this dialog before starting its flow, so
     * at most one dialog from this screen is open at a time. The window is fixed at 330dp wide.
     */
    private void showPaymentDialog(List<String> feeStructureIds, String studentId, String label, double totalAmount) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(20), dp(20), dp(20), dp(16));

        // Header
        LinearLayout hro = new LinearLayout(requireContext()); hro.setOrientation(LinearLayout.VERTICAL); hro.setGravity(Gravity.CENTER);
        GradientDrawable hrobg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF1D4ED8, 0xFF4F46E5});
        hrobg.setCornerRadius(dp(14)); hro.setBackground(hrobg); hro.setPadding(dp(18), dp(18), dp(18), dp(18));
        LinearLayout.LayoutParams hrop = new LinearLayout.LayoutParams(-1, -2); hrop.bottomMargin = dp(16); hro.setLayoutParams(hrop);
        root.addView(hro);

        TextView t1 = new TextView(requireContext()); t1.setText("Pay " + label); t1.setTextSize(13); t1.setTextColor(0xCCFFFFFF);
        t1.setTypeface(UiUtils.getInterMedium(requireContext()), Typeface.NORMAL); hro.addView(t1);
        TextView amt2 = new TextView(requireContext()); amt2.setText(formatCurrency(totalAmount)); amt2.setTextSize(28); amt2.setTextColor(0xFFFFFFFF);
        amt2.setTypeface(UiUtils.getInterBold(requireContext()), Typeface.BOLD); amt2.setGravity(Gravity.CENTER); amt2.setPadding(0, dp(2), 0, 0);
        hro.addView(amt2);

        // Option 1: UPI QR
        Runnable upiAction = () -> {
            dialog.dismiss();
            generateUpiQr(feeStructureIds, studentId, totalAmount);
        };
        root.addView(makePayOption("\uD83D\uDCF1", "UPI QR Code", "Scan with any UPI app", 0xFF2563EB, 0xFFEFF6FF, upiAction));

        // Option 2: Card / UPI / NetBanking (Razorpay)
        Runnable ravAction = () -> {
            dialog.dismiss();
            startRazorpayCheckout(feeStructureIds, studentId, label, totalAmount);
        };
        root.addView(makePayOption("\uD83D\uDCB3", "Card / UPI / NetBanking", "Pay securely with Razorpay", 0xFF7C3AED, 0xFFF5F3FF, ravAction));

        // Cancel
        TextView cancel = new TextView(requireContext()); cancel.setText("Cancel");
        cancel.setTextSize(14); cancel.setTextColor(0xFF94A3B8); cancel.setTypeface(UiUtils.getInterMedium(requireContext()), Typeface.NORMAL);
        cancel.setGravity(Gravity.CENTER); cancel.setPadding(0, dp(14), 0, dp(2));
        cancel.setOnClickListener(v -> dialog.dismiss());
        root.addView(cancel);

        dialog.setContentView(root);
        if (dialog.getWindow() != null) { dialog.getWindow().setBackgroundDrawableResource(android.R.color.white); dialog.getWindow().setLayout(dp(330), WindowManager.LayoutParams.WRAP_CONTENT); }
        dialog.show();
    }

    /**
     * A clickable row with an icon tile, a title, a subtitle and an arrow. The whole row runs the
     * given action on tap.
     */
    private LinearLayout makePayOption(String ico, String name, String sub, int color, int bgColor, Runnable onClick) {
        LinearLayout o = new LinearLayout(requireContext()); o.setOrientation(LinearLayout.HORIZONTAL); o.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable obg = new GradientDrawable(); obg.setCornerRadius(dp(14)); obg.setColor(bgColor); obg.setStroke(dp(1), UiKit.strokeColor(color)); o.setBackground(obg);
        o.setClickable(true); o.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams op = new LinearLayout.LayoutParams(-1, -2); op.bottomMargin = dp(12); o.setLayoutParams(op);

        TextView icoTv = UiKit.iconTile(requireContext(), ico, color, bgColor, 44); icoTv.setTextSize(19);
        LinearLayout.LayoutParams icop = new LinearLayout.LayoutParams(dp(44), dp(44)); icop.rightMargin = dp(12); icoTv.setLayoutParams(icop);
        o.addView(icoTv);

        LinearLayout nc = new LinearLayout(requireContext()); nc.setOrientation(LinearLayout.VERTICAL); nc.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        TextView nt = new TextView(requireContext()); nt.setText(name); nt.setTextSize(15); nt.setTextColor(0xFF0F172A); nt.setTypeface(UiUtils.getInterSemiBold(requireContext()), Typeface.BOLD); nc.addView(nt);
        TextView st = new TextView(requireContext());
        st.setText(sub); st.setTextSize(12); st.setTextColor(0xFF64748B); st.setPadding(0, dp(2), 0, 0); nc.addView(st);
        o.addView(nc);

        TextView arrow = new TextView(requireContext()); arrow.setText("\u203A"); arrow.setTextSize(26); arrow.setTextColor(color); arrow.setGravity(Gravity.CENTER);
        o.addView(arrow);
        o.setOnClickListener(v -> onClick.run());
        return o;
    }

    // ── QR Code generation & display ─────────────────────────────────────────

    private void generateUpiQr(List<String> feeStructureIds, String studentId, double amount) {
        Toast.makeText(requireContext(), "Generating QR code...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject();
            body.put("feeStructureId", feeStructureIds.get(0));
            body.put("feeStructureIds", new JSONArray(feeStructureIds));
            body.put("studentId", studentId);
            body.put("amount", amount);
            ApiClient.post("/api/v1/fees/upi-qr", body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        // Checked again because the posted runnable may run after the fragment has
                        // left, even though the callback passed the first check.
                        if (!isAdded()) return;
                        // url prefers qrData and falls back to upiUrl, and upiUrl falls back to
                        // url. For example, a response with only qrData X gives X for both values.
                        String url = r.optString("qrData", r.optString("upiUrl", ""));
                        String upiUrl = r.optString("upiUrl", url);
                        lastReceiptNo = r.optString("receiptNo", "");
                        showQrDialog(url, upiUrl, amount);
                    });
                }
                @Override public void onError(String e) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "QR generation failed: " + e, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } catch (Exception e) {
            Toast.makeText(requireContext(), "Error generating QR", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the QR image with buttons to open a UPI app, to report a UTR, or to close. If encoding
     * fails, the image is hidden and the rest of the dialog still works.
     */
    private void showQrDialog(String qrData, String upiUrl, double amount) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(20), dp(20), dp(20), dp(16));

        LinearLayout hro = new LinearLayout(requireContext()); hro.setOrientation(LinearLayout.VERTICAL); hro.setGravity(Gravity.CENTER);
        GradientDrawable hrobg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xFF1D4ED8, 0xFF4F46E5});
        hrobg.setCornerRadius(dp(14)); hro.setBackground(hrobg); hro.setPadding(dp(18), dp(16), dp(18), dp(16));
        LinearLayout.LayoutParams hrop = new LinearLayout.LayoutParams(-1, -2); hrop.bottomMargin = dp(16); hro.setLayoutParams(hrop);
        root.addView(hro);
        TextView hTitle = new TextView(requireContext()); hTitle.setText("Scan & Pay"); hTitle.setTextSize(13); hTitle.setTextColor(0xCCFFFFFF);
        hTitle.setTypeface(UiUtils.getInterMedium(requireContext()), Typeface.NORMAL); hTitle.setGravity(Gravity.CENTER); hro.addView(hTitle);
        TextView hAmt = new TextView(requireContext()); hAmt.setText(formatCurrency(amount)); hAmt.setTextSize(26); hAmt.setTextColor(0xFFFFFFFF);
        hAmt.setTypeface(UiUtils.getInterBold(requireContext()), Typeface.BOLD); hAmt.setGravity(Gravity.CENTER); hAmt.setPadding(0, dp(2), 0, 0);
        hro.addView(hAmt);

        // QR image container
        LinearLayout qrFrame = new LinearLayout(requireContext()); qrFrame.setGravity(Gravity.CENTER);
        GradientDrawable qfbg = new GradientDrawable(); qfbg.setColor(0xFFFFFFFF); qfbg.setCornerRadius(dp(14));
        qfbg.setStroke(dp(1), 0xFFE2E8F0); qrFrame.setBackground(qfbg);
        qrFrame.setPadding(dp(16), dp(16), dp(16), dp(16));
        // The frame is 240dp with 16dp padding on every side, so exactly 208dp is left for the
        // image. The bitmap is asked for at 200dp and may come out a little smaller; see
        // generateQrBitmap.
        LinearLayout.LayoutParams qfp = new LinearLayout.LayoutParams(dp(240), dp(240));
        qfp.gravity = Gravity.CENTER; qfp.bottomMargin = dp(14);
        qrFrame.setLayoutParams(qfp);

        // Generate QR and display as ImageView
        ImageView qrImage = new ImageView(requireContext());
        qrImage.setLayoutParams(new LinearLayout.LayoutParams(dp(208), dp(208)));
        try {
            // The UPI link is encoded in preference to qrData.
            String contentForQr = (upiUrl != null && !upiUrl.isEmpty()) ? upiUrl : qrData;
            Bitmap bmp = generateQrBitmap(contentForQr, dp(200));
            if (bmp != null) qrImage.setImageBitmap(bmp);
            else qrImage.setVisibility(View.GONE);
        } catch (Exception e) { qrImage.setVisibility(View.GONE); }
        qrFrame.addView(qrImage);
        root.addView(qrFrame);

        TextView scanHint = new TextView(requireContext());
        scanHint.setText("Open any UPI app and scan this code");
        scanHint.setTextSize(13); scanHint.setTextColor(0xFF64748B);
        scanHint.setTypeface(UiUtils.getInterMedium(requireContext()), Typeface.NORMAL);
        scanHint.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams shp = new LinearLayout.LayoutParams(-1, -2); shp.bottomMargin = dp(16);
        scanHint.setLayoutParams(shp);
        root.addView(scanHint);

        // Open UPI app button
        TextView openBtn = new TextView(requireContext());
        openBtn.setText("Open UPI App");
        openBtn.setTextSize(15); openBtn.setTextColor(0xFFFFFFFF);
        openBtn.setTypeface(UiUtils.getInterSemiBold(requireContext()), Typeface.BOLD);
        openBtn.setGravity(Gravity.CENTER); openBtn.setPadding(dp(16), dp(13), dp(16), dp(13));
        GradientDrawable bbg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xFF1D4ED8, 0xFF4F46E5});
        bbg.setCornerRadius(dp(12));
        openBtn.setBackground(bbg);
        LinearLayout.LayoutParams obp = new LinearLayout.LayoutParams(-1, -2); obp.bottomMargin = dp(10);
        openBtn.setLayoutParams(obp);
        // Does nothing without a link. If no installed app handles the URI, startActivity throws,
        // and the toast reports that no UPI app was found.
        openBtn.setOnClickListener(v -> {
            if (upiUrl != null && !upiUrl.isEmpty()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(upiUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "No UPI app found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(openBtn);

        // "I've Paid" button — prompt for UTR
        TextView utrBtn = new TextView(requireContext());
        utrBtn.setText("I've Paid \u2014 Enter UTR");
        utrBtn.setTextSize(15); utrBtn.setTextColor(0xFF1D4ED8);
        utrBtn.setTypeface(UiUtils.getInterSemiBold(requireContext()), Typeface.BOLD);
        utrBtn.setGravity(Gravity.CENTER); utrBtn.setPadding(dp(16), dp(13), dp(16), dp(13));
        GradientDrawable ubbg = new GradientDrawable();
        ubbg.setCornerRadius(dp(12)); ubbg.setColor(0xFFEFF6FF); ubbg.setStroke(dp(1), 0xFFBFDBFE);
        utrBtn.setBackground(ubbg);
        LinearLayout.LayoutParams ubp = new LinearLayout.LayoutParams(-1, -2); ubp.bottomMargin = dp(8);
        utrBtn.setLayoutParams(ubp);
        // Reads lastReceiptNo when tapped, not when the dialog was built, so the latest QR or
        // checkout response decides which receipt is confirmed.
        utrBtn.setOnClickListener(v -> { dialog.dismiss(); showUtrDialog(lastReceiptNo); });
        root.addView(utrBtn);

        TextView closeBtn = new TextView(requireContext());
        closeBtn.setText("Close"); closeBtn.setTextSize(13); closeBtn.setTextColor(0xFF94A3B8);
        closeBtn.setGravity(Gravity.CENTER); closeBtn.setPadding(0, dp(6), 0, dp(2));
        closeBtn.setOnClickListener(v -> dialog.dismiss());
        root.addView(closeBtn);

        dialog.setContentView(root);
        if (dialog.getWindow() != null) { dialog.getWindow().setBackgroundDrawableResource(android.R.color.white); dialog.getWindow().setLayout(dp(330), WindowManager.LayoutParams.WRAP_CONTENT); }
        dialog.show();
    }

    // ── QR code generation ───────────────────────────────────────────────────

    static Bitmap generateQrBitmap(String data, int size) {
        try {
            int[][] matrix = generateQrMatrix(data);
            if (matrix == null) return null;
            int cells = matrix.length;
            int padding = 4;
            int total = cells + padding * 2;
            int cellPx = size / total;
            int actualSize = cellPx * total;
            Bitmap bmp = Bitmap.createBitmap(actualSize, actualSize, Bitmap.Config.ARGB_8888);
            for (int row = 0; row < total; row++) {
                for (int col = 0; col < total; col++) {
                    int mx = col - padding, my = row - padding;
                    // Cells in the padding ring fall outside the matrix bounds and stay white. The
                    // matrix is indexed row first, then column.
                    boolean dark = mx >= 0 && my >= 0 && mx < cells && my < cells && matrix[my][mx] == 1;
                    int color = dark ? Color.BLACK : Color.WHITE;
                    for (int py = 0; py < cellPx; py++)
                        for (int px = 0; px < cellPx; px++)
                            bmp.setPixel(col * cellPx + px, row * cellPx + py, color);
                }
            }
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text as a real QR code at level M, so a UPI app can scan it: a square 0/1 grid, row by
     * row. Returns null if it can't be encoded.
     */
    private static int[][] generateQrMatrix(String data) {
        try {
            // ZXing's ByteMatrix.get takes x before y, which is the reverse of the row-first int
            // array filled below.
            ByteMatrix qr = Encoder.encode(data, ErrorCorrectionLevel.M).getMatrix();
            int[][] matrix = new int[qr.getHeight()][qr.getWidth()];
            for (int y = 0; y < qr.getHeight(); y++)
                for (int x = 0; x < qr.getWidth(); x++) matrix[y][x] = qr.get(x, y);
            return matrix;
        } catch (Exception e) {
            return null;
        }
    }

    // ── UTR dialog ───────────────────────────────────────────────────────────

    private void showUtrDialog(String receiptNo) {
        if (receiptNo == null || receiptNo.isEmpty()) {
            Toast.makeText(requireContext(), "Receipt not found. Please generate QR again.", Toast.LENGTH_LONG).show();
            return;
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(20), dp(20), dp(20), dp(16));

        TextView title = new TextView(requireContext()); title.setText("Confirm UPI Payment"); title.setTextSize(17); title.setTextColor(0xFF0F172A);
        title.setTypeface(UiUtils.getInterBold(requireContext()), Typeface.BOLD);
        root.addView(title);

        TextView hint = new TextView(requireContext());
        hint.setText("Enter the UTR / transaction ID from your UPI app (GPay, PhonePe, Paytm). School accountant will confirm the payment.");
        hint.setTextSize(13); hint.setTextColor(0xFF64748B);
        hint.setPadding(0, dp(6), 0, dp(12));
        root.addView(hint);

        EditText input = new EditText(requireContext()); input.setHint("UTR / Transaction ID"); input.setTextSize(15);
        input.setSingleLine(true); input.setPadding(dp(14), dp(12), dp(14), dp(12));
        input.setBackgroundResource(R.drawable.input_bg);
        root.addView(input);

        LinearLayout btnRow = new LinearLayout(requireContext()); btnRow.setOrientation(LinearLayout.HORIZONTAL); btnRow.setGravity(Gravity.END); btnRow.setPadding(0, dp(14), 0, 0);

        TextView cancelBtn = new TextView(requireContext()); cancelBtn.setText("Cancel"); cancelBtn.setTextSize(14); cancelBtn.setTextColor(0xFF64748B);
        cancelBtn.setTypeface(UiUtils.getInterMedium(requireContext()), Typeface.NORMAL);
        cancelBtn.setPadding(dp(12), dp(10), dp(12), dp(10)); cancelBtn.setOnClickListener(v -> dialog.dismiss());
        btnRow.addView(cancelBtn);

        TextView submitBtn = new TextView(requireContext()); submitBtn.setText("Submit"); submitBtn.setTextSize(14); submitBtn.setTextColor(0xFFFFFFFF);
        submitBtn.setTypeface(UiUtils.getInterSemiBold(requireContext()), Typeface.BOLD);
        submitBtn.setPadding(dp(18), dp(10), dp(18), dp(10));
        GradientDrawable sbg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF1D4ED8, 0xFF4F46E5});
        sbg.setCornerRadius(dp(10)); submitBtn.setBackground(sbg);
        // Checking the input is left to onUtrSubmitClicked, so a UTR that is too short keeps this
        // dialog open.
        submitBtn.setOnClickListener(v -> onUtrSubmitClicked(this, input, dialog, receiptNo, v));
        btnRow.addView(submitBtn);
        root.addView(btnRow);

        dialog.setContentView(root);
        if (dialog.getWindow() != null) { dialog.getWindow().setBackgroundDrawableResource(android.R.color.white); dialog.getWindow().setLayout(dp(330), WindowManager.LayoutParams.WRAP_CONTENT); }
        dialog.show();
    }

    // ── Razorpay checkout ────────────────────────────────────────────────────

    private void startRazorpayCheckout(List<String> feeStructureIds, String studentId, String label, double amount) {
        Toast.makeText(requireContext(), "Creating Razorpay order...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject();
            body.put("feeStructureId", feeStructureIds.get(0));
            body.put("feeStructureIds", new JSONArray(feeStructureIds));
            body.put("studentId", studentId);
            body.put("amount", amount);
            ApiClient.post("/api/v1/fees/razorpay/order", body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        openCheckout(r, feeStructureIds, studentId, label, amount);
                    });
                }
                @Override public void onError(String e) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "Order creation failed: " + e, Toast.LENGTH_LONG).show();
                    });
                }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Error creating order", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * The response must hold both an order id and a key id; otherwise the toast asks the user to
     * contact the school admin, and nothing opens. The amount goes to Razorpay in paise. For
     * example, 1234.56 becomes Math.round(123456.0), which is 123456.
     */
    private void openCheckout(JSONObject r, List<String> feeStructureIds, String studentId, String label, double amount) {
        try {
            String orderId = r.optString("orderId", "");
            String keyId   = r.optString("keyId", "");
            String receiptNo = r.optString("receiptNo", "");
            String email   = r.optString("studentEmail", "");

            if (orderId.isEmpty() || keyId.isEmpty()) {
                Toast.makeText(requireContext(), "Razorpay not configured. Contact school admin.", Toast.LENGTH_LONG).show();
                return;
            }

            Checkout checkout = Checkout.getInstance(requireContext());
            checkout.setKeyID(keyId);
            JSONObject ropts = new JSONObject();
            ropts.put("name", "School Fee Payment");
            ropts.put("description", label);
            ropts.put("order_id", orderId);
            ropts.put("amount", Math.round(amount * 100));
            ropts.put("currency", "INR");
            ropts.put("prefill", new JSONObject().put("email", email).put("name", ""));
            ropts.put("theme", new JSONObject().put("color", "#2563eb"));
            JSONObject notes = new JSONObject();
            notes.put("receiptNo", receiptNo);
            notes.put("studentId", studentId);
            // The notes carry only the first selected fee id, even when several fees are paid
            // together.
            notes.put("feeStructureId", feeStructureIds.get(0));
            ropts.put("notes", notes);
            // These values are stored, and the listener registered, before checkout opens, because
            // the result callbacks read them when they arrive.
            lastReceiptNo = receiptNo; lastOrderId = orderId;
            MainActivity.activePaymentListener = ParentFeesFragment.this;
            checkout.open(requireActivity(), ropts);
        } catch (Exception e) { Toast.makeText(requireContext(), "Error starting checkout: " + e.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    /**
     * The listener is cleared at once so a later result cannot reach this fragment twice.
     * Verification then runs on the UI thread.
     */
    @Override public void onPaymentSuccess(String paymentId) {
        if (!isAdded()) return;
        MainActivity.activePaymentListener = null;
        requireActivity().runOnUiThread(() -> {
            if (!isAdded()) return;
            verifyRazorpayPayment(paymentId);
        });
    }

    /**
     * Shows the failure text from Razorpay and reloads, so the history matches the server.
     */
    @Override public void onPaymentError(int code, String desc) {
        if (!isAdded()) return;
        MainActivity.activePaymentListener = null;
        requireActivity().runOnUiThread(() -> {
            if (!isAdded()) return;
            Toast.makeText(requireContext(), "Payment failed: " + desc, Toast.LENGTH_LONG).show();
            reload();
        });
    }

    /**
     * Sends the stored order id and receipt together with Razorpay's payment id. Both outcomes end
     * in reload, and the error message still says the payment was received, because checkout has
     * already reported success.
     */
    private void verifyRazorpayPayment(String paymentId) {
        try {
            JSONObject body = new JSONObject();
            body.put("orderId", lastOrderId);
            body.put("paymentId", paymentId);
            body.put("receiptNo", lastReceiptNo);
            ApiClient.post("/api/v1/fees/razorpay/verify", body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "Payment successful!", Toast.LENGTH_LONG).show();
                        reload();
                    });
                }
                @Override public void onError(String e) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(), "Payment received. Confirming: " + e, Toast.LENGTH_LONG).show();
                        reload();
                    });
                }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Payment received. Refreshing...", Toast.LENGTH_SHORT).show(); reload(); }
    }

    /**
     * Sends the receipt with the entered UTR. Success reloads the page; a failure only shows a
     * toast, so the user can try again from a new QR dialog.
     */
    private void submitUpiUtr(String receiptNo, String utr) {
        Toast.makeText(requireContext(), "Submitting for confirmation...", Toast.LENGTH_SHORT).show();
        try {
            JSONObject body = new JSONObject();
            body.put("receiptNo", receiptNo);
            body.put("upiTransactionId", utr);
            ApiClient.post("/api/v1/fees/upi-confirm", body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> { if (!isAdded()) return; Toast.makeText(requireContext(), "UTR submitted. Accountant will confirm the payment.", Toast.LENGTH_LONG).show(); reload(); });
                }
                @Override public void onError(String e) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> { if (!isAdded()) return; Toast.makeText(requireContext(), "Submission failed: " + e, Toast.LENGTH_LONG).show(); });
                }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Error submitting UTR", Toast.LENGTH_SHORT).show(); }
    }

    // ── Entry points for the glue listeners and runnables ────────────────────

    static void onSelectAllClicked(ParentFeesFragment f, View v) { f.toggleSelectAll(); }
    static void onPaySelectedClicked(ParentFeesFragment f, View v) { f.paySelected(); }
    static void onCardCheckClicked(ParentFeesFragment f, int i, View v) { f.toggle(i); }
    static void onCardClicked(ParentFeesFragment f, int i, View v) { f.toggle(i); }
    static void onPaySingleClicked(ParentFeesFragment f, String fsId, double amount, String name, View v) { f.paySingle(fsId, amount, name); }
    static void resetAndLoadChildren(ParentFeesFragment f) { f.resetAndLoadChildren(); }
    static void onPayOptionClicked(Runnable action, View v) { action.run(); }
    static void dismissUtrDialog(Dialog d, View v) { d.dismiss(); }
    static void dismissQrDialog(Dialog d, View v) { d.dismiss(); }
    static void dismissPaymentDialog(Dialog d, View v) { d.dismiss(); }
    static void onFeeDialogConfirmClick(ParentFeesFragment f, Dialog d, View v) { d.dismiss(); f.showUtrDialog(f.lastReceiptNo); }
    /**
     * Same effect as the UPI option in the payment dialog.
     */
    static void processFeePayment(ParentFeesFragment f, Dialog d, List ids, String studentId, double amount) { d.dismiss(); f.generateUpiQr(ids, studentId, amount); }
    /**
     * Same effect as the Razorpay option in the payment dialog.
     */
    static void onRazorpayOptionClicked(ParentFeesFragment f, Dialog d, List ids, String studentId, String label, double amount) { d.dismiss(); f.startRazorpayCheckout(ids, studentId, label, amount); }

    /**
     * Pays the card whose structure has this id; an id not on screen does nothing.
     */
    static void onPayFeeClick(ParentFeesFragment f, String fsId, View v) {
        // A linear scan, so if two structures share an id, the first one wins.
        for (JSONObject fs : f.structuresList) {
            String id = fs.optString("id", fs.optString("feeStructureId", ""));
            if (id.equals(fsId)) { f.paySingle(id, fs.optDouble("amount", 0), fs.optString("name", "Fee")); return; }
        }
    }

    /**
     * The input is trimmed before the length check. For example, "  AB12  " becomes AB12, which
     * has four characters and is rejected with a toast while the dialog stays open.
     */
    static void onUtrSubmitClicked(ParentFeesFragment f, EditText input, Dialog d, String receiptNo, View v) {
        String utr = input.getText().toString().trim();
        if (utr.length() < 6) { Toast.makeText(f.requireContext(), "Enter a valid UTR (min 6 characters)", Toast.LENGTH_SHORT).show(); return; }
        d.dismiss(); f.submitUpiUtr(receiptNo, utr);
    }

    /**
     * The Razorpay order callback by name; its error half is ParentFeesFragment$6.
     */
    static class OrderCallback extends ParentFeesFragment$6 {
        /**
         * These hold the request values, so the success path can open checkout with the same ids,
         * student, label and amount.
         */
        final List<String> ids;
        final String studentId, label;
        final double amount;

        OrderCallback(ParentFeesFragment f, List<String> ids, String studentId, String label, double amount) {
            super(f); this.ids = ids; this.studentId = studentId; this.label = label; this.amount = amount;
        }

        /**
         * Stops if the fragment has left; otherwise it posts a FeeApiRunnable to the UI thread
         * with the response and the stored values.
         */
        @Override public void onSuccess(JSONObject r) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(new FeeApiRunnable(this, r, studentId, amount, label, ids, 1));
        }

        /**
         * Checks isAdded again before openCheckout, because a posted runnable runs later than the
         * callback.
         */
        static void runOnSuccess(OrderCallback cb, JSONObject r, String studentId, double amount, String label, List ids) {
            if (cb.fragment.isAdded()) cb.fragment.openCheckout(r, ids, studentId, label, amount);
        }
    }

    /**
     * The verify callback by name; the amount is not shown, and the error half is
     * ParentFeesFragment$5's.
     */
    static class VerifyCallback extends ParentFeesFragment$5 {
        VerifyCallback(ParentFeesFragment f) { super(f); }

        @Override public void onSuccess(JSONObject r) {
            if (!fragment.isAdded()) return;
            fragment.requireActivity().runOnUiThread(new FeePaymentRunnable3(this, r, 0, 1));
        }

        /**
         * The amount argument is not used; the call goes straight to
         * ParentFeesFragment$5.runOnSuccess.
         */
        static void runOnSuccess(VerifyCallback cb, JSONObject r, double amount) { ParentFeesFragment$5.runOnSuccess(cb); }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private void toggle(int pos) { if (checked == null || pos < 0 || pos >= checked.length) return; checked[pos] = !checked[pos]; applyCardSelected(pos, checked[pos]); updateSelectAllLabel(); updateBottomBar(); }

    /**
     * Sets every card to the negation of allSelected. For example, with 2 of 3 checked,
     * allSelected is false, so all 3 become checked. With all 3 checked, the label reads Clear and
     * the tap clears them.
     */
    private void toggleSelectAll() {
        if (checked == null || checked.length == 0) return;
        allSelected = !allSelected;
        for (int i = 0; i < checked.length; i++) { checked[i] = allSelected; applyCardSelected(i, allSelected); }
        updateSelectAllLabel(); updateBottomBar();
    }

    /**
     * Gross is the sum of every structure amount. Paid is the sum of transactions with status
     * PAID, COMPLETED or APPROVED, using amountPaid, else amount. Due never goes below zero. For
     * example, structures of 5000 and 3000, with a paid 6000 and a pending 2000, give 8000, 6000
     * and 2000.
     */
    static double[] computeTotals(JSONArray txns, JSONArray structs) {
        double gross = 0, paid = 0;
        if (structs != null) for (int i = 0; i < structs.length(); i++) { JSONObject s = structs.optJSONObject(i); if (s != null) gross += s.optDouble("amount", 0); }
        if (txns != null) for (int i = 0; i < txns.length(); i++) {
            JSONObject t = txns.optJSONObject(i);
            if (t == null) continue;
            String st = t.optString("status", "").toUpperCase();
            if ("PAID".equals(st) || "COMPLETED".equals(st) || "APPROVED".equals(st)) paid += t.optDouble("amountPaid", t.optDouble("amount", 0));
        }
        return new double[]{gross, paid, Math.max(0, gross - paid)};
    }

    /**
     * Replaces everything with the header and one grey message; used for no children and for
     * failed loads.
     */
    private void showEmpty(String msg) { content.removeAllViews(); content.addView(makeHeader()); TextView t = new TextView(requireContext()); t.setText(msg); t.setTextSize(16); t.setTextColor(0xFF94A3B8); t.setGravity(Gravity.CENTER); t.setPadding(0, dp(60), 0, 0); content.addView(t); }
    /**
     * From 10,000,000 it shows crores with one decimal, and from 100,000 lakhs with one decimal;
     * below that it shows whole rupees with comma grouping. For example, 25,000,000 gives ₹2.5Cr,
     * 150,000 gives ₹1.5L, and 45,000 gives ₹45,000.
     */
    private String formatCurrency(double a) { if (a >= 10000000) return String.format(Locale.ENGLISH, "₹%.1fCr", a / 10000000); if (a >= 100000) return String.format(Locale.ENGLISH, "₹%.1fL", a / 100000); return String.format(Locale.ENGLISH, "₹%,.0f", a); }
    /**
     * A new view on each call, because the header is re-added after every removeAllViews.
     */
    private TextView makeHeader() { TextView tv = new TextView(requireContext()); tv.setText("\uD83D\uDCB0  Fees"); tv.setTextSize(22); tv.setTextColor(0xFF0F172A); tv.setTypeface(UiUtils.getInterBold(requireContext()), Typeface.BOLD); LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2); p.topMargin = dp(16); p.bottomMargin = dp(12); p.leftMargin = dp(16); tv.setLayoutParams(p); return tv; }
    /**
     * Clears the shared listener only if it still points at this fragment, so a listener set
     * elsewhere is kept.
     */
    @Override public void onDestroyView() { super.onDestroyView(); if (MainActivity.activePaymentListener == this) MainActivity.activePaymentListener = null; }
    /**
     * The cast truncates. For example, at density 2.75, dp(1) gives 2 and dp(10) gives 27.
     */
    private int dp(int v) { return (int)(v * getResources().getDisplayMetrics().density); }
}
