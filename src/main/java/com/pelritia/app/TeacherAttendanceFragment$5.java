package com.pelritia.app;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * The attendance submit (POST /api/v1/teacher/attendance).
 */
class TeacherAttendanceFragment$5 implements ApiClient.ApiCallback {
    final TeacherAttendanceFragment fragment;

    TeacherAttendanceFragment$5(TeacherAttendanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onSuccess(JSONObject response) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new FragmentActionRunnable(this, 2));
    }

    @Override public void onError(String error) {
        if (!fragment.isAdded()) return;
        fragment.requireActivity().runOnUiThread(new ApiCallbackRunnable3(this, error, 7));
    }

    static void runOnSuccessTask(TeacherAttendanceFragment$5 cb) {
        Toast.makeText(cb.fragment.requireContext(), "Attendance saved!", Toast.LENGTH_SHORT).show();
    }

    static void runOnErrorTask(TeacherAttendanceFragment$5 cb, String error) {
        Toast.makeText(cb.fragment.requireContext(), "Failed: " + error, Toast.LENGTH_SHORT).show();
    }
}
