/*
 * Handles the reply to a start-trip request: success shows "Trip started!" and calls
 * TransportFragment.reloadData, while failure shows "Failed: " with the error text.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class TransportFragment$9 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    static void runSuccessCallback(TransportFragment$9 cb) { cb.showSuccess(); }
    static void runErrorCallback(TransportFragment$9 cb, String e) { cb.showError(e); }

    @Override public void onSuccess(JSONObject r) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showSuccess()); }
    /**
     * The check comes before requireActivity, which throws for a detached fragment; the error text
     * is captured by the lambda for showError.
     */
    @Override public void onError(String e) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showError(e)); }
    private void showSuccess() { UrlBuilder.showMessage(fragment, "Trip started!", Toast.LENGTH_SHORT); TransportFragment.reloadData(fragment); }
    private void showError(String e) { ViewHelper.showMessage("Failed: ", e, fragment.requireContext(), Toast.LENGTH_SHORT); }

    public TransportFragment$9(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
