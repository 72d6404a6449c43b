/*
 * Receives the outcome of the PUT that saves an edited video. After checking that the fragment is
 * still attached, it hands work to the UI thread through a runnable that holds this callback. A
 * success toast is followed by loadData so the card shows the saved values. A failure shows the
 * message in a toast. The static forward methods expose the private handlers to outside code.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

class UpdateVideoCallback implements ApiClient.ApiCallback {
    final SuperAdminVideosFragment fragment;

    public UpdateVideoCallback(SuperAdminVideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject data) {
        // A late reply after detach is ignored, since requireActivity would throw on a detached
        // fragment.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 28));
        return;
    }

    public static void forwardSuccess(UpdateVideoCallback outer) {
        outer.handleUpdateSuccess();
    }

    private void handleUpdateSuccess() {
        Toast.makeText(fragment.requireContext(), "Video updated!", Toast.LENGTH_SHORT).show();
        fragment.loadData();
    }

    @Override
    public void onError(String message) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, message, 3));
    }

    public static void forwardError(UpdateVideoCallback outer, String message) {
        outer.handleUpdateError(message);
    }

    private void handleUpdateError(String message) {
        UiMessages.ViewStyler.showToast("Failed: ", message, fragment.requireContext(), Toast.LENGTH_SHORT);
    }
}
