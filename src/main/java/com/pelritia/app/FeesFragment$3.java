package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of recording a collected fee: a toast, then both structures and transactions reload so
 * the new row and totals appear.
 */
class FeesFragment$3 implements ApiClient.ApiCallback {
    final FeesFragment fragment;

    FeesFragment$3(FeesFragment fragment) {
        this.fragment = fragment;
    }

    static void runSuccessAction(FeesFragment$3 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Payment recorded successfully", Toast.LENGTH_SHORT).show();
        FeesFragment.reloadAll(cb.fragment);
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 22));
    }

    @Override public void onError(String message) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(() ->
                ViewHelper.toastMessage("Failed: ", message, fragment.requireContext(), Toast.LENGTH_SHORT));
    }
}
