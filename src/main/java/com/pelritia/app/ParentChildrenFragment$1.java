/*
 * Callback for ParentChildrenFragment's linked-children request. Each outcome is posted to the UI
 * thread, but only while the fragment is still attached. dispatchSuccess and dispatchError both
 * stop the spinner and the refresh indicator first. dispatchSuccess then hands the children array
 * to buildUI, and dispatchError shows a failure message.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The children load (GET /api/v1/parent), read from "children", else "data".
 */
class ParentChildrenFragment$1 implements ApiClient.ApiCallback {
    final ParentChildrenFragment fragment;

    ParentChildrenFragment$1(ParentChildrenFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, response, 29));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 7));
    }

    static void dispatchSuccess(ParentChildrenFragment$1 cb, JSONObject response) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        JSONArray children = response.optJSONArray("children");
        // If neither key holds an array, buildUI receives null.
        if (children == null) children = response.optJSONArray("data");
        cb.fragment.buildUI(children);
    }

    static void dispatchError(ParentChildrenFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load children");
    }
}
