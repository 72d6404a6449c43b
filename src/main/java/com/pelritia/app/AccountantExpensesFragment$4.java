package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Expense delete reply: a toast, then the list is fetched again rather than patched.
 */
class AccountantExpensesFragment$4 implements ApiClient.ApiCallback {
    final AccountantExpensesFragment fragment;

    AccountantExpensesFragment$4(AccountantExpensesFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchSuccess(AccountantExpensesFragment$4 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Expense deleted!", Toast.LENGTH_SHORT).show();
        AccountantExpensesFragment.reloadList(cb.fragment);
    }

    static void dispatchError(AccountantExpensesFragment$4 cb, String m) {
        ViewHelper.showToast("Delete failed: ", m, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 3));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, m, 3));
    }
}
