/*
 * Callback for one child's homework request. Each outcome is posted to the UI thread, but only
 * while the fragment is still attached. dispatchSuccess stores the array in the fragment's
 * allHomework field and then calls the no-argument buildUI. dispatchError shows a failure message
 * instead. In both cases the spinner and the refresh indicator are stopped first.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One child's homework (GET /api/v1/parent/homework?studentId=), read from "homework", else
 * "data", else empty.
 */
class ParentHomeworkFragment$2 implements ApiClient.ApiCallback {
    final ParentHomeworkFragment fragment;

    ParentHomeworkFragment$2(ParentHomeworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject r) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable(this, r, 5));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 11));
    }

    static void dispatchSuccess(ParentHomeworkFragment$2 cb, JSONObject r) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        JSONArray homework = r.optJSONArray("homework");
        if (homework == null) homework = r.optJSONArray("data");
        // Storing an empty array instead of null means this path never leaves allHomework null
        // before buildUI runs.
        cb.fragment.allHomework = homework != null ? homework : new JSONArray();
        cb.fragment.buildUI();
    }

    static void dispatchError(ParentHomeworkFragment$2 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load homework");
    }
}
