package com.pelritia.app;

import org.json.JSONObject;

/**
 * The saved-attendance load for one class and date; nothing saved, or an error, falls back to the
 * roster.
 */
class TeacherAttendanceFragment$3 implements ApiClient.ApiCallback {
    final TeacherAttendanceFragment fragment;
    final String classId;

    TeacherAttendanceFragment$3(TeacherAttendanceFragment fragment, String classId) {
        this.fragment = fragment;
        this.classId = classId;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentCallbackRunnable(this, response, classId, 14));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, classId, 6));
    }

    static void handleResponse(TeacherAttendanceFragment$3 cb, JSONObject response, String classId) {
        cb.fragment.showSavedAttendance(response, classId);
    }

    static void runOnErrorTask(TeacherAttendanceFragment$3 cb, String classId) {
        cb.fragment.attendanceList.removeAllViews();
        cb.fragment.loadStudentListForClass(classId);
    }
}
