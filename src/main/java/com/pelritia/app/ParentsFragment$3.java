/*
 * Takes the reply to an add-parent request onto ParentsFragment's UI thread, unless the fragment
 * is detached. A reply with a body goes to onWriteResult, which still checks its status code: a
 * 2xx gives "Parent added" and a reload, and any other code shows the server error. A failed call
 * only toasts its message.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * Result of adding a parent (POST /api/v1/parents).
 */
class ParentsFragment$3 implements ApiClient.ApiCallback {
    final ParentsFragment fragment;

    ParentsFragment$3(ParentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, response, 10));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 11));
    }

    static void dispatchSuccess(ParentsFragment$3 cb, JSONObject response) { cb.fragment.onWriteResult(response, "Parent added"); }

    static void dispatchError(ParentsFragment$3 cb, String error) { cb.fragment.toast("Failed: " + error); }
}
