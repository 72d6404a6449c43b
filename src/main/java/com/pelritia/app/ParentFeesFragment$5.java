/*
 * Callback for the Razorpay payment-verification request. Each outcome is posted to the UI thread,
 * but only while the fragment is still attached. Each one shows a long toast and then calls
 * ParentFeesFragment.reloadFees, so the fee list is fetched again whether verification succeeded
 * or failed. The error path appends the error text to a "Confirming" message rather than reporting
 * a failure.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Razorpay verify result. Both paths reload, because checkout already took the payment.
 */
class ParentFeesFragment$5 implements ApiClient.ApiCallback {
    final ParentFeesFragment fragment;

    ParentFeesFragment$5(ParentFeesFragment fragment) {
        this.fragment = fragment;
    }

    static void runOnSuccess(ParentFeesFragment$5 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Payment successful!", Toast.LENGTH_LONG).show();
        ParentFeesFragment.reloadFees(cb.fragment);
    }

    static void runOnError(ParentFeesFragment$5 cb, String e) {
        Toast.makeText(cb.fragment.requireContext(), "Payment received. Confirming: " + e, Toast.LENGTH_LONG).show();
        ParentFeesFragment.reloadFees(cb.fragment);
    }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 9));
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, e, 2));
    }
}
