package com.pelritia.app;

import org.json.JSONObject;

/**
 * Result of linking students (POST /api/v1/parents/link).
 */
class ParentsFragment$6 implements ApiClient.ApiCallback {
    final ParentsFragment fragment;

    ParentsFragment$6(ParentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        // A reply, whatever its status, is judged by ParentActionCallback like the other writes.
        new ParentsFragment.ParentActionCallback(fragment, "Students linked").onSuccess(response);
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 16));
    }

    static void dispatchError(ParentsFragment$6 cb, String error) { cb.fragment.toast("Failed: " + error); }
}
