/*
 * Callback for ParentAttendanceFragment's children request. Success hands the response straight to
 * the fragment's handleChildren on the callback's own thread, while failure posts a task to the UI
 * thread. Both static helpers stop the spinner and the refresh indicator before showing an
 * empty-state message: one when no children are linked, one when the load fails.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

/**
 * The children load (GET /api/v1/parent); the first child's attendance loads next.
 */
class ParentAttendanceFragment$1 implements ApiClient.ApiCallback {
    final ParentAttendanceFragment fragment;

    ParentAttendanceFragment$1(ParentAttendanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.handleChildren(response);
    }

    @Override public void onError(String error) {
        // The isAdded check comes first because requireActivity throws once the fragment is
        // detached.
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ParentAttendanceTask(this, 0));
    }

    // The no-children branch.
    static void callOnSuccess(ParentAttendanceFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("No children linked");
    }

    static void callOnError(ParentAttendanceFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load");
    }
}
