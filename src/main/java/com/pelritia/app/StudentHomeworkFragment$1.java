/*
 * Handles the student homework load. Each callback returns to the UI thread only while the
 * fragment is attached. There the UI-thread halves, dispatchSuccess and dispatchError, hide the
 * spinner and stop the pull-to-refresh indicator. dispatchSuccess then builds the list, and
 * dispatchError shows a fixed empty-state message.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The homework load (GET /api/v1/student/homework), read from "homework", else "data".
 */
class StudentHomeworkFragment$1 implements ApiClient.ApiCallback {
    final StudentHomeworkFragment fragment;

    StudentHomeworkFragment$1(StudentHomeworkFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject result) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(4, this, result));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        // The error text is dropped here, so the UI only ever shows the fixed failure message from
        // dispatchError.
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 17));
    }

    static void dispatchSuccess(StudentHomeworkFragment$1 cb, JSONObject result) {
        cb.fragment.loading.setVisibility(View.GONE);
        // The refresh indicator is stopped as well as the spinner, so a pull-to-refresh and the
        // first load both end here.
        cb.fragment.swipeRefresh.setRefreshing(false);
        JSONArray homework = result.optJSONArray("homework");
        // When neither key holds an array, homework stays null, and buildUI receives null.
        if (homework == null) homework = result.optJSONArray("data");
        cb.fragment.buildUI(homework);
    }

    static void dispatchError(StudentHomeworkFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load homework");
    }
}
