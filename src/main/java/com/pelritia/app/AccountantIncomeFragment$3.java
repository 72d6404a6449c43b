/*
 * Handles the reply to an income delete the same way as the edit and add replies. A success toasts
 * and calls reloadList, and a failure shows a "Delete failed: " error toast. Both dispatch with
 * selector 7, and only while the fragment is attached.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Income delete reply: a toast, then the list is fetched again rather than patched.
 */
class AccountantIncomeFragment$3 implements ApiClient.ApiCallback {
    final AccountantIncomeFragment fragment;

    AccountantIncomeFragment$3(AccountantIncomeFragment fragment) {
        this.fragment = fragment;
    }

    static void deliverResultOnUi(AccountantIncomeFragment$3 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Income deleted!", Toast.LENGTH_SHORT).show();
        AccountantIncomeFragment.reloadList(cb.fragment);
    }

    static void dispatchError(AccountantIncomeFragment$3 cb, String m) {
        ViewStyler.showErrorToast("Delete failed: ", m, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    @Override public void onSuccess(JSONObject r) {
        // A reply that arrives after the screen has closed is dropped, since requireActivity would
        // throw.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 7));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, m, 7));
    }
}
