/*
 * Answers the delete request sent after the user confirms. Each result is first checked against
 * the fragment still being attached, then posted to the UI thread. Success shows a toast and
 * refreshes the list through loadData. Failure shows the message after a fixed prefix. The static
 * forwarders are the public route into the private handlers.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class DeleteVideoCallback implements ApiClient.ApiCallback {
    final SuperAdminVideosFragment fragment;

    public DeleteVideoCallback(SuperAdminVideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        // Dropping a late reply here also means no reload happens once the screen is gone.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 29));
        return;
    }

    public static void forwardSuccess(DeleteVideoCallback outer) {
        outer.handleDeleteSuccess();
    }

    private void handleDeleteSuccess() {
        Toast.makeText(fragment.requireContext(), "Video deleted", Toast.LENGTH_SHORT).show();
        fragment.loadData();
    }

    @Override
    public void onError(String message) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, message, 4));
    }

    public static void forwardError(DeleteVideoCallback outer, String message) {
        outer.handleDeleteError(message);
    }

    private void handleDeleteError(String message) {
        UiMessages.ViewStyler.showToast("Failed to delete: ", message, fragment.requireContext(), Toast.LENGTH_SHORT);
    }
}
