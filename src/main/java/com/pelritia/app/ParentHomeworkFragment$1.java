/*
 * Callback for ParentHomeworkFragment's children request. Success goes straight to handleChildren
 * on the callback's own thread, while failure posts a runnable to the UI thread. Both static
 * helpers stop the spinner and the refresh indicator and then show an empty-state message: one
 * when no children are linked, one when the load fails.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

/**
 * The children load (GET /api/v1/parent); the first child's homework loads next.
 */
class ParentHomeworkFragment$1 implements ApiClient.ApiCallback {
    final ParentHomeworkFragment fragment;

    ParentHomeworkFragment$1(ParentHomeworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.handleChildren(r);
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        // The isAdded check comes first because requireActivity throws once the fragment is
        // detached.
        fragment.requireActivity().runOnUiThread(new ParentHomeworkDispatchRunnable(this, 1));
    }

    // The no-children branch.
    static void runSuccessTask(ParentHomeworkFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("No children linked");
    }

    static void runErrorTask(ParentHomeworkFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load");
    }
}
