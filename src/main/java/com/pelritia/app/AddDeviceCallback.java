package com.pelritia.app;

import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Result of adding a device (POST /api/v1/devices): the "Device Added" dialog comes from
 * DevicesFragment.DevicesLoadCallback, a failure is a toast (CallbackDispatchRunnable 21).
 */
class AddDeviceCallback implements ApiClient.ApiCallback {
    final DevicesFragment fragment;
    final String name;

    AddDeviceCallback(DevicesFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (DevicesFragment.rejected(json, this)) return;
        new DevicesFragment.DevicesLoadCallback(fragment, name).onSuccess(json);
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, error, 21));
    }

    static void showAddError(AddDeviceCallback cb, String error) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }

    /** The "OK" of the "Device Added" dialog. */
    static void onResultDismissed(AddDeviceCallback cb, DialogInterface d, int which) { DevicesFragment.refreshDeviceList(cb.fragment); }
}
