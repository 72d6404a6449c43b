package com.pelritia.app;

import org.json.JSONObject;

/**
 * Result of a device command (POST /api/v1/devices/{id}), success half, run through
 * DeferredActionRunnable 1; the error half is SendCommandCallback.
 */
class DevicesFragment$6 implements ApiClient.ApiCallback {
    final DevicesFragment fragment;
    final String command;
    final DevicesFragment.DeviceItem device;

    DevicesFragment$6(DevicesFragment fragment, String command, DevicesFragment.DeviceItem device) {
        this.fragment = fragment;
        this.command = command;
        this.device = device;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (DevicesFragment.rejected(json, this) || !fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new DeferredActionRunnable(1, command, this, device, json));
    }

    @Override
    public void onError(String error) {
        new SendCommandCallback(fragment, command, device).onError(error);
    }

    static void showCommandResult(DevicesFragment$6 cb, String command, DevicesFragment.DeviceItem device, JSONObject json) {
        cb.fragment.onCommandResult(command, device, json);
    }
}
