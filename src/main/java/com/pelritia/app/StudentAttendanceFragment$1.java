package com.pelritia.app;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The attendance load (GET /api/v1/student/attendance), read from "attendance", else "data".
 */
class StudentAttendanceFragment$1 implements ApiClient.ApiCallback {
    final StudentAttendanceFragment fragment;

    StudentAttendanceFragment$1(StudentAttendanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(0, this, response));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 15));
    }

    static void dispatchSuccess(StudentAttendanceFragment$1 cb, JSONObject response) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        JSONArray attendance = response.optJSONArray("attendance");
        if (attendance == null) attendance = response.optJSONArray("data");
        cb.fragment.buildUI(attendance);
    }

    static void dispatchError(StudentAttendanceFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showError();
    }
}
