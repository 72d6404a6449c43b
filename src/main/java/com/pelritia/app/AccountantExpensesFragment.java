/*
 * Shows a pull-to-refresh list of expenses fetched from the finance expenses endpoint and lets the
 * user add, edit or delete entries through dialogs. onCreateView builds the whole view tree in
 * code with a spinner as the only child. onViewCreated starts the first fetch, and loadExpenses
 * passes the parsed array to buildUI on the UI thread, which rebuilds every card from scratch. A
 * long press on a card opens an action menu that leads to the edit or delete dialog, and the
 * bottom button opens the add dialog. Every successful write calls loadExpenses again, so the list
 * is always redrawn from server data rather than patched locally.
 */
package com.pelritia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountantExpensesFragment extends Fragment {

    /**
     * Vertical container that is cleared and refilled on every load. After a rebuild it holds the
     * header, the cards or an empty message, and the add button, in that order.
     */
    private LinearLayout content;
    /**
     * Spinner added to content at creation; both response paths hide it once a reply arrives.
     */
    private ProgressBar loading;
    /**
     * Supplies the token and tenant slug passed with every request in this class.
     */
    private SessionManager session;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Last array handed to buildUI; it can be null when the response had neither expected key.
     */
    private JSONArray currentExpenses;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before any request, because loadExpenses and the dialogs read the token and
        // tenant from it.
        session = new SessionManager(requireContext());

        // SwipeRefreshLayout takes a single scrollable child, so the ScrollView goes directly
        // inside it and content goes inside the ScrollView.
        swipeRefresh = new SwipeRefreshLayout(requireContext(), null);
        swipeRefresh.setColorSchemeResources(R.color.primary);

        ScrollView scroll = new ScrollView(requireContext());
        // Stretches content to the viewport height, so the grey background fills the screen even
        // when the list is short or empty.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(0xFFF1F5F9);

        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);

        loading = new ProgressBar(requireContext());
        // -2 is WRAP_CONTENT for both width and height.
        LinearLayout.LayoutParams pb = new LinearLayout.LayoutParams(-2, -2);
        pb.gravity = Gravity.CENTER;
        pb.topMargin = dp(60);
        loading.setLayoutParams(pb);
        content.addView(loading);

        scroll.addView(content);
        swipeRefresh.addView(scroll);

        // Clears the old cards before refetching so stale entries are not shown during the
        // request; both callbacks in loadExpenses stop the refresh indicator.
        swipeRefresh.setOnRefreshListener(() -> resetAndReload(this));

        return swipeRefresh;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fetch starts here, after onCreateView has returned the tree that the callbacks
        // will fill.
        loadExpenses();
    }

    private void loadExpenses() {
        // The callbacks switch to the UI thread with runOnUiThread before touching any view.
        ApiClient.get("/api/v1/finance/expenses", session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Returns early once the fragment is detached, because requireActivity would throw
                // IllegalStateException.
                if (!isAdded()) return;
                JSONArray expenses = response.optJSONArray("expenses");
                // Accepts the list under either "expenses" or "data". If neither is an array, null
                // flows to buildUI, which shows the empty state.
                if (expenses == null) expenses = response.optJSONArray("data");
                final JSONArray fExpenses = expenses;
                requireActivity().runOnUiThread(() -> showExpenses(AccountantExpensesFragment.this, fExpenses));
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showLoadFailed(AccountantExpensesFragment.this));
            }
        });
    }

    // Entry points for the glue listeners and the AccountantExpensesFragment$N callbacks.
    static void resetAndReload(AccountantExpensesFragment f) {
        f.content.removeAllViews();
        f.content.addView(f.loading);
        f.loading.setVisibility(View.VISIBLE);
        f.loadExpenses();
    }

    static void reloadList(AccountantExpensesFragment f) { f.loadExpenses(); }

    static void showExpenses(AccountantExpensesFragment f, JSONArray expenses) {
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        f.buildUI(expenses);
    }

    static void showLoadFailed(AccountantExpensesFragment f) {
        f.loading.setVisibility(View.GONE);
        f.swipeRefresh.setRefreshing(false);
        // The error path shows only the header and a failure message, with no add button, until
        // a refresh succeeds.
        f.content.removeAllViews();
        f.content.addView(f.makeHeader());
        f.showEmpty("Failed to load");
    }

    static void handleAddButtonClick(AccountantExpensesFragment f, View v) { f.showAddExpenseDialog(); }
    static boolean handleExpenseLongClick(AccountantExpensesFragment f, JSONObject e, int pos, View v) { f.showExpenseActions(e, pos); return true; }

    static void handleAddSave(AccountantExpensesFragment f, EditText desc, EditText amount, EditText date, DialogInterface d, int which) {
        f.saveNewExpense(desc, amount, date);
    }

    static void handleEditSave(AccountantExpensesFragment f, EditText desc, EditText amount, EditText date, JSONObject e, DialogInterface d, int which) {
        f.saveEditedExpense(e, desc, amount, date);
    }

    static void handleExpenseAction(AccountantExpensesFragment f, JSONObject e, int pos, DialogInterface d, int which) {
        if (which == 0) {
            f.showEditExpenseDialog(e, pos);
        } else {
            f.showDeleteExpenseDialog(e, pos);
        }
    }

    private void buildUI(JSONArray expenses) {
        currentExpenses = expenses;
        // buildUI always clears first, so repeated loads never duplicate cards or buttons.
        content.removeAllViews();
        content.addView(makeHeader());

        // Null or empty input still gets the add button, so the first expense can be created from
        // an empty list.
        if (expenses == null || expenses.length() == 0) {
            showEmpty("No expenses recorded");
            addAddButton();
            return;
        }

        for (int i = 0; i < expenses.length(); i++) {
            // Copied into a final local so the long-press lambda captures this iteration's index.
            final int pos = i;
            JSONObject e = expenses.optJSONObject(i);
            // Elements that are not JSON objects are skipped without a card.
            if (e == null) continue;
            String description = e.optString("description", "Expense");
            String category = e.optString("paidBy", "");
            double amount = e.optDouble("amount", 0);
            // Reads expenseDate, falling back to the lower-case key. Anything longer than ten
            // characters is cut, so a timestamp of the form yyyy-MM-ddTHH:mm:ss keeps only the
            // yyyy-MM-dd part.
            String date = e.optString("expenseDate", e.optString("expensedate", ""));
            if (date.length() > 10) date = date.substring(0, 10);
            String status = e.optString("status", "");

            LinearLayout card = new LinearLayout(requireContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundResource(R.drawable.card_bg);
            card.setPadding(dp(14), dp(14), dp(14), dp(14));
            LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2);
            cp.leftMargin = dp(16);
            cp.rightMargin = dp(16);
            cp.bottomMargin = dp(8);
            card.setLayoutParams(cp);

            LinearLayout top = new LinearLayout(requireContext());
            top.setOrientation(LinearLayout.HORIZONTAL);
            top.setGravity(Gravity.CENTER_VERTICAL);

            TextView tvDesc = new TextView(requireContext());
            ViewHelper.setTextStyle(tvDesc, description, 14, 0xFF0F172A);
            tvDesc.setTypeface(null, Typeface.BOLD);
            // Width 0 with weight 1 lets the description take the remaining width, which pushes
            // the amount to the right edge.
            ViewHelper.setWeightedLayoutParams(0, -2, 1.0F, tvDesc);
            top.addView(tvDesc);

            TextView tvAmount = new TextView(requireContext());
            // "%.0f" rounds to whole units, so 99.4 shows as ₹99 and 99.6 as ₹100.
            tvAmount.setText("₹" + String.format("%.0f", amount));
            tvAmount.setTextSize(15);
            tvAmount.setTextColor(0xFFEF4444);
            tvAmount.setTypeface(null, Typeface.BOLD);
            top.addView(tvAmount);
            card.addView(top);

            LinearLayout bot = new LinearLayout(requireContext());
            bot.setOrientation(LinearLayout.HORIZONTAL);
            bot.setPadding(0, dp(4), 0, 0);

            // Each part of the lower row is optional and appears only when its field is non-empty;
            // the date and status carry their own bullet prefix.
            if (!category.isEmpty()) {
                TextView tvCat = new TextView(requireContext());
                ViewHelper.setPrefixedText("By: ", category, tvCat, 11, 0xFF64748B);
                bot.addView(tvCat);
            }
            if (!date.isEmpty()) {
                TextView tvDate = new TextView(requireContext());
                ViewHelper.setPrefixedText("  •  ", date, tvDate, 11, 0xFF94A3B8);
                bot.addView(tvDate);
            }
            if (!status.isEmpty()) {
                TextView tvStatus = new TextView(requireContext());
                tvStatus.setText("  •  " + status);
                tvStatus.setTextSize(11);
                // "approved" in any letter case is shown in green; every other non-empty status is
                // amber.
                tvStatus.setTextColor(status.equalsIgnoreCase("approved") ? 0xFF059669 : 0xFFF59E0B);
                tvStatus.setTypeface(null, Typeface.BOLD);
                bot.addView(tvStatus);
            }
            // The row is attached only if at least one part was added, which avoids an empty
            // padded strip under the title.
            if (bot.getChildCount() > 0) card.addView(bot);

            // Long press opens the edit/delete menu for this expense
            card.setOnLongClickListener(v -> {
                showExpenseActions(e, pos);
                return true;
            });

            content.addView(card);
        }

        // Added after the loop so the button always sits below the last card.
        addAddButton();
    }

    /**
     * Creates a new button each call. Because content is cleared before every rebuild, exactly one
     * button exists after each buildUI.
     */
    private void addAddButton() {
        Button btnAdd = new Button(requireContext());
        btnAdd.setText("+ Add Expense");
        btnAdd.setTextSize(14);
        btnAdd.setTypeface(null, Typeface.BOLD);
        btnAdd.setTextColor(0xFFFFFFFF);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setCornerRadius(dp(8));
        btnBg.setColor(0xFF2563EB);
        btnAdd.setBackground(btnBg);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-2, -2);
        bp.gravity = Gravity.CENTER_HORIZONTAL;
        bp.topMargin = dp(16);
        bp.bottomMargin = dp(16);
        btnAdd.setLayoutParams(bp);
        btnAdd.setPadding(dp(24), dp(12), dp(24), dp(12));
        btnAdd.setOnClickListener(v -> showAddExpenseDialog());
        content.addView(btnAdd);
    }

    /**
     * Item index 0 opens the edit dialog; any other index opens the delete confirmation.
     */
    private void showExpenseActions(JSONObject e, int pos) {
        String[] items = {"Edit", "Delete"};
        new AlertDialog.Builder(requireContext())
                .setTitle(e.optString("description", "Expense"))
                .setItems(items, (dialog, which) -> handleExpenseAction(this, e, pos, dialog, which))
                .show();
    }

    /**
     * The date field is prefilled with today's date in Locale.US, so the digits stay ASCII
     * whatever the device language.
     */
    private void showAddExpenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Add Expense");

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(32), dp(16), dp(32), dp(16));

        final EditText etDesc = new EditText(requireContext());
        etDesc.setHint("Description");
        layout.addView(etDesc);

        final EditText etAmount = new EditText(requireContext());
        etAmount.setHint("Amount");
        etAmount.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(etAmount);

        final EditText etDate = new EditText(requireContext());
        etDate.setHint("Date (yyyy-MM-dd)");
        etDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        layout.addView(etDate);

        builder.setView(layout);
        builder.setPositiveButton("Save", (dialog, which) -> saveNewExpense(etDesc, etAmount, etDate));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void saveNewExpense(EditText etDesc, EditText etAmount, EditText etDate) {
        String desc = ViewHelper.readText(etDesc);
        String amountStr = ViewHelper.readText(etAmount);
        String date = ViewHelper.readText(etDate);

        // Description and amount are required; the date is optional.
        if (desc.isEmpty() || amountStr.isEmpty()) {
            Toast.makeText(requireContext(), "Fill required fields", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("description", desc);
            // parseDouble throws NumberFormatException for text such as "." or "1.2.3", which
            // the catch below reports as invalid input.
            body.put("amount", Double.parseDouble(amountStr));
            // An empty date falls back to today. A non-empty date is sent as typed, with no
            // format check.
            body.put("expenseDate", date.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) : date);

            ApiClient.post("/api/v1/finance/expenses", body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), "Expense added!", Toast.LENGTH_SHORT).show();
                        // After a successful add the list is fetched again instead of
                        // inserting the new entry locally.
                        loadExpenses();
                    });
                }

                @Override
                public void onError(String e) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() ->
                            ViewHelper.showToast("Error: ", e, requireContext(), Toast.LENGTH_SHORT));
                }
            });
        } catch (Exception ex) {
            Toast.makeText(requireContext(), "Invalid input", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a form prefilled from the chosen expense and sends a PUT to that expense's id.
     */
    private void showEditExpenseDialog(JSONObject e, int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Edit Expense");

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(32), dp(16), dp(32), dp(16));

        final EditText etDesc = new EditText(requireContext());
        etDesc.setHint("Description");
        etDesc.setText(e.optString("description", ""));
        layout.addView(etDesc);

        final EditText etAmount = new EditText(requireContext());
        etAmount.setHint("Amount");
        etAmount.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // String.valueOf(double) always shows a decimal part, so an amount of 250 appears as
        // "250.0".
        etAmount.setText(String.valueOf(e.optDouble("amount", 0)));
        layout.addView(etAmount);

        final EditText etDate = new EditText(requireContext());
        etDate.setHint("Date (yyyy-MM-dd)");
        String existingDate = e.optString("expenseDate", e.optString("expensedate", ""));
        // Uses the same ten-character cut as the card, so only the yyyy-MM-dd part is offered for
        // editing.
        etDate.setText(existingDate.length() > 10 ? existingDate.substring(0, 10) : existingDate);
        layout.addView(etDate);

        builder.setView(layout);
        builder.setPositiveButton("Save", (dialog, which) -> saveEditedExpense(e, etDesc, etAmount, etDate));
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void saveEditedExpense(JSONObject e, EditText etDesc, EditText etAmount, EditText etDate) {
        String desc = ViewHelper.readText(etDesc);
        String amountStr = ViewHelper.readText(etAmount);
        String date = ViewHelper.readText(etDate);

        if (desc.isEmpty() || amountStr.isEmpty()) {
            Toast.makeText(requireContext(), "Fill required fields", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            JSONObject body = new JSONObject();
            // optString also turns a numeric id into text. A missing id stops the save before
            // any request is made.
            String expenseId = e.optString("id", "");
            if (expenseId.isEmpty()) { Toast.makeText(requireContext(), "Cannot edit: no ID", Toast.LENGTH_SHORT).show(); return; }
            body.put("id", expenseId);
            body.put("description", desc);
            body.put("amount", Double.parseDouble(amountStr));
            // Unlike the add dialog, an empty date is sent here as an empty string rather than
            // today's date.
            body.put("expenseDate", date);

            // The id is sent both in the path and in the body.
            ApiClient.put("/api/v1/finance/expenses/" + expenseId, body, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireContext(), "Expense updated!", Toast.LENGTH_SHORT).show();
                        loadExpenses();
                    });
                }

                @Override
                public void onError(String e) {
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() ->
                            ViewHelper.showToast("Error: ", e, requireContext(), Toast.LENGTH_SHORT));
                }
            });
        } catch (Exception ex) {
            Toast.makeText(requireContext(), "Invalid input", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation and then sends a DELETE for the expense's id. The title falls back to
     * "this expense" when there is no description.
     */
    private void showDeleteExpenseDialog(JSONObject e, int pos) {
        String desc = e.optString("description", "this expense");
        new AlertDialog.Builder(requireContext())
                .setTitle("Delete Expense")
                .setMessage("Delete \"" + desc + "\"?")
                .setPositiveButton("Delete", (dialog, which) -> {
                    // The id is checked only after the user confirms, so a record without an id
                    // still shows the prompt before the error toast.
                    String expenseId = e.optString("id", "");
                    if (expenseId.isEmpty()) { Toast.makeText(requireContext(), "Cannot delete: no ID", Toast.LENGTH_SHORT).show(); return; }
                    ApiClient.delete("/api/v1/finance/expenses/" + expenseId, session.getToken(), session.getTenantSlug(), new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject r) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() -> {
                                Toast.makeText(requireContext(), "Expense deleted!", Toast.LENGTH_SHORT).show();
                                loadExpenses();
                            });
                        }

                        @Override
                        public void onError(String e) {
                            if (!isAdded()) return;
                            requireActivity().runOnUiThread(() ->
                                    ViewHelper.showToast("Delete failed: ", e, requireContext(), Toast.LENGTH_SHORT));
                        }
                    });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Returns a new header each call because a view can have only one parent, and content is
     * cleared before every rebuild.
     */
    private TextView makeHeader() {
        TextView tv = new TextView(requireContext());
        ViewHelper.setTextStyle(tv, "Expenses", 20, 0xFF0F172A);
        // Style 1 is bold. The returned layout params receive the margins below and are then set
        // on the view.
        LinearLayout.LayoutParams tp = ViewHelper.setTypefaceWithParams(tv, null, Typeface.BOLD, -2, -2);
        tp.topMargin = dp(16);
        tp.bottomMargin = dp(4);
        tp.leftMargin = dp(16);
        tv.setLayoutParams(tp);
        return tv;
    }

    /**
     * Appends below whatever content already holds, so callers add the header first.
     */
    private void showEmpty(String msg) {
        TextView tv = new TextView(requireContext());
        ViewHelper.setTextStyleWithGravity(tv, msg, 16, 0xFF94A3B8, Gravity.CENTER);
        tv.setPadding(0, dp(60), 0, 0);
        content.addView(tv);
    }

    /**
     * Scales by screen density and truncates toward zero, so 14 dp at density 2.625 gives 36.75,
     * stored as 36 px.
     */
    private int dp(int dp) {
        float d = getResources().getDisplayMetrics().density;
        return (int) (dp * d);
    }
}
