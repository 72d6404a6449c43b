/*
 * Shows an accountant's income records as a pull-to-refresh list of cards and lets the user add,
 * edit or delete entries through dialogs. The view tree is built in code, and loadIncome fetches
 * the list through ApiClient using the session's token and tenant slug. Each reply is passed to
 * the UI thread, where showRecords or showLoadError rebuilds the content container from scratch. A
 * long-press on a card opens an Edit/Delete chooser, and the add button opens the add dialog.
 * Every successful create, update or delete calls loadIncome again, so the list always comes from
 * the server rather than being patched locally.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelritia.app.ViewStyler;

public class AccountantIncomeFragment extends Fragment {

    /**
     * Supplies the token and tenant slug passed with every ApiClient request.
     */
    private SessionManager session;
    /**
     * Vertical container that holds the header, cards, empty message and add button. It is cleared
     * and refilled on every render.
     */
    private LinearLayout content;
    private ProgressBar loading;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the last array handed to buildUI, which may be null when the response had neither
     * expected key.
     */
    private JSONArray currentRecords;

    /**
     * Builds the hierarchy SwipeRefreshLayout > ScrollView > LinearLayout without XML. The spinner
     * starts as the only child of content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new SessionManager(requireContext());

        swipeRefresh = new SwipeRefreshLayout(requireContext());
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        // Stretches content to at least the viewport height, so the short empty or error screens
        // still fill the scroll area.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        LinearLayout.LayoutParams lpL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpL.gravity = Gravity.CENTER;
        // For example, dp(60) is 120 px at density 2.0.
        lpL.topMargin = dp(60);
        loading.setLayoutParams(lpL);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);
        // A pull clears the old cards and puts the spinner back before fetching again.
        swipeRefresh.setOnRefreshListener(() -> reloadIncome(this));
        return swipeRefresh;
    }

    /**
     * The first fetch starts only here because the callbacks write to content, loading and
     * swipeRefresh, which onCreateView has just assigned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadIncome();
    }

    // Entry points for the glue listeners and the AccountantIncomeFragment$N callbacks.
    static void reloadIncome(AccountantIncomeFragment f) {
        // Clearing first keeps old cards from showing beside the spinner, which is then put back.
        f.content.removeAllViews();
        // The spinner has to be re-added because buildUI and showLoadError drop it along with
        // every other child.
        f.content.addView(f.loading);
        f.loading.setVisibility(View.VISIBLE);
        f.loadIncome();
    }

    /**
     * Unlike reloadIncome, this fetches without clearing, so the current cards stay visible until
     * the reply replaces them.
     */
    static void reloadList(AccountantIncomeFragment f) { f.loadIncome(); }
    static void renderIncome(AccountantIncomeFragment f, JSONArray records) { f.showRecords(records); }
    static void renderLoadError(AccountantIncomeFragment f) { f.showLoadError(); }
    static void handleAddButtonClick(AccountantIncomeFragment f, View v) { f.showAddIncomeDialog(); }
    /**
     * Returning true consumes the long-click so no further click handling runs.
     */
    static boolean handleIncomeLongClick(AccountantIncomeFragment f, JSONObject rec, int index, View v) { f.showIncomeActions(rec, index); return true; }

    /**
     * The overload without a record creates an entry, while the one taking rec updates it. The
     * dialog and which arguments are ignored by both.
     */
    static void onIncomeDialogSave(AccountantIncomeFragment f, EditText src, EditText desc, EditText amt, EditText dt, DialogInterface d, int which) {
        f.saveNewIncome(src, desc, amt, dt);
    }

    static void onIncomeDialogSave(AccountantIncomeFragment f, EditText src, EditText desc, EditText amt, EditText dt, JSONObject rec, DialogInterface d, int which) {
        f.saveEditedIncome(rec, src, desc, amt, dt);
    }

    /**
     * which is the position in the {"Edit", "Delete"} list, so 0 opens the edit dialog and any
     * other value opens the delete confirmation.
     */
    static void handleIncomeAction(AccountantIncomeFragment f, JSONObject rec, int index, DialogInterface d, int which) {
        if (which == 0) f.showEditIncomeDialog(rec, index);
        else f.showDeleteIncomeDialog(rec, index);
    }

    /**
     * GETs the income list and accepts the array under either "incomeRecords" or "data". If both
     * are missing, null reaches buildUI and the empty state is shown.
     */
    private void loadIncome() {
        ApiClient.get("/api/v1/finance/income", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // requireActivity throws once the fragment is detached, so late replies are
                // dropped here.
                if (!isAdded()) return;
                JSONArray records = response.optJSONArray("incomeRecords");
                if (records == null) records = response.optJSONArray("data");
                // The lambda needs an effectively final copy because records may be reassigned
                // above.
                JSONArray finalRecords = records;
                // View changes are posted to the UI thread, whatever thread delivers the callback.
                requireActivity().runOnUiThread(() -> showRecords(finalRecords));
            }
            @Override
            public void onError(String message) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(AccountantIncomeFragment.this::showLoadError);
            }
        });
    }

    /**
     * Stops both the centre spinner and the pull-to-refresh indicator before the list is rebuilt.
     */
    private void showRecords(JSONArray records) {
        loading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        buildUI(records);
    }

    /**
     * The error screen shows only the header and a message, with no add button. Pulling down to
     * refresh is the way back to the list.
     */
    private void showLoadError() {
        loading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        content.removeAllViews();
        content.addView(makeHeader());
        showEmpty("Failed to load");
    }

    private TextView makeHeader() {
        TextView header = new TextView(requireContext());
        ViewStyler.styleText(header, "Income Records", 20, 0xFF0F172A);
        LinearLayout.LayoutParams lp = ViewStyler.createLayoutParams(header, null, android.graphics.Typeface.BOLD, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(16); lp.bottomMargin = dp(4); lp.leftMargin = dp(16);
        header.setLayoutParams(lp);
        return header;
    }

    /**
     * Rebuilds the whole list. removeAllViews also detaches the spinner, and the add button is
     * always appended last, below the cards or the empty message.
     */
    private void buildUI(JSONArray records) {
        currentRecords = records;
        content.removeAllViews();
        content.addView(makeHeader());

        if (records == null || records.length() == 0) {
            showEmpty("No income records");
            addAddButton();
            return;
        }

        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.optJSONObject(i);
            // Non-object entries are skipped, but index still follows the array position, so it
            // matches the record's place in records.
            if (rec == null) continue;
            final int index = i;
            String source = rec.optString("source", "Income");
            String desc = rec.optString("description", "");
            double amount = rec.optDouble("amount", 0);
            // Tries the camel-case key first, then the all-lowercase one, and falls back to an
            // empty string.
            String date = rec.optString("incomeDate", rec.optString("incomedate", ""));
            // Keeps only the first ten characters, so a "yyyy-MM-ddTHH:mm:ss" timestamp shows as
            // "yyyy-MM-dd".
            if (date.length() > 10) date = date.substring(0, 10);

            LinearLayout card = new LinearLayout(requireContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.card_bg);
            card.setPadding(dp(14), dp(14), dp(14), dp(14));
            LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardLp.leftMargin = dp(16); cardLp.rightMargin = dp(16); cardLp.bottomMargin = dp(8);
            card.setLayoutParams(cardLp);

            LinearLayout topRow = new LinearLayout(requireContext());
            topRow.setOrientation(LinearLayout.HORIZONTAL);
            topRow.setGravity(Gravity.CENTER_VERTICAL);
            TextView srcV = new TextView(requireContext());
            ViewStyler.styleText(srcV, source, 14, 0xFF0F172A);
            srcV.setTypeface(null, android.graphics.Typeface.BOLD);
            // Zero width with weight 1 makes the source take the spare row width, which pushes the
            // amount to the right edge.
            ViewStyler.applyLayoutWeight(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1, srcV);
            topRow.addView(srcV);
            TextView amtV = new TextView(requireContext());
            // "%.0f" rounds to whole units, so 1234.56 shows as ₹1235 and 0.4 shows as ₹0.
            amtV.setText("₹" + String.format("%.0f", amount));
            amtV.setTextSize(15); amtV.setTextColor(0xFF059669);
            amtV.setTypeface(null, android.graphics.Typeface.BOLD);
            topRow.addView(amtV);
            card.addView(topRow);

            // The description and date lines are added only when non-empty, so cards vary in
            // height.
            if (!desc.isEmpty()) {
                TextView dV = new TextView(requireContext());
                ViewStyler.styleText(dV, desc, 12, 0xFF64748B);
                dV.setPadding(0, dp(4), 0, 0);
                card.addView(dV);
            }
            if (!date.isEmpty()) {
                TextView dateV = new TextView(requireContext());
                ViewStyler.styleText(dateV, date, 11, 0xFF94A3B8);
                dateV.setPadding(0, dp(2), 0, 0);
                card.addView(dateV);
            }
            // The lambda captures this card's record and index, so each card opens actions for its
            // own entry.
            card.setOnLongClickListener(v -> {
                showIncomeActions(rec, index);
                return true;
            });
            content.addView(card);
        }
        addAddButton();
    }

    private void addAddButton() {
        Button addBtn = new Button(requireContext());
        addBtn.setText("+ Add Income");
        addBtn.setTextSize(14);
        addBtn.setTypeface(null, android.graphics.Typeface.BOLD);
        addBtn.setTextColor(0xFFFFFFFF);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setCornerRadius(dp(8));
        btnBg.setColor(0xFF059669);
        addBtn.setBackground(btnBg);
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLp.gravity = Gravity.CENTER_HORIZONTAL;
        btnLp.topMargin = dp(16); btnLp.bottomMargin = dp(16);
        addBtn.setLayoutParams(btnLp);
        addBtn.setPadding(dp(24), dp(12), dp(24), dp(12));
        // Rendered with a rounded green background and centred under the list.
        addBtn.setOnClickListener(v -> showAddIncomeDialog());
        content.addView(addBtn);
    }

    private void showEmpty(String text) {
        TextView t = new TextView(requireContext());
        ViewStyler.styleCenteredText(t, text, 16, 0xFF94A3B8, Gravity.CENTER);
        t.setPadding(0, dp(60), 0, 0);
        content.addView(t);
    }

    /**
     * Converts dp to pixels by truncation. For example, dp(14) at density 1.5 gives 21.
     */
    private int dp(int val) { return (int)(val * getResources().getDisplayMetrics().density); }

    /**
     * Titles the chooser with the record's source and sends the picked position to
     * handleIncomeAction.
     */
    private void showIncomeActions(JSONObject rec, int index) {
        String[] actions = {"Edit", "Delete"};
        new AlertDialog.Builder(requireContext())
                .setTitle(rec.optString("source", "Income"))
                .setItems(actions, (dialog, which) -> handleIncomeAction(this, rec, index, dialog, which))
                .show();
    }

    /**
     * Pre-fills the same four fields as the add dialog from the tapped record, reading the date
     * with the same key fallback and ten-character cut as buildUI.
     */
    private void showEditIncomeDialog(JSONObject rec, int index) {
        AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
        b.setTitle("Edit Income");
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(32), dp(16), dp(32), dp(16));

        EditText src = new EditText(requireContext());
        src.setHint("Source");
        src.setText(rec.optString("source", ""));
        layout.addView(src);
        EditText desc = new EditText(requireContext());
        desc.setHint("Description (optional)");
        desc.setText(rec.optString("description", ""));
        layout.addView(desc);
        EditText amt = new EditText(requireContext());
        amt.setHint("Amount");
        amt.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // optDouble yields a double, so a stored 500 appears as "500.0". Double.parseDouble
        // accepts that form back on save.
        amt.setText(String.valueOf(rec.optDouble("amount", 0)));
        layout.addView(amt);
        EditText dt = new EditText(requireContext());
        dt.setHint("Date (yyyy-MM-dd)");
        String existingDate = rec.optString("incomeDate", rec.optString("incomedate", ""));
        if (existingDate.length() > 10) existingDate = existingDate.substring(0, 10);
        dt.setText(existingDate);
        layout.addView(dt);

        b.setView(layout);
        b.setPositiveButton("Save", (d, w) -> saveEditedIncome(rec, src, desc, amt, dt));
        b.setNegativeButton("Cancel", null);
        b.show();
    }

    /**
     * Source and amount are required, and the description may be empty. The date is sent as typed,
     * with no fallback, unlike saveNewIncome.
     */
    private void saveEditedIncome(JSONObject rec, EditText src, EditText desc, EditText amt, EditText dt) {
        String source = ViewStyler.readText(src);
        String description = ViewStyler.readText(desc);
        String amountStr = ViewStyler.readText(amt);
        String dateStr = ViewStyler.readText(dt);
        if (source.isEmpty() || amountStr.isEmpty()) { Toast.makeText(requireContext(), "Fill required fields", Toast.LENGTH_SHORT).show(); return; }
        try {
            JSONObject body = new JSONObject();
            String id = rec.optString("id", "");
            // Without an id there is no URL to PUT to. The id goes both in the path and in the
            // body.
            if (id.isEmpty()) { Toast.makeText(requireContext(), "Cannot edit: no ID", Toast.LENGTH_SHORT).show(); return; }
            body.put("id", id);
            body.put("source", source);
            body.put("description", description);
            // Text that is not a number throws NumberFormatException. An input of "NaN" parses,
            // but JSONObject.put then rejects it. Both land in the catch below as "Invalid input".
            body.put("amount", Double.parseDouble(amountStr));
            body.put("incomeDate", dateStr);
            ApiClient.put("/api/v1/finance/income/" + id, body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), "Income updated!", Toast.LENGTH_SHORT).show();
                        // The list is refetched after the update instead of patching the card, so
                        // the screen reflects what the server stored.
                        loadIncome();
                    });
                }
                @Override public void onError(String m) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> ViewStyler.showErrorToast("Error: ", m, requireContext(), Toast.LENGTH_SHORT));
                }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Invalid input", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Asks for confirmation, naming the record by its source or by "this income" when the source
     * is absent.
     */
    private void showDeleteIncomeDialog(JSONObject rec, int index) {
        String name = rec.optString("source", "this income");
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Income")
                .setMessage("Delete \"" + name + "\"?")
                .setPositiveButton("Delete", (d, w) -> {
                    String id = rec.optString("id", "");
                    // The id is checked only after the user confirms, so a record without one
                    // still gets the dialog first.
                    if (id.isEmpty()) { Toast.makeText(requireContext(), "Cannot delete: no ID", Toast.LENGTH_SHORT).show(); return; }
                    ApiClient.delete("/api/v1/finance/income/" + id, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                        @Override public void onSuccess(JSONObject r) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> {
                                Toast.makeText(requireContext(), "Income deleted!", Toast.LENGTH_SHORT).show();
                                // Reloads without the spinner, so the deleted card stays visible
                                // until the new list arrives.
                                loadIncome();
                            });
                        }
                        @Override public void onError(String m) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> ViewStyler.showErrorToast("Delete failed: ", m, requireContext(), Toast.LENGTH_SHORT));
                        }
                    });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void showAddIncomeDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
        b.setTitle("Add Income");
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(32), dp(16), dp(32), dp(16));

        EditText src = new EditText(requireContext());
        src.setHint("Source");
        layout.addView(src);
        EditText desc = new EditText(requireContext());
        desc.setHint("Description (optional)");
        layout.addView(desc);
        EditText amt = new EditText(requireContext());
        amt.setHint("Amount");
        amt.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(amt);
        EditText dt = new EditText(requireContext());
        dt.setHint("Date (yyyy-MM-dd)");
        // Locale.US keeps the default date in ASCII digits in the yyyy-MM-dd pattern, whatever the
        // device language.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        dt.setText(today);
        layout.addView(dt);

        b.setView(layout);
        b.setPositiveButton("Save", (d, w) -> saveNewIncome(src, desc, amt, dt));
        b.setNegativeButton("Cancel", null);
        b.show();
    }

    /**
     * Validates and parses the same way as saveEditedIncome, but sends no id and POSTs to the
     * collection URL.
     */
    private void saveNewIncome(EditText src, EditText desc, EditText amt, EditText dt) {
        String source = ViewStyler.readText(src);
        String description = ViewStyler.readText(desc);
        String amountStr = ViewStyler.readText(amt);
        String dateStr = ViewStyler.readText(dt);
        if (source.isEmpty() || amountStr.isEmpty()) { Toast.makeText(requireContext(), "Fill required fields", Toast.LENGTH_SHORT).show(); return; }
        try {
            JSONObject body = new JSONObject();
            body.put("source", source); body.put("description", description);
            body.put("amount", Double.parseDouble(amountStr));
            // An emptied date field falls back to the date at the time of saving
            body.put("incomeDate", dateStr.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) : dateStr);
            ApiClient.post("/api/v1/finance/income", body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), "Income added!", Toast.LENGTH_SHORT).show();
                        loadIncome();
                    });
                }
                @Override public void onError(String m) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> ViewStyler.showErrorToast("Error: ", m, requireContext(), Toast.LENGTH_SHORT));
                }
            });
        } catch (Exception e) { Toast.makeText(requireContext(), "Invalid input", Toast.LENGTH_SHORT).show(); }
    }
}
