package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of deleting a device (DELETE /api/v1/devices?id=): CallbackDispatchRunnable 25 with the
 * device, or 26 with the message.
 */
class DeleteDeviceCallback implements ApiClient.ApiCallback {
    final DevicesFragment fragment;
    final DevicesFragment.DeviceItem device;

    DeleteDeviceCallback(DevicesFragment fragment, DevicesFragment.DeviceItem device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (DevicesFragment.rejected(json, this) || !fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, device, 25));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, error, 26));
    }

    static void showDeleteSuccess(DeleteDeviceCallback cb, DevicesFragment.DeviceItem device) { cb.fragment.onDeviceDeleted(device); }

    static void showDeleteError(DeleteDeviceCallback cb, String error) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }
}
