package com.pelritia.app;

import org.json.JSONObject;

/**
 * Edit reply: "Updated!" and a reload, or the "Failed: " toast.
 */
class TransportCamerasFragment$4 implements ApiClient.ApiCallback {
    final TransportCamerasFragment fragment;
    final TransportCamerasFragment.CameraItem item;

    TransportCamerasFragment$4(TransportCamerasFragment fragment, TransportCamerasFragment.CameraItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    static void invokeSuccessLambda(TransportCamerasFragment$4 cb, TransportCamerasFragment.CameraItem item) { TransportCamerasFragment.toastAndReload(cb.fragment, "Updated!"); }

    static void invokeErrorLambda(TransportCamerasFragment$4 cb, String m) { TransportCamerasFragment.showFailed(cb.fragment, m); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, item, 20));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, m, 19));
    }
}
