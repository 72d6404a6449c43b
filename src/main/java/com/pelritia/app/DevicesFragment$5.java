package com.pelritia.app;

import org.json.JSONObject;

/**
 * Result of editing a device (PUT /api/v1/devices), success half (ApiCallbackRunnable2 18); the
 * error half is UpdateDeviceCallback.
 */
class DevicesFragment$5 implements ApiClient.ApiCallback {
    final DevicesFragment fragment;

    DevicesFragment$5(DevicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (DevicesFragment.rejected(json, this) || !fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 18));
    }

    @Override
    public void onError(String error) {
        new UpdateDeviceCallback(fragment).onError(error);
    }

    static void onUpdateSucceeded(DevicesFragment$5 cb) { cb.fragment.onDeviceUpdated(); }
}
