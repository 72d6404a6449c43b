package com.pelritia.app;

import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * The latest notices section (GET /api/v1/notices).
 */
class StudentDashboardFragment$3 implements ApiClient.ApiCallback {
    final StudentDashboardFragment fragment;
    final LinearLayout container;

    StudentDashboardFragment$3(StudentDashboardFragment fragment, LinearLayout container) {
        this.fragment = fragment;
        this.container = container;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, container, response, 13));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(3, this, container));
    }

    static void fillSection(StudentDashboardFragment$3 cb, LinearLayout container, JSONObject response) {
        cb.fragment.fillSection(container, response);
    }

    static void runOnErrorTask(StudentDashboardFragment$3 cb, LinearLayout container) { cb.fragment.sectionError(container); }
}
