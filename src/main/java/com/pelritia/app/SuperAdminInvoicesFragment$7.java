package com.pelritia.app;

import org.json.JSONObject;

/**
 * Callback for marking an invoice paid. The error message is not carried to the UI thread, so its
 * toast is generic.
 */
class SuperAdminInvoicesFragment$7 implements ApiClient.ApiCallback {
    final SuperAdminInvoicesFragment fragment;

    public SuperAdminInvoicesFragment$7(SuperAdminInvoicesFragment fragment) {
        this.fragment = fragment;
    }

    // Entry points used by ApiCallbackRunnable and ApiVoidRunnable; code is unused.
    static void dispatchMarkPaidResult(SuperAdminInvoicesFragment$7 cb, int code, JSONObject response) {
        SuperAdminInvoicesFragment.toast(cb.fragment, "Marked as paid");
        SuperAdminInvoicesFragment.dispatchRefresh(cb.fragment);
    }

    static void dispatchMarkPaidError(SuperAdminInvoicesFragment$7 cb) {
        SuperAdminInvoicesFragment.toast(cb.fragment, "Failed to mark as paid");
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        int code = response.optInt("_statusCode", 0);
        if (code != 200) { onError(response.optString("error", "Error " + code)); return; }
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable(this, 0, 3, response));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 22));
    }
}
