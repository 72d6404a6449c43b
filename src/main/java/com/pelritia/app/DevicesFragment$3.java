package com.pelritia.app;

import org.json.JSONObject;

/**
 * The error half of the devices list load (ApiCallbackRunnable2 17); a reply goes to
 * LoadDevicesCallback.
 */
class DevicesFragment$3 implements ApiClient.ApiCallback {
    final DevicesFragment fragment;

    DevicesFragment$3(DevicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject json) {
        new LoadDevicesCallback(fragment).onSuccess(json);
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable2(this, 17));
    }

    static void runErrorHandler(DevicesFragment$3 cb) { cb.fragment.onDevicesLoadFailed(); }
}
