/*
 * Takes the reply to a row's Active switch onto the UI thread. It reaches the fragment through the
 * adapter's host(), and does nothing once that fragment is detached. A reply with a body goes
 * through onWriteResult. A failed call toasts its message and reloads the list.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * Result of a row's "Active" switch (PUT /api/v1/parents {id, isActive}). A refused change
 * reloads the list, which puts the switch back.
 */
class ParentsFragment$ParentAdapter$1 implements ApiClient.ApiCallback {
    final ParentsFragment.ParentAdapter adapter;

    ParentsFragment$ParentAdapter$1(ParentsFragment.ParentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!adapter.host().isAdded()) return;
        adapter.host().requireActivity().runOnUiThread(new ApiResultRunnable(this, response, 21));
    }

    @Override
    public void onError(String error) {
        if (!adapter.host().isAdded()) return;
        adapter.host().requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 20));
    }

    static void dispatchSuccess(ParentsFragment$ParentAdapter$1 cb, JSONObject response) {
        ParentsFragment f = cb.adapter.host();
        f.onWriteResult(response, "Status updated");
        // onWriteResult has already reloaded after a 2xx reply. For a reply such as 403, it only
        // toasts the error, so this reload brings back the server's isActive value. A missing
        // _statusCode counts as 200.
        if (response.optInt("_statusCode", 200) >= 300) f.load();
    }

    static void dispatchError(ParentsFragment$ParentAdapter$1 cb, String error) {
        cb.adapter.host().toast("Failed: " + error);
        // After a failed call, the switch still shows the user's choice, so the list is fetched
        // again.
        cb.adapter.host().load();
    }
}
