/*
 * Receives the reply to an edit request. A reply with a body is passed straight to
 * ParentUpdateCallback, which does its own posting to the UI thread. Only errors are posted from
 * here. Both paths stop once the fragment is detached. The edited item is kept so that it can be
 * handed on to ParentUpdateCallback.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * Result of editing a parent (PUT /api/v1/parents).
 */
class ParentsFragment$8 implements ApiClient.ApiCallback {
    final ParentsFragment fragment;
    final ParentsFragment.ParentItem item;

    ParentsFragment$8(ParentsFragment fragment, ParentsFragment.ParentItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        // A reply, whatever its status, is judged by ParentUpdateCallback.
        new ParentsFragment.ParentUpdateCallback(fragment, item).onSuccess(response);
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 19));
    }

    static void dispatchError(ParentsFragment$8 cb, String error) { cb.fragment.toast("Failed: " + error); }
}
