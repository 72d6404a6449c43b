/*
 * Takes the reply to one child's results request and moves it onto ParentResultsFragment's UI
 * thread. Nothing is posted once the fragment is no longer added, because requireActivity would
 * throw then. showResults and showLoadError both hide the loading view and stop the swipe spinner
 * first. After that, showResults builds the lists and showLoadError shows the empty state with the
 * message.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One child's results (GET /api/v1/parent/results?studentId=); missing arrays count as empty.
 */
class ParentResultsFragment$2 implements ApiClient.ApiCallback {
    final ParentResultsFragment fragment;

    ParentResultsFragment$2(ParentResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject json) {
        if (!fragment.isAdded()) return;
        // optJSONArray gives null when a key is missing or is not an array, so each null is
        // replaced by a new empty JSONArray and buildUI never receives null.
        JSONArray marks = json.optJSONArray("marks");
        JSONArray reports = json.optJSONArray("reportCards");
        fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this,
                marks != null ? marks : new JSONArray(), reports != null ? reports : new JSONArray(), 9));
    }

    @Override public void onError(String msg) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, msg, 7));
    }

    static void showResults(ParentResultsFragment$2 cb, JSONArray marks, JSONArray reports) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.buildUI(marks, reports);
    }

    static void showLoadError(ParentResultsFragment$2 cb, String msg) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load results: " + msg);
    }
}
