/*
 * Handles the reply to removing a student from transport: success shows "Student removed" and
 * reloads the fragment's data, failure shows "Failed: " plus the error.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class TransportFragment$12 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    /**
     * Direct entry points into the private handlers, bypassing both the attach check and
     * runOnUiThread.
     */
    static void runSuccessCallback(TransportFragment$12 cb) { cb.showSuccess(); }
    static void runErrorCallback(TransportFragment$12 cb, String e) { cb.showError(e); }

    /**
     * The response body r is never read; success alone triggers the notice and the reload.
     */
    @Override public void onSuccess(JSONObject r) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showSuccess()); }
    @Override public void onError(String e) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showError(e)); }
    private void showSuccess() { UrlBuilder.showMessage(fragment, "Student removed", Toast.LENGTH_SHORT); TransportFragment.reloadData(fragment); }
    private void showError(String e) { ViewHelper.showMessage("Failed: ", e, fragment.requireContext(), Toast.LENGTH_SHORT); }

    public TransportFragment$12(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
