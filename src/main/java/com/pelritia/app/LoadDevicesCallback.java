package com.pelritia.app;

import org.json.JSONObject;

/**
 * The devices list load (GET /api/v1/devices); its error half is DevicesFragment$3. The screen
 * keeps its own inline callback for the same request.
 */
class LoadDevicesCallback implements ApiClient.ApiCallback {
    final DevicesFragment fragment;

    LoadDevicesCallback(DevicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new CallbackDispatchRunnable(this, json, 20));
    }

    @Override
    public void onError(String error) {
        new DevicesFragment$3(fragment).onError(error);
    }

    static void runSuccessHandler(LoadDevicesCallback cb, JSONObject json) { cb.fragment.onDevicesLoaded(json); }
}
