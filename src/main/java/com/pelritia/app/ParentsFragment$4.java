/*
 * Takes the reply to a delete-parent request onto ParentsFragment's UI thread, unless the fragment
 * is detached. A reply with a body goes to onWriteResult, which toasts "Parent deleted" and
 * reloads only for a 2xx status and otherwise shows the server's error. A failed call only toasts
 * its message.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * Result of deleting a parent (DELETE /api/v1/parents?id=).
 */
class ParentsFragment$4 implements ApiClient.ApiCallback {
    final ParentsFragment fragment;

    ParentsFragment$4(ParentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, response, 13));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 12));
    }

    static void dispatchSuccess(ParentsFragment$4 cb, JSONObject response) { cb.fragment.onWriteResult(response, "Parent deleted"); }

    static void dispatchError(ParentsFragment$4 cb, String error) { cb.fragment.toast("Failed: " + error); }
}
