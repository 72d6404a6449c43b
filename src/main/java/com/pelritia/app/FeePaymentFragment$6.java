package com.pelritia.app;

import android.widget.Toast;

/**
 * Error half of the verify request; FeePaymentFragment.VerifyCallback adds the success half.
 * Checkout already took the payment, so the list reloads either way.
 */
abstract class FeePaymentFragment$6 implements ApiClient.ApiCallback {
    final FeePaymentFragment fragment;

    FeePaymentFragment$6(FeePaymentFragment fragment) {
        this.fragment = fragment;
    }

    static void deliverResultOnUi(FeePaymentFragment$6 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Payment received. Confirming with the school…", Toast.LENGTH_LONG).show();
        cb.fragment.load();
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 20));
    }
}
