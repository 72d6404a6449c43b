package com.pelritia.app;

import org.json.JSONObject;

/**
 * Callback for an admission action; label ("approved", "rejected", "enrolled") goes in the toast.
 */
class GenericListFragment$6 implements ApiClient.ApiCallback {
    final GenericListFragment fragment;
    final String label;

    public GenericListFragment$6(GenericListFragment fragment, String label) {
        this.fragment = fragment;
        this.label = label;
    }

    // Entry points used by GenericListRunnable
    static void invokeSuccess(GenericListFragment$6 cb, String label) {
        GenericListFragment.toast(cb.fragment, "Admission " + label);
        GenericListFragment.onReloadRequested(cb.fragment);
    }

    static void invokeError(GenericListFragment$6 cb, String error) {
        GenericListFragment.toast(cb.fragment, "Failed: " + error);
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new GenericListRunnable(this, label, 0));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new GenericListRunnable(this, error, 1));
    }
}
