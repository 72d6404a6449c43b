package com.pelritia.app;

import org.json.JSONObject;

/**
 * Callback for sending an invoice to its school. The error message is not carried to the UI thread,
 * so its toast is generic.
 */
class SuperAdminInvoicesFragment$6 implements ApiClient.ApiCallback {
    final SuperAdminInvoicesFragment fragment;

    public SuperAdminInvoicesFragment$6(SuperAdminInvoicesFragment fragment) {
        this.fragment = fragment;
    }

    // Entry points used by ApiCallbackRunnable and ApiVoidRunnable; code is unused.
    static void dispatchSendResult(SuperAdminInvoicesFragment$6 cb, int code, JSONObject response) {
        SuperAdminInvoicesFragment.toast(cb.fragment, "Invoice sent");
        SuperAdminInvoicesFragment.dispatchRefresh(cb.fragment);
    }

    static void dispatchSendError(SuperAdminInvoicesFragment$6 cb) {
        SuperAdminInvoicesFragment.toast(cb.fragment, "Failed to send invoice");
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        int code = response.optInt("_statusCode", 0);
        if (code != 200) { onError(response.optString("error", "Error " + code)); return; }
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable(this, 0, 2, response));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 21));
    }
}
