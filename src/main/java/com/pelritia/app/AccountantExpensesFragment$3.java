package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Expense edit reply: a toast, then the list is fetched again rather than patched.
 */
class AccountantExpensesFragment$3 implements ApiClient.ApiCallback {
    final AccountantExpensesFragment fragment;

    AccountantExpensesFragment$3(AccountantExpensesFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchSuccess(AccountantExpensesFragment$3 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Expense updated!", Toast.LENGTH_SHORT).show();
        AccountantExpensesFragment.reloadList(cb.fragment);
    }

    static void dispatchError(AccountantExpensesFragment$3 cb, String m) {
        ViewHelper.showToast("Error: ", m, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 2));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, m, 2));
    }
}
