/*
 * Abstract base for the Razorpay order callback. It supplies only onError, which posts to the UI
 * thread while the fragment is attached; there, runOnError shows a long toast with the error text.
 * Because onSuccess is not implemented here, each subclass must provide it.
 */
package com.pelritia.app;

import android.widget.Toast;

/**
 * Error half of the Razorpay order request; ParentFeesFragment.OrderCallback adds the success
 * half.
 */
abstract class ParentFeesFragment$6 implements ApiClient.ApiCallback {
    final ParentFeesFragment fragment;

    ParentFeesFragment$6(ParentFeesFragment fragment) {
        this.fragment = fragment;
    }

    static void runOnError(ParentFeesFragment$6 cb, String e) {
        Toast.makeText(cb.fragment.requireContext(), "Order creation failed: " + e, Toast.LENGTH_LONG).show();
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, e, 3));
    }
}
