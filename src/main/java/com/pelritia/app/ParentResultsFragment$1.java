/*
 * Callback for ParentResultsFragment's children request. Success passes the JSON to handleChildren
 * on the callback's own thread, while failure posts a runnable carrying the error text to the UI
 * thread. showNoChildren and showLoadError both stop the spinner and the refresh indicator before
 * showing an empty state. The load-error message includes the error text itself.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

/**
 * The children load (GET /api/v1/parent); the first child's results load next.
 */
class ParentResultsFragment$1 implements ApiClient.ApiCallback {
    final ParentResultsFragment fragment;

    ParentResultsFragment$1(ParentResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject json) {
        if (!fragment.isAdded()) return;
        fragment.handleChildren(json);
    }

    @Override public void onError(String msg) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, msg, 6));
    }

    static void showNoChildren(ParentResultsFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("No children linked");
    }

    static void showLoadError(ParentResultsFragment$1 cb, String msg) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load: " + msg);
    }
}
