package com.pelritia.app;

import org.json.JSONObject;

/**
 * Fees of one child: fills the screen on success and shows "Failed to load fees" on error, both on
 * the UI thread.
 */
class ParentFeesFragment$2 implements ApiClient.ApiCallback {
    final ParentFeesFragment fragment;

    ParentFeesFragment$2(ParentFeesFragment fragment) {
        this.fragment = fragment;
    }

    static void runOnSuccess(ParentFeesFragment$2 cb, JSONObject r) { ParentFeesFragment.showFees(cb.fragment, r); }

    static void runOnError(ParentFeesFragment$2 cb) { ParentFeesFragment.showFeesFailed(cb.fragment); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, r, 0));
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 8));
    }
}
