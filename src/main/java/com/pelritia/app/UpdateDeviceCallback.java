/*
 * A success is handed straight to a new DevicesFragment$5. An error is posted to the UI thread and
 * ends as a short toast reading "Failed: " plus the message.
 */
package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of editing a device, error half (CallbackDispatchRunnable 22); a reply goes to
 * DevicesFragment$5.
 */
class UpdateDeviceCallback implements ApiClient.ApiCallback {
    final DevicesFragment fragment;

    UpdateDeviceCallback(DevicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject json) {
        new DevicesFragment$5(fragment).onSuccess(json);
    }

    @Override
    public void onError(String error) {
        // A detached fragment has no activity and requireActivity would throw, so late errors are
        // dropped.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, error, 22));
    }

    static void showUpdateError(UpdateDeviceCallback cb, String error) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }
}
