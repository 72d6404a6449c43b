package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Boarding list reply: "boarding", else "data"; a failure shows the header and "Failed to load".
 */
class TransportBoardingFragment$1 implements ApiClient.ApiCallback {
    final TransportBoardingFragment fragment;

    TransportBoardingFragment$1(TransportBoardingFragment fragment) {
        this.fragment = fragment;
    }

    static void runSuccessUpdate(TransportBoardingFragment$1 cb, JSONArray arr) { TransportBoardingFragment.showLoaded(cb.fragment, arr); }

    static void runErrorUpdate(TransportBoardingFragment$1 cb) { TransportBoardingFragment.showLoadError(cb.fragment); }

    @Override public void onSuccess(JSONObject resp) {
        if (!fragment.isAdded()) return;
        JSONArray arr = resp.optJSONArray("boarding");
        if (arr == null) arr = resp.optJSONArray("data");
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, arr, 16));
    }

    @Override public void onError(String err) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 9));
    }
}
