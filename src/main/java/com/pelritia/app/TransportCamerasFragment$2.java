package com.pelritia.app;

import org.json.JSONObject;

/**
 * Delete reply: "<name> deleted" and a reload, or the "Failed: " toast. TransportCamerasRunnable
 * carries the name on success and the message on error.
 */
class TransportCamerasFragment$2 implements ApiClient.ApiCallback {
    final TransportCamerasFragment fragment;
    final String name;

    TransportCamerasFragment$2(TransportCamerasFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    static void invokeSuccessLambda(TransportCamerasFragment$2 cb, String name) { TransportCamerasFragment.toastAndReload(cb.fragment, name + " deleted"); }

    static void invokeErrorLambda(TransportCamerasFragment$2 cb, String msg) { TransportCamerasFragment.showFailed(cb.fragment, msg); }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new TransportCamerasRunnable(this, name, 1));
    }

    @Override public void onError(String m) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new TransportCamerasRunnable(this, m, 0));
    }
}
