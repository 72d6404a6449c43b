package com.pelritia.app;

import org.json.JSONObject;

/**
 * Add reply: "<name> added!" and a reload, or the "Failed: " toast.
 */
class TransportCamerasFragment$3 implements ApiClient.ApiCallback {
    final TransportCamerasFragment fragment;
    final String name;

    TransportCamerasFragment$3(TransportCamerasFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    static void invokeSuccessLambda(TransportCamerasFragment$3 cb) { TransportCamerasFragment.toastAndReload(cb.fragment, cb.name + " added!"); }

    static void invokeErrorLambda(TransportCamerasFragment$3 cb, String m) { TransportCamerasFragment.showFailed(cb.fragment, m); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 11));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, m, 18));
    }
}
