/*
 * Callback for one child's attendance request. Each outcome is posted to the UI thread, but only
 * while the fragment is still attached. callOnSuccess stops the spinner and the refresh indicator
 * and then hands the attendance array to buildUI. callOnError does the same resets and then shows
 * a failure message.
 */
package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One child's attendance (GET /api/v1/parent/attendance?studentId=), read from "attendance", else
 * "data".
 */
class ParentAttendanceFragment$2 implements ApiClient.ApiCallback {
    final ParentAttendanceFragment fragment;

    ParentAttendanceFragment$2(ParentAttendanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiResultRunnable2(this, response, 28));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 6));
    }

    static void callOnSuccess(ParentAttendanceFragment$2 cb, JSONObject response) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        JSONArray attendance = response.optJSONArray("attendance");
        // The "data" key is used when "attendance" is missing or not an array. If neither key
        // holds an array, buildUI receives null.
        if (attendance == null) attendance = response.optJSONArray("data");
        cb.fragment.buildUI(attendance);
    }

    static void callOnError(ParentAttendanceFragment$2 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load attendance");
    }
}
