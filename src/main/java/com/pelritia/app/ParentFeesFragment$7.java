/*
 * Callback for submitting a UTR reference for a fee payment. Each outcome is posted to the UI
 * thread, but only while the fragment is still attached. Success shows a long toast and then
 * reloads the fees so the list reflects the submission. Failure only shows a toast with the error
 * text and leaves the screen as it is, without reloading.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * UTR submission: the payment waits as PENDING until the accountant confirms it.
 */
class ParentFeesFragment$7 implements ApiClient.ApiCallback {
    final ParentFeesFragment fragment;

    ParentFeesFragment$7(ParentFeesFragment fragment) {
        this.fragment = fragment;
    }

    static void runOnSuccess(ParentFeesFragment$7 cb) {
        Toast.makeText(cb.fragment.requireContext(), "UTR submitted. Accountant will confirm the payment.", Toast.LENGTH_LONG).show();
        ParentFeesFragment.reloadFees(cb.fragment);
    }

    static void runOnError(ParentFeesFragment$7 cb, String e) {
        Toast.makeText(cb.fragment.requireContext(), "Submission failed: " + e, Toast.LENGTH_LONG).show();
    }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 10));
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, e, 4));
    }
}
