package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Camera list reply, read from "cameras" only; a failure shows the header and the load error.
 */
class TransportCamerasFragment$1 implements ApiClient.ApiCallback {
    final TransportCamerasFragment fragment;

    TransportCamerasFragment$1(TransportCamerasFragment fragment) {
        this.fragment = fragment;
    }

    static void invokeSuccessLambda(TransportCamerasFragment$1 cb, JSONArray arr) { TransportCamerasFragment.applyCameras(cb.fragment, arr); }

    static void invokeErrorLambda(TransportCamerasFragment$1 cb) { TransportCamerasFragment.showLoadError(cb.fragment); }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, response.optJSONArray("cameras"), 17));
    }

    @Override public void onError(String msg) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 10));
    }
}
