/*
 * Takes the student list needed for one parent's link picker onto ParentsFragment's UI thread. The
 * item field records which parent the picker is for. dispatchSuccess passes both that parent and
 * the whole reply to showLinkPicker, which leaves out the students already linked. A failed call
 * only toasts, and no picker opens.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * The student list for the link picker of one parent (GET /api/v1/students).
 */
class ParentsFragment$5 implements ApiClient.ApiCallback {
    final ParentsFragment fragment;
    final ParentsFragment.ParentItem item;

    ParentsFragment$5(ParentsFragment fragment, ParentsFragment.ParentItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, response, 14));
    }

    @Override
    public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, error, 15));
    }

    static void dispatchSuccess(ParentsFragment$5 cb, JSONObject response) { cb.fragment.showLinkPicker(cb.item, response); }

    static void dispatchError(ParentsFragment$5 cb, String error) { cb.fragment.toast("Failed to load students: " + error); }
}
