/*
 * Handles the reply to a route delete request, showing "Route deleted" and calling
 * TransportFragment.reloadData on success, or "Failed: " with the error text otherwise.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class TransportFragment$11 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    static void runSuccessCallback(TransportFragment$11 cb) { cb.showSuccess(); }
    static void runErrorCallback(TransportFragment$11 cb, String e) { cb.showError(e); }

    /**
     * A detached fragment makes requireActivity throw, so the reply is dropped then; otherwise the
     * view work is posted to the main thread.
     */
    @Override public void onSuccess(JSONObject r) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showSuccess()); }
    @Override public void onError(String e) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showError(e)); }
    private void showSuccess() { UrlBuilder.showMessage(fragment, "Route deleted", Toast.LENGTH_SHORT); TransportFragment.reloadData(fragment); }
    private void showError(String e) { ViewHelper.showMessage("Failed: ", e, fragment.requireContext(), Toast.LENGTH_SHORT); }

    public TransportFragment$11(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
