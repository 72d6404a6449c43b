/*
 * Handles the reply to an income edit. A success toasts and reloads the list through
 * AccountantIncomeFragment.reloadList, and a failure shows an error toast with the server text.
 * Each path hops to the UI thread with selector 6 of its runnable, and only while the fragment is
 * attached.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Income edit reply: a toast, then the list is fetched again rather than patched.
 */
class AccountantIncomeFragment$2 implements ApiClient.ApiCallback {
    final AccountantIncomeFragment fragment;

    AccountantIncomeFragment$2(AccountantIncomeFragment fragment) {
        this.fragment = fragment;
    }

    static void deliverResultOnUi(AccountantIncomeFragment$2 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Income updated!", Toast.LENGTH_SHORT).show();
        AccountantIncomeFragment.reloadList(cb.fragment);
    }

    static void dispatchError(AccountantIncomeFragment$2 cb, String m) {
        ViewStyler.showErrorToast("Error: ", m, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    @Override public void onSuccess(JSONObject r) {
        // requireActivity here and requireContext in the helpers would throw once the fragment is
        // detached.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 6));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, m, 6));
    }
}
