/*
 * Handles the reply to the add-video POST sent by SuperAdminVideosFragment. Either outcome moves
 * to the UI thread through a runnable built with this callback. On success it shows a toast and
 * reloads the list with loadData. On failure it shows the message in a toast. The static forward
 * methods expose the private handlers outside this class.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class AddVideoCallback implements ApiClient.ApiCallback {
    final SuperAdminVideosFragment fragment;

    public AddVideoCallback(SuperAdminVideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        // The reply can arrive after the fragment is detached, when requireActivity would throw,
        // so the result is dropped.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 27));
        return;
    }

    public static void forwardSuccess(AddVideoCallback outer) {
        outer.handleAddSuccess();
    }

    private void handleAddSuccess() {
        Toast.makeText(fragment.requireContext(), "Video added!", Toast.LENGTH_SHORT).show();
        fragment.loadData();
    }

    @Override
    public void onError(String message) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, message, 2));
    }

    public static void forwardError(AddVideoCallback outer, String message) {
        outer.handleAddError(message);
    }

    private void handleAddError(String message) {
        UiMessages.ViewStyler.showToast("Failed: ", message, fragment.requireContext(), Toast.LENGTH_SHORT);
    }
}
