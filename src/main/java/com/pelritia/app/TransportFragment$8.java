package com.pelritia.app;

import helpers.ViewHelper;

import org.json.JSONObject;

/**
 * Callback for assigning a student to transport. Detached fragments skip the reply; success shows
 * a message and reloads, errors show the server text.
 */
class TransportFragment$8 implements ApiClient.ApiCallback {
    final TransportFragment fragment;

    @Override public void onSuccess(JSONObject r) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showSuccess()); }
    @Override public void onError(String e) { if (!fragment.isAdded()) return; fragment.requireActivity().runOnUiThread(() -> showError(e)); }
    private void showSuccess() { UrlBuilder.showMessage(fragment, "Student assigned!", 0); TransportFragment.reloadData(fragment); }
    private void showError(String e) { ViewHelper.showMessage("Failed: ", e, fragment.requireContext(), 0); }

    public TransportFragment$8(TransportFragment fragment) {
        this.fragment = fragment;
    }
}
