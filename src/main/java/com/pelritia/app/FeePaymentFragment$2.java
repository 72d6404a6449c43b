package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * UTR submission: the payment waits as PENDING until the accountant confirms it.
 */
class FeePaymentFragment$2 implements ApiClient.ApiCallback {
    final FeePaymentFragment fragment;

    FeePaymentFragment$2(FeePaymentFragment fragment) {
        this.fragment = fragment;
    }

    static void handleSuccessOnUi(FeePaymentFragment$2 cb) {
        Toast.makeText(cb.fragment.requireContext(), "UTR submitted. Accountant will confirm the payment.", Toast.LENGTH_LONG).show();
        cb.fragment.load();
    }

    static void handleErrorOnUi(FeePaymentFragment$2 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Submission failed", Toast.LENGTH_LONG).show();
    }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FeePaymentRunnable2(this, 0));
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FeePaymentRunnable2(this, 1));
    }
}
