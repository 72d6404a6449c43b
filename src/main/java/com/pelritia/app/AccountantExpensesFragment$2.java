package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * New expense reply: a toast, then the list is fetched again rather than patched.
 */
class AccountantExpensesFragment$2 implements ApiClient.ApiCallback {
    final AccountantExpensesFragment fragment;

    AccountantExpensesFragment$2(AccountantExpensesFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchSuccess(AccountantExpensesFragment$2 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Expense added!", Toast.LENGTH_SHORT).show();
        AccountantExpensesFragment.reloadList(cb.fragment);
    }

    static void dispatchError(AccountantExpensesFragment$2 cb, String m) {
        ViewHelper.showToast("Error: ", m, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 1));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, m, 1));
    }
}
