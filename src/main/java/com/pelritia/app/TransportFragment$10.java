/*
 * Reacts to the result of a vehicle delete request: success shows "Vehicle deleted" and then calls
 * TransportFragment.reloadData, while failure passes "Failed: " and the error text to
 * ViewHelper.showMessage.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class TransportFragment$10 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    /**
     * Both static helpers call the private handlers straight away, skipping the isAdded check and
     * the hop to the UI thread, so callers must already be on that thread with the fragment
     * attached.
     */
    static void runSuccessCallback(TransportFragment$10 cb) { cb.showSuccess(); }
    static void runErrorCallback(TransportFragment$10 cb, String e) { cb.showError(e); }

    @Override public void onSuccess(JSONObject r) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showSuccess()); }
    @Override public void onError(String e) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showError(e)); }
    private void showSuccess() { UrlBuilder.showMessage(fragment, "Vehicle deleted", Toast.LENGTH_SHORT); TransportFragment.reloadData(fragment); }
    private void showError(String e) { ViewHelper.showMessage("Failed: ", e, fragment.requireContext(), Toast.LENGTH_SHORT); }

    public TransportFragment$10(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
