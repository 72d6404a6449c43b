package com.pelritia.app;

import android.view.View;

import org.json.JSONObject;

/**
 * The class list load (GET /api/v1/academic/classes).
 */
class TeacherAttendanceFragment$1 implements ApiClient.ApiCallback {
    final TeacherAttendanceFragment fragment;

    TeacherAttendanceFragment$1(TeacherAttendanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, response, 5));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 0));
    }

    static void runOnSuccessTask(TeacherAttendanceFragment$1 cb, JSONObject response) { cb.fragment.showClasses(response); }

    static void runOnErrorTask(TeacherAttendanceFragment$1 cb) {
        cb.fragment.loading.setVisibility(View.GONE);
        cb.fragment.swipeRefresh.setRefreshing(false);
        cb.fragment.showEmpty("Failed to load classes");
    }
}
