package com.pelritia.app;

import org.json.JSONObject;

/**
 * A device's logs (GET /api/v1/devices/x?deviceId=), error half (CallbackDispatchRunnable 24); a
 * reply goes to DevicesFragment.DeviceUpdateCallback.
 */
class DeviceLogsCallback implements ApiClient.ApiCallback {
    final DevicesFragment fragment;
    final DevicesFragment.DeviceItem device;

    DeviceLogsCallback(DevicesFragment fragment, DevicesFragment.DeviceItem device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public void onSuccess(JSONObject json) {
        new DevicesFragment.DeviceUpdateCallback(fragment, device).onSuccess(json);
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, error, 24));
    }

    static void showLogsError(DeviceLogsCallback cb, String error) { cb.fragment.onLogsFailed(error); }
}
