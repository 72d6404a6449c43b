package com.pelritia.app;

import org.json.JSONObject;

/**
 * The roster load (GET /api/v1/students?classId=), filtered by the class name resolved when the
 * load began.
 */
class TeacherAttendanceFragment$4 implements ApiClient.ApiCallback {
    final TeacherAttendanceFragment fragment;
    final String expectedClassName;

    TeacherAttendanceFragment$4(TeacherAttendanceFragment fragment, String expectedClassName) {
        this.fragment = fragment;
        this.expectedClassName = expectedClassName;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, response, expectedClassName, 15));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 1));
    }

    static void handleResponse(TeacherAttendanceFragment$4 cb, JSONObject response, String expectedClassName) {
        cb.fragment.showRoster(response, expectedClassName);
    }

    static void runOnErrorTask(TeacherAttendanceFragment$4 cb) { cb.fragment.statsText.setText("Could not load students"); }
}
