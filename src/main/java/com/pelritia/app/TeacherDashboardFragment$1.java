package com.pelritia.app;

import org.json.JSONObject;

/**
 * The dashboard load (GET /api/v1/teacher).
 */
class TeacherDashboardFragment$1 implements ApiClient.ApiCallback {
    final TeacherDashboardFragment fragment;

    TeacherDashboardFragment$1(TeacherDashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, response, 8));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 3));
    }

    static void runSuccess(TeacherDashboardFragment$1 cb, JSONObject response) { cb.fragment.showDashboard(response); }

    static void runError(TeacherDashboardFragment$1 cb) { cb.fragment.showError(); }
}
