package com.pelritia.app;

import android.app.AlertDialog;

import org.json.JSONObject;

/**
 * Callback for creating an invoice; it closes the create dialog once the server has answered. The
 * error message is not carried to the UI thread, so its toast is generic.
 */
class SuperAdminInvoicesFragment$4 implements ApiClient.ApiCallback {
    final SuperAdminInvoicesFragment fragment;
    final AlertDialog dialog;

    public SuperAdminInvoicesFragment$4(SuperAdminInvoicesFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    // Entry points used by ApiCallbackRunnable and ApiVoidRunnable; code is unused.
    static void dispatchCreateResult(SuperAdminInvoicesFragment$4 cb, int code, JSONObject response) {
        JSONObject inv = response.optJSONObject("invoice");
        SuperAdminInvoicesFragment.toast(cb.fragment, "Invoice " + (inv != null ? inv.optString("invoiceNumber", "") : "") + " created");
        cb.dialog.dismiss();
        SuperAdminInvoicesFragment.dispatchRefresh(cb.fragment);
    }

    static void dispatchCreateError(SuperAdminInvoicesFragment$4 cb) {
        SuperAdminInvoicesFragment.toast(cb.fragment, "Failed to create invoice");
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        int code = response.optInt("_statusCode", 0);
        if (code != 200 && code != 201) { onError(response.optString("error", "Error " + code)); return; }
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable(this, 0, 1, response));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 20));
    }
}
