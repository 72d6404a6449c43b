package com.pelritia.app;

import android.widget.Toast;

/**
 * Error half of the UPI QR request. The success half needs the amount for the QR dialog, which
 * only generateUpiQr's own callback holds.
 */
abstract class ParentFeesFragment$4 implements ApiClient.ApiCallback {
    final ParentFeesFragment fragment;

    ParentFeesFragment$4(ParentFeesFragment fragment) {
        this.fragment = fragment;
    }

    static void runOnError(ParentFeesFragment$4 cb, String e) {
        Toast.makeText(cb.fragment.requireContext(), "QR generation failed: " + e, Toast.LENGTH_SHORT).show();
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, e, 1));
    }
}
