package com.pelritia.app;

import android.widget.Toast;

/**
 * Error half of the Razorpay order request; FeePaymentFragment.OrderCallback adds the success
 * half.
 */
abstract class FeePaymentFragment$5 implements ApiClient.ApiCallback {
    final FeePaymentFragment fragment;

    FeePaymentFragment$5(FeePaymentFragment fragment) {
        this.fragment = fragment;
    }

    static void dispatchMessage(FeePaymentFragment$5 cb, String msg) {
        Toast.makeText(cb.fragment.requireContext(), "Order creation failed: " + msg, Toast.LENGTH_LONG).show();
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, e, 29));
    }
}
