/*
 * Handles the reply to an add-route request, showing "Route added!" and reloading
 * TransportFragment on success, or the "Failed: " message with the error on failure.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class TransportFragment$7 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    /**
     * Calls the private handler directly, so unlike onSuccess it neither checks isAdded nor
     * switches to the UI thread.
     */
    static void runSuccessCallback(TransportFragment$7 cb) { cb.showSuccess(); }
    static void runErrorCallback(TransportFragment$7 cb, String e) { cb.showError(e); }

    @Override public void onSuccess(JSONObject r) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showSuccess()); }
    @Override public void onError(String e) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showError(e)); }
    private void showSuccess() { UrlBuilder.showMessage(fragment, "Route added!", Toast.LENGTH_SHORT); TransportFragment.reloadData(fragment); }
    private void showError(String e) { ViewHelper.showMessage("Failed: ", e, fragment.requireContext(), Toast.LENGTH_SHORT); }

    public TransportFragment$7(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
