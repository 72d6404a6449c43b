package com.pelritia.app;

import android.widget.LinearLayout;

import org.json.JSONObject;

/**
 * The latest notices section (GET /api/v1/notices).
 */
class TeacherDashboardFragment$3 implements ApiClient.ApiCallback {
    final TeacherDashboardFragment fragment;
    final LinearLayout container;

    TeacherDashboardFragment$3(TeacherDashboardFragment fragment, LinearLayout container) {
        this.fragment = fragment;
        this.container = container;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, container, response, 17));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, container, 10));
    }

    static void fillSection(TeacherDashboardFragment$3 cb, LinearLayout container, JSONObject response) {
        cb.fragment.fillSection(container, response);
    }

    static void runError(TeacherDashboardFragment$3 cb, LinearLayout container) { cb.fragment.sectionError(container); }
}
