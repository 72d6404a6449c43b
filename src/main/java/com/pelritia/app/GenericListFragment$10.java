package com.pelritia.app;

import org.json.JSONObject;

/**
 * Callback for changing an item's status.
 */
class GenericListFragment$10 implements ApiClient.ApiCallback {
    final GenericListFragment fragment;

    public GenericListFragment$10(GenericListFragment fragment) {
        this.fragment = fragment;
    }

    // Entry point used by ApiCallbackRunnable2
    static void invokeSuccess(GenericListFragment$10 cb) {
        GenericListFragment.toast(cb.fragment, "Status updated");
        GenericListFragment.onReloadRequested(cb.fragment);
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 23));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() -> GenericListFragment.toast(fragment, "Failed: " + error));
    }
}
