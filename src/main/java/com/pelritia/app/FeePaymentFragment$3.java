package com.pelritia.app;

import android.widget.Toast;

/**
 * Error half of the UPI QR request; FeePaymentFragment.PaymentCallback adds the success half.
 */
abstract class FeePaymentFragment$3 implements ApiClient.ApiCallback {
    final FeePaymentFragment fragment;

    FeePaymentFragment$3(FeePaymentFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchMessage(FeePaymentFragment$3 cb, String msg) {
        Toast.makeText(cb.fragment.requireContext(), "QR generation failed: " + msg, Toast.LENGTH_SHORT).show();
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, e, 27));
    }
}
