/*
 * Takes the reply to an unlink request onto ParentsFragment's UI thread, unless the fragment is
 * detached. A reply with a body goes to onWriteResult, which toasts "Student unlinked" and reloads
 * only for a 2xx status and otherwise shows the server's error. A failed call toasts its message,
 * and the list is not reloaded.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * Result of unlinking a student (POST /api/v1/parents/unlink).
 */
class ParentsFragment$7 implements ApiClient.ApiCallback {
    final ParentsFragment fragment;

    ParentsFragment$7(ParentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, response, 17));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 18));
    }

    static void dispatchSuccess(ParentsFragment$7 cb, JSONObject response) { cb.fragment.onWriteResult(response, "Student unlinked"); }

    static void dispatchError(ParentsFragment$7 cb, String error) { cb.fragment.toast("Failed: " + error); }
}
