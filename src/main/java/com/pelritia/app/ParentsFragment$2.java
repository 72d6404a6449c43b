/*
 * Takes the reply to the parents list request back to ParentsFragment on the UI thread. Both
 * callbacks return early once the fragment is detached. dispatchSuccess passes the JSON to
 * showParents, and dispatchError passes the message to showLoadError.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * The parents list load (GET /api/v1/parents).
 */
class ParentsFragment$2 implements ApiClient.ApiCallback {
    final ParentsFragment fragment;

    ParentsFragment$2(ParentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, response, 9));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 8));
    }

    static void dispatchSuccess(ParentsFragment$2 cb, JSONObject response) { cb.fragment.showParents(response); }

    static void dispatchError(ParentsFragment$2 cb, String error) { cb.fragment.showLoadError(error); }
}
