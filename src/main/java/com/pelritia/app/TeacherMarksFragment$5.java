package com.pelritia.app;

import org.json.JSONObject;

/**
 * The students load for marks entry (GET /api/v1/students?classId=).
 */
class TeacherMarksFragment$5 implements ApiClient.ApiCallback {
    final TeacherMarksFragment fragment;

    TeacherMarksFragment$5(TeacherMarksFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject data) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, data, 14));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 7));
    }

    static void renderStudents(TeacherMarksFragment$5 cb, JSONObject data) { cb.fragment.showStudents(data); }

    static void showStudentsLoadError(TeacherMarksFragment$5 cb) {
        cb.fragment.marksContainer.removeAllViews();
        cb.fragment.statsText.setText("Could not load students");
    }
}
