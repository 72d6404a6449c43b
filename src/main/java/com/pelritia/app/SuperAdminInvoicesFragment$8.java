package com.pelritia.app;

import org.json.JSONObject;

/**
 * Callback for deleting an invoice. The error message is not carried to the UI thread, so its toast
 * is generic.
 */
class SuperAdminInvoicesFragment$8 implements ApiClient.ApiCallback {
    final SuperAdminInvoicesFragment fragment;

    public SuperAdminInvoicesFragment$8(SuperAdminInvoicesFragment fragment) {
        this.fragment = fragment;
    }

    // Entry points used by ApiCallbackRunnable and ApiVoidRunnable; code is unused.
    static void dispatchDeleteResult(SuperAdminInvoicesFragment$8 cb, int code, JSONObject response) {
        SuperAdminInvoicesFragment.toast(cb.fragment, "Invoice deleted");
        SuperAdminInvoicesFragment.dispatchRefresh(cb.fragment);
    }

    static void dispatchDeleteError(SuperAdminInvoicesFragment$8 cb) {
        SuperAdminInvoicesFragment.toast(cb.fragment, "Failed to delete invoice");
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        int code = response.optInt("_statusCode", 0);
        if (code != 200) { onError(response.optString("error", "Error " + code)); return; }
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable(this, 0, 4, response));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 23));
    }
}
