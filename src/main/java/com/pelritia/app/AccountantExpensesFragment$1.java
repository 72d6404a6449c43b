package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expense list reply: "expenses", else "data"; a reply with neither shows the empty state.
 */
class AccountantExpensesFragment$1 implements ApiClient.ApiCallback {
    final AccountantExpensesFragment fragment;

    AccountantExpensesFragment$1(AccountantExpensesFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchSuccess(AccountantExpensesFragment$1 cb, JSONArray expenses) { AccountantExpensesFragment.showExpenses(cb.fragment, expenses); }

    static void dispatchError(AccountantExpensesFragment$1 cb) { AccountantExpensesFragment.showLoadFailed(cb.fragment); }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        JSONArray expenses = response.optJSONArray("expenses");
        if (expenses == null) expenses = response.optJSONArray("data");
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, expenses, 0));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 0));
    }
}
