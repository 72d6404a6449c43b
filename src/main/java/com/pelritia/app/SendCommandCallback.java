package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of a device command, error half (CallbackDispatchRunnable 23); a reply goes to
 * DevicesFragment$6.
 */
class SendCommandCallback implements ApiClient.ApiCallback {
    final DevicesFragment fragment;
    final String command;
    final DevicesFragment.DeviceItem device;

    SendCommandCallback(DevicesFragment fragment, String command, DevicesFragment.DeviceItem device) {
        this.fragment = fragment;
        this.command = command;
        this.device = device;
    }

    @Override
    public void onSuccess(JSONObject json) {
        new DevicesFragment$6(fragment, command, device).onSuccess(json);
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, error, 23));
    }

    static void showCommandError(SendCommandCallback cb, String error) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }
}
