package com.pelritia.app;

import android.app.AlertDialog;

import org.json.JSONObject;

/**
 * Callback for saving the schema form of an existing item; it closes the form on success.
 */
class GenericListFragment$7 implements ApiClient.ApiCallback {
    final GenericListFragment fragment;
    final AlertDialog dialog;

    public GenericListFragment$7(GenericListFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    // Entry point used by ApiCallbackRunnable2
    static void invokeSuccess(GenericListFragment$7 cb) {
        cb.dialog.dismiss();
        GenericListFragment.toast(cb.fragment, "Saved");
        GenericListFragment.onReloadRequested(cb.fragment);
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 24));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> GenericListFragment.toast(fragment, "Failed: " + error));
    }
}
