/*
 * Handles the student results load. Each callback goes to the UI thread only while the fragment is
 * attached. handleSuccess and handleError then hide the spinner and stop pull-to-refresh.
 * handleSuccess passes the marks and report cards to buildUI, and handleError shows a fixed
 * empty-state message.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The results load (GET /api/v1/student/results): marks from "marks", else "data", and
 * "reportCards".
 */
class StudentResultsFragment$1 implements ApiClient.ApiCallback {
    final StudentResultsFragment fragment;

    StudentResultsFragment$1(StudentResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(5, this, response));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        // The error text is not passed on, so the user sees only the fixed "Failed to load
        // results" message.
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 18));
    }

    static void handleSuccess(StudentResultsFragment$1 cb, JSONObject response) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        JSONArray marks = response.optJSONArray("marks");
        // Marks come from "marks" when it is an array, otherwise from "data", and are null if
        // neither exists.
        if (marks == null) marks = response.optJSONArray("data");
        // reportCards is read on its own and may be null independently of marks.
        cb.fragment.buildUI(marks, response.optJSONArray("reportCards"));
    }

    static void handleError(StudentResultsFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load results");
    }
}
