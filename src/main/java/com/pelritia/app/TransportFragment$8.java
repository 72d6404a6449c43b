/*
 * Handles the reply to assigning a student to transport: success gives "Student assigned!"
 * followed by a data reload, and failure gives "Failed: " with the error string.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class TransportFragment$8 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    static void runSuccessCallback(TransportFragment$8 cb) { cb.showSuccess(); }
    static void runErrorCallback(TransportFragment$8 cb, String e) { cb.showError(e); }

    /**
     * The response r is not read; success alone triggers the notice and the reload.
     */
    @Override public void onSuccess(JSONObject r) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showSuccess()); }
    @Override public void onError(String e) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showError(e)); }
    private void showSuccess() { UrlBuilder.showMessage(fragment, "Student assigned!", Toast.LENGTH_SHORT); TransportFragment.reloadData(fragment); }
    private void showError(String e) { ViewHelper.showMessage("Failed: ", e, fragment.requireContext(), Toast.LENGTH_SHORT); }

    public TransportFragment$8(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
