package com.pelritia.app;

import org.json.JSONObject;

/**
 * The dashboard load (GET /api/v1/student).
 */
class StudentDashboardFragment$1 implements ApiClient.ApiCallback {
    final StudentDashboardFragment fragment;

    StudentDashboardFragment$1(StudentDashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(1, this, response));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiVoidRunnable(this, 16));
    }

    static void runOnSuccessTask(StudentDashboardFragment$1 cb, JSONObject response) { cb.fragment.showDashboard(response); }

    static void runOnErrorTask(StudentDashboardFragment$1 cb) { cb.fragment.showError(); }
}
