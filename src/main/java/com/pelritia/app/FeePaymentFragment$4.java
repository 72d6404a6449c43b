package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * A payment made at the school office; a student's claim waits as PENDING for the accountant.
 */
class FeePaymentFragment$4 implements ApiClient.ApiCallback {
    final FeePaymentFragment fragment;

    FeePaymentFragment$4(FeePaymentFragment fragment) {
        this.fragment = fragment;
    }

    static void deliverResultOnUi(FeePaymentFragment$4 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Payment recorded — awaiting accountant confirmation", Toast.LENGTH_LONG).show();
        cb.fragment.load();
    }

    static void dispatchMessage(FeePaymentFragment$4 cb, String msg) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + msg, Toast.LENGTH_SHORT).show();
    }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 19));
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, e, 28));
    }
}
