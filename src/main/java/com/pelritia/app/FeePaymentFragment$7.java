package com.pelritia.app;

import org.json.JSONObject;

/**
 * Refresh after an action, whatever its answer: the fees are loaded again.
 */
class FeePaymentFragment$7 implements ApiClient.ApiCallback {
    final FeePaymentFragment fragment;

    FeePaymentFragment$7(FeePaymentFragment fragment) {
        this.fragment = fragment;
    }

    static void deliverResultOnUi(FeePaymentFragment$7 cb) { cb.fragment.load(); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 21));
    }

    @Override public void onError(String e) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 21));
    }
}
