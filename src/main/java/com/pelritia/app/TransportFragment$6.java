/*
 * Handles the reply to an add-vehicle request: success shows "Vehicle added!" through
 * UrlBuilder.showMessage and then calls TransportFragment.reloadData, while failure passes
 * "Failed: " and the error to ViewHelper.showMessage.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class TransportFragment$6 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    static void runSuccessCallback(TransportFragment$6 cb) { cb.showSuccess(); }
    static void runErrorCallback(TransportFragment$6 cb, String e) { cb.showError(e); }

    /**
     * Both callbacks bail out when the fragment is no longer added, because requireActivity would
     * throw, and post the rest to the UI thread.
     */
    @Override public void onSuccess(JSONObject r) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showSuccess()); }
    @Override public void onError(String e) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showError(e)); }
    private void showSuccess() { UrlBuilder.showMessage(fragment, "Vehicle added!", Toast.LENGTH_SHORT); TransportFragment.reloadData(fragment); }
    private void showError(String e) { ViewHelper.showMessage("Failed: ", e, fragment.requireContext(), Toast.LENGTH_SHORT); }

    public TransportFragment$6(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
