package com.pelritia.app;

import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * The pending homework section (GET /api/v1/student/homework).
 */
class StudentDashboardFragment$2 implements ApiClient.ApiCallback {
    final StudentDashboardFragment fragment;
    final LinearLayout container;

    StudentDashboardFragment$2(StudentDashboardFragment fragment, LinearLayout container) {
        this.fragment = fragment;
        this.container = container;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, container, response, 12));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new UiTaskRunnable(2, this, container));
    }

    static void fillSection(StudentDashboardFragment$2 cb, LinearLayout container, JSONObject response) {
        cb.fragment.fillSection(container, response);
    }

    static void runOnErrorTask(StudentDashboardFragment$2 cb, LinearLayout container) { cb.fragment.sectionError(container); }
}
