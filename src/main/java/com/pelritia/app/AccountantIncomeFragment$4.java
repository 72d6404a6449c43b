/*
 * Handles the reply to adding income. A success toasts and reloads the list, and a failure toasts
 * the server message. Selector 8 routes both through the shared runnables, and a detached fragment
 * drops the reply.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * New income reply: a toast, then the list is fetched again rather than patched.
 */
class AccountantIncomeFragment$4 implements ApiClient.ApiCallback {
    final AccountantIncomeFragment fragment;

    AccountantIncomeFragment$4(AccountantIncomeFragment fragment) {
        this.fragment = fragment;
    }

    static void deliverResultOnUi(AccountantIncomeFragment$4 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Income added!", Toast.LENGTH_SHORT).show();
        AccountantIncomeFragment.reloadList(cb.fragment);
    }

    static void dispatchError(AccountantIncomeFragment$4 cb, String m) {
        ViewStyler.showErrorToast("Error: ", m, cb.fragment.requireContext(), Toast.LENGTH_SHORT);
    }

    /**
     * The reply body is not read; only its arrival matters.
     */
    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 8));
    }

    @Override public void onError(String m) {
        // Same guard as onSuccess, so a detached fragment gets no error toast.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, m, 8));
    }
}
